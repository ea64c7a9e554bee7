/*
 * Shows a login form styled from SettingsProvider and sends the trimmed login and password as JSON
 * to the configured login URL on a background AsyncTask. On success it replaces the locally stored
 * user and copies each top-level primitive field of the response into the login preferences. The
 * button handler and the automatic re-login in onViewCreated both start the request through the
 * shared task field, which blocks a second request until onPostExecute clears it. sendLoginRequest
 * reports the outcome as a boolean and leaves the failure message in reason, which onPostExecute
 * shows on the UI thread. The register and forgot-password links open their configured URLs in a
 * WebViewFragment pushed on the activity back stack.
 */
package com.ib.xmlshop.fragments.user;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.GroupRes;
import com.ib.xmlshop.data.json.Login;
import com.ib.xmlshop.data.json.LoginRes;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.WebViewFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.io.IOException;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class LoginFragment extends BaseFragment {

    /**
     * Argument key for the returnAfterLogin flag; newInstance writes it and onViewCreated reads it
     * back.
     */
    public static final String RETURN = "RETURN";
    /**
     * Content type of the login POST body built in sendLoginRequest.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private TextInputEditText inputPassword;

    private Button btnLogin;

    /**
     * Non-null while a login request is running; both start paths check it so a double click or a
     * second onViewCreated cannot launch a parallel request, and onPostExecute resets it.
     */
    private SendLoginRequestTask task = null;

    /**
     * Set from the inputs or from the stored user just before a task starts; the background thread
     * reads them to build the request and copies them into the saved user.
     */
    private String sLogin = "";
    private String sPassword = "";
    /**
     * Written by doInBackground and read by onPostExecute, which runs afterwards on the UI thread.
     */
    private boolean successSendLoginRequest = false;
    private boolean returnAfterLogin = false;

    private String registerLinkTitle;
    private String forgetPasswordLinkTitle;
    private String registerLinkURL;
    private String forgetPasswordLinkURL;

    private Button registerLink;
    private TextView forgetPasswordLink;
    private EditText inputLogin;
    /**
     * Either the stored user loaded for automatic re-login or the user built from the latest
     * response; onPostExecute reads its group ID.
     */
    private User user;

    /**
     * Created in onViewCreated and shared by every client that sendLoginRequest builds, so stored
     * session cookies are sent and updated across attempts; a request cannot run before
     * onViewCreated.
     */
    ClearableCookieJar cookieJar;
    /**
     * Message shown after a failed login; it defaults to the connection error and sendLoginRequest
     * overwrites it on each failure path except an empty URL.
     */
    String reason = "";

    /**
     * The flag picks the behaviour after success: true only pops this screen, false also opens the
     * private area.
     */
    public static LoginFragment newInstance(boolean returnAfterLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RETURN, returnAfterLogin);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        //Запретим пересоздание при пересоздании вьюмодель и фрагментов
        setRetainInstance(true);

        Utils.setupUIforKeyboardClosing(v, getActivity());

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments returnAfterLogin keeps its default of false.
        Bundle args = getArguments();
        if (args != null) {

            returnAfterLogin = getArguments().getBoolean(RETURN);

        }

        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());

        setToolbarTitle(getString(R.string.login_title));
        setToolbarHomeNavigation();
        hideShareToolbarIcon();

        // Cookies persist in shared preferences, so a session from an earlier run can be reused by
        // the cookie-only attempt in doInBackground.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(getContext()));

        // Set here because resources are only available once attached; it stays as the message if
        // sendLoginRequest gets no response.
        reason = getResources().getString(R.string.login_connection_error);

        FrameLayout imageHost = view.findViewById(R.id.fl_image_host);
        imageHost.setBackgroundColor(SettingsProvider.getInstance().getLoginImageBackground());
        final ImageView imageView = view.findViewById(R.id.iv_login_logo);

        // The logo area takes a third of the screen height and a quarter of that as padding on
        // each side, e.g. 1920 px gives a height of 640 and padding of 160.
        int heightSplash = getResources().getDisplayMetrics().heightPixels / 3;
        String sPathSplash = SettingsProvider.getInstance().getLoginImageUrl();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.height = heightSplash;
        int px = heightSplash / 4;
        imageView.setPadding(px, px, px, px);

        // With no configured image URL the logo view stays empty.
        if (!TextUtils.isEmpty(sPathSplash))
            GlideHelper.load(Glide.with(this), getContext(), sPathSplash , imageView);

        TextInputLayout loginTextInputLayout = view.findViewById(R.id.login_textInputLayout);
        inputLogin = view.findViewById(R.id.loginEditText);
        loginTextInputLayout.setHint(SettingsProvider.getInstance().getLoginTitle());

        TextView notProfileTextView = view.findViewById(R.id.tv_no_profile);
        notProfileTextView.setTextColor(SettingsProvider.getInstance().getForgotPasswordLinkTextColor());

        inputPassword = view.findViewById(R.id.passwordEditText);
        TextInputLayout passwordTextInputLayout = view.findViewById(R.id.password_textInputLayout);
        passwordTextInputLayout.setHint(SettingsProvider.getInstance().getPasswordTitle());

        btnLogin = view.findViewById(R.id.loginActionButton);
        Utils.applyColorToDrawable(btnLogin.getBackground(), SettingsProvider.getInstance().getLoginButtonColor());
        btnLogin.setTextColor(SettingsProvider.getInstance().getLoginTextColor());


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A request is already in flight, so the click is ignored.
                if (task != null) //avoid double clicking
                    return;

                // Values are trimmed, so input of only spaces counts as empty and shows the
                // warning instead of sending.
                sLogin = inputLogin.getText().toString().trim();
                sPassword = inputPassword.getText().toString().trim();

                if (sLogin.isEmpty() || sPassword.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.login_warning), Toast.LENGTH_LONG).show();
                } else {
                    task = new SendLoginRequestTask();
                    task.execute();
                }

            }
        });

        // Titles and URLs are captured now and used later by the click handlers to build the
        // WebViewFragment.
        registerLink = view.findViewById(R.id.registerLink);
        registerLinkTitle = SettingsProvider.getInstance().getRegisterTitle();
        registerLinkURL = SettingsProvider.getInstance().getUrlRegister();

        forgetPasswordLink = view.findViewById(R.id.forgetPasswordLink);
        forgetPasswordLink.setText(SettingsProvider.getInstance().getForgotPasswordTitle());
        forgetPasswordLinkTitle = SettingsProvider.getInstance().getForgotPasswordTitle();
        forgetPasswordLinkURL = SettingsProvider.getInstance().getUrlForgotPassword();

        Utils.applyColorToDrawable(registerLink.getBackground(), SettingsProvider.getInstance().getRegisterButtonColor());
        registerLink.setTextColor(SettingsProvider.getInstance().getRegisterTextColor());
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page replaces the main container and is added to the back stack, so Back
                // returns to this form.
                WebViewFragment webViewFragment = WebViewFragment.newInstance(registerLinkURL, registerLinkTitle);
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, webViewFragment)
                            .addToBackStack(null)
                            .commit();
            }
        });

        forgetPasswordLink.setTextColor(SettingsProvider.getInstance().getForgotPasswordLinkTextColor());

        forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = WebViewFragment.newInstance(forgetPasswordLinkURL, forgetPasswordLinkTitle);
                FragmentActivity activity = getActivity();
                if (activity != null)
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, webViewFragment)
                            .addToBackStack(null)
                            .commit();
            }
        });

        // When the app is flagged as logged in, the stored credentials are put in the form and a
        // login starts at once; it stops if no user is stored or a task from a retained instance
        // is still running.
        if(PrefManager.isLoggedIn()) {
            user = UsersRepository.getUserfromDatabase();

            if(user == null || task != null) {
                return;
            } else {

                sLogin = user.getLogin();
                inputLogin.setText(sLogin);

                sPassword = user.getPassword();
                inputPassword.setText(sPassword);

                task = new SendLoginRequestTask();
                task.execute();
            }
        }
    }

    /**
     * Serialises the current sLogin and sPassword with Gson into the Login request shape.
     */
    private String configureLoginJsonRequest() {
        Login login = new Login();

        login.setLogin(sLogin);
        login.setPassword(sPassword);

        Gson gson = new Gson();
        String json = gson.toJson(login);

        return json;
    }

    /**
     * Runs on the background thread: POSTs the JSON to the login URL and returns true only when
     * the HTTP call succeeds, the response has a non-empty user ID and the user is saved. An empty
     * URL returns false at once. A new client is built per call but all share cookieJar.
     */
    private boolean sendLoginRequest(String json) {

        String url = SettingsProvider.getInstance().getUrlLogin();

        Response response;

        if (TextUtils.isEmpty(url))
            return false;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .cookieJar(cookieJar)
                .build();

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // An IOException leaves response null, which leads to the connection-error branch at the
        // end.
        response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.e("IOException: %s", e.getMessage());
        }

        if (response != null) {
            boolean success = response.isSuccessful();

            // Any non-2xx status counts as wrong credentials; the response is closed because its
            // body is never read.
            if(!success) {
                reason = getResources().getString(R.string.login_error);
                response.close();
            }

            if (success) { //Если в ответе ответ был получен

                try {
                    // The body is read once as a string; it is parsed twice below, into LoginRes
                    // and into a raw JsonObject for the preferences.
                    String requestResponse = response.body().string();
                    Timber.v("xs01 - LoginResBody - %d chars", requestResponse.length());

                    LoginRes loginRes = new Gson().fromJson(requestResponse, LoginRes.class);
                    Timber.v("xs01 - LoginResJSON - " + loginRes);

                    // A successful HTTP reply without a user ID is treated as a rejected login and
                    // nothing is saved.
                    if (loginRes == null || TextUtils.isEmpty(loginRes.getUserID())) {
                        reason = getResources().getString(R.string.login_error);
                        return false;
                    }

                    // The old user is removed before the new one is saved, so one stored user
                    // remains.
                    UsersRepository.truncateUser();

                    //Формируем объект из полученной джейсон строки
                    user = new User();
                    user.setEmail(loginRes.getEmail());
                    user.setFirstname(loginRes.getUserName());
                    user.setLastname(loginRes.getUserLastName());
                    user.setSecondname(loginRes.getUserSecondName());
                    user.setPhone(loginRes.getUserMobile());
                    user.setAddressZip(loginRes.getUserPersonalZip());
                    user.setAddressState(loginRes.getUserPersonalState());
                    user.setAddressCity(loginRes.getUserPersonalCity());
                    user.setAddressStreet(loginRes.getUserPersonalStreet());
                    user.setBirthday(loginRes.getUserBirthday());
                    user.setToken(loginRes.getHash());
                    user.setLogin(sLogin);
                    user.setPassword(sPassword);

                    SharedPreferences preferences = PrefManager.getLoginPreferences();

                    SharedPreferences.Editor editor = preferences.edit();

                    // Clearing first means keys from a previous login do not survive; if parsing
                    // then fails the commit still runs and the preferences end up empty.
                    editor.clear();

                    try {

                        JsonObject jsonObject = new JsonParser().parse(requestResponse).getAsJsonObject();
                        Set<String> keys = jsonObject.keySet();
                        for (String keyName : keys) {
                            try {

                                // Only primitive values are stored, as strings, under the same
                                // key; nested objects and arrays such as the group list are
                                // skipped.
                                if (jsonObject.get(keyName).isJsonPrimitive()) {
                                    Timber.v(keyName);
                                    editor.putString(keyName, jsonObject.get(keyName).getAsString());
                                }

                            } catch (UnsupportedOperationException e) {
                                Timber.e(e);
                            }

                        }


                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // commit writes synchronously, which is acceptable on this background thread
                    // and ensures the values exist before onPostExecute.
                    editor.commit();

                    user.setUid(loginRes.getUserID());
                    try {
                        // A missing or non-integer discount falls back to 0; for example "15"
                        // gives 15 while "15.5" fails parseInt and gives 0.
                        user.setDiscount(Integer.parseInt(loginRes.getUserDiscount()));
                    } catch (Exception e) {
                        user.setDiscount(0.0);
                    }

                    try {
                        // Only the first group is used; an empty or missing list lands in the
                        // catch and gives group 0 with an empty description.
                        GroupRes group = loginRes.getUserGroups().get(0);
                        user.setGroupID(group.getID());
                        user.setGroupDescription(group.getName());
                    } catch (Exception e) {
                        user.setGroupID(0);
                        user.setGroupDescription("");
                    }

                    try {
                        // Same fallback as the discount: an unparseable bonus becomes 0.
                        user.setBonus(Integer.parseInt(loginRes.getUserBonus()));
                    } catch (Exception e) {
                        user.setBonus(0);
                    }
                    // Marks the new user's orders as not yet fetched.
                    user.setOrdersDownloaded(false);

                    user.save();

                } catch (Exception e) {
                    // Any failure while parsing or saving turns the whole login into a failure
                    // with the connection-error message.
                    reason = getResources().getString(R.string.login_connection_error);
                    Timber.e("IOException: %s", e.getMessage());
                    return false;
                }
            }

            return success;
        } else {
            reason = getResources().getString(R.string.login_connection_error);
            return false;
        }
    }

    /**
     * Runs one login attempt: the form is hidden behind a progress bar, the request runs off the
     * UI thread and the result is handled back on it.
     */
    class SendLoginRequestTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getView().findViewById(R.id.pbLogin).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.loginLayout).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String jsonRequest = configureLoginJsonRequest();
            // When a session already exists and cookies are enabled, an empty body is sent first
            // so the stored cookies alone can log in; if that fails the cookies are cleared and
            // the credentials are sent as a second attempt.
            if (PrefManager.isLoggedIn() && SettingsProvider.getInstance().isLoginUseCookies()) {
                successSendLoginRequest = sendLoginRequest("");

                if(!successSendLoginRequest) {
                    cookieJar.clear();
                    successSendLoginRequest = sendLoginRequest(jsonRequest);
                }
            } else
                successSendLoginRequest = sendLoginRequest(jsonRequest);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cleared before anything else so a new attempt can start whatever the result.
            task = null;

            if (successSendLoginRequest) {
                // The logged-in flag is set before the detach check, so it persists even if the UI
                // is gone.
                PrefManager.setLogin(true);
                if (isDetached()) return;
                MainActivityCallback mListener = getListener();
                if (mListener != null) {
                    mListener.popStack();
                    // With returnAfterLogin the screen is only popped, returning to the previous
                    // screen.
                    if(!returnAfterLogin) {
                        mListener.goPrivate();

                        //Сравнение переменной в настройках ДО сохранения в нее айди нового юзера
                        String oldGroupIdUser = PrefManager.getAppPreferences().getString("com.mainapp.demobitrix_PREFERENCE_USER_GROUP_ID", "");
                        // The new group ID is stored each time; only the value read before this
                        // write decides the refresh.
                        SharedPreferences.Editor editor = PrefManager.getAppPreferences().edit();
                        editor.putString("com.mainapp.demobitrix_PREFERENCE_USER_GROUP_ID", Integer.toString(user.getGroupID()));
                        editor.apply();

                        // The refresh runs only when no group ID was stored before, such as on the
                        // first login on this device, and the setting allows it.
                        if (oldGroupIdUser.equals("") && SettingsProvider.getInstance().isUpdateOnLogin())
                            loginDataBaseRefresh();
                    }
                }
            } else {

                // On failure the progress bar is swapped back for the form, if the view still
                // exists, and the reason is shown.
                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.pbLogin).setVisibility(View.GONE);
                    view.findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                }
                if (getActivity() != null) Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * The instance is retained across recreation while its views are not, so the view references
     * are dropped here to avoid holding the old views.
     */
    @Override
    public void onDestroyView() {
        btnLogin = null;
        inputLogin = null;
        inputPassword = null;
        registerLink = null;
        forgetPasswordLink = null;
        super.onDestroyView();
    }
}
