/*
 * Wraps the login form's custom fields, which are loaded from SettingsProvider when the object is
 * built. Each method fans out to every field in list order. inflateFields must run before
 * populateFields, because populating is skipped until the views exist.
 */
package com.ib.xmlshop.data.model.customfields;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.util.List;

public class CustomFieldsLogin {

    List<CustomField> customFields;
    /**
     * Set only by inflateFields. It guards populateFields from touching fields that have no views.
     */
    private boolean inflated =false;

    public CustomFieldsLogin() {
        customFields= SettingsProvider.getInstance().getCustomFieldsLoginJson();
    }

    public void inflateFields(LayoutInflater inflater, ViewGroup container) {
        for (CustomField field : customFields) {
            field.inflate(inflater, container);
        }
        inflated = true;
    }

    /**
     * Does nothing before inflation and, through the size check, when the list is empty.
     */
    public void populateFields(Bundle savedState) {
        if (!inflated) return;
        if (customFields.size() > 0)
            for (CustomField field : customFields)
                field.populate(savedState);
    }

    public int size(){
        return customFields.size();
    }

    /**
     * Every field writes its login value into the same JSON object.
     */
    public void addToJson(JsonObject json) {
        for (CustomField field : customFields) {
            field.addValueToLoginJson(json);
        }
    }

    /**
     * All fields write to one editor on the login preferences, and a single commit stores them
     * together.
     */
    public void save() {
        SharedPreferences.Editor editor = PrefManager.getLoginPreferences().edit();
        for (CustomField field : customFields) {
            field.saveLoginField(editor);
        }
        editor.commit();
    }

    public void save(Bundle outState) {
        for (CustomField field : customFields) {
            field.save(outState);
        }
    }

    public void clear() {
        for (CustomField field : customFields) {
            field.clear();
        }
    }

}
