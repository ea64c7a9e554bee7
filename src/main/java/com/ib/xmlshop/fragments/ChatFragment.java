/*
 * Shows the chat page in a web view, loaded from the URL held by the settings provider with
 * JavaScript and DOM storage enabled, and hides the floating chat button while the view is
 * created.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;

public class ChatFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        hideChatButton();
        WebView chatView = (WebView) view.findViewById(R.id.wvChat);
        // These settings are applied before loadUrl so that the first load already runs with
        // scripts and DOM storage available.
        chatView.getSettings().setJavaScriptEnabled(true);
        chatView.getSettings().setDomStorageEnabled(true);
        String url = SettingsProvider.getInstance().getUrlChat();
        chatView.loadUrl(url);
    }
}
