/*
 * Hosts the login screen as a standalone activity and satisfies the MainActivityCallback contract
 * that the hosted fragment talks to. onCreate adds a LoginHostFragment created with true, colours
 * the status bar and toolbar from SettingsProvider, and wires the toolbar's navigation button to
 * onBackPressed. Almost every overridden callback is an empty stub and the view getters return
 * null, so a fragment calling them here gets no navigation or UI change. popStack, which finishes
 * the activity, is the only one of them with an effect. Back sends the app to the home screen
 * without finishing this activity.
 */
package com.ib.xmlshop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.user.LoginHostFragment;

public class LoginActivity extends AppCompatActivity implements MainActivityCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_city layout, which must provide both the container and toolbar ids
        // looked up below.
        setContentView(R.layout.activity_city);

        // Added only on first creation; on recreation the fragment manager restores the fragment
        // already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, LoginHostFragment.newInstance(true))
                    .commit();
        }

        Window window = getWindow();
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SettingsProvider.getInstance().getStatusBarColor());
        }

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Tapping navigation goes through onBackPressed, so it too sends the user to the home
        // screen rather than closing this screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Fixed title text set in code rather than taken from resources.
        mToolbar.setTitle("Авторизация");

        SettingsProvider provider = SettingsProvider.getInstance();
        // Toolbar colours come from the same SettingsProvider as the status bar colour, so both
        // follow one configured set of values.
        mToolbar.setTitleTextColor(provider.getToolbarTextColor());
        mToolbar.setBackgroundColor(provider.getToolbarBackgroundColor());
    }

    /**
     * Update checks and database refresh are not performed by this host; calling them has no
     * effect.
     */
    @Override
    public void checkForUpdates() {

    }

    /**
     * Returns null, so fragments hosted here must handle a missing coordinator layout, search view
     * and type view.
     */
    @Override
    public View getCoordinatorLayout() {
        return null;
    }

    @Override
    public View getSearchView() {
        return null;
    }

    @Override
    public TypeRecyclerView getTypeView() {
        return null;
    }

    @Override
    public void loginDatabaseRefresh() {

    }

    @Override
    public void resumeOperation() {

    }

    /**
     * The main screen's navigation targets are absent from this activity, so each go method here
     * does nothing.
     */
    @Override
    public void goAbout() {

    }

    @Override
    public void goAboutDelivery() {

    }

    @Override
    public void goArticles() {

    }

    @Override
    public void goArticleDetail(long id) {

    }

    @Override
    public void goCategory() {

    }

    @Override
    public void goCart() {

    }

    @Override
    public void goChat() {

    }

    @Override
    public void goDownload() {

    }

    @Override
    public void goFirstTab(boolean check) {

    }

    @Override
    public void goFavourites() {

    }

    @Override
    public void goHistory() {

    }

    @Override
    public void goLoginActivity() {

    }

    @Override
    public void goLoad() {

    }

    @Override
    public void goMainScreen(boolean check) {

    }

    @Override
    public void goNews() {

    }

    @Override
    public void goNewsDetail(long id) {

    }

    @Override
    public void goOffer(String offerID) {

    }

    @Override
    public void goOfferAnimate(String offerID) {

    }

    @Override
    public void goOfferAnimate(String flag, boolean animate) {

    }

    @Override
    public void goOffersList(long categoryID) {

    }

    @Override
    public void goPickLocation() {

    }

    @Override
    public void goPickPayerType() {

    }

    @Override
    public void goPrivate() {

    }

    @Override
    public void goQuery(String title, String filter) {

    }

    @Override
    public void goSearch(String query) {

    }

    @Override
    public void goSettings() {

    }

    @Override
    public void goSite() {

    }

    @Override
    public void goUser() {

    }

    @Override
    public void goUserReturn() {

    }

    /**
     * The keyboard, toolbar, search, cart, chat and navigation callbacks below are empty as well,
     * so calls from the fragment change nothing here.
     */
    @Override
    public void hideKeyboard() {

    }

    @Override
    public void popStackImmediate() {

    }

    @Override
    public void popStack() {
        // Ending the activity returns the user to whatever lay beneath it in the task.
        finish();
    }

    @Override
    public void setToolbarHomeNavigation() {

    }

    @Override
    public void setToolbarBackNavigation() {

    }

    @Override
    public void setToolbarTitle(String title) {

    }

    @Override
    public void setToolbarTitleShowLogo(String title) {

    }

    @Override
    public void refreshCartIndicator() {

    }

    @Override
    public void setDrawerCartIndicatorValue() {

    }

    @Override
    public void setTypeView(TypeRecyclerView typeView) {

    }

    @Override
    public void showSearchView() {

    }

    @Override
    public void hideSearchView() {

    }

    @Override
    public void showSearchToolbarIcon() {

    }

    @Override
    public void hideSearchToolbarIcon() {

    }

    @Override
    public void hideShareToolbarIcon() {

    }

    @Override
    public void hideCartToolbarIcon() {

    }

    @Override
    public void showBottomNavigation() {

    }

    @Override
    public void hideBottomNavigation() {

    }

    @Override
    public void openWhatsApp() {

    }

    @Override
    public void startCall() {

    }

    @Override
    public void increaseChatButtonMargin() {

    }

    @Override
    public void resetChatButtonMargin() {

    }

    @Override
    public void showChatButton() {

    }

    @Override
    public void hideChatButton() {

    }

    @Override
    public void verifyCart() {

    }

    @Override
    public void showIcons() {

    }

    // back sends the user to the home screen instead of leaving the login
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // This activity is left unfinished, so it stays in its task and shows again when the app
        // is brought back.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
