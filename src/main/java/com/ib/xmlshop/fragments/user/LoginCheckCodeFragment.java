/*
 * Handles the SMS-code step of login. The user types a four-digit code, and it goes to the login
 * view model as soon as the field holds exactly four characters. That view model is owned by the
 * parent fragment, so any sibling that asks the parent for LoginViewModel shares its phone number
 * and login state. Other buttons ask the same view model to resend the code or switch to email
 * login. The screen is themed from the SettingsProvider singleton when its view is created. On
 * each resume the toolbar back arrow is bound again to pop the parent's child back stack.
 */
package com.ib.xmlshop.fragments.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;
import com.poovam.pinedittextfield.LinePinField;

public class LoginCheckCodeFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the show-back-button flag.
     */
    public static final String RETURN = "RETURN";

    private LoginViewModel viewModel;

    private EditText etCode;

    /**
     * The flag goes into the arguments bundle because the framework recreates fragments through
     * the no-argument constructor and keeps only their arguments.
     */
    public static LoginCheckCodeFragment newInstance(boolean showBackButton) {

        Bundle args = new Bundle();
        args.putBoolean(RETURN, showBackButton);

        LoginCheckCodeFragment fragment = new LoginCheckCodeFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to the parent makes the view model outlive this child and be shared with
        // siblings; getParentFragment() must be non-null, so this fragment has to be added through
        // a parent's child fragment manager.
        viewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check_sms, container, false);

        Utils.setupUIforKeyboardClosing(root, getActivity());

        return root;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        view.findViewById(R.id.btn_login_email).setOnClickListener(v -> {
            viewModel.navigateToLoginEmail();
        });


        TextView tvCodeSent = view.findViewById(R.id.tv_code_sent);
        // The phone number is read once when the view is created and is not observed, so a later
        // change in the view model does not update this text.
        tvCodeSent.setText("Мы отправили код подтверждения на " + viewModel.getPhone());


        final LinePinField linePinField = view.findViewById(R.id.lineField);
        linePinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is checked as soon as all four digits are entered
                if (linePinField.getText().toString().length() == 4){
                    // Because the test is for exactly four, checkCode runs again after any edit
                    // that brings the field back to four characters, such as deleting a digit and
                    // retyping it.
                    viewModel.checkCode(linePinField.getText().toString());
                }
            }
        });

        linePinField.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                linePinField.setCursorVisible(true);
            }else{
                linePinField.setCursorVisible(false);
            }
        });

        view.findViewById(R.id.btn_resend_code).setOnClickListener(v -> {
            viewModel.resendCode();
        });

        // Colours, title and toolbar state come from the same settings the email login screen
        // uses, so both login steps look alike.
        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());
        setToolbarTitle(getString(R.string.login_title));
        setToolbarHomeNavigation();
        hideShareToolbarIcon();

        FrameLayout imageHost = view.findViewById(R.id.fl_image_host);
        imageHost.setBackgroundColor(SettingsProvider.getInstance().getLoginImageBackground());
        ImageView imageView = view.findViewById(R.id.iv_login_logo);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The logo area is a third of the screen height, and a quarter of that is padding on every
        // side; on a 1920-pixel-tall display the view is 640 px high with 160 px padding, leaving
        // 320 px for the image.
        int height = displaymetrics.heightPixels / 3;
        String url = SettingsProvider.getInstance().getLoginImageUrl();
        // The cast requires the logo's parent in the layout to be a FrameLayout; changing the
        // params in place takes effect at the first layout pass, which has not happened yet here.
        FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageParam.height = height;
        int padding = height / 4;
        imageView.setPadding(padding, padding, padding, padding);
        // With no configured URL the logo keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(url)) {
            GlideHelper.load(Glide.with(this), getContext(), url, imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarBackNavigation();
        ((MainActivity) getListener()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        setToolbarBackNavigation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
