/*
 * Logs a user in against the configured login URL and, on success, replaces the stored user record
 * and the login preferences with the server's reply. The request body is the login and password as
 * JSON, or empty when the shop uses cookie login; cookies travel through the supplied jar either
 * way. It returns true only when the HTTP call succeeds and the reply parses to a non-empty user
 * ID. A missing URL, an I/O error, a non-2xx status or a parse error returns false. execute
 * blocks, so callers must not run this on the main thread.
 */
package com.ib.xmlshop.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ib.xmlshop.data.json.GroupRes;
import com.ib.xmlshop.data.json.Login;
import com.ib.xmlshop.data.json.LoginRes;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class NetworkUtils {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    
    /**
     * Gson builds the JSON from the Login object's fields.
     */
    private static String configureLoginJsonRequest(String login, String password) {
        Login request = new Login();
        request.setLogin(login);
        request.setPassword(password);
        Gson gson = new Gson();
        return gson.toJson(request);
    }

    public static boolean sendLoginRequest(String login, String password, ClearableCookieJar cookieJar) {
        
        // Without a configured login URL, no request is made and the method returns false.
        if(TextUtils.isEmpty(SettingsProvider.getInstance().getUrlLogin())) {
            return false;
        }
        
        String loginReq = configureLoginJsonRequest(login, password);
        
        UsersRepository.getUserfromDatabase();
    
        String url = SettingsProvider.getInstance().getUrlLogin();

        
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // bodies carry the password and the session hash, so only the request line is logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(interceptor)
                .cookieJar(cookieJar).build();
        String p = "";
        // In cookie mode, the credentials are not sent in the body and the session cookies in the
        // jar identify the user.
        if(SettingsProvider.getInstance().isLoginUseCookies()) {
            p = "";
        } else {
            p = loginReq;
        }
        // The JSON media type is sent even when the body is empty.
        RequestBody body = RequestBody.create(JSON, p);
    
        Request requestAuth = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        
        Response auth = null;
        try {
            // On a network failure auth stays null, and the method returns false further down.
            auth = client.newCall(requestAuth).execute();
        } catch (IOException e) {
            Timber.e("IOException: %s", e.getMessage());
        }
        
        if(auth != null) {
            // isSuccessful means a 2xx status.
            boolean restoreSuccess = auth.isSuccessful();
            if (restoreSuccess) {
                try {
                    // The body can be read only once, so the string is kept and parsed twice: into
                    // LoginRes here and into a JSON tree for the preferences below.
                    String loginResBody = auth.body().string();
                    Timber.v("dev01 - LoginResBody received");
                    LoginRes loginRes = new Gson().fromJson(loginResBody, LoginRes.class);
                    Timber.v("dev01 - LoginResJSON parsed");
                    // A reply without a user ID returns false before any stored data is touched.
                    if (loginRes != null && !TextUtils.isEmpty(loginRes.getUserID())) {
    
                        // truncateUser runs only after a reply with a user ID, just before the new
                        // record is built.
                        UsersRepository.truncateUser();
    
                        User userUpdate = new User();
                        userUpdate.setEmail(loginRes.getEmail());
                        userUpdate.setFirstname(loginRes.getUserName());
                        userUpdate.setLastname(loginRes.getUserLastName());
                        userUpdate.setSecondname(loginRes.getUserSecondName());
                        userUpdate.setPhone(loginRes.getUserMobile());
                        userUpdate.setAddressZip(loginRes.getUserPersonalZip());
                        userUpdate.setAddressState(loginRes.getUserPersonalState());
                        userUpdate.setAddressCity(loginRes.getUserPersonalCity());
                        userUpdate.setAddressStreet(loginRes.getUserPersonalStreet());
                        userUpdate.setBirthday(loginRes.getUserBirthday());
                        userUpdate.setToken(loginRes.getHash());
                        userUpdate.setLogin(login);
                        userUpdate.setPassword(password);
                        
                        SharedPreferences.Editor loginPrefs = PrefManager.getLoginPreferences().edit();
                        // The old login preferences are cleared, then each top-level primitive
                        // field is copied as a string; for {"userID":7,"userGroups":[...]} only
                        // userID is stored, as "7".
                        loginPrefs.clear();
                        try {
                            JsonObject json = new JsonParser().parse(loginResBody).getAsJsonObject();
                            for(String key : json.keySet()) {
                                try {
                                    if(json.get(key).isJsonPrimitive()) {
                                        loginPrefs.putString(key, json.get(key).getAsString());
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        // commit writes synchronously; it runs even if tree parsing failed, which
                        // leaves the login preferences empty.
                        loginPrefs.commit();
                        
                        userUpdate.setUid(loginRes.getUserID());
                        try {
                            // A missing or non-numeric discount such as "5%" makes parseInt throw,
                            // and the discount becomes 0.
                            userUpdate.setDiscount(Integer.parseInt(loginRes.getUserDiscount()));
                        } catch (Exception ex) {
                            userUpdate.setDiscount(0);
                        }
    
                        try {
                            // Only the first group is used; a null or empty group list makes the
                            // group ID 0 and the description empty.
                            GroupRes group = loginRes.getUserGroups().get(0);
                            userUpdate.setGroupID(group.getID());
                            userUpdate.setGroupDescription(group.getName());
                        } catch (Exception ex) {
                            userUpdate.setGroupID(0);
                            userUpdate.setGroupDescription("");
                        }
    
                        try {
                            userUpdate.setBonus(Integer.parseInt(loginRes.getUserBonus()));
                        } catch (Exception ex) {
                            userUpdate.setBonus(0);
                        }
    
                        userUpdate.setOrdersDownloaded(false);
                        userUpdate.save();
                        
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Timber.e("IOException: %s", e.getMessage());
                    return false;
                }
            } else {
                // The response is closed when the status is not successful; on success, reading
                // the body with string() closes it.
                auth.close();
            }
            // Reached only after a non-2xx close or a saved user, so the value here is the HTTP
            // result.
            return restoreSuccess;
        }
        return false;
    }
}
