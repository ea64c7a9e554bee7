/*
 * Drives the e-mail login screen from the main activity and checks where each of its three links
 * leads. The helper taps a link, waits for a WebViewFragment whose view is built, and reads the
 * URL that the shadow WebView last loaded. The test calls it for register and for forgot-password,
 * checks the toolbar title each time, and presses back so that the login fragment is shown again.
 * The policy link uses no web fragment: it starts an ACTION_VIEW intent, which is read back from
 * the activity's shadow.
 */
package com.ib.xmlshop.account;

import android.content.Intent;
import android.webkit.WebView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.WebViewFragment;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail login's register and forgot-password links open the site pages; the policy link opens the policy. */
@RunWith(AppTestRunner.class)
public class RegisterForgotPasswordTest {

    /**
     * The helper waits for the login fragment first because a back press may have just restored
     * it. The view must be non-null before findViewById is called on it.
     */
    private static String openedPage(MainActivity main, int link) {
        LoginEmailFragment email = AppHost.waitFor(main, LoginEmailFragment.class);
        email.getView().findViewById(link).performClick();
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof WebViewFragment
                && AppHost.shownFragment(main).getView() != null);
        WebView page = AppHost.shownFragment(main).getView().findViewById(R.id.WebPageView);
        // Robolectric's WebView loads no pages, so the last requested URL is the only record of
        // what was opened.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void registerForgotPasswordAndPolicyLinksOpenTheSitePages() {
        MainActivity main = AppHost.startAtMain();
        AccountSteps.openEmailLogin(main);

        assertEquals("http://127.0.0.1:8321/site/register", openedPage(main, R.id.registerLink));
        assertEquals("ЗАРЕГИСТРИРОВАТЬСЯ", main.getToolbar().getTitle().toString());
        // Back pops the web page, so the next openedPage call can find the login fragment again.
        main.onBackPressed();
        assertEquals("http://127.0.0.1:8321/site/forgot", openedPage(main, R.id.forgetPasswordLink));
        assertEquals("Забыли пароль?", main.getToolbar().getTitle().toString());
        main.onBackPressed();

        LoginEmailFragment email = AppHost.waitFor(main, LoginEmailFragment.class);
        assertTrue(AppHost.shownTexts(email.getView()).contains("политикой конфиденциальности"));
        email.getView().findViewById(R.id.tv_policy).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8321/site/policy", browser.getDataString());
    }
}
