/*
 * Abstract base for custom form field widgets. newInstance picks the concrete subclass from the
 * field's keyboard type. Subclasses inflate their view, validate input, write values into order or
 * login JSON, and save or restore state through SharedPreferences or a Bundle.
 */
package com.ib.xmlshop.data.model.customfields;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.model.customfields.types.CustomFieldCheckBox;
import com.ib.xmlshop.data.model.customfields.types.CustomFieldPhone;
import com.ib.xmlshop.data.model.customfields.types.CustomFieldText;

public abstract class CustomFieldViewHolder {

    /**
     * The keyboard type is lowercased, so "Phone" matches "phone". It must be non-null because
     * toLowerCase is called on it. "phone" and "checkbox" get their own subclasses; "text" and any
     * unrecognised value fall through to CustomFieldText.
     */
    public static CustomFieldViewHolder newInstance(CustomField field) {

        switch (field.getKeyboard_type().toLowerCase()) {
            case "phone":
                return new CustomFieldPhone(field);
            case "checkbox":
                return new CustomFieldCheckBox(field);
            case "text":
            default:
                return new CustomFieldText(field);

        }
    }


    public abstract View inflate(LayoutInflater inflater, ViewGroup container);

    public abstract boolean checkField();

    public abstract void clear();

    public abstract void setVisibility(boolean visible);

    public abstract void addValueToOrderJson(JsonObject json);

    public abstract void addValueToLoginEditJson(JsonObject json);

    public abstract void save(SharedPreferences.Editor editor);

    public abstract void populate(SharedPreferences.Editor editor);

    public abstract void save(Bundle outState);

    public abstract void populate(Bundle savedState);

}
