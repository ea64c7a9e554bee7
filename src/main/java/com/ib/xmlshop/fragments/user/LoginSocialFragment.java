/*
 * Shows the social login page in a WebView and turns the cookies it sets into OkHttp cookies for
 * the login flow. onViewCreated styles the screen, wires the optional SMS button and the retry
 * button, then calls loadWebViewContent, which shows an error layout when offline and otherwise
 * configures the WebView and loads the configured social URL. When a page finishes and its URL
 * contains the configured success marker, the parsed cookies go to the LoginViewModel shared
 * through the parent fragment, which starts a login with them. The loading, content and error
 * views are switched through the LoadCallBacks methods.
 */
package com.ib.xmlshop.fragments.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.MediaType;

import timber.log.Timber;

public class LoginSocialFragment extends BaseFragment implements LoadCallBacks {

    public static final String RETURN = "RETURN";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private LoginViewModel viewModel;
    private WebView wv_login;
    private View pbLoad = null;
    private View layoutError;


    public static LoginSocialFragment newInstance(boolean isGoBack) {
        Bundle args = new Bundle();
        args.putBoolean(RETURN, isGoBack);

        LoginSocialFragment fragment = new LoginSocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared with the sibling login fragments through the parent fragment, so
        // navigateToLoginSms and updateCookies act on the same login state.
        viewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_social, container, false);
        Utils.setupUIforKeyboardClosing(v, getActivity());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());

        setToolbarTitle(getString(R.string.login_title));
        setToolbarHomeNavigation();
        hideShareToolbarIcon();


        Button btnLoginSms = view.findViewById(R.id.btn_login_sms);
        // When SMS login is disabled the button is hidden instead of wired.
        if (SettingsProvider.getInstance().isSMSLoginEnabled()) {
            btnLoginSms.setOnClickListener(v -> {
                viewModel.navigateToLoginSms();
            });
        } else {
            btnLoginSms.setVisibility(View.GONE);
        }

        layoutError = view.findViewById(R.id.layout_error);
        // Retry reruns the whole load, including the online check, so it recovers once the network
        // is back.
        layoutError.findViewById(R.id.btn_update).setOnClickListener(view1 -> {
            loadWebViewContent();
        });

        wv_login = view.findViewById(R.id.wv_login);
        pbLoad = view.findViewById(R.id.pb_load);


        loadWebViewContent();

    }

    private void loadWebViewContent() {
        // Offline, the WebView is neither configured nor loaded; only the error layout shows.
        if (NetworkChangeReceiver.isOnline(getContext())) {
            showContent();
            hideError();
            hideLoading();

            // Settings are applied before loadUrl so they cover the first page.
            wv_login.getSettings().setDomStorageEnabled(true);
            wv_login.getSettings().setJavaScriptEnabled(true);

            showLoading();
            wv_login.setWebViewClient(new WebViewClient() {


                @SuppressWarnings("deprecation")
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start shows the progress view again; onPageFinished hides it.
                    showLoading();
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookie = cookieManager.getCookie(url);
                    Timber.v("URL: " + url);

                    // CookieManager returns null when no cookies are stored for the URL, and
                    // nothing is parsed then.
                    if (cookie == null) return;

                    // The header-style string is split on ';' into name=value parts; for example
                    // "a=1; b=x=y" gives names a and b (after trimming) with values 1 and x=y,
                    // while a part with no '=' is skipped.
                    String[] cookieParts = cookie.split(";");

                    List<Cookie> cookies = new ArrayList<>();

                    try {
                        URI uri = new URI(url);
                        String domain = uri.getHost();
                        String path = uri.getPath();

                        if (domain.startsWith("www.")) domain = domain.substring(4);


                        for (String cookiePart : cookieParts) {

                            Cookie.Builder cookieBuilder = new Cookie.Builder();

                            if (cookiePart.contains("=")) {
                                // Split only at the first '=' so values containing '=' stay intact
                                String[] nameAndValue = cookiePart.split("=", 2);
                                String key = nameAndValue[0];
                                String value = nameAndValue[1];

                                try {
                                    // Every cookie gets the page's host as domain, path /, and the
                                    // httpOnly and secure flags, whatever the page set; a part the
                                    // builder rejects is logged and skipped without stopping the
                                    // loop.
                                    cookieBuilder = cookieBuilder
                                            .domain(domain)
                                            .name(key.trim())
                                            .path("/")
                                            .httpOnly()
                                            .secure()
                                            .value(value);
                                    cookies.add(cookieBuilder.build());
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }

                        }

                        // Cookies are handed over only when at least one was built and the URL
                        // contains the success marker, so intermediate pages of the social flow
                        // never start a login.
                        if (cookies.size() > 0 && url.contains(SettingsProvider.getInstance().getSocialSuccess())) {
                            viewModel.updateCookies(domain, cookies);
                        }

                    } catch (Exception e) {
                        // A URL that URI cannot parse, or one with no host (getHost returns null),
                        // lands here and switches the screen to the error layout.
                        e.getMessage();
                        Timber.e(e);
                        showError();
                        hideContent();
                        hideLoading();
                    }


                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Timber.v("shouldOverrideUrlLoading " + url);

                    // Returning false lets the WebView load every URL itself, so the whole flow
                    // stays inside it and each page reaches onPageFinished.
                    return false;
                }
            });


            wv_login.loadUrl(SettingsProvider.getInstance().getUrlSocial());

        } else {
            showError();
            hideLoading();
            hideContent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * These LoadCallBacks methods only toggle views found in onViewCreated, so they must not run
     * before it.
     */
    @Override
    public void showLoading() {
        pbLoad.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        pbLoad.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {
    }

    @Override
    public void showContent() {
        wv_login.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        wv_login.setVisibility(View.GONE);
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
