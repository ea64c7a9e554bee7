/*
 * Shows a list of Category rows in the shared category list item and styles the titles from
 * SettingsProvider's text colour, size and font. The ViewHolder constructor sizes and styles each
 * row once, and bind fills it with one category each time a holder is reused. A tap logs a
 * category view through AnaliticManager, then swaps the main fragment container for an offers
 * screen and pushes that swap on the back stack. The caller's list is kept as given, so changes to
 * it appear only after the adapter is notified.
 */
package com.ib.xmlshop.adapters;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.GlideHelper;

import java.util.List;

/**
 * Categories linked from a news item or an article. A tap opens the category's offers screen the
 * same way the catalogue does.
 */
public class NewsLinkedCategoriesAdapter extends RecyclerView.Adapter<NewsLinkedCategoriesAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Category> categories;
    private final AnaliticManager analiticManager = new AnaliticManager();
    /**
     * Read once when the adapter is built, so a change to the setting reaches only adapters
     * created afterwards; the ViewHolder constructor and bind both use this value.
     */
    private final boolean imagesEnabled = SettingsProvider.getInstance().showCategoryImages();

    public NewsLinkedCategoriesAdapter(FragmentActivity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the RecyclerView's layout params,
        // and RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView image;
        TextView tvCount;
        ImageView arrowRight;
        ImageView arrowLeft;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.categoryNameTextView);
            image = itemView.findViewById(R.id.categoryImage);
            tvCount = itemView.findViewById(R.id.categoryCountTextView);
            arrowRight = itemView.findViewById(R.id.iv_arrow);
            arrowLeft = itemView.findViewById(R.id.iv_arrow_left);

            // The layout may lack the image view, hence the null check; the image is made square,
            // so a configured size of N gives an N by N image.
            if (image != null && imagesEnabled) {
                ViewGroup.LayoutParams pars = image.getLayoutParams();
                pars.width = SettingsProvider.getInstance().getImageSize(activity);
                pars.height = pars.width;
                image.setLayoutParams(pars);
            }

            // Styling does not depend on the category, so it runs once per holder and recycled
            // holders keep it.
            tvTitle.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
            tvTitle.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());
        }

        void bind(final Category category) {
            // A null name shows as an empty title, and surrounding whitespace is trimmed.
            tvTitle.setText(category.getName() != null ? category.getName().trim() : "");

            // Linked categories open straight to their offers, so no arrows and no counters.
            if (tvCount != null) tvCount.setVisibility(View.GONE);
            if (arrowLeft != null) arrowLeft.setVisibility(View.GONE);
            if (arrowRight != null) arrowRight.setVisibility(View.GONE);

            if (image != null) {
                // The image is shown only when the setting is on and the category has a non-empty
                // image URL; otherwise it is GONE, which also clears a recycled row that showed an
                // image before.
                if (imagesEnabled && !TextUtils.isEmpty(category.getImage())) {
                    image.setVisibility(View.VISIBLE);
                    GlideHelper.load(Glide.with(activity), activity, category.getImage(), image);
                } else {
                    image.setVisibility(View.GONE);
                }
            }

            // The listener is set again on every bind, so a recycled row always opens the category
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long categoryId = category.getId();
                    // Analytics takes the id as text.
                    analiticManager.registerViewCategory(String.valueOf(categoryId));
                    Fragment fragment = new OffersFragmentBuilder()
                            .categoryId(categoryId)
                            .type(OffersFragmentBuilder.TYPE_CATEGORY)
                            .parentId(category.getParentId())
                            .create();
                    // The four animations cover enter, exit, pop enter and pop exit, and the null
                    // back-stack name lets Back return to this list.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fragment_enter,
                                    R.anim.fragment_exit,
                                    R.anim.fragment_pop_enter,
                                    R.anim.fragment_pop_exit)
                            .replace(R.id.mainFragmentContainer, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}
