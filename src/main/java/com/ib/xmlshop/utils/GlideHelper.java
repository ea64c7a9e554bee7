/*
 * Maps remote product image URLs to files unpacked into the app cache and loads images with Glide,
 * falling back to the network when no local file exists. getUnzippedImagePath swaps the configured
 * base URL for the cache directory plus the configured file path. load and loadSlider look for
 * that file only when an images zip URL is configured and the path contains '/'.
 * getUnzippedImagePathWebView applies the same mapping to each image URL found in an HTML string.
 * Exceptions are logged and swallowed, so callers never see a failure.
 */
package com.ib.xmlshop.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class GlideHelper {
    
    public static String getUnzippedImagePathWebView(String data) {
        String url = data;
        try {
            String regex = "(http(s?):)([/|.|\\w|\\s|-])*\\.(?:jpg|gif|png)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(data);
            while (m.find()) {
                String match = m.group(0);
                Timber.v("processed image: " + match);
                String gluedString = getUnzippedImagePath(match);
                Timber.v("local path " + gluedString);
                File tmpfile = new File(gluedString);
                if (tmpfile.exists()) {
                    Timber.v("file exists");
                    // Replaces every occurrence of the matched URL, and only when the local copy
                    // exists, so images that were not unpacked stay remote.
                    url = url.replace(match, "file://" + gluedString);
                }
            }
            Timber.v("PROCESSED WEBVIEW PATH " + url);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        // If an exception stops the loop, the replacements made so far are kept in the returned
        // string.
        return url;
    }
    
    public static String getUnzippedImagePath(String originalPath) {
        return originalPath.replace(
                SettingsProvider.getInstance().getBaseUrl(),
                XmlShopApplication.getApplication().getCacheDir() +
                        SettingsProvider.getInstance().getFilePath());
    }


    public static void load(RequestManager requestManager, Context context, String path, ImageView ivPicture) {
        String url = path;
        try {
            // Local lookup is attempted only when an images zip URL is configured.
            boolean unzipImages = !TextUtils.isEmpty(SettingsProvider.getInstance().getUrlImagesZip());
            if (unzipImages) {
                // Paths without '/' skip the local lookup and go straight to the network.
                if(url.lastIndexOf('/') != -1) {
                    String gluedString = getUnzippedImagePath(url);
                    Timber.v(gluedString);
                    File tmpfile = new File(gluedString);
                    boolean exists = tmpfile.exists();
                    if (exists) {
                        loadFromFile(requestManager, tmpfile, ivPicture);
                    } else {
                        loadFromUrl(requestManager, url, ivPicture);
                    }
                    return;
                }
            }
            loadFromUrl(requestManager, url, ivPicture);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Requests an image sized to the view's current width and loads it immediately. The local-file
     * and remote cases follow load's rules, and only the fallback path at the end adds a
     * cross-fade.
     */
    public static void loadSlider(Fragment fragment, String path, ImageView ivPicture) {
        try {
            String url = path;
            boolean unzipImages = !TextUtils.isEmpty(SettingsProvider.getInstance().getUrlImagesZip());
            if (unzipImages) {
                if (url.lastIndexOf('/') != -1) {
                    String gluedString = getUnzippedImagePath(url);
                    File tmpfile = new File(gluedString);
                    boolean exists = tmpfile.exists();
                    if (exists) {
                        Glide.with(fragment)
                                .load(tmpfile)
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .priority(Priority.IMMEDIATE)
                                        .override(ivPicture.getWidth()))
                                .into(ivPicture);
                    } else {
                        Glide.with(fragment)
                                .load(url)
                                .apply(new RequestOptions()
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .priority(Priority.IMMEDIATE)
                                        .override(ivPicture.getWidth()))
                                .into(ivPicture);
                    }
                    return;
                }
            }
            Glide.with(fragment)
                    .load(url)
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .priority(Priority.IMMEDIATE)
                            .override(ivPicture.getWidth()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivPicture);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * DATA stores the downloaded original bytes in Glide's disk cache, so later loads of the same
     * URL can skip the network.
     */
    private static void loadFromUrl(RequestManager requestManager, String url, ImageView ivPicture) {
        requestManager
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .priority(Priority.HIGH))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivPicture);
    }

    /**
     * Disk caching is off because the file is already on local storage.
     */
    private static void loadFromFile(RequestManager requestManager, File tmpfile, ImageView ivPicture) {
        Timber.v("LOAD FROM FILE");
        requestManager
                .load(tmpfile)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .priority(Priority.HIGH))
                .into(ivPicture);
    }

    /**
     * Cancels any pending load for the view and releases its resources.
     */
    public static void clear(Context context, ImageView ivPicture) {
        Glide.with(context).clear(ivPicture);
    }

}
