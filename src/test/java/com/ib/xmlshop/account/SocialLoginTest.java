package com.ib.xmlshop.account;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.AppTestRunner;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.user.LoginSocialFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login through a social site. LoginSocialFragment's web view opens api.socserv; when it
 * reaches api.socservSuccess, the page's cookies go into the app's cookie jar and POST auth {} signs
 * the user in.
 * Robolectric's WebView loads no pages, so the test does the web view's part: it loads the
 * provider's page from the stand-in, follows its first account link, keeps the cookie that page
 * sets in the CookieManager and reports each page finished to the fragment's WebViewClient.
 */
@RunWith(AppTestRunner.class)
public class SocialLoginTest {

    @Test
    public void successPageCookiesGoIntoTheAppsCookieJar() throws IOException {
        MainActivity main = AppHost.startAtMain();
        AccountSteps.openLogin(main).getView().findViewById(R.id.btn_login_social).performClick();
        LoginSocialFragment social = AppHost.waitFor(main, LoginSocialFragment.class);
        WebView web = social.getView().findViewById(R.id.wv_login);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String provider = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://127.0.0.1:8323/site/social", provider);

        Matcher link = Pattern.compile("href=\"([^\"]*site/social/success[^\"]*)\"").matcher(get(provider, null));
        assertTrue(link.find());
        String success = link.group(1);
        String[] session = new String[1];
        assertTrue(get(success, session).contains("Вход выполнен"));
        CookieManager.getInstance().setCookie(success, session[0]);
        String value = session[0].substring(session[0].indexOf('=') + 1, session[0].indexOf(';'));

        // the fragment marks the copied cookies secure; auth is served over https, as the social pages are
        HttpUrl auth = HttpUrl.parse(SettingsProvider.getInstance().getUrlLogin());

        client.onPageFinished(web, provider); // a page before the success page hands nothing over
        assertNull(AccountSteps.session(auth));

        client.onPageFinished(web, success);
        assertEquals(value, AccountSteps.session(auth));
        // the login with that session (POST auth {}) signs the user in
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof PrivateFragment
                && AppHost.shownFragment(main).getView() != null);
        List<String> shown = AppHost.shownTexts(AppHost.shownFragment(main).getView());
        assertTrue(shown.toString(), shown.contains("Здравствуйте, Иван!"));
        assertTrue(PrefManager.isLoggedIn());
        assertEquals(AccountSteps.IVAN, UsersRepository.getUserfromDatabase().getEmail());
    }

    /** GET as the web view does; the page's Set-Cookie goes to cookie[0] when asked for. */
    private static String get(String url, String[] cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            if (cookie != null) {
                cookie[0] = c.getHeaderField("Set-Cookie");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
