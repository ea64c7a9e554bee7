/*
 * Builds, for an offer's advanced options, one titled row per feature with a wrapping container of
 * option items, and relays changes from an OptionsManager to a listener. setOptions must run
 * first: it stores the listener weakly, hides the view when there are no SKU options, creates the
 * manager with this view as its ViewControlListener, reads colours and sizes from
 * SettingsProvider, then calls loadContent. loadContent creates one holder per feature value,
 * records it in views, and ends with manager.sync. Later manager callbacks are passed on to the
 * listener and to the matching holder.
 */
package com.ib.xmlshop.fragments.offer.options;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.AdvanvedOfferOptions;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.skuOptions.FeatureValue;
import com.ib.xmlshop.data.model.skuOptions.OptionsManager;
import com.ib.xmlshop.data.model.skuOptions.SkuAggregateFeature;
import com.ib.xmlshop.data.model.skuOptions.ViewControlListener;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Component for showing selected product's parameters.
 */
@SuppressWarnings("unused")
public class OfferOptionSelectorView extends LinearLayout implements ViewControlListener {

    private OptionsManager manager;
    private AdvanvedOfferOptions options;
    private Offer offer;
    /**
     * Finds the holder for a value in updateValue; keys are the FeatureValue objects from
     * manager.features, so lookups follow that class's equals and hashCode.
     */
    private HashMap<FeatureValue, OptionViewHolder> views = new HashMap<>();
    /**
     * Held weakly so this view does not keep the listener alive; each callback reads it and skips
     * the call when it has been collected.
     */
    private WeakReference<ParameterChangedListener> listener;

    private int textColor, selectedTextColor, backgroundColor, selectedBackgroundColor;
    private float textSize;
    private float titleTextSize;
    private int titleTextColor;

    public OfferOptionSelectorView(Context context) {
        super(context);
    }

    public OfferOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfferOptionSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OfferOptionSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOptions(Offer offer, ParameterChangedListener listener) {
        this.listener = new WeakReference<>(listener);

        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);

        this.offer = offer;
        this.options = offer.getAdvancedOptions();

        // Any null level or an empty sku list hides the view and returns before a manager is made
        // or any content is loaded.
        if ((options == null) || (options.options == null) || (options.options.sku == null)
                || (options.options.sku.size() == 0)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // The manager gets this view as its listener before loadContent, and sync runs only after
        // every holder is in views, so any update the manager reports can find its holder.
        manager = new OptionsManager(offer);
        manager.setListener(this);

        textColor = SettingsProvider.getInstance().getOfferOptionTextColor();
        selectedTextColor = SettingsProvider.getInstance().getOfferOptionSelectedTextColor();
        backgroundColor = SettingsProvider.getInstance().getOfferOptionBackgroundColor();
        selectedBackgroundColor = SettingsProvider.getInstance().getOfferOptionSelectedBackgroundColor();

        textSize = SettingsProvider.getInstance().getOfferOptionTextSize();
        titleTextSize = SettingsProvider.getInstance().getOfferOptionTitleTextSize();
        titleTextColor = SettingsProvider.getInstance().getOfferOptionTitleTextColor();

        loadContent();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadContent() {
        // Clears earlier rows, so a second setOptions call rebuilds the list instead of appending
        // to it.
        removeAllViews();

        if (options == null) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        // Rows appear in the iteration order of manager.features.
        for (Map.Entry<String, SkuAggregateFeature> entry : manager.features.entrySet()) {
            SkuAggregateFeature feature = entry.getValue();
            // The parent is passed only so the row gets proper layout params; attach is false and
            // the row is added explicitly on the next line.
            View child = LayoutInflater.from(getContext()).inflate(R.layout.advanced_options_list_item, OfferOptionSelectorView.this, false);
            addView(child);

            TextView titleTextView = child.findViewById(R.id.tv_feature_title);
            titleTextView.setText(feature.name);
            titleTextView.setTextColor(titleTextColor);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);

            FlexboxLayout optionContainer = child.findViewById(R.id.fbl_option_container);

            //go through all values of option and create corresponding views
            ArrayList<FeatureValue> values = new ArrayList<>(feature.values.values());

            //noinspection ComparatorCombinators
            Collections.sort(values, new Comparator<FeatureValue>() {
                @Override
                public int compare(FeatureValue o1, FeatureValue o2) {
                    // Ascending by sort, e.g. values with sort 3, 1, 2 show as 1, 2, 3;
                    // Collections.sort is stable, so ties keep the map's iteration order.
                    return Integer.compare(o1.sort, o2.sort);
                }
            });

            // Built once per feature with the same colours and the current SettingsProvider sizes;
            // the constructor takes height before width.
            ViewSettings settings = new ViewSettings(
                    backgroundColor,
                    selectedBackgroundColor,
                    textColor,
                    selectedTextColor,
                    textSize,
                    titleTextSize,
                    SettingsProvider.getInstance().getOfferOptionImageHeight(),
                    SettingsProvider.getInstance().getOfferOptionImageWidth(),
                    SettingsProvider.getInstance().getOfferOptionTextMinHeight(),
                    SettingsProvider.getInstance().getOfferOptionTextMinWidth());

            // ViewHolderFactory picks a text or image holder for each value, and its view is added
            // to this feature's flex container.
            for (FeatureValue value : values) {
                //create view for value
                OptionViewHolder holder = ViewHolderFactory.newInstance(optionContainer, value, manager, settings);
                views.put(value, holder);
                optionContainer.addView(holder.getItemView());
            }
        }
        manager.sync();
    }

    public List<String> requestUnselectedOptions() {
        return manager.requestUnselectedOptions();
    }

    /**
     * Returns whatever SKU id the manager computes from the current selection.
     */
    public Integer getSelectedId() {
        return manager.calculateSku();
    }

    @Override
    public void imagesUpdate(List<String> imagesToShow) {
        ParameterChangedListener l = listener.get();
        if (l != null) {
            l.imagesChanged(imagesToShow);
        }
    }

    @Override
    public void updateValue(FeatureValue value) {
        // The listener is told of the change before the holder restyles itself; a value with no
        // holder in views is skipped.
        ParameterChangedListener l = listener.get();
        if (l != null) {
            l.changed();
        }

        OptionViewHolder holder = views.get(value);
        if (holder != null) {
            holder.updateValue();
        }
    }

    @Override
    public void skuSelected(StockKeepingUnit sku) {
        ParameterChangedListener l = listener.get();
        if (l != null) {
            l.skuSet(sku);
        }
    }

    /**
     * changed fires on every value update, imagesChanged carries the images the manager wants
     * shown, and skuSet passes on the SKU the manager reports.
     */
    public interface ParameterChangedListener {
        void changed();
        void imagesChanged(List<String> images);
        void skuSet(StockKeepingUnit sku);
    }
}
