package com.ib.xmlshop.account;

import android.view.View;
import android.widget.EditText;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** The steps the account tests share: the way a user reaches the login screens. */
final class AccountSteps {

    static final String IVAN = "ivan@demo.local";
    static final String IVAN_PASSWORD = "demo123";

    private AccountSteps() {
    }

    /** Drawer's private item: the login host opens on its first screen, the SMS login. */
    static LoginSMSFragment openLogin(MainActivity main) {
        AppHost.tapDrawer(main, R.id.nav_private);
        return AppHost.waitFor(main, LoginSMSFragment.class);
    }

    /** From the SMS login screen, "Войти по e-mail". */
    static LoginEmailFragment openEmailLogin(MainActivity main) {
        openLogin(main).getView().findViewById(R.id.btn_login_email).performClick();
        return AppHost.waitFor(main, LoginEmailFragment.class);
    }

    static void typeAndLogin(LoginEmailFragment email, String login, String password) {
        View view = email.getView();
        ((EditText) view.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) view.findViewById(R.id.passwordEditText)).setText(password);
        view.findViewById(R.id.loginActionButton).performClick();
    }

    static void loginByEmail(MainActivity main, String login, String password) {
        typeAndLogin(openEmailLogin(main), login, password);
    }

    /** The stand-in's session cookie that the app's cookie jar holds for the URL, or null. */
    static String session(HttpUrl url) {
        for (Cookie cookie : AppHost.app().getRemoteRepository().getOkhttpClient().cookieJar().loadForRequest(url)) {
            if (cookie.name().equals("SHOPSESSID")) {
                return cookie.value();
            }
        }
        return null;
    }
}
