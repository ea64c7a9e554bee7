/*
 * Shows the loading layout as a fragment with no state, listeners or arguments of its own.
 */
package com.ib.xmlshop.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;

public class LoadingFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, so the container does
        // not get it twice.
        return inflater.inflate(R.layout.loading, container, false);
    }
}
