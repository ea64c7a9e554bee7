/*
 * Shows the static lease error layout and keeps no arguments or state; the empty public
 * constructor lets the framework recreate it.
 */
package com.ib.xmlshop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;

public class LeaseErrorFragment extends Fragment {

    public LeaseErrorFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lease_error_layout, container, false);
    }

}
