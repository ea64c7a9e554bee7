/*
 * Shows one zoomable picture in a WebView by wrapping it in a small HTML page that centres an img
 * at full width. It first looks for a local unzipped copy at the path GlideHelper derives from the
 * URL. If there is none, Glide downloads the image to a file on the IO scheduler and the page then
 * points at that file; if the download fails, the page points at the original URL. A URL without
 * '/' skips both steps and is used directly. The background download is held in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.ib.xmlshop.fragments.offer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.GlideHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class PictureFragment extends BaseFragment {
    private WebView pictureView;
    private String pictureURL;
    /**
     * Created once per fragment instance. onDestroyView calls clear rather than dispose, so later
     * adds still work when the view is created again.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";

    public static PictureFragment newInstance(String pictureUrl){
        Bundle args = new Bundle();
        args.putString(KEY_PICTURE_URL,pictureUrl);

        PictureFragment fragment = new PictureFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pictureView = (WebView) view.findViewById(R.id.PictureView);

        pictureURL = getArguments().getString(KEY_PICTURE_URL);

        hideShareToolbarIcon();
        setToolbarBackNavigation();

        // Built-in pinch zoom is on and the on-screen zoom buttons are hidden. The wide viewport
        // and overview mode, together with an initial scale of 0 (the default scale), fit the
        // whole page to the view at first.
        pictureView.getSettings().setSupportZoom(true);
        pictureView.getSettings().setBuiltInZoomControls(true);
        pictureView.getSettings().setDisplayZoomControls(false);
        pictureView.getSettings().setUseWideViewPort(true);
        pictureView.getSettings().setLoadWithOverviewMode(true);
        pictureView.setInitialScale(0);
        pictureView.setPadding(0, 0, 0, 0);
        pictureView.setScrollbarFadingEnabled(true);
        pictureView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        pictureView.setBackgroundColor(getResources().getColor(R.color.white));

        // Only URLs containing '/' are checked for a local copy. A bare value such as "a.png"
        // falls through to the last branch and is used as the img src unchanged.
        if (pictureURL != null && pictureURL.lastIndexOf('/') != -1) {
            String unzippedImagePath = GlideHelper.getUnzippedImagePath(pictureURL);
            File unzippedImage = new File(unzippedImagePath);
            if (unzippedImage.exists()) {
                // load the already unzipped image from local storage
                String pathURL = "file://" + unzippedImagePath;
                Timber.v(pathURL);

                // htmlEncode escapes quotes and angle brackets in the path, so it cannot end the
                // src attribute early.
                String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                        + "<html><head>"
                        + "<style>*{background-color: transparent}</style>"
                        + "</head>"
                        + "<body width=100% height=100%>"
                        + "<table width=100% height=100%><tr height=100% valign=center><td width=100% align=center><center><img "
                        + "width=100% src=\"" + TextUtils.htmlEncode(pathURL) + "\"></center></td></tr>"
                        + "</table>"
                        + "</body></html>";
                pictureView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                disposable.add(Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // submit().get() blocks until Glide has the file, which is why the call
                        // runs on the IO scheduler and not the main thread.
                        return Glide.with(PictureFragment.this).asFile().load(pictureURL).submit().get().getAbsolutePath();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        // success
                        new Consumer<String>() {
                            // Runs on the main thread because of observeOn. onDestroyView clears
                            // the disposable before setting pictureView to null, so this callback
                            // does not run after the view is released.
                            @Override
                            public void accept(String path) throws Exception {
                                String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                                        + "<html><head>"
                                        + "<style>*{background-color: transparent}</style>"
                                        + "</head>"
                                        + "<body width=100% height=100%>"
                                        + "<table width=100% height=100%><tr height=100% valign=center><td width=100% align=center><center><img "
                                        + "width=100% src=\"file://" + TextUtils.htmlEncode(path) + "\"></center></td></tr>"
                                        + "</table>"
                                        + "</body></html>";
                                pictureView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            }
                        },
                        // error
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Falls back to pointing the img at the remote URL, so the WebView
                                // tries to fetch the image itself.
                                Timber.e(throwable);
                                if (pictureURL != null) {
                                    String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                                            + "<html><head>"
                                            + "<style>*{background-color: transparent}</style>"
                                            + "</head>"
                                            + "<body width=100% height=100%>"
                                            + "<table width=100% height=100%><tr height=100% valign=center><td width=100% align=center><center><img "
                                            + "width=100% src=\"" + TextUtils.htmlEncode(pictureURL) + "\"></center></td></tr>"
                                            + "</table>"
                                            + "</body></html>";
                                    pictureView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                }
                            }
                        }
                ));
            }
        } else if (pictureURL != null) {
            String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                    + "<html><head>"
                    + "<style>*{background-color: transparent}</style>"
                    + "</head>"
                    + "<body width=100% height=100%>"
                    + "<table width=100% height=100%><tr height=100% valign=center><td width=100% align=center><center><img "
                    + "width=100% src=\"" + TextUtils.htmlEncode(pictureURL) + "\"></center></td></tr>"
                    + "</table>"
                    + "</body></html>";
            pictureView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Must come before pictureView is set to null, so a pending download cannot deliver to a
        // view that is gone.
        disposable.clear();
        pictureView = null;
        pictureURL =null;
        super.onDestroyView();
    }

}
