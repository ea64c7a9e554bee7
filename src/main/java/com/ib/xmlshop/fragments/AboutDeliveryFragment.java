/*
 * Shows either delivery or payment information in a web view, loaded from a URL held by the
 * settings provider and chosen by a target string in the fragment arguments. newInstance stores
 * the target and onCreate reads it back. onViewCreated binds the web view and the error layout,
 * then runs the first load. Each load checks connectivity first. Online, it shows the web view and
 * hides the error layout; offline, it does the reverse, and the error layout's update button
 * reruns the same load.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.providers.SettingsProvider;

public class AboutDeliveryFragment extends BaseFragment implements LoadCallBacks{

    /**
     * Argument key under which newInstance stores the target and onCreate reads it back.
     */
    public static final String TARGET = "TARGET";

    /**
     * Target values for newInstance; loadWebViewContent compares against string literals equal to
     * these, so a change here must be made there too.
     */
    public static final String DELIVERY = "delivery";
    public static final String CARD = "card";

    private WebView deliveryWebView;
    private View layoutError;
    private String target;

    /**
     * Create instances through this factory, because onCreate reads the arguments without a null
     * check and would throw if the bare constructor left them unset.
     */
    public static AboutDeliveryFragment newInstance(String target) {
        Bundle args = new Bundle();
        args.putString(TARGET, target);
        AboutDeliveryFragment fragment = new AboutDeliveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: TARGET must be present, because a null target throws when
        // loadWebViewContent calls equals on it.
        this.target = this.getArguments().getString(TARGET);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_delivery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.hideShareToolbarIcon();
        this.hideChatButton();
        this.deliveryWebView = view.findViewById(R.id.wv_delivery);
        this.layoutError = view.findViewById(R.id.layout_error);

        // Retry path: the update button inside the error layout repeats the whole load, including
        // the connectivity check.
        layoutError.findViewById(R.id.btn_update).setOnClickListener(view1 -> loadWebViewContent());

        loadWebViewContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the page and toolbar title from target. A target matching neither value leaves the
     * string empty, so the web view is given an empty URL and the toolbar title is not changed.
     */
    private void loadWebViewContent() {
        if(NetworkChangeReceiver.isOnline(getContext())){
            showContent();
            hideLoading();
            hideError();
            WebSettings settings = AboutDeliveryFragment.this.deliveryWebView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            String aboutDeliveryString = "";
            if (AboutDeliveryFragment.this.target.equals("delivery")) {
                AboutDeliveryFragment.this.setToolbarTitle(AboutDeliveryFragment.this.getString(R.string.about_delivery));
                aboutDeliveryString = SettingsProvider.getInstance().getAboutDeliveryString();
            }

            if (AboutDeliveryFragment.this.target.equals("card")) {
                aboutDeliveryString = SettingsProvider.getInstance().getAboutCardString();
                AboutDeliveryFragment.this.setToolbarTitle(AboutDeliveryFragment.this.getString(R.string.about_payment));
            }

            settings.setDefaultTextEncodingName("utf-8");
            // JavaScript, overview mode and wide viewport let the loaded page scale to the screen
            // width. They are set before loadUrl so they apply to this load.
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            AboutDeliveryFragment.this.deliveryWebView.loadUrl(aboutDeliveryString);
        } else {
            // Offline state: only the error layout is visible, so the update button is the way to
            // try again.
            showError();
            hideContent();
            hideLoading();
        }
    }

    @Override
    public void showContent() {
        deliveryWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideContent() {
        deliveryWebView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        layoutError.setVisibility(View.GONE);
    }
}
