package com.ib.xmlshop.history;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView loads nothing. For the pages the app POSTs to (WebView.postUrl), this
 * shadow does what the browser engine would: it sends the form POST to the stand-in shop and, when
 * the shop answers with a redirect, offers the new URL to the app's WebViewClient and loads it.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

    /** The POSTs made by every web view, oldest first. */
    public static final List<String[]> POSTS = new ArrayList<>();

    @RealObject
    private WebView realWebView;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        String body = new String(postData, java.nio.charset.StandardCharsets.UTF_8);
        POSTS.add(new String[]{url, body});
        String location;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(postData);
            }
            int code = c.getResponseCode();
            location = code / 100 == 3 ? new URL(new URL(url), c.getHeaderField("Location")).toString() : null;
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        loadUrl(url);
        if (location != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                WebViewClient client = getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(realWebView, location)) {
                    realWebView.loadUrl(location);
                }
            });
        }
    }
}
