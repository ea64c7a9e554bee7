/*
 * Shows a collapsible titled section whose body is a WebView rendering an HTML fragment passed in
 * the arguments. onViewCreated configures the WebView, restores the open state, wires a whole-view
 * click handler that toggles the body and rotates the arrow, and then calls loadData. loadData
 * passes the content through GlideHelper and picks one of two load paths, depending on whether the
 * text came back changed. Open state is saved per title in onSaveInstanceState and copied into
 * onLoadOpen in onStop, so both recreation and a back-stack return restore it.
 */
package com.ib.xmlshop.fragments.showcase;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.utils.GlideHelper;

import java.io.UnsupportedEncodingException;

import timber.log.Timber;

public class DisplayWebViewFragment extends Fragment {
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String BASE_URL = "baseUrl";
    private static final String OFFER_ID = "offerID";
    private static final String ON_LOAD_OPEN = "onloadopen";

    private String content;
    private String title;
    private String id;
    private String baseUrl;
    private String offerId;

    /**
     * This starts from the argument and is set in onStop to whether the content was open. The
     * section then reopens when its view is rebuilt from the back stack.
     */
    private boolean onLoadOpen = false;

    private View ivArrow;
    private WebView wvContent;

    public static DisplayWebViewFragment newInstance(String content, String baseUrl, String title, boolean onLoadOpen, String offerID) {
        DisplayWebViewFragment view = new DisplayWebViewFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(BASE_URL, baseUrl);
        args.putString(TITLE, title);
        args.putString(OFFER_ID, offerID);
        args.putBoolean(ON_LOAD_OPEN, onLoadOpen);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString(CONTENT);
            baseUrl = getArguments().getString(BASE_URL);
            title = getArguments().getString(TITLE);
            offerId = getArguments().getString(OFFER_ID);
            onLoadOpen = getArguments().getBoolean(ON_LOAD_OPEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_webview_collapsible, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wvContent = (WebView) view.findViewById(R.id.wv_content);
        // Together these settings let the WebView open file URLs, but stop pages loaded from files
        // from reaching other files or other origins, and run no JavaScript.
        wvContent.getSettings().setAllowFileAccess(true);
        wvContent.getSettings().setAllowFileAccessFromFileURLs(false);
        wvContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvContent.getSettings().setJavaScriptEnabled(false);

        ivArrow = view.findViewById(R.id.iv_arrow);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // After a rotation the bundle decides. After a return from the back stack it is null, and
        // onLoadOpen, captured in onStop, decides.
        if (savedInstanceState != null || onLoadOpen) {
            // Saved state, when present, takes precedence over onLoadOpen. A missing key reads as
            // 0, which equals View.VISIBLE.
            if (savedInstanceState != null ? savedInstanceState.getInt("visibility_"+title) == View.VISIBLE : onLoadOpen) {
                wvContent.setVisibility(View.VISIBLE);
                ivArrow.animate().setDuration(200).rotation(180);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvContent.getVisibility() == View.VISIBLE) {
                    wvContent.setVisibility(View.GONE);
                    ivArrow.animate().setDuration(200).rotation(0);
                } else {
                    wvContent.setVisibility(View.VISIBLE);

                    // Only an OfferDetailFragment parent is asked to bring this section into view;
                    // under any other parent the body opens in place.
                    if (getParentFragment() != null && getParentFragment() instanceof OfferDetailFragment) {
                        ((OfferDetailFragment) getParentFragment()).scrollTo(getView());
                    }

                    ivArrow.animate().setDuration(200).rotation(180);
                }
            }
        });

        // loadData runs on every view creation, because each rebuilt WebView starts out empty.
        loadData();
    }

    private void loadData() {
        String contentString = content;

        // The content is logged at verbose level before and after the rewrite, so the two versions
        // can be compared in the log.
        Timber.v(contentString);

        contentString = GlideHelper.getUnzippedImagePathWebView(contentString);
        // True only when GlideHelper changed the string, i.e. image paths were rewritten.
        boolean imagePathsRewritten = !contentString.equals(content);
        Timber.v("adapting description");
        Timber.v(contentString);
        // The html/body wrapper is used only on the base64 path; the rewritten path loads
        // contentString without it.
        String htmlString = "<html><body>" + contentString + "</body></html>";

        String postData = "";
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, postData would stay empty. Base64.DEFAULT inserts line breaks into
            // the output.
            postData = Base64.encodeToString(htmlString.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Content with rewritten image paths is loaded as is, everything else as base64-encoded html
        if (imagePathsRewritten) {
            // With a null base URL the WebView uses about:blank as the base, and the markup is
            // passed as plain text rather than encoded.
            wvContent.loadDataWithBaseURL(null, contentString, "text/html; charset=utf-8", "utf-8", null);
        } else {
            // Because the encoding is given as "base64", loadData decodes postData back into
            // htmlString. This avoids escaping problems with characters such as '#' or '%' in
            // plain data.
            wvContent.loadData(postData, "text/html; charset=utf-8", "base64");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (wvContent != null) {
            // onStop runs before onDestroyView clears wvContent, so the last visible state is kept
            // in onLoadOpen for the next view.
            onLoadOpen = wvContent.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (wvContent != null) {
            outState.putInt("visibility_" + title, wvContent.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        wvContent = null;
        ivArrow = null;
        super.onDestroyView();
    }
}
