/*
 * Drives e-mail login through the UI. Each test starts MainActivity through AppHost and reaches
 * the e-mail screen by the shared AccountSteps path. It then checks what the login left behind in
 * PrefManager, in the local user database and on the shown screen. The account's values come from
 * the server's answer to the login. AppTestRunner keeps that server shared across test classes.
 */
package com.ib.xmlshop.account;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.user.LoginEmailFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login by e-mail and password (drawer → login host → e-mail screen → POST endpoints.auth). */
@RunWith(AppTestRunner.class)
public class EmailLoginTest {

    @Test
    public void emailLoginSavesUserAndShowsHimOnPrivateScreen() {
        MainActivity main = AppHost.startAtMain();
        AccountSteps.loginByEmail(main, AccountSteps.IVAN, AccountSteps.IVAN_PASSWORD);
        // Waits for the fragment and for its view, because the private screen can be the shown
        // fragment before its view exists. Reading texts from a null view would fail.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PrivateFragment
                && AppHost.shownFragment(main).getView() != null);

        assertTrue(PrefManager.isLoggedIn());
        // Read from the local database, so these checks prove the login answer was stored and not
        // only displayed.
        User user = UsersRepository.getUserfromDatabase();
        assertEquals("ivan@demo.local", user.getEmail());
        assertEquals(AccountSteps.IVAN, user.getLogin());
        assertEquals(350, user.getBonus());
        assertEquals(1, user.getGroupID());
        List<String> shown = AppHost.shownTexts(AppHost.shownFragment(main).getView());
        // Passing shown.toString() as the message prints every visible text when an expected one
        // is missing.
        assertTrue(shown.toString(), shown.containsAll(List.of("Здравствуйте, Иван!", "Покупатели", "350", "Москва")));
        // This account's group shows bonuses, so the discount label must be absent. ProfileTest
        // checks the reverse with an account of another group.
        assertFalse(shown.toString(), shown.contains("Скидка"));

        // the drawer's private item now logs in again with the stored user and shows the same screen
        AppHost.tapDrawer(main, R.id.nav_private);
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PrivateFragment
                && AppHost.shownFragment(main).getView() != null);
        assertTrue(AppHost.shownTexts(AppHost.shownFragment(main).getView()).contains("Здравствуйте, Иван!"));
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsErrorAndStaysLoggedOut() {
        MainActivity main = AppHost.startAtMain();
        LoginEmailFragment email = AccountSteps.openEmailLogin(main);

        // A password of spaces counts as empty. The toast appears and the e-mail screen stays
        // resumed, so the screen did not move on.
        AccountSteps.typeAndLogin(email, AccountSteps.IVAN, "   ");
        AppHost.settle(300);
        assertEquals("Введите логин и пароль", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isResumed());

        AccountSteps.typeAndLogin(email, AccountSteps.IVAN, "wrong");
        // A wrong password needs a server round trip, so this waits on the toast text instead of a
        // fixed delay.
        AppHost.settleUntil(() -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        // Fetched again instead of reusing email, since the failed login may have replaced the
        // fragment instance. Either way, the typed login must survive.
        LoginEmailFragment again = AppHost.waitFor(main, LoginEmailFragment.class);
        assertFalse(PrefManager.isLoggedIn());
        assertNull(UsersRepository.getUserfromDatabase());
        assertEquals(AccountSteps.IVAN, ((android.widget.EditText) again.getView().findViewById(R.id.loginEditText)).getText().toString());

        // a rotation keeps the e-mail screen and what was typed into it
        ((android.widget.EditText) again.getView().findViewById(R.id.passwordEditText)).setText("secret");
        // recreate() destroys and rebuilds the activity as a configuration change does. The old
        // main reference is stale afterwards, so all later steps go through rotated.
        MainActivity rotated = (MainActivity) AppHost.controller(main).recreate().get();
        AppHost.settle(300);
        LoginEmailFragment kept = AppHost.waitFor(rotated, LoginEmailFragment.class);
        // Text typed just before recreation must come back in the new fragment's view.
        assertEquals("secret", ((android.widget.EditText) kept.getView().findViewById(R.id.passwordEditText)).getText().toString());
    }
}
