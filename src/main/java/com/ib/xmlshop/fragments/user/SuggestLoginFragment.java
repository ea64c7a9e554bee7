/*
 * Shows a non-cancelable dialog suggesting the user log in, without a layout of its own; the
 * dialog is built and shown in onCreate. Both buttons dismiss it, remove this fragment and then
 * call the host activity as a MainActivityCallback. "Log in" calls goUserReturn, and "Later" calls
 * resumeOperation. The host activity must implement that interface, or the cast throws
 * ClassCastException.
 */
package com.ib.xmlshop.fragments.user;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ib.xmlshop.data.model.MainActivityCallback;

public class SuggestLoginFragment extends Fragment {

    public static final String SUGGESTION = "login_suggestion";
    private AlertDialog mDialog;


    public SuggestLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static SuggestLoginFragment newInstance() {
        Bundle args = new Bundle();
        SuggestLoginFragment fragment = new SuggestLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        getLayoutInflater();
        // Not cancelable, so Back or touching outside cannot close it; only the two buttons can.
        builder.setCancelable(false);
        builder.setTitle("Еще не авторизованы?");
        builder.setMessage("Войдите в приложение чтобы получить еще больше персональных скидок");
        builder.setPositiveButton("Войти", (dialogInterface, i) -> {
            mDialog.dismiss();
            MainActivityCallback callback = (MainActivityCallback)requireActivity();
            cleanUp();
            callback.goUserReturn();
        });
        builder.setNegativeButton("Потом", (dialogInterface, i) -> {
            mDialog.dismiss();
            MainActivityCallback callback = (MainActivityCallback)requireActivity();
            cleanUp();
            callback.resumeOperation();
        });

        mDialog = builder.create();
        mDialog.show();

    }

    /**
     * Removes this fragment with an asynchronous commit, so the removal happens after the button
     * handler returns and the callback has run.
     */
    private void cleanUp() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit(); // Use commitNow() to get it done now instead of async
    }

    /**
     * Dismisses the dialog again here, which covers the fragment being destroyed while the dialog
     * is still showing.
     */
    @Override
    public void onDestroy() {
        mDialog.dismiss();
        super.onDestroy();
    }
}
