/*
 * Shows one feature value as a tappable text item, using colours, text size and minimum dimensions
 * from ViewSettings. A tap forwards the value and its fid to the shared OptionsManager instead of
 * changing the view. The look changes only through updateValue, which fades inactive values and,
 * for active ones, swaps in the selected or plain background.
 */
package com.ib.xmlshop.fragments.offer.options;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.skuOptions.FeatureValue;
import com.ib.xmlshop.data.model.skuOptions.OptionsManager;
import com.ib.xmlshop.utils.Utils;

public class TextOptionViewHolder extends OptionViewHolder {

    private final View itemView;
    private final TextView text;
    private final ViewSettings settings;
    private final FeatureValue value;
    private final OptionsManager manager;

    public static OptionViewHolder newInstance(ViewGroup parent, FeatureValue feature, ViewSettings settings, OptionsManager manager) {
        // Inflated unattached; the caller adds the returned view to the container.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_list_text_item, parent, false);
        return new TextOptionViewHolder(view, settings, feature, manager);
    }

    private TextOptionViewHolder(View itemView, ViewSettings settings, FeatureValue value, OptionsManager manager) {
        this.itemView = itemView;
        this.text = itemView.findViewById(R.id.text);
        this.settings = settings;
        this.value = value;
        this.manager = manager;
        initView();
    }

    private void initView() {
        text.setTextColor(settings.textColor);
        text.setText(value.value);
        // Minimum sizes keep short labels such as a single letter from producing tiny tap targets.
        text.setMinWidth(settings.minWidth);
        text.setMinHeight(settings.minHeight);
        // Size is interpreted in scaled pixels, so it follows the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.textSize);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the manager is notified; the item is restyled later through updateValue.
                manager.selectValue(value.fid, value);
            }
        });
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void selectValue() {
        // A fresh selected drawable is set first so the tint is applied to it and not to the old
        // background.
        itemView.setBackground(getItemView().getContext().getResources().getDrawable(R.drawable.option_selected));
        Utils.applyColorToDrawable(itemView.getBackground(), settings.selectedBackgroundColor);
    }

    @Override
    public void deselectValue() {
        itemView.setBackground(getItemView().getContext().getResources().getDrawable(R.drawable.option));
        Utils.applyColorToDrawable(itemView.getBackground(), settings.backgroundColor);
    }

    @Override
    public void activateValue() {
        itemView.setAlpha(1f);
    }

    @Override
    public void deactivateValue() {
        // Text items fade further than image items, to alpha 0.15 against 0.2.
        itemView.setAlpha(0.15f);
    }

    @Override
    public void updateValue() {
        // When not activated only alpha changes, so the background keeps its last selected or
        // plain state until the value is activated again.
        if (!value.activated) deactivateValue();
        else {
            activateValue();
            if (value.selected) selectValue();
            else deselectValue();
        }
    }
}
