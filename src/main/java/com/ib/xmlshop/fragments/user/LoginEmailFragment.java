/*
 * Signs a user in with a login and password, taking texts, colours, URLs and feature switches from
 * the SettingsProvider singleton. Sign-in and the switch to SMS login go to the LoginViewModel
 * owned by the parent fragment. That view model also supplies the last user name and a password
 * for pre-filling the fields. The register and forgot-password links open a WebViewFragment in the
 * activity's main container, above the whole login flow, while the policy link hands its URL to an
 * external viewer through an intent. When the view is destroyed, the typed login is saved back to
 * the view model and the view references are dropped.
 */
package com.ib.xmlshop.fragments.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.WebViewFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import okhttp3.MediaType;

public class LoginEmailFragment extends BaseFragment {

    public static final String RETURN = "RETURN";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private LoginViewModel viewModel;
    /**
     * These view references are valid only between onViewCreated and onDestroyView, where they are
     * set back to null so the old view hierarchy is not kept alive.
     */
    private Button btnLogin;
    private EditText inputLogin;
    private EditText inputPassword;
    private TextView registerLink;
    private TextView forgetPasswordLink;

    public static LoginEmailFragment newInstance(boolean showBackButton) {

        Bundle args = new Bundle();
        args.putBoolean(RETURN, showBackButton);

        LoginEmailFragment fragment = new LoginEmailFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the parent fragment, as on the SMS-code screen, so both
        // steps share one instance; this fragment must therefore have a parent fragment.
        viewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        Utils.setupUIforKeyboardClosing(root, getActivity());

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());
        setToolbarTitle(getString(R.string.login_title));
        setToolbarHomeNavigation();
        hideShareToolbarIcon();

        // When SMS login is off, the button is set to GONE so it takes no space; otherwise it asks
        // the view model to switch to the SMS screen.
        if (SettingsProvider.getInstance().isSMSLoginEnabled()) {
            view.findViewById(R.id.btn_login_sms).setOnClickListener(v -> {
                viewModel.navigateToLoginSms();
            });
        } else {
            view.findViewById(R.id.btn_login_sms).setVisibility(View.GONE);
        }


        FrameLayout imageHost = view.findViewById(R.id.fl_image_host);
        imageHost.setBackgroundColor(SettingsProvider.getInstance().getLoginImageBackground());
        ImageView imageView = view.findViewById(R.id.iv_login_logo);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The logo area is a third of the screen height, with a quarter of that as padding on
        // every side; on a 2400-pixel display the view is 800 px high with 200 px padding.
        int height = displaymetrics.heightPixels / 3;
        String url = SettingsProvider.getInstance().getLoginImageUrl();
        FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageParam.height = height;
        int padding = height / 4;
        imageView.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(url)) {
            GlideHelper.load(Glide.with(this), getContext(), url, imageView);
        }


        TextInputLayout inputLayoutLogin = view.findViewById(R.id.login_textInputLayout);
        inputLogin = view.findViewById(R.id.loginEditText);
        inputLayoutLogin.setHint(SettingsProvider.getInstance().getLoginTitle());
        // A field is filled only when it is empty, so text already in the widget is kept; the user
        // name comes from the value onDestroyView saved last time.
        Editable editable = inputLogin.getText();
        if (editable == null || "".equals(editable.toString()))
            inputLogin.setText(viewModel.getLastUserName());


        inputPassword = view.findViewById(R.id.passwordEditText);
        editable = inputPassword.getText();
        if (editable == null || "".equals(editable.toString()))
            inputPassword.setText(viewModel.getPassword());


        TextInputLayout inputLayoutPassword = view.findViewById(R.id.password_textInputLayout);
        inputLayoutPassword.setHint(SettingsProvider.getInstance().getPasswordTitle());

        btnLogin = view.findViewById(R.id.loginActionButton);
        Utils.applyColorToDrawable(btnLogin.getBackground(), SettingsProvider.getInstance().getLoginButtonColor());
        btnLogin.setTextColor(SettingsProvider.getInstance().getLoginTextColor());
        btnLogin.setOnClickListener(v -> {
            // Both values are trimmed before the emptiness test, so input of only spaces shows the
            // warning toast instead of reaching the view model, and " bob " is sent as "bob"; the
            // password is trimmed too.
            String login = inputLogin.getText().toString().trim();
            String password = inputPassword.getText().toString().trim();

            if (!login.isEmpty() && !password.isEmpty()) {

                viewModel.loginWithCredentials(login, password);
            } else {
                Toast.makeText(getActivity(), getString(R.string.login_warning), Toast.LENGTH_LONG).show();
            }
        });

        registerLink = view.findViewById(R.id.registerLink);
        final String registerLinkTitle = SettingsProvider.getInstance().getRegisterTitle();
        // The title and URL are read once and captured by the click listener, so a settings change
        // after the view is created does not reach this link.
        final String registerLinkURL = SettingsProvider.getInstance().getUrlRegister();

        forgetPasswordLink = view.findViewById(R.id.forgetPasswordLink);
        forgetPasswordLink.setText(SettingsProvider.getInstance().getForgotPasswordTitle());
        final String forgetPasswordLinkTitle = SettingsProvider.getInstance().getForgotPasswordTitle();
        final String forgetPasswordLinkURL = SettingsProvider.getInstance().getUrlForgotPassword();

        registerLink.setTextColor(SettingsProvider.getInstance().getRegisterButtonColor());
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = WebViewFragment.newInstance(registerLinkURL, registerLinkTitle);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The web page replaces the content of the activity's main container rather
                    // than the parent's child container, and the back stack entry lets Back return
                    // to the login flow; when getActivity() is null because the fragment is
                    // detached, the click does nothing.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        forgetPasswordLink.setTextColor(SettingsProvider.getInstance().getForgotPasswordLinkTextColor());
        forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = WebViewFragment.newInstance(forgetPasswordLinkURL, forgetPasswordLinkTitle);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        final TextView policy = view.findViewById(R.id.tv_policy);
        final TextView policyText = view.findViewById(R.id.tv_policy_text);
        // Without a policy URL both policy views are hidden; their colours and listener are still
        // set below.
        if (TextUtils.isEmpty(SettingsProvider.getInstance().getPolicyUrl())) {
            policyText.setVisibility(View.GONE);
            policy.setVisibility(View.GONE);
        }
        policy.setTextColor(SettingsProvider.getInstance().getLoginPolicyColor());
        policyText.setTextColor(SettingsProvider.getInstance().getLoginPolicyColor());
        policy.setOnClickListener(view1 -> {
            // Unlike the other links, the URL is read when the link is clicked, so it reflects the
            // settings at that moment.
            String policyUrl = SettingsProvider.getInstance().getPolicyUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)));
        });
    }

    @Override
    public void onDestroyView() {
        // The login is saved before the field is nulled just below, so the next view instance can
        // restore it through getLastUserName.
        viewModel.saveUserName(inputLogin.getText().toString());
        btnLogin = null;
        inputLogin = null;
        inputPassword = null;
        registerLink = null;
        forgetPasswordLink = null;

        super.onDestroyView();
    }
}
