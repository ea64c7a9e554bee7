/*
 * Shows a text-like custom field in a layout chosen by its keyboard type, and moves its value
 * between the screen, the order and login preferences, saved bundles and request JSON. Every other
 * method uses the view and EditText created by inflate, so inflate must run first.
 * populate(editor) first tries to fill the field from the logged-in user's stored entries named in
 * the field's login link, guarded by a per-field flag. Otherwise it takes the value last saved in
 * order preferences. checkField validates email fields by pattern and every other type as
 * non-empty.
 */
package com.ib.xmlshop.data.model.customfields.types;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.model.customfields.CustomFieldViewHolder;
import com.ib.xmlshop.data.providers.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class CustomFieldText extends CustomFieldViewHolder
{
	int        layout;
	View       view;
	EditText   text;
	CustomField field;

	public CustomFieldText(CustomField field)
	{
		this.field = field;
		// The match here ignores case, as does the one in checkField, so any "email" spelling
		// gets the email check.
		switch(field.getKeyboard_type().toLowerCase())
		{
			case "text":
				layout = R.layout.optional_field_text;
				break;

			case "email":
				layout = R.layout.optional_field_email;
				break;

			case "number":
				layout = R.layout.optional_field_number;
				break;

			case "date":
				layout = R.layout.optional_field_date;
				break;

			case "name":
				layout = R.layout.optional_field_name;
				break;

			case "address":
				layout = R.layout.optional_field_address;
				break;

			case "multiline":
				layout = R.layout.optional_field_multiline;
				break;

			default:
				layout = R.layout.optional_field_text;
		}
	}

	public View inflate(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(layout, container, false);
		TextInputLayout textArea = view.findViewById(R.id.inputLayout);
		text = view.findViewById(R.id.field);
		// With the view's own state saving turned off, restoring the value is left to populate and
		// the bundle methods.
		text.setSaveEnabled(false);
		// A size above 1 allows that many lines; a size of 1 or less keeps the line setting from
		// the layout.
		if(field.getSize() > 1)
		{
			text.setMaxLines(field.getSize());
			text.setSingleLine(false);
		}
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the number of characters that can be entered at the field's length.
		FilterArray[0] = new InputFilter.LengthFilter(field.getLength());
		text.setFilters(FilterArray);
		if(field.getValue() != null)
		{
			text.setText(field.getValue());
		}
		if(field.isRequired())
		{
			textArea.setHint(field.getPlaceholder() + " *");
		}else
		{
			textArea.setHint(field.getPlaceholder());
		}
		return view;
	}

	@Override
	public void populate(SharedPreferences.Editor editor)
	{
		Timber.v("POPULATE TEXT");
		String login_link = field.getLogin_link();
		String value = "";
		// The stored profile is copied in only when the user is logged in, the field has a login
		// link and its flag in order-login preferences is still false. A true flag is then written
		// under the same preference id through the passed editor, so the editor must be non-null
		// on this path.
		if(PrefManager.isLoggedIn() && !TextUtils.isEmpty(login_link) && !PrefManager.getOrderLoginPreferences().getBoolean(field.getPrefId(), false))
		{
			Timber.v("POPULATING LINK");
			Timber.v(login_link);
			// The link lists login preference keys separated by spaces or commas
			String splitter     = login_link.contains(" ") ? " ":",";
			// Entries are joined with a space for space-separated links and with ", " otherwise;
			// for example, link "a b" with stored values "X" and "Y" gives "X Y", and empty
			// entries are skipped without adding a separator.
			String splitterText = login_link.contains(" ") ? " ":", ";
			ArrayList<String> ids = new ArrayList<>(Arrays.asList(login_link.split(splitter)));
			int index = 0;
			if(ids.size() > 0)
			{
				for(int i = 0; i < ids.size(); i++)
				{

					if(!TextUtils.isEmpty(PrefManager.getLoginPreferences().getString(ids.get(i), "")))
					{
						if(index > 0)
						{
							value += splitterText;
						}
						value += PrefManager.getLoginPreferences().getString(ids.get(i), "");
						index++;

					}
				}
			}
			Timber.v("RESULT " + value);
			editor.putBoolean(field.getPrefId(), true);
			// If no entry had text, the saved order value is used, although the flag above has
			// already been written.
			if(value.isEmpty())
			{
				value = PrefManager.getOrderPreferences().getString(field.getPrefId(), "");
			}
		}else
		{
			value = PrefManager.getOrderPreferences().getString(field.getPrefId(), "");
		}
		field.setValue(value);
		text.setText(field.getValue());

	}

	public void populate(Bundle bundle)
	{
		if(bundle != null)
		{
			// A value saved in the bundle wins; without one, the login preference under the
			// field's name is used.
			field.setValue(bundle.getString(field.getName(), PrefManager.getLoginPreferences().getString(field.getName(), "")));
		}else
		{
			field.setValue(PrefManager.getLoginPreferences().getString(field.getName(), ""));
		}
		text.setText(field.getValue());
	}

	public void save(SharedPreferences.Editor editor)
	{
		field.setValue(text.getText().toString());
		editor.putString(field.getPrefId(), field.getValue());
	}

	public void save(Bundle bundle)
	{
		bundle.putString(field.getName(), text.getText().toString());
	}

	public void clear()
	{
		text.setText("");
	}

	public boolean checkField()
	{
		// The current text is stored in the field even when the check fails.
		field.setValue(text.getText().toString());
		switch(field.getKeyboard_type().toLowerCase())
		{
			case "email":
				// Email fields must match the platform email pattern, so an empty email fails as
				// well.
				return Patterns.EMAIL_ADDRESS.matcher(text.getText().toString()).matches();

			default:
				return !TextUtils.isEmpty(text.getText().toString());
		}
	}

	public void addValueToOrderJson(JsonObject json)
	{
		field.setValue(text.getText().toString());
		json.addProperty(field.getName(), field.getValue());
	}

	public void addValueToLoginEditJson(JsonObject json)
	{
		field.setValue(text.getText().toString());
		// Prefixes "new" and capitalises the first letter, so name "phone" becomes key "newPhone".
		// The name must have at least one character, or substring throws.
		json.addProperty("new" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1), text.getText().toString());

	}

	public void setVisibility(boolean showAddressFields)
	{
		Timber.v("SET VISIBILITY " + showAddressFields + " " + field.getName() + " " + field.isAddress());
		// Does nothing before inflate has run, because view is still null then.
		if(view != null)
		{
			view.setVisibility(showAddressFields ? View.VISIBLE:View.GONE);
		}
	}

}
