/*
 * Exercises the profile screens after an e-mail login with a second demo account. It checks the
 * greeting and group on the private screen and the custom login fields on the user-data screen. It
 * also covers saving edits, rejecting mismatched passwords, and logout. Field rows are found by
 * their hint, since every row uses the same inner IDs. Edits are verified by logging out and back
 * in, so values must round-trip through the server's login answer.
 */
package com.ib.xmlshop.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;
import com.ib.xmlshop.fragments.user.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profile view and edit (PrivateFragment, UserFragment with CustomFieldsLogin, POST endpoints.edit), and logout. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    private static final String OLGA = "opt@demo.local";
    private static final String OLGA_PASSWORD = "opt456";

    /**
     * Logs in by drawer and e-mail screen, then waits for the private screen that a successful
     * login shows.
     */
    private static PrivateFragment loginToPrivate(MainActivity main) {
        AccountSteps.loginByEmail(main, OLGA, OLGA_PASSWORD);
        return AppHost.waitFor(main, PrivateFragment.class);
    }

    private static UserFragment openUserData(MainActivity main, PrivateFragment screen) {
        screen.getView().findViewById(R.id.ll_user_data).performClick();
        return AppHost.waitFor(main, UserFragment.class);
    }

    /** The custom login field whose hint is the given placeholder. */
    private static EditText field(UserFragment screen, String placeholder) {
        ViewGroup fields = screen.getView().findViewById(R.id.userFieldsContainer);
        // Walks the container's rows in order; the first row whose hint starts with the
        // placeholder wins, and rows with a null hint are skipped.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View field = fields.getChildAt(i);
            CharSequence hint = ((TextInputLayout) field.findViewById(R.id.inputLayout)).getHint();
            if (hint != null && hint.toString().startsWith(placeholder)) {
                return field.findViewById(R.id.field);
            }
        }
        // Thrown as an AssertionError, so a missing field fails the test with its placeholder
        // named.
        throw new AssertionError("no field " + placeholder);
    }

    private static String text(UserFragment screen, String placeholder) {
        return field(screen, placeholder).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndAnEditComesBackAtTheNextLogin() {
        MainActivity main = AppHost.startAtMain();
        PrivateFragment screen = loginToPrivate(main);
        List<String> shown = AppHost.shownTexts(screen.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Здравствуйте, Ольга!", "10.0%", "Оптовые покупатели")));
        assertFalse(shown.toString(), shown.contains("Бонусы"));

        UserFragment user = openUserData(main, screen);
        assertEquals("Ольга", text(user, "Имя"));
        assertEquals("Смирнова", text(user, "Фамилия"));
        assertEquals("+7 (921) 765-43-21", text(user, "Телефон"));
        assertEquals("Невский пр., 10", text(user, "Улица, дом, квартира"));
        // The organisation field starts empty, so its later value can only come from the saved
        // edit.
        assertEquals("", text(user, "Название организации"));

        field(user, "Название организации").setText("ООО Опт-Торг");
        field(user, "Улица, дом, квартира").setText("Невский пр., 12");
        user.getView().findViewById(R.id.privateSaveUserBtn).performClick();
        // The save is a server round trip, and the confirmation toast marks its end.
        AppHost.settleUntil(() -> "Данные сохранены".equals(ShadowToast.getTextOfLatestToast()));

        // log out and in again: the fields come from the server's answer to the new login
        main.onBackPressed();
        // Back leads from the user-data screen to the private screen, whose exit item logs out and
        // lands on the SMS login.
        AppHost.waitFor(main, PrivateFragment.class).getView().findViewById(R.id.ll_exit).performClick();
        AppHost.waitFor(main, LoginSMSFragment.class);
        // A fresh login rebuilds the user-data screen from the new answer, so these values prove
        // the edit reached the server.
        user = openUserData(main, loginToPrivate(main));
        assertEquals("ООО Опт-Торг", text(user, "Название организации"));
        assertEquals("Невский пр., 12", text(user, "Улица, дом, квартира"));
        // An untouched field keeps its value, so the save did not clear the fields that were not
        // edited.
        assertEquals("Ольга", text(user, "Имя"));
    }

    @Test
    public void passwordsThatDifferAreNotSaved() {
        MainActivity main = AppHost.startAtMain();
        UserFragment user = openUserData(main, loginToPrivate(main));
        ((EditText) user.getView().findViewById(R.id.privateNewPasswordEditBox)).setText("new-one");
        ((EditText) user.getView().findViewById(R.id.privateNewPasswordConfirmEditBox)).setText("new-two");
        user.getView().findViewById(R.id.privateSaveUserBtn).performClick();
        AppHost.settle(500);
        // Mismatched new passwords are refused with this toast instead of the save confirmation.
        assertEquals("Пароли должны совпадать", ShadowToast.getTextOfLatestToast());
        // the old password still logs in
        main.onBackPressed();
        AppHost.waitFor(main, PrivateFragment.class).getView().findViewById(R.id.ll_exit).performClick();
        AppHost.waitFor(main, LoginSMSFragment.class);
        // Had the mismatched password been stored, this login with the old password would not
        // reach the private screen.
        loginToPrivate(main);
    }

    @Test
    public void logoutClearsUserLoginPreferencesAndCookies() {
        MainActivity main = AppHost.startAtMain();
        PrivateFragment screen = loginToPrivate(main);
        // The session cookie is looked up for the auth URL, where the login request went.
        HttpUrl auth = HttpUrl.parse("http://127.0.0.1:8321/user/auth");
        assertNotNull(AccountSteps.session(auth));

        // Logout must clear the logged-in flag, the stored user row, the saved login name and the
        // session cookie in OkHttp's cookie jar.
        screen.getView().findViewById(R.id.ll_exit).performClick();
        AppHost.waitFor(main, LoginSMSFragment.class);
        assertFalse(PrefManager.isLoggedIn());
        assertNull(UsersRepository.getUserfromDatabase());
        assertFalse(PrefManager.getLoginPreferences().contains("userName"));
        assertNull(AccountSteps.session(auth));
    }
}
