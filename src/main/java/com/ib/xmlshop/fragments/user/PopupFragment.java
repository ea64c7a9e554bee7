/*
 * Shows an event banner as a dialog with its image and a close button, and removes itself once the
 * dialog goes away. The banner comes from the arguments set by newInstance, and the dialog is
 * built and shown in onCreate. Any dismissal reports the banner as shown to the activity's
 * MainViewModel, and onDestroy dismisses the dialog so it does not outlive the fragment.
 */
package com.ib.xmlshop.fragments.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.json.EventBanner;

public class PopupFragment extends Fragment {

    public static final String POPUP = "POPUP";
    private EventBanner banner;

    private AlertDialog mDialog;

    public PopupFragment() {
    }

    public static PopupFragment newInstance(EventBanner banner) {
        Bundle args = new Bundle();
        args.putSerializable(POPUP, banner);

        PopupFragment fragment = new PopupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Needs the arguments from newInstance; without them getArguments() returns null and this
        // line throws.
        banner = (EventBanner) args.getSerializable(POPUP);


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = getLayoutInflater().inflate(R.layout.popup, null);
        ImageView ivPopup = v.findViewById(R.id.iv_popup);

        builder.setView(v);

        builder.setPositiveButton("Закрыть", (dialog, which) -> {
                    mDialog.dismiss();
                    cleanUp();
                }
        );

        mDialog = builder.create();
        // Every dismissal, whether from the button, back key or outside touch, removes the
        // fragment and marks the banner shown on the activity-scoped view model.
        mDialog.setOnDismissListener(dialog -> {
            cleanUp();
            ViewModelProviders.of(requireActivity()).get(MainViewModel.class).shown(banner);
        });
        mDialog.show();

        // The image loads into the view after the dialog is already showing.
        Glide.with(ivPopup).load(banner.image).into(ivPopup);


    }


    private void cleanUp() {

        FragmentActivity parent = getActivity();
        if (parent != null) {
            FragmentManager fragmentManager = parent.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state; with no activity attached nothing is removed.
            transaction.remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        mDialog.dismiss();
        super.onDestroy();
    }
}
