/*
 * Covers what MainActivity does at start, depending on login state and the served settings. A
 * logged-out user gets a login suggestion dialog, a logged-in user gets a one-time event banner
 * pop-up, and a required login opens LoginActivity. Dialog fragments are found by tag on the
 * activity's fragment manager. Their buttons are pressed through Robolectric's record of the
 * latest dialog.
 */
package com.ib.xmlshop.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.LoginActivity;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.json.EventBanner;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;
import com.ib.xmlshop.fragments.user.LoginHostFragment;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;
import com.ib.xmlshop.fragments.user.PopupFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;
import com.ib.xmlshop.fragments.user.SuggestLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.ServedSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login suggestion or login at start (MainActivity, as the settings say) and the pop-up banners. */
@RunWith(AppTestRunner.class)
public class LoginSuggestionTest {

    /**
     * Image the enter_app banner must carry. Together with the event name, it is also the pair
     * PrefManager records once the banner was shown.
     */
    private static final String ENTER_APP_BANNER = "http://127.0.0.1:8321/img/event/enter_app.png";

    /**
     * Null when no fragment with that tag is attached, which is how the tests tell whether a
     * dialog is up.
     */
    private static Fragment tagged(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(int button) {
        // Acts on whichever dialog opened last, so each call must come right after the dialog it
        // means. The isShowing check fails early if that dialog has already closed, and the settle
        // lets the click's transactions run before callers assert.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        AppHost.settle(300);
    }

    @Test
    public void suggestionAtStartIsNotStackedWithThePopupAndLeadsBackAfterLogin() {
        MainActivity main = AppHost.startAtMain();
        // The suggestion appears after start. The extra second gives a pop-up time to show, so the
        // null check below means it was held back, not just late.
        AppHost.settleUntil(() -> tagged(main, SuggestLoginFragment.SUGGESTION) != null);
        AppHost.settle(1000);
        assertTrue(AppHost.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Еще не авторизованы?"));
        assertNull(tagged(main, PopupFragment.POPUP));

        press(DialogInterface.BUTTON_POSITIVE); // "Войти"
        // The positive button closes the suggestion and shows the login host.
        assertNull(tagged(main, SuggestLoginFragment.SUGGESTION));
        assertTrue(AppHost.shownFragment(main) instanceof LoginHostFragment);
        AppHost.waitFor(main, LoginSMSFragment.class).getView().findViewById(R.id.btn_login_email).performClick();
        AccountSteps.typeAndLogin(AppHost.waitFor(main, LoginEmailFragment.class), AccountSteps.IVAN, AccountSteps.IVAN_PASSWORD);
        // a login the suggestion asked for goes back to where the user was, not to the private screen
        AppHost.settleUntil(() -> PrefManager.isLoggedIn() && !(AppHost.shownFragment(main) instanceof LoginHostFragment));
        // Lets any later navigation finish, so the check below proves the private screen never
        // appeared.
        AppHost.settle(500);
        assertFalse(AppHost.shownFragment(main) instanceof PrivateFragment);
    }

    @Test
    public void loggedInStartShowsTheEnterAppBannerOnce() {
        MainActivity first = AppHost.startAtMain();
        AppHost.settleUntil(() -> tagged(first, SuggestLoginFragment.SUGGESTION) != null);
        // The negative button dismisses the suggestion so the drawer can be used to log in.
        press(DialogInterface.BUTTON_NEGATIVE); // "Потом"
        AccountSteps.loginByEmail(first, AccountSteps.IVAN, AccountSteps.IVAN_PASSWORD);
        AppHost.waitFor(first, PrivateFragment.class);

        // A second start in the same test acts as a new launch. The earlier login persists, so no
        // suggestion appears and the banner pop-up shows instead.
        MainActivity second = AppHost.startAtMain();
        AppHost.settleUntil(() -> tagged(second, PopupFragment.POPUP) != null);
        AppHost.settle(500);
        assertNull(tagged(second, SuggestLoginFragment.SUGGESTION));
        // The banner reaches the pop-up as a serializable argument under the same key as its tag.
        EventBanner banner = (EventBanner) tagged(second, PopupFragment.POPUP).getArguments().getSerializable(PopupFragment.POPUP);
        assertEquals("enter_app", banner.event);
        assertEquals(ENTER_APP_BANNER, banner.image);
        press(DialogInterface.BUTTON_POSITIVE); // "Закрыть"
        assertNull(tagged(second, PopupFragment.POPUP));
        // Closing records the event and image pair as shown, which keeps the third launch from
        // showing the banner.
        assertTrue(PrefManager.isShown("enter_app", ENTER_APP_BANNER));

        MainActivity third = AppHost.startAtMain();
        // A fixed wait instead of settleUntil, because the expected outcome is that nothing
        // appears.
        AppHost.settle(1500);
        assertNull(tagged(third, PopupFragment.POPUP));
    }

    @Test
    public void requiredLoginAtStartOpensLoginActivity() {
        // the shop's settings ask for login at start
        ServedSettings.set("login.offerOnStart.required", true);
        MainActivity main;
        Activity login;
        // The finally restores the setting even if startup throws, since the served settings
        // persist for later tests.
        try {
            main = AppHost.startAtMain();
            // Whatever activity the start opened next. Its string is the assertion message, so a
            // wrong type shows what opened.
            login = AppHost.next();
        } finally {
            ServedSettings.set("login.offerOnStart.required", false);
        }
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertNull(tagged(main, SuggestLoginFragment.SUGGESTION));
        LoginActivity activity = (LoginActivity) login;
        // Requires resumed as well as present, so the click below reaches a fragment whose view is
        // ready.
        AppHost.settleUntil(() -> AppHost.findFragment(activity, LoginSMSFragment.class) != null
                && AppHost.findFragment(activity, LoginSMSFragment.class).isResumed());
        AppHost.findFragment(activity, LoginSMSFragment.class).getView().findViewById(R.id.btn_login_email).performClick();
        AppHost.settleUntil(() -> AppHost.findFragment(activity, LoginEmailFragment.class) != null
                && AppHost.findFragment(activity, LoginEmailFragment.class).isResumed());
        AccountSteps.typeAndLogin(AppHost.findFragment(activity, LoginEmailFragment.class), AccountSteps.IVAN, AccountSteps.IVAN_PASSWORD);
        // A successful login finishes LoginActivity instead of moving on to the private screen.
        AppHost.settleUntil(activity::isFinishing);
        assertTrue(PrefManager.isLoggedIn());
    }
}
