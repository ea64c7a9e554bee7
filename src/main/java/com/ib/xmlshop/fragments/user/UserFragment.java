/*
 * Profile edit screen: custom fields driven by settings, two new-password boxes with show/hide
 * toggles, a save button and a button that opens the private area URL in a browser. A save click
 * checks the passwords and starts SendSaveUserRequestTask. Its onPreExecute builds the JSON on the
 * main thread, doInBackground posts it with OkHttp through a persistent cookie jar and stores the
 * result in successSendSaveUserRequest, and onPostExecute shows a toast. Custom field values go
 * into the instance-state bundle and are restored through populateFields.
 */
package com.ib.xmlshop.fragments.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.SaveUser;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.model.customfields.CustomFieldsLogin;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class UserFragment extends BaseFragment {


    private User user;
    /**
     * Created fresh in each onCreateView. It is inflated into containerLayout, restored from saved
     * state, added to the request JSON, saved after a response and cleared in onDestroyView.
     */
    private CustomFieldsLogin customFields;

    /**
     * Persists cookies in the application's shared preferences through the persistent-cookie-jar
     * library, so saved cookies are sent with the save request.
     */
    private final ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
            new SharedPrefsCookiePersistor(XmlShopApplication.getApplication()));

    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    private boolean successSendSaveUserRequest = false;

    private LinearLayout containerLayout;

    private Button goToSiteBtn;
    private Button userSaveBtn;

    /**
     * Whether each password box shows plain characters; the eye icons toggle them.
     */
    private boolean showChars1 = false;
    private boolean showChars2 = false;

    private EditText userPasswordNewEditBox;
    private EditText userPasswordNewConfirmEditBox;
    private ImageView eyeIcon;
    private ImageView eyeIcon2;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        customFields = new CustomFieldsLogin();
        containerLayout = view.findViewById(R.id.userFieldsContainer);

        // Custom field views are inflated only when settings define at least one field.
        if( customFields.size() > 0 )
            customFields.inflateFields(inflater, containerLayout);

        Utils.setupUIforKeyboardClosing( view, getActivity());
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());
        setToolbarTitle(getString(R.string.login_title));
        setToolbarBackNavigation();

        boolean isLoggedIn = PrefManager.isLoggedIn();

        // When logged out, this screen is popped and none of the password, button or custom field
        // views below are set up.
        if (!isLoggedIn) {
            getListener().popStack();
        } else {

            userPasswordNewEditBox = view.findViewById(R.id.privateNewPasswordEditBox);
            userPasswordNewConfirmEditBox = view.findViewById(R.id.privateNewPasswordConfirmEditBox);
            eyeIcon = view.findViewById(R.id.iv_show_password1);
            eyeIcon2 = view.findViewById(R.id.iv_show_password2);

            // Applied once before any click, so both boxes start masked with the "show" icon.
            changeTransformationMethod();

            userSaveBtn = view.findViewById(R.id.privateSaveUserBtn);
            goToSiteBtn = view.findViewById(R.id.privateGoToSite);
            eyeIcon.setOnClickListener( clickedView -> {
                showChars1 = !showChars1;
                changeTransformationMethod();
            });

            eyeIcon2.setOnClickListener( clickedView -> {
                showChars2 = !showChars2;
                changeTransformationMethod();
            });

            // Hides only the password section; its boxes are still read when the request is built,
            // normally empty.
            if( SettingsProvider.getInstance().isUserPasswordHidden() ) {
                View view1 = view.findViewById(R.id.ll_password_change);
                view1.setVisibility(View.GONE);
            }

            // hide the button if needed
            if( SettingsProvider.getInstance().isSaveChangesButtonHidden() ) {
                userSaveBtn.setVisibility(View.GONE);
            }

            user = UsersRepository.getUserfromDatabase();
            // The site button takes the save-changes colour, and the save button below takes the
            // city button colour.
            Drawable background1 = goToSiteBtn.getBackground();
            Utils.applyColorToDrawable(background1, SettingsProvider.getInstance().getSaveChangesButtonColor());
            if( TextUtils.isEmpty(SettingsProvider.getInstance().getPrivateUrl()) ) {
                goToSiteBtn.setVisibility(View.GONE);
            } else {
                // open the private area URL in a browser
                goToSiteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to open the URL is swallowed, for example
                        // ActivityNotFoundException when no app handles it.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(SettingsProvider.getInstance().getPrivateUrl() ));
                            startActivity(i);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
            Drawable background = userSaveBtn.getBackground();
            Utils.applyColorToDrawable(background, SettingsProvider.getInstance().getCityButtonColor());

            userSaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A mismatch shows a toast and sends nothing.
                    if( !validatePasswords() ) {
                        Toast.makeText(requireContext(),"Пароли должны совпадать", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A new task on each click, since an AsyncTask instance can execute only once.
                    SendSaveUserRequestTask task = new SendSaveUserRequestTask();
                    task.execute();
                }
            });

            // Restores custom field values from the saved-state bundle, which is null on first
            // creation.
            customFields.populateFields(savedInstanceState);
        }
    }

    /**
     * The crossed-out eye is shown while characters are visible. HideReturnsTransformationMethod
     * shows the text plainly, and PasswordTransformationMethod masks it.
     */
    private void changeTransformationMethod() {
        if( showChars1 ) {
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
        } else {
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
        }

        if( showChars2 ) {
            eyeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
        } else {
            eyeIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
        }

        userPasswordNewEditBox.setTransformationMethod(
                showChars1 ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
        userPasswordNewConfirmEditBox.setTransformationMethod(
                showChars2 ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
    }

    /**
     * An empty new password means no change and passes. Otherwise both boxes must match exactly,
     * e.g. "abc" and "abc " fail.
     */
    private boolean validatePasswords() {
        if( userPasswordNewEditBox.getText().toString().isEmpty() ) {
            return true;
        }

        return userPasswordNewEditBox.getText().toString().equals
                ( userPasswordNewConfirmEditBox.getText().toString() );
    }

    /**
     * Custom field values are written into outState before the superclass saves its own state.
     */
    public void onSaveInstanceState(Bundle outState) {
        saveFields(outState);

        super.onSaveInstanceState(outState);
    }

    class SendSaveUserRequestTask extends AsyncTask<Void, Void, Void> {

        private String jsonString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The JSON is built on the main thread because it reads the EditText contents.
            jsonString = configureSaveUserJsonRequest();
        }

        @Override
        protected Void doInBackground(Void... params) {

            successSendSaveUserRequest = sendSaveUserRequest(jsonString);
            return null;
        }


        @Override
        protected void onPostExecute (Void result){
            super.onPostExecute(result);
            // If the fragment is no longer attached, no toast is shown.
            if (getActivity() == null) return;
            if( successSendSaveUserRequest){
                Toast.makeText(getActivity(), R.string.private_user_save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.save_user_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /********
     *   Builds the JSON body of the user save request from the stored user,
     *   the new passwords and the custom fields.
     */
    private String configureSaveUserJsonRequest(){

        // The stored login and password identify the user. Birthday comes from the stored user,
        // and the new password fields are taken as typed, possibly empty.
        SaveUser saveUser = new SaveUser();
        saveUser.setLogin(user.getLogin());
        saveUser.setPassword(user.getPassword());
        saveUser.setNewUserBirthday( user.getBirthday());
        saveUser.setNewUserPassword(userPasswordNewEditBox.getText().toString());
        saveUser.setNewUserConfirmPassword(userPasswordNewConfirmEditBox.getText().toString());


        // Without custom fields the object is serialized directly. With them it is turned into a
        // JsonObject so the custom fields can add their properties before it is turned back into a
        // string.
        Gson json = new Gson();
        String gsonBuild = json.toJson(saveUser);
        if( customFields != null && customFields.size() > 0 ) {
            JsonElement jsonElement = json.toJsonTree(saveUser);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            customFields.addToJson(jsonObject);
            gsonBuild = jsonObject.toString();
        }

        return gsonBuild;
    }

    private boolean sendSaveUserRequest(String loginJson) {

        Timber.v("sendSaveUserRequest");

        // With no edit URL configured, it returns false without any network call.
        String url = SettingsProvider.getInstance().getUrlEdit();
        if (TextUtils.isEmpty(url)) return false;

        // A new client per call, logging request and response lines, and sharing the fragment's
        // cookie jar.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .cookieJar(cookieJar)
                .build();

        RequestBody body = RequestBody.create(JSON, loginJson);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // An IOException is only logged; response stays null and the method returns false.
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch(IOException e) {
            Timber.e("IOException: %s", e.getMessage());
        }

        // Any HTTP response closes the body and saves the custom fields, even when unsuccessful.
        // isSuccessful covers codes 200–299, so a 500 still saves the fields but returns false.
        if (response != null) {
            boolean successful = response.isSuccessful();
            response.close();

            if( customFields != null)
                customFields.save();

            return successful;
        } else {
            return false;
        }
    }

    /**
     * Writes the custom field values into the given bundle and returns the same bundle.
     */
    public Bundle saveFields(Bundle bundle) {

        if( customFields!= null )
            customFields.save(bundle);

        return bundle;
    }

    /**
     * Clears the custom fields before dropping view references, since they were inflated into this
     * view's container.
     */
    @Override
    public void onDestroyView() {
        customFields.clear();
        containerLayout = null;
        userPasswordNewEditBox = null;
        userPasswordNewConfirmEditBox = null;
        goToSiteBtn = null;
        userSaveBtn = null;
        super.onDestroyView();
    }

}
