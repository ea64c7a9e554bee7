/*
 * Keeps an EditText holding text that matches the decimal pattern by rewriting it after each edit.
 * It snapshots the text before every change; afterwards, empty text becomes "0", text matching
 * ZERO_PATTERN is cut to its second character, and other text that fails DECIMAL_PATTERN is rolled
 * back to the snapshot.
 */
package com.ib.xmlshop.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DecimalTextWatcher implements TextWatcher {

    private final EditText editText;
    private String oldString;

    public DecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The snapshot is taken before every change and is what a rejected edit is restored to.
        oldString = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean isEnteredNumericValueValid = isValid(editable.toString());

        if (editable.length() == 0) {
            // The watcher detaches itself around setText so its own rewrite does not re-enter
            // afterTextChanged and loop.
            editText.removeTextChangedListener(this);
            editText.setText(("0"));
            // Places the caret after the single "0".
            editText.setSelection(1);
            editText.addTextChangedListener(this);

        } else if (Utils.ZERO_PATTERN.matcher(editable).matches()) {
            editText.removeTextChangedListener(this);
            // Keeps only the character at index 1 and drops the rest of the text.
            String editableText = Character.toString(editable.charAt(1));
            editText.setText(editableText);
            editText.setSelection(editableText.length());
            editText.addTextChangedListener(this);

        } else if (!isEnteredNumericValueValid) {
            editText.removeTextChangedListener(this);
            // Restoring the snapshot undoes the whole rejected keystroke, and the caret moves to
            // the end.
            editText.setText(oldString);
            editText.setSelection(oldString.length());
            editText.addTextChangedListener(this);
        }
    }

    private boolean isValid(CharSequence editableText) {
        return Utils.DECIMAL_PATTERN.matcher(editableText).matches();
    }
}
