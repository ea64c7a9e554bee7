/*
 * Stand-in for poovam pin-edittext-field's com.poovam.pinedittextfield.LinePinField
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Single-line digit field for a short confirmation code: at most NUMBER_OF_FIELDS digits. Used
 * from a layout, so it has the (Context, AttributeSet) constructor.
 */
public class LinePinField extends EditText {

    private static final int NUMBER_OF_FIELDS = 4;

    public LinePinField(Context context) {
        super(context);
        init();
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER_OF_FIELDS)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
    }
}
