/*
 * Base for the home-screen section fragments: it wraps the view each subclass builds inside a
 * shared layout with a title and a subtitle taken from a TitleDisplay. The TitleDisplay travels as
 * a serializable argument built by createArguments and is read back in onCreate, before any view
 * exists. When the host activity implements BannerClickListener, it receives subtitle taps between
 * onAttach and onDetach.
 */
package com.ib.xmlshop.fragments.banners.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.banners.BannerClickListener;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;

public abstract class DisplayBaseFragment extends Fragment {

    public BannerClickListener clickListener;

    public TitleDisplay titleDisplay;

    /**
     * Pairs with extractArguments: both use the key "display", so a subclass that passes this
     * bundle to setArguments gets titleDisplay filled in onCreate.
     */
    public static Bundle createArguments(TitleDisplay display) {
        Bundle b = new Bundle();
        b.putSerializable("display", display);
        return b;
    }

    public void extractArguments(){
        if (getArguments() != null){
            titleDisplay = (TitleDisplay) getArguments().getSerializable("display");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement BannerClickListener leaves clickListener null.
        if (context instanceof BannerClickListener){
            clickListener = (BannerClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extractArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_title_base, container, false);

        FrameLayout frameLayout = v.findViewById(R.id.fl_base_container);
        // The subclass inflates against the FrameLayout so its layout params fit that container,
        // and the result is then added to it. createCustomView must not attach the view itself, or
        // addView would receive a view that already has a parent.
        frameLayout.addView(createCustomView(inflater, frameLayout, savedInstanceState));

        return v;
    }

    public abstract View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvSubtitle = view.findViewById(R.id.tv_subtitle);

        // Without a TitleDisplay both header texts are hidden. Otherwise each one is hidden on its
        // own when its text is empty, and the shown ones take their colours from SettingsProvider.
        if (this.titleDisplay == null){
            tvTitle.setVisibility(View.GONE);
            tvSubtitle.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(titleDisplay.title)){
            tvTitle.setText(this.titleDisplay.title);
            tvTitle.setTextColor(SettingsProvider.getInstance().getSliderTitleColor());
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleDisplay.subtitle)){
            tvSubtitle.setText(this.titleDisplay.subtitle);
            // Tapping the subtitle forwards the header link type and value, together with the
            // section title, to the host listener.
            tvSubtitle.setOnClickListener(v -> {
                clickListener.click(titleDisplay.headerLinkType, titleDisplay.headerLinkValue, titleDisplay.title);
            });
            tvSubtitle.setTextColor(SettingsProvider.getInstance().getSliderSubTitleColor());
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }
    }

    public void hideDefaultTitles(View view){

        TextView tvTitle = getView().findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);

        TextView tvSubtitle = getView().findViewById(R.id.tv_subtitle);
        tvSubtitle.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        // Dropped here so the fragment holds no reference to the activity once detached.
        clickListener = null;
        super.onDetach();
    }
}
