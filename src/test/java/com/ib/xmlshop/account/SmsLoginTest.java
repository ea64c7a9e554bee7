/*
 * Covers phone login by one-time code, starting from the main screen. requestCode opens the SMS
 * login, types a number into the masked phone field, taps send and returns the code-check fragment
 * that appears. typeCode fills that fragment's field, and filling it alone submits the code.
 * ShopServer.smsCode reads back the code issued for a phone, so the success test can type the real
 * code and the failure test can choose one that is sure to differ. Toasts and
 * PrefManager.isLoggedIn confirm each outcome.
 */
package com.ib.xmlshop.account;

import android.widget.EditText;
import android.widget.TextView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.user.LoginCheckCodeFragment;
import com.ib.xmlshop.fragments.user.LoginSMSFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Login by SMS code (phone through the mask → mobauth_url, code in the pin field → mobauth_check_url). */
@RunWith(AppTestRunner.class)
public class SmsLoginTest {

    /**
     * Ten digits without a prefix; the mask turns them into +79161234567, which both the toast and
     * tv_code_sent show (the latter as +7 (916) 123-45-67).
     */
    private static final String PHONE = "9161234567"; // Ivan's mobile in shop.json

    private static LoginCheckCodeFragment requestCode(MainActivity main, String typed) {
        LoginSMSFragment sms = AccountSteps.openLogin(main);
        EditText phone = sms.getView().findViewById(R.id.et_phone);
        phone.setText(typed);
        sms.getView().findViewById(R.id.btn_send_code).performClick();
        return AppHost.waitFor(main, LoginCheckCodeFragment.class);
    }

    private static void typeCode(LoginCheckCodeFragment check, String code) {
        ((EditText) check.getView().findViewById(R.id.lineField)).setText(code);
    }

    @Test
    public void smsCodeLogsInThePhonesUser() {
        MainActivity main = AppHost.startAtMain();
        LoginCheckCodeFragment check = requestCode(main, PHONE);

        String code = ShopServer.smsCode(PHONE);
        assertNotNull(code);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Код отправлен на +79161234567"));
        assertEquals("Мы отправили код подтверждения на +7 (916) 123-45-67",
                ((TextView) check.getView().findViewById(R.id.tv_code_sent)).getText().toString());

        typeCode(check, code);
        // No submit tap is needed after typing the code. The wait needs a built view on
        // PrivateFragment before its texts are read.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PrivateFragment
                && AppHost.shownFragment(main).getView() != null);
        assertEquals("Вход выполнен", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefManager.isLoggedIn());
        List<String> shown = AppHost.shownTexts(AppHost.shownFragment(main).getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Здравствуйте, Иван!", "Покупатели", "350")));
    }

    @Test
    public void wrongCodeOrPhoneShowsTheServersError() {
        MainActivity main = AppHost.startAtMain();
        LoginSMSFragment sms = AccountSteps.openLogin(main);
        ((EditText) sms.getView().findViewById(R.id.et_phone)).setText("916123");
        sms.getView().findViewById(R.id.btn_send_code).performClick();
        // The six-digit number is refused with the server's toast, and the SMS fragment must stay
        // resumed rather than move on.
        AppHost.settleUntil(() -> "Неверный номер телефона".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isResumed());

        LoginCheckCodeFragment check = requestCode(main, PHONE);
        // Picks a code that cannot match the issued one: 1111 if the server issued 0000, otherwise
        // 0000.
        String wrong = "0000".equals(ShopServer.smsCode(PHONE)) ? "1111" : "0000";
        typeCode(check, wrong);
        AppHost.settleUntil(() -> "Неверный код".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 300 ms after the toast lets a late switch away from the check screen show up
        // in the assertions below.
        AppHost.settle(300);
        assertTrue(check.isResumed());
        assertFalse(PrefManager.isLoggedIn());
    }
}
