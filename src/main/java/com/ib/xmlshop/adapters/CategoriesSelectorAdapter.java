/*
 * Shows categories as a flat list of checkable rows, optionally headed by a pseudo-row for the
 * catalogue's shared images. Every row shows a last-updated timestamp read from preferences.
 * Checkbox changes are written straight into each Category object. save then persists the
 * selection: the pseudo-row as a preference flag, every other row through Category.save.
 * selectAll, isSelectedAll and selectedNone read and toggle the same selection flags.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.util.List;

public class CategoriesSelectorAdapter extends RecyclerView.Adapter<CategoriesSelectorAdapter.ViewHolder> {

    private static final int ARROW_ROTATION_DURATION = 150;

    /**
     * getItemViewType returns these codes, but onCreateViewHolder builds the same holder for every
     * type.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_ELEMENT = 1001;
    private static final int TYPE_VENDOR = 1002;

    private AnaliticManager analiticManager = new AnaliticManager();
    private final Context context;

    /**
     * The constructor inserts the pseudo-row into this list, which is the caller's own list, not a
     * copy.
     */
    private List<Category> categoriesList;

    public CategoriesSelectorAdapter(Context context, List<Category> data) {
        this.context = context;
        this.categoriesList = data;
        // The pseudo-row is marked fictional, and save routes it to the shared-images preference
        // instead of Category.save.
        if (SettingsProvider.getInstance().isSharedImagesEnabled()) {
            // pseudo-category for the catalogue's shared images
            Category category = new Category();
            category.setName("Общие изображения каталога");
            category.fictional = true;
            category.setSelected(PrefManager.getSharedImagesNeedDownloading());
            category.setId(-20000L);
            // Inserted at index 0 so it is the first row, which also makes its state the reference
            // that selectAll toggles from.
            this.categoriesList.add(0, category);
        }
        // Timestamps are read for every row, including the pseudo-row under id -20000.
        for (Category category : categoriesList) {
            category.setDate(PrefManager.getCategoryTimeStamp(category.getId()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Category category = categoriesList.get(position);
        if (-13 == category.getId()) {
            return TYPE_VENDOR;
        } else {
            if (CategoriesRepository.hasChildCategories(category.getId())) {
                return TYPE_HEADER;
            } else {
                return TYPE_ELEMENT;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Every view type gets the category_download layout and the same holder.
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_download, parent, false);
                return new RootCategoryViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categoriesList.get(position);
        ((RootCategoryViewHolder) holder).bind(category);
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class RootCategoryViewHolder extends ViewHolder {

        ConstraintLayout rootCategoryContainer;
        ImageView image;
        TextView rootCategoryNameTextView, date;
        CheckBox checkBox;

        RootCategoryViewHolder(View itemView) {
            super(itemView);

            rootCategoryContainer = itemView.findViewById(R.id.rootCategoryContainer);
            date = itemView.findViewById(R.id.tv_date);
            int categoryHeight = SettingsProvider.getInstance().getCategoryHeight();
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    Utils.getSizeInDP(categoryHeight, context));
            params.setMargins(0, 0, 0, 1);
            rootCategoryContainer.setLayoutParams(params);

            rootCategoryNameTextView = itemView.findViewById(R.id.rootCategoryNameTextView);
            checkBox = itemView.findViewById(R.id.cb_category_selected);
            image = itemView.findViewById(R.id.categoryImage);

            if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = SettingsProvider.getInstance().getImageSize(context);
                layoutParams.height = layoutParams.width;
                image.setLayoutParams(layoutParams);
            }

            rootCategoryNameTextView.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
            rootCategoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
            rootCategoryNameTextView.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());
        }

        void bind(final Category category) {
            // Indents 24 dp plus 24 dp per level; for example, level 1 at density 3.0 gives 48 * 3
            // + 0.5 = 144.5, which becomes 144 px.
            final int currentPixels = 24 + category.getLevel() * 24;
            final float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (currentPixels * scale + 0.5f);
            int pixelsRight = (int) (24 * scale + 0.5f);

            rootCategoryContainer.setPadding(pixels, 0, pixelsRight, 0);
            // Without a stored timestamp, the date line is removed from the layout instead of
            // being left blank.
            if (category.getDate() != null) {
                date.setVisibility(View.VISIBLE);
                date.setText("Обновлено: " + category.getDate());
            } else {
                date.setVisibility(View.GONE);
            }

            // The old listener is detached before setChecked. Otherwise, restoring a recycled
            // holder's check state would fire the previous row's listener and write into that
            // other Category.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(category.isSelected());

            rootCategoryNameTextView.setText(category.getName());

            // A new listener is attached only after the check state is restored, so later user
            // taps are written into this row's Category.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    category.setSelected(isChecked);
                }
            });

            if (image != null && !TextUtils.isEmpty(category.getImage())) {
                GlideHelper.load(Glide.with(context), context, category.getImage(), image);
            } else if (image != null) {
                // The pending Glide request is cancelled before the drawable is cleared, so a late
                // load for the previous row cannot land in this recycled view.
                Glide.with(context).clear(image);
                image.setImageDrawable(null);
            }

            itemView.setTag(category.getId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the checkbox, which fires the listener
                    // above and updates the Category.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

    }

    /**
     * Persists the selection of every row: the fictional pseudo-row sets the shared-images flag to
     * match its check state, and each real category saves itself.
     */
    public void save() {
        for (Category category : categoriesList) {
            if (category.fictional) {
                if (category.isSelected()) {
                    PrefManager.setSharedImagesNeedDownloading(true);
                } else {
                    PrefManager.setSharedImagesNeedDownloading(false);
                }
            } else {
                category.save();
            }
        }
    }

    /**
     * Returns true when every row is selected, including the case of an empty list.
     */
    public boolean isSelectedAll() {
        for (Category category : categoriesList) {
            if (!category.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when no row is selected, including the case of an empty list.
     */
    public boolean selectedNone() {
        for (Category category : categoriesList) {
            if (category.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, if the first row is unchecked, every row becomes checked; if the first row is
     * checked, every row becomes unchecked even when some other rows were unchecked.
     */
    public void selectAll() {
        if (categoriesList.isEmpty()) {
            return;
        }
        // toggles every item to the opposite of the first item's state
        boolean selectAll = !categoriesList.get(0).isSelected();
        for (Category category : categoriesList) {
            category.setSelected(selectAll);
        }
        // Rebinding restores every checkbox from its Category, and bind detaches the listeners
        // first, so the rebind does not write back.
        notifyDataSetChanged();
    }
}
