/*
 * Shows a boolean custom field as one checkbox inflated straight from its layout, starting from
 * the field's checked flag with the placeholder as its label. populate restores the state from
 * order preferences, save writes it back under the field's preference id, and addValueToOrderJson
 * adds it to the order JSON under the field's name. These methods use the checkbox that inflate
 * creates, so inflate must run first. Bundle saving and the login edit JSON add nothing for this
 * field.
 */
package com.ib.xmlshop.data.model.customfields.types;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonObject;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.model.customfields.CustomFieldViewHolder;
import com.ib.xmlshop.data.providers.PrefManager;

public class CustomFieldCheckBox extends CustomFieldViewHolder
{
	int layout = R.layout.optional_field_checkbox;

	View  	view;
	AppCompatCheckBox  checkBox;
	CustomField field;

	public CustomFieldCheckBox(CustomField field)
	{
		this.field = field;
	}

	public View inflate(LayoutInflater inflater, ViewGroup parent)
	{
		checkBox  = (AppCompatCheckBox) inflater.inflate(R.layout.optional_field_checkbox, parent, false);
		checkBox.setChecked(field.getChecked());
		checkBox.setText(field.getPlaceholder());
		return checkBox;
	}

	public void populate(SharedPreferences.Editor editor)
	{
		// Falls back to the field's own checked flag when the order preferences hold nothing under
		// the field's preference id.
		checkBox.setChecked(PrefManager.getOrderPreferences().getBoolean(field.getPrefId(), field.getChecked()));
	}

	public void populate(Bundle bundle)
	{
		// Bundle state is ignored and the order preferences decide the state; passing null works
		// because that overload never reads its editor.
		populate((SharedPreferences.Editor) null);
	}

	public void save(SharedPreferences.Editor editor)
	{
		// The box state is copied into the field first, so the field object and the stored
		// preference hold the same value.
		field.setChecked(checkBox.isChecked());
		editor.putBoolean(field.getPrefId(), field.getChecked());
	}

	public void save(Bundle bundle){};

	public boolean checkField()
	{
		// Either state counts as valid, so this check never fails.
		return true;
	}

	public void clear()
	{
		checkBox.setChecked(false);
	}

	public void addValueToOrderJson(JsonObject json)
	{
		field.setChecked(checkBox.isChecked());
		json.addProperty(field.getName(), field.getChecked());
	}

	public void setVisibility(boolean showAddressFields)
	{
		checkBox.setVisibility(showAddressFields ? View.VISIBLE : View.GONE);
	}

	public void addValueToLoginEditJson(JsonObject json)
	{
	}
}
