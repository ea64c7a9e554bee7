/*
 * Base class for the app's screens. It forwards toolbar, navigation, chat-button, search and cart
 * requests to the hosting activity through MainActivityCallback. The callback is captured in
 * onAttach, which throws if the activity doesn't implement it, and cleared in onDetach. For that
 * reason most forwarding methods check it for null and do nothing while the fragment is detached.
 * onCreate reads a title and a logo flag from the arguments, and onResume reapplies them. Scroll
 * listeners for nested scroll views and recycler views hide the chat button on downward scrolling
 * and show it on upward scrolling.
 */
package com.ib.xmlshop.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.TypeRecyclerView;

public class BaseFragment extends Fragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Last title set; onResume reapplies it, so the title comes back when the screen is shown
     * again.
     */
    private String title = null;
    private boolean showLogo = false;

    private MainActivityCallback listener = null;

    /**
     * Скрывает кнопку чата при прокрутке списка вниз и показывает при прокрутке вверх
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy means the content moved down, which hides the chat button. Zero or a
            // negative dy shows it.
            if(dy > 0){
                hideChatButton();
            } else {
                showChatButton();
            }
        }
    };

    public MainActivityCallback getListener() {
        return listener;
    }

    /**
     * Subclasses attach this listener to their recycler views to get the shared chat-button
     * behaviour.
     */
    protected RecyclerView.OnScrollListener getRvScrollListener() {
        return scrollListener;
    }

    /**
     * Сохраняет ссылку на активити для связи с ней.
     * Активити должна реализовывать интерфейс MainActivityCallback.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // 1. Check, if the context is valid
        boolean isParentListenerValid = context instanceof MainActivityCallback;
        // 2. Basic castings
        if (isParentListenerValid) {
            listener = (MainActivityCallback) context;
        } else {
            // 3. Throw exception... interface not correctly implemented
            throw new RuntimeException("Activity needs to implement MainActivityCallback");
        }
    }

    /**
     * Данный метод используется для того, что бы уничтожить интерфейс.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment doesn't call into its old activity; the forwarding
        // methods below check for this null.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after a subclass inflates its view. The refreshIcon call below uses the listener
        // without a null check, relying on onAttach having set it.
        super.onViewCreated(view, savedInstanceState);
        // 1. Показать нижнюю навигацию
        this.showBottomNavigation();
        // 2. Показать Search
        this.showSearchToolbarIcon();
        // 3. Обновить иконки
        getListener().refreshIcon();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. Получаем идентификатор системного заголовка action bar (action_bar_title)
        int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
        // 2. Проверяем переданные аргументы (показать лого + показать заголовок)
        if (getArguments() != null) {
            // Reads the keys "showLogo" and "toolbar_title"; when a key is missing, there is no
            // logo and no title.
            showLogo = getArguments().getBoolean("showLogo", false);
            this.title = this.getArguments().getString("toolbar_title", null);
        }
        // 3. Получаем View заголовка и по нажатию на него возвращаемся назад
        final Activity activity = this.getActivity();
        // Tapping the platform action bar title acts as back. If that view isn't found, no handler
        // is bound.
        View titleView = activity.findViewById(titleId);
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    //Данный метод вызывается, когда фрагмент становится активным
    @Override
    public void onResume() {
        super.onResume();
        // On each return to the screen, the chat margin is reset and both cart indicators are
        // refreshed before the title is restored.
        this.resetChatButtonMargin();
        this.setDrawerCartIndicatorValue();
        this.setToolbarCartIndicatorValue();
        //1. Проверяем нет ли Заголовка
        if(this.title != null) {
            //2. Проверяем показывать лого или нет
            if(this.showLogo) {
                //3. Показать заголовок с лого
                this.setToolbarTitleShowLogo(this.title);
            } else {
                //4. Показать просто заголовок
                this.setToolbarTitle(this.title);
            }
        }

        // onResume runs after onViewCreated, so this shows the chat button on every resume,
        // whatever a subclass set during view creation.
        showChatButton();
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /**
     * Stores the title as well as forwarding it, so onResume can put it back.
     * setToolbarTitleShowLogo forwards only and does not store.
     */
    protected void setToolbarTitle(String title) {
        this.title = title;//сохранение текущего заголовка, что бы его повторно установить если такое необходимо
        if(listener != null) {//проверка на null
            listener.setToolbarTitle(title);//собственно установка
        }
    }

    protected void setToolbarTitleShowLogo(String title) {
        if (listener != null) {
            listener.setToolbarTitleShowLogo(title);
        }
    }

    protected void hideShareToolbarIcon() {
        if (listener != null) {
            listener.hideShareToolbarIcon();
        }
    }

    protected void hideCartToolbarIcon() {
        if(listener != null) {
            listener.hideCartToolbarIcon();
        }
    }

    protected void hideSearchToolbarIcon() {
        if(listener != null) {
            listener.hideSearchToolbarIcon();
        }
    }

    protected void hideChatButton() {
        if(listener != null) {
            listener.hideChatButton();
        }
    }

    protected void showChatButton() {
        if(listener != null) {
            listener.showChatButton();
        }
    }

    protected void increaseChatButtonMargin() {
        if(listener != null) {
            listener.increaseChatButtonMargin();
        }
    }

    protected void resetChatButtonMargin() {
        if(listener != null) {
            listener.resetChatButtonMargin();
        }
    }

    protected void setToolbarHomeNavigation() {
        if (listener != null) {
            listener.setToolbarHomeNavigation();
        }
    }

    protected void setToolbarBackNavigation() {
        if (listener != null) {
            listener.setToolbarBackNavigation();
        }
    }

    protected void setTypeView(TypeRecyclerView typeView) {
        if (listener != null) {
            listener.setTypeView(typeView);
        }
    }

    protected TypeRecyclerView getTypeView() {
        // Returns null while detached, so callers must handle a missing view type.
        return listener != null ? listener.getTypeView() : null;
    }

    protected void setToolbarCartIndicatorValue() {
        if (listener != null) {
            this.listener.refreshCartIndicator();
        }
    }

    protected void setDrawerCartIndicatorValue() {
        if (listener != null) {
            listener.setDrawerCartIndicatorValue();
        }
    }

    protected void verifyCart() {
        if (listener != null) {
            listener.verifyCart();
        }
    }

    public void loginDataBaseRefresh() {
        if (listener != null) {
            listener.loginDatabaseRefresh();
        }
    }

    public void showSearchToolbarIcon() {
        if (listener != null) {
            listener.showSearchToolbarIcon();
        }
    }

    @Override
    public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A scrollY below oldScrollY means upward scrolling. For example, 300 to 200 shows the
        // chat button, while an equal or larger value hides it.
        if(oldScrollY > scrollY){
            showChatButton();
        } else {
            hideChatButton();
        }
    }

    public View getSearchView() {
        return listener != null ? listener.getSearchView() : null;
    }

    public void showSearchView() {
        if (listener != null) {
            listener.showSearchView();
        }
    }

    public void hideSearchView() {
        if (listener != null) {
            listener.hideSearchView();
        }
    }

    public void hideBottomNavigation() {
        if (listener != null) {
            listener.hideBottomNavigation();
        }
    }

    public void showBottomNavigation() {
        if (listener != null) {
            listener.showBottomNavigation();
        }
    }

    /**
     * Returns null while detached.
     */
    public View getCoordinatorLayout() {
        return listener != null ? listener.getCoordinatorLayout() : null;
    }

    public void resumeOperation() {

    }
}
