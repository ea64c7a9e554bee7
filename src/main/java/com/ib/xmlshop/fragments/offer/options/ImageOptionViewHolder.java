/*
 * Shows one feature value as a tappable image tile whose size and colours come from ViewSettings.
 * A tap passes the value and its fid to the shared OptionsManager, and the holder does not restyle
 * itself on that tap. Its look changes only when updateValue is called, which reads the value's
 * activated and selected flags and picks alpha and background from them.
 */
package com.ib.xmlshop.fragments.offer.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.skuOptions.FeatureValue;
import com.ib.xmlshop.data.model.skuOptions.OptionsManager;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

class ImageOptionViewHolder extends OptionViewHolder {

    private final View itemView;
    private final ViewSettings settings;
    private final FeatureValue value;
    private final ImageView image;
    private final OptionsManager manager;

    /**
     * Inflates without attaching to parent (false), so the caller must add getItemView to the
     * container itself, as OfferOptionSelectorView does.
     */
    public static ImageOptionViewHolder newInstance(ViewGroup parent, FeatureValue feature, ViewSettings settings, OptionsManager manager) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_list_item_image, parent, false);
        return new ImageOptionViewHolder(view, settings, feature, manager);
    }

    private ImageOptionViewHolder(View itemView, ViewSettings settings, FeatureValue dto, OptionsManager manager) {
        this.itemView = itemView;
        this.settings = settings;
        this.value = dto;
        image = itemView.findViewById(R.id.image);
        this.manager = manager;
        initView();
    }

    private void initView() {
        // Both dimensions come from settings and are set as FrameLayout params, replacing whatever
        // size the layout file declared for the image.
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(settings.imageWidth, settings.imageHeight);
        image.setLayoutParams(imageLayoutParams);
        // Tints the inflated background with the unselected colour, so the tile has its normal
        // look before the first updateValue call.
        Utils.applyColorToDrawable(itemView.getBackground(), settings.backgroundColor);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the manager is told here; any change in this tile's look has to come back
                // through updateValue.
                manager.selectValue(value.fid, value);
            }
        });

        // The picture is loaded from value.image, which ViewHolderFactory has already checked is
        // non-empty before choosing this holder.
        GlideHelper.load(Glide.with(image), itemView.getContext(), value.image, image);
    }


    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public void selectValue() {
        // A new drawable is set before tinting, so the selected colour goes onto the selected
        // shape and not onto the previous background.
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
        // Alpha 0.2 fades the tile but keeps it visible and clickable.
        itemView.setAlpha(0.2f);
    }

    @Override
    public void updateValue() {
        // A deactivated value only gets its alpha lowered; its background is left as it was, so
        // selection styling is refreshed only while the value is activated.
        if (!value.activated) deactivateValue();
        else {
            activateValue();
            if (value.selected) selectValue();
            else deselectValue();
        }
    }
}
