/*
 * Shows one web page in a WebView, with the page address and toolbar title passed in as fragment
 * arguments by newInstance. Once the view exists it configures the WebView and toolbar. Then
 * loadWebViewContent checks connectivity and either loads the page or swaps in an error layout,
 * whose update button runs the same check again. Here the LoadCallBacks methods for content and
 * error only toggle the WebView and the error layout, and the loading ones do nothing.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;

public class WebViewFragment extends BaseFragment implements LoadCallBacks {
    private static final String KEY_PAGE_URL = "KEY_PAGE_URL";
    private static final String KEY_PAGE_TITLE = "KEY_PAGE_TITLE";
    private String pageURL, pageTitle;
    private WebView webPageView;
    private View layoutError;

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the URL and title under the keys that onViewCreated reads back, so the values come
     * back with the arguments when the system recreates the fragment.
     */
    public static WebViewFragment newInstance(String pageURL, String pageName) {
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_URL, pageURL);
        args.putString(KEY_PAGE_TITLE, pageName);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webPageView = view.findViewById(R.id.WebPageView);
        // JavaScript and DOM storage are switched on before any page is loaded, so the first
        // loadUrl already runs with them.
        webPageView.getSettings().setJavaScriptEnabled(true);
        webPageView.getSettings().setDomStorageEnabled(true);

        pageURL = getArguments().getString(KEY_PAGE_URL);
        pageTitle = getArguments().getString(KEY_PAGE_TITLE);
        setToolbarTitle(pageTitle);

        hideShareToolbarIcon();
        setToolbarBackNavigation();
        webPageView.setScrollbarFadingEnabled(true);
        webPageView.setScrollBarStyle(0);
        webPageView.setBackgroundColor(getResources().getColor(R.color.white));

        layoutError = view.findViewById(R.id.layout_error);

        // The retry button repeats the online check rather than reloading blindly, so while the
        // device is still offline the error layout just stays shown.
        layoutError.findViewById(R.id.btn_update).setOnClickListener(v -> loadWebViewContent());

        loadWebViewContent();
    }

    private void loadWebViewContent(){

        // Offline: only the error layout is visible and nothing is requested. Online: the WebView
        // is shown and the page at pageURL is loaded. hideLoading does nothing in this class.
        if (!NetworkChangeReceiver.isOnline(getContext())){
            showError();
            hideContent();
            hideLoading();
        } else {
            showContent();
            hideError();
            hideLoading();
            webPageView.loadUrl(pageURL);
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and the view references are dropped so the fragment does not keep
        // the WebView or the error layout after its view is destroyed.
        webPageView.destroy();
        webPageView = null;
        layoutError = null;
        super.onDestroyView();
    }

    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showContent() {
        webPageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        webPageView.setVisibility(View.GONE);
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
