/*
 * Chooses a holder type per feature value: values without image text get a text item, the others
 * an image item, both built with the same parent, settings and manager.
 */
package com.ib.xmlshop.fragments.offer.options;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ib.xmlshop.data.model.skuOptions.FeatureValue;
import com.ib.xmlshop.data.model.skuOptions.OptionsManager;

public class ViewHolderFactory {

    public static OptionViewHolder newInstance(ViewGroup parent, final FeatureValue value, OptionsManager manager, ViewSettings settings) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both fall back to
        // the text item.
        if (TextUtils.isEmpty(value.image)) {
            return TextOptionViewHolder.newInstance(parent, value, settings, manager);
        }
        else {
            return ImageOptionViewHolder.newInstance(parent, value, settings, manager);
        }
    }
}
