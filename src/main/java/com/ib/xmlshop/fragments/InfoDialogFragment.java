/*
 * Shows a piece of HTML in a WebView under a title. newInstance packs the content, base URL and
 * page name into arguments. onCreate copies them into fields, and onViewCreated binds the views
 * and renders the HTML. Content rewritten by GlideHelper to point at locally stored images is
 * loaded as given. Other content is wrapped in an html/body shell and resolved against the
 * supplied base URL.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;


import timber.log.Timber;

public class InfoDialogFragment extends BaseFragment {

    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String BASE_URL = "baseUrl";
    String title;
    private WebView wvContent;
    private String baseUrl;
    private String content;

    public InfoDialogFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are attached, so onCreate leaves content, baseUrl and title null.
     */
    public static InfoDialogFragment newInstance() {
        return new InfoDialogFragment();

    }

    public static InfoDialogFragment newInstance(String content, String baseUrl, String page) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, content);
        bundle.putString(BASE_URL, baseUrl);
        bundle.putString(TITLE, page);
        // page must be non-null because toLowerCase is called on it. The raw page is kept under
        // TITLE for the in-layout title, while the lowercased and capitalised form becomes the
        // toolbar title.
        bundle.putString("toolbar_title", Utils.capitalize(page.toLowerCase()));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString(CONTENT);
            baseUrl = getArguments().getString(BASE_URL);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_display_webview_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wvContent = (WebView) view.findViewById(R.id.wv_content);
        // File access lets the WebView open the local image paths that GlideHelper may substitute
        // into the content.
        wvContent.getSettings().setAllowFileAccess(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // wvContent must be assigned before loadData runs, since loadData loads into it directly.
        loadData();

        getView().findViewById(R.id.iv_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void loadData() {

        String data = content;
        Timber.v(data);

        // The helper returns a string. The code treats a result equal to the original content as
        // "nothing was rewritten".
        data = GlideHelper.getUnzippedImagePathWebView(data);
        String unencodedHtml;

        // Content with locally saved images is loaded unencoded so file paths resolve
        boolean wasSaved = true;
        // The check uses string equality, so only a change in the text itself counts as locally
        // saved content.
        if (data.equals(content)) {
            wasSaved = false;
        }

        Timber.v("adapting description");
        Timber.v(data);
        // This wrapped document is used only in the else branch below.
        unencodedHtml =
                "<html><body>"
                        + data
                        + "</body></html>";

        if (wasSaved) {
            // Locally saved content is passed without the html/body wrapper and with a null base
            // URL.
            wvContent.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);
        } else {
            // loadDataWithBaseURL does not read characters such as '#' and '%' as URL syntax, and
            // baseUrl resolves relative images and links.
            wvContent.loadDataWithBaseURL(baseUrl, unencodedHtml, "text/html; charset=utf-8", "utf-8", null);
        }

    }

}
