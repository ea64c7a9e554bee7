/*
 * Hosts the login screens as child fragments in one container and switches between them by
 * observing the status of a LoginViewModel scoped to this fragment. Each put method replaces the
 * child only when a different type is shown, and only the code-check screen goes on the child back
 * stack, so the email and social switches and pressback pop it first. On LOGGED_IN the host leaves
 * the activity stack, refreshes the cart and either opens the private area or resumes the
 * interrupted operation, depending on returnAfterLogin. Non-empty messages from the view model are
 * shown as toasts.
 */
package com.ib.xmlshop.fragments.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.fragments.BaseFragment;

public class LoginHostFragment extends BaseFragment {
    private boolean returnAfterLogin = false;

    /**
     * A key of its own, different from the one LoginFragment uses.
     */
    private static final String RETURN = "RETURN_AFTER_LOGIN";
    private LoginViewModel viewModel;

    public static Fragment newInstance(boolean returnAfterLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RETURN, returnAfterLogin);

        Fragment fragment = new LoginHostFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean false, so success opens the private area.
        returnAfterLogin = getArguments() != null && getArguments().getBoolean(RETURN, false);
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // A child already in the container means the fragment was recreated with its screen
        // restored, so the initial state is not requested again.
        if (getCurrentFragment() == null) {
            viewModel.firstLaunch();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_host, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view lifecycle, so the observer goes away with the view and is added
        // again when the view is recreated.
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoginState>() {
            @Override
            public void onChanged(LoginState status) {
                switch (status) {
                    case SMS_LOGIN:
                        putSMSLogin();
                        break;
                    case SMS_CHECK:
                        putSMSCheck();
                        break;
                    case EMAIL_LOGIN:
                        putEmailLogin();
                        break;
                    case SOCIAL_LOGIN:
                        putSocialLogin();
                        break;
                    case GOBACK:
                        goBack();
                        break;
                    case LOADING:
                        putLoading();
                        break;
                    case LOGGED_IN:
                        // The host is popped first, then the cart is refreshed, then the next
                        // screen is chosen by returnAfterLogin.
                        MainActivityCallback mListener = getListener();
                        mListener.popStack();
                        mListener.refreshCart();
                        if (!returnAfterLogin) {
                            mListener.goPrivate();
                        } else {
                            mListener.setToolbarHomeNavigation();
                            mListener.resumeOperation();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        viewModel.toastLiveData.observe(getViewLifecycleOwner(), s -> {
            if (!TextUtils.isEmpty(s)) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The child currently shown in the login container, or null before the first switch.
     */
    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.login_fragment_host);
    }


    private void putSMSLogin() {
        if (!(getCurrentFragment() instanceof LoginSMSFragment)) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_fragment_host, new LoginSMSFragment())
                    .commit();
        }
    }

    /**
     * The code-check screen is the only one added to the child back stack, so Back can return to
     * the screen before it.
     */
    private void putSMSCheck() {
        if (!(getCurrentFragment() instanceof LoginCheckCodeFragment)) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_fragment_host, new LoginCheckCodeFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void putEmailLogin() {
        if (!(getCurrentFragment() instanceof LoginEmailFragment)) {
            // The code-check entry is popped first so it does not stay on the child back stack
            // under the new screen.
            if (getCurrentFragment() instanceof LoginCheckCodeFragment) {
                getChildFragmentManager().popBackStack();
            }
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_fragment_host, new LoginEmailFragment())
                    .commit();
        }
    }

    private void putSocialLogin() {
        if (!(getCurrentFragment() instanceof LoginSocialFragment)) {
            if (getCurrentFragment() instanceof LoginCheckCodeFragment) {
                getChildFragmentManager().popBackStack();
            }
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_fragment_host, new LoginSocialFragment())
                    .commit();
        }
    }

    private void putLoading() {
        if (!(getCurrentFragment() instanceof LoadingFragment)) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.login_fragment_host, new LoadingFragment())
                    .commit();
        }
    }

    /**
     * Pops the activity's back stack, removing this host together with its children.
     */
    private void goBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns true when Back was consumed by leaving the code-check screen; false lets the caller
     * handle Back.
     */
    public boolean pressback() {
        if (getCurrentFragment() instanceof LoginCheckCodeFragment) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
