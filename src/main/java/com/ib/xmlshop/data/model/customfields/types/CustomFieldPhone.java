/*
 * Builds a phone-number text field whose input is shaped by the mask from the app settings, and
 * takes its preference, bundle, JSON and validation behaviour from the plain text field. Only
 * inflation differs: it always uses the phone layout and, unlike the parent, applies no length
 * filter and no multi-line size.
 */
package com.ib.xmlshop.data.model.customfields.types;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldPhone extends CustomFieldText
{
	public CustomFieldPhone(CustomField field)
	{
		super(field);
		layout = R.layout.optional_field_phone;
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent)
	{
		view = inflater.inflate(R.layout.optional_field_phone, parent, false);
		text = (EditText) view.findViewById(R.id.field);
		text.setSaveEnabled(false);

		List<String> affinityFormats = new ArrayList<>();
		affinityFormats.add(SettingsProvider.getInstance().getPhoneMask());

		// The same mask is also the only affinity format, so the prefix strategy has just that one
		// mask to choose from.
		MaskedTextChangedListener.Companion.installOn(text, SettingsProvider.getInstance().getPhoneMask(), affinityFormats, AffinityCalculationStrategy.PREFIX, new MaskedTextChangedListener.ValueListener() {
			@Override
			public void onTextChanged(boolean b, String s) {

			}
		});
		TextInputLayout      textArea = (TextInputLayout) view.findViewById(R.id.inputLayout);
		if(field.getValue() != null)
		{
			text.setText(field.getValue());
		}
		if(field.isRequired())
		{
			// Required fields get a trailing asterisk in the hint; for example, placeholder
			// "Phone" shows as "Phone *".
			textArea.setHint(field.getPlaceholder() + " *");

		}else
		{
			textArea.setHint(field.getPlaceholder());
		}
		return view;
	}
}
