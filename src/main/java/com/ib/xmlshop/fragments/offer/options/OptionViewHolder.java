/*
 * Common contract for one option value's view: its item view, four styling calls and updateValue,
 * which picks among them.
 */
package com.ib.xmlshop.fragments.offer.options;

import android.view.View;

public abstract class OptionViewHolder {

    public abstract View getItemView();

    public abstract void selectValue();
    public abstract void deselectValue();

    public abstract void activateValue();
    public abstract void deactivateValue();

    public abstract void updateValue();
}
