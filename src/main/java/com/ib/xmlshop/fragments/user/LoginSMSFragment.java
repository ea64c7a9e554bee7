/*
 * Shows the phone-number login screen: a masked phone field, a send-code button that also fires
 * from the keyboard's Go action, optional email and social login buttons, a logo header and an
 * optional policy link, all styled from SettingsProvider. Every user action is forwarded to a
 * LoginViewModel shared through the parent fragment, which owns the login state and performs the
 * request. The typed phone is restored from the view model when the view is built and saved back
 * when the view is destroyed, so the number survives switching between login screens.
 */
package com.ib.xmlshop.fragments.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import java.util.ArrayList;
import java.util.List;

public class LoginSMSFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the go-back flag.
     */
    public static final String RETURN = "RETURN";
    private EditText etPhone;
    private LoginViewModel viewModel;

    public static LoginSMSFragment newInstance(boolean isGoBack) {
        Bundle args = new Bundle();
        args.putBoolean(RETURN, isGoBack);

        LoginSMSFragment fragment = new LoginSMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment rather than this one, so sibling login fragments hosted by
        // the same parent share one LoginViewModel and its state; this fragment must be nested in
        // a parent fragment.
        viewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_sms, container, false);
        Utils.setupUIforKeyboardClosing(v, getActivity());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        etPhone = view.findViewById(R.id.et_phone);

        // The affine list holds only the primary mask, so the WHOLE_STRING strategy has a single
        // format to match and the mask stays fixed; the value callback does nothing, since the
        // field's text is read directly when a code is sent and the view model strips it to
        // digits.
        List<String> affineFormats = new ArrayList<>();
        affineFormats.add(SettingsProvider.getInstance().getPhoneMask());

        MaskedTextChangedListener.Companion.installOn(
                etPhone,
                SettingsProvider.getInstance().getPhoneMask(),
                affineFormats,
                AffinityCalculationStrategy.WHOLE_STRING,
                (maskFilled, extractedValue) -> {

                }
        );

        // The saved phone is restored after the mask listener is installed, so the restored text
        // passes through the mask.
        etPhone.setText(viewModel.getLastPhone());

        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Go action sends the code; returning true consumes it, while any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {

                    viewModel.sendCode(etPhone.getText().toString());

                    return true;
                }
                return false;
            }
        });

        Button btnLoginEmail = view.findViewById(R.id.btn_login_email);
        btnLoginEmail.setVisibility(SettingsProvider.getInstance().isEmailLoginEnabled() ? View.VISIBLE : View.GONE);

        btnLoginEmail.setOnClickListener(v -> {
            viewModel.navigateToLoginEmail();
        });

        Button btnLoginSocial = view.findViewById(R.id.btn_login_social);
        btnLoginSocial.setVisibility(SettingsProvider.getInstance().isSocialLoginEnabled() ? View.VISIBLE : View.GONE);

        btnLoginSocial.setOnClickListener(v -> {
            viewModel.navigateToLoginSocial();
        });


        Button btnSendCode = view.findViewById(R.id.btn_send_code);
        Utils.applyColorToDrawable(btnSendCode.getBackground(), SettingsProvider.getInstance().getLoginButtonColor());
        btnSendCode.setTextColor(SettingsProvider.getInstance().getLoginTextColor());

        btnSendCode.setOnClickListener(v -> {
            viewModel.sendCode(etPhone.getText().toString());
        });

        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());


        setToolbarTitle(getString(R.string.login_title));
        setToolbarHomeNavigation();
        hideShareToolbarIcon();

        FrameLayout flImageHost = view.findViewById(R.id.fl_image_host);
        flImageHost.setBackgroundColor(SettingsProvider.getInstance().getLoginImageBackground());

        ImageView imageView = view.findViewById(R.id.iv_login_logo);

        double imageScale = 3.0;
        // The logo area is a third of the screen height, with a quarter of that height as padding
        // on every side; for example, 1920 px gives a height of 640 and padding of 160.
        int loginHeight = (int) (getResources().getDisplayMetrics().heightPixels / imageScale);
        String logo = SettingsProvider.getInstance().getLoginImageUrl();

        FrameLayout.LayoutParams lpImage = ((FrameLayout.LayoutParams) imageView.getLayoutParams());
        lpImage.height = loginHeight;
        int p = loginHeight / 4;
        imageView.setPadding(p, p, p, p);

        // With no logo URL nothing is loaded and the host shows only its background color.
        if (!TextUtils.isEmpty(logo)) {
            GlideHelper.load(Glide.with(this), getContext(), logo, imageView);
        }


        TextView tv_policy_text = view.findViewById(R.id.tv_policy_text);

        TextView tv_policy = view.findViewById(R.id.tv_policy);
        // Without a policy URL both the label and the link are hidden, so the click handler below
        // is not reachable with an empty URL.
        if (TextUtils.isEmpty(SettingsProvider.getInstance().getPolicyUrl())) {
            tv_policy_text.setVisibility(View.GONE);
            tv_policy.setVisibility(View.GONE);
        }

        tv_policy.setTextColor(SettingsProvider.getInstance().getLoginPolicyColor());
        tv_policy_text.setTextColor(SettingsProvider.getInstance().getLoginPolicyColor());

        tv_policy.setOnClickListener(v -> {
            String url = SettingsProvider.getInstance().getPolicyUrl();

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });
    }

    @Override
    public void onDestroyView() {
        // Saves the typed phone before dropping the view reference; savePhone ignores an empty
        // string, so a cleared field does not wipe the stored number.
        viewModel.savePhone(etPhone.getText().toString());
        etPhone = null;
        super.onDestroyView();
    }
}
