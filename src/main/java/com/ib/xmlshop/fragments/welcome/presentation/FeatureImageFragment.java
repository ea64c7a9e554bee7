/*
 * Shows one welcome page as two stacked images, a background and a foreground, each loaded with
 * Glide from a string source. newInstance puts both strings into the arguments Bundle, onCreate
 * reads them back into fields, and onViewCreated starts the loads, so the sources survive the
 * fragment being recreated by the framework. An empty or missing source leaves its view without a
 * Glide request.
 */
package com.ib.xmlshop.fragments.welcome.presentation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ib.xmlshop.R;

public class FeatureImageFragment extends Fragment {

  private static final String FOREGROUND = "foreground";
  private static final String BACKGROUND = "background";

  private String foreground;
  private String background;


  /**
   * The framework recreates fragments through this no-argument constructor, which is why the image
   * sources travel in the arguments Bundle instead of constructor parameters.
   */
  public FeatureImageFragment() {
    // Required empty public constructor
  }

  public static FeatureImageFragment newInstance(String background, String foreground) {
    FeatureImageFragment fragment = new FeatureImageFragment();
    Bundle args = new Bundle();
    args.putString(BACKGROUND, background);
    args.putString(FOREGROUND, foreground);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are absent only when the fragment was built without newInstance; both fields then
    // stay null and neither image is loaded.
    if (getArguments() != null) {
      background = getArguments().getString(BACKGROUND);
      foreground = getArguments().getString(FOREGROUND);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_feature_image, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ImageView ivBackground = view.findViewById(R.id.iv_background);
    ImageView ivForeground = view.findViewById(R.id.iv_foreground);

    // TextUtils.isEmpty treats null and "" alike, so either skips the request.
    if (!TextUtils.isEmpty(background)) {
      // Glide.with(this) ties the request to this fragment's lifecycle; the fetched source data is
      // cached on disk, the image is fitted inside the view and cross-faded in.
      Glide.with(this)
           .load(background)
           .apply(new RequestOptions().fitCenter()
                                      .diskCacheStrategy(DiskCacheStrategy.DATA)
                                      .priority(Priority.IMMEDIATE)
                                      .override(ivBackground.getWidth()))
           .transition(DrawableTransitionOptions.withCrossFade())
           .into(ivBackground);
    }
    // Same request options as the background, aimed at the foreground view.
    if (!TextUtils.isEmpty(foreground)) {
      Glide.with(this)
           .load(foreground)
           .apply(new RequestOptions().fitCenter()
                                      .diskCacheStrategy(DiskCacheStrategy.DATA)
                                      .priority(Priority.IMMEDIATE)
                                      .override(ivForeground.getWidth()))
           .transition(DrawableTransitionOptions.withCrossFade())
           .into(ivForeground);
    }
  }
}
