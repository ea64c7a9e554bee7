/*
 * Holds a position-sorted list of order form custom fields. The caller sets it with
 * setCustomFields and then inflates it. Values are restored from order-login preferences or from a
 * saved Bundle. check() validates the fields and also records the phone, email and address values
 * into the legacy fields. Most operations loop over every field, and populateFields and
 * updateVisibility do nothing until inflateFields has run.
 */
package com.ib.xmlshop.data.model.customfields;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomFieldsOrder {

    /**
     * Starts empty, so every method is a no-op until setCustomFields supplies fields.
     */
    List<CustomField> customFields = new ArrayList<>();
    private boolean inflated = false;

    /**
     * These three hold the values check() last saw for phone, address and email fields. They stay
     * "" until check() reaches a matching field.
     */
    public String legacyPhone = "";
    public String legacyAddress = "";
    public String legacyEmail="";

    public void inflateFields(LayoutInflater inflater, ViewGroup container) {
        for (CustomField field : customFields) {
            field.inflate(inflater, container);
        }
        inflated = true;
    }


    /**
     * A null savedState means there is no saved instance state, so values come from the
     * order-login preferences editor; otherwise they come from the Bundle. The editor is committed
     * in both cases.
     */
    public void populateFields(Bundle savedState) {
        if (!inflated) return;
        SharedPreferences.Editor editor = PrefManager.getOrderLoginPreferences().edit();
        if (savedState == null) {
            for (CustomField field : customFields) {
                field.populate(editor);
            }
        } else
            for (CustomField field : customFields) {
                field.populate(savedState);
            }
        editor.commit();
    }

    public int size() {
        return customFields.size();
    }

    /**
     * Returns the first error message found, or null when every field passes. A field counts as
     * phone if its name or header equals "phone" ignoring case, or its keyboard type is "phone".
     * Each value is copied into its legacy field before validation, so even an invalid value is
     * recorded. Checking stops at the first failure, so later fields leave their legacy values
     * unchanged.
     */
    public String check() {
        String errorLabel = null;
        for (CustomField field : customFields) {

            if(field.getName().equalsIgnoreCase("phone") || field.getHeader().equalsIgnoreCase("phone")
                    || field.getKeyboard_type().toLowerCase().equals("phone")){
                legacyPhone = field.getValue();
                if(!Utils.isValidPhone(field.getValue())) return field.getIncorrectPhoneMessage();
            }

            // A single field can match both the phone and the email branch, and both validations
            // then apply.
            if(field.getName().equalsIgnoreCase("email") || field.getName().equalsIgnoreCase("e-mail")
                    || field.getHeader().equalsIgnoreCase("email")
                    || field.getKeyboard_type().toLowerCase().equals("email")){
                legacyEmail = field.getValue();
                if(!Utils.isValidEmail(field.getValue())) return field.getIncorrectEmailMessage();
            }

            // The name match here is case-sensitive, unlike the phone and email checks; only the
            // keyboard type is lowercased.
            if (field.getName().equals("address") || field.getKeyboard_type().toLowerCase().equals("address")) {
                legacyAddress = field.getValue();
            }

            // The field's own check runs after the phone and email format checks, so those
            // messages take precedence.
            if (!field.checkField()) return field.getErrorMessage();
        }
        return errorLabel;
    }

    public void addToJson(JsonObject json) {
        for (CustomField field : customFields) {
            field.addValueToJson(json);
        }
    }

    public void save() {
        SharedPreferences.Editor editor = PrefManager.getOrderPreferences().edit();
        for (CustomField field : customFields) {
            field.save(editor);
        }
        editor.commit();
    }

    public void save(Bundle outState) {
        SharedPreferences.Editor editor = PrefManager.getOrderPreferences().edit();
        for (CustomField field : customFields) {
            field.save(outState);
        }
        editor.commit();
    }

    public void clear() {
        for (CustomField field : customFields) {
            field.clear();
        }
    }

    /**
     * Skipped before inflation because the fields have no views to show or hide yet.
     */
    public void updateVisibility(boolean registered) {
        if(!inflated) return;
        for (CustomField f : customFields) {
            f.updateVisibility(registered);
        }
    }

    /**
     * Null entries are dropped, and the fields stored are the results of each field's copy(),
     * placed in a new list.
     */
    public void setCustomFields(ArrayList<CustomField> customFields) {
        List<CustomField> custom_fields = new ArrayList<>();
        for (CustomField field : customFields) {
            if(field==null) continue;
            custom_fields.add(field.copy());
        }

        // Sorts by position in ascending order; positions 3, 1, 2 become 1, 2, 3. Equal positions
        // compare as 0, and Collections.sort is stable, so ties keep their input order.
        Collections.sort(custom_fields, new Comparator<CustomField>() {
            public int compare(CustomField p1, CustomField p2) {
                if (p1.getPosition() < p2.getPosition()) return -1;
                if (p1.getPosition() > p2.getPosition()) return 1;
                if (p1.getPosition() == p2.getPosition()) return 0;
                return 0;
            }
        });

        this.customFields = custom_fields;
    }
}
