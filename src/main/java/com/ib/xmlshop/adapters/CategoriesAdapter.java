/*
 * Shows a category tree as a flat RecyclerView list that expands in place: tapping a parent row
 * inserts its subcategories directly after it, and tapping it again removes them. Expansion state
 * lives in two places, the expandedCat stack of open parent ids and expandedSize, which records
 * how many rows each open parent inserted so that the same range can be removed later. Leaf rows
 * load their offer counts on an IO thread and rebind when the count arrives. Tapping a leaf row or
 * the vendors row replaces the main fragment container. Call dispose when the list goes away so
 * pending count loads are cancelled.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.categories.VendorListFragment;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    /**
     * Duration in milliseconds for the arrow rotation animation run by openArrow and closeArrow.
     */
    private static final int ARROW_ROTATION_DURATION = 150;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the three values only need to differ from each other.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_ELEMENT = 1001;
    private static final int TYPE_VENDOR = 1002;

    private AnaliticManager analiticManager = new AnaliticManager();
    private final Context context;

    /**
     * Holds the caller's list itself, not a copy, so expanding or collapsing a parent inserts rows
     * into and removes rows from that list in place.
     */
    private List<Category> categoriesList;
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Ids of the currently expanded parents in the order they were opened. processParentCategory
     * closes deeper entries before it opens or closes one, so the top of the stack is always the
     * most recently opened parent.
     */
    private Stack<Long> expandedCat = new Stack<>();
    /**
     * Maps an expanded parent's id to the number of rows inserted under it.
     * closeSubcategoriesForParent uses this length to remove exactly those rows, and the entry is
     * deleted when the parent closes.
     */
    private LongSparseArray<Integer> expandedSize = new LongSparseArray<>();

    /**
     * Cancels every offer-count load started in CategoryViewHolder.bind; after this, RxJava
     * disposes at once any subscription added to the container.
     */
    public void dispose() {
        disposable.dispose();
    }

    public CategoriesAdapter(Context context, List<Category> data) {
        this.context = context;
        this.categoriesList = data;
    }

    @Override
    public int getItemViewType(int position) {
        Category category = categoriesList.get(position);
        // id -13 marks the vendors entry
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
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.expandable_root_category, parent, false);
                return new RootCategoryViewHolder(view);
            case TYPE_VENDOR:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vendors_element_category, parent, false);
                return new VendorsViewHolder(view);
            default:
                // TYPE_ELEMENT, and any unknown type, gets the leaf layout with an offer count.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.expandable_element_category, parent, false);
                return new CategoryViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The type is recomputed from the current list instead of being read from the holder, and
        // the casts below assume it matches the type the holder was created with.
        int viewType = getItemViewType(position);
        Category category = categoriesList.get(position);
        switch (viewType) {
            case TYPE_HEADER:
                ((RootCategoryViewHolder) holder).bind(category);
                break;
            case TYPE_VENDOR:
                ((VendorsViewHolder) holder).bind();
                break;
            default:
                ((CategoryViewHolder) holder).bind(category, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    /**
     * Common base class so the adapter can be typed over all three row holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class RootCategoryViewHolder extends ViewHolder {

        RelativeLayout rootCategoryContainer;
        ImageView arrow, image;
        TextView rootCategoryNameTextView;

        RootCategoryViewHolder(View itemView) {
            super(itemView);

            // The row height comes from settings in dp. The 1 px bottom margin leaves a thin gap
            // between stacked rows.
            rootCategoryContainer = itemView.findViewById(R.id.rootCategoryContainer);
            int categoryHeight = SettingsProvider.getInstance().getCategoryHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    Utils.getSizeInDP(categoryHeight, context));
            params.setMargins(0, 0, 0, 1);
            rootCategoryContainer.setLayoutParams(params);

            rootCategoryNameTextView = itemView.findViewById(R.id.rootCategoryNameTextView);
            arrow = itemView.findViewById(R.id.itemArrow);
            image = itemView.findViewById(R.id.categoryImage);

            // When images are enabled, the image view is made square at the size given by
            // settings. When they are disabled, the layout's own size is kept.
            if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = SettingsProvider.getInstance().getImageSize(context);
                layoutParams.height = layoutParams.width;
                image.setLayoutParams(layoutParams);
            }

            // Text styling is read from settings once, when the holder is created, so a settings
            // change only shows on holders created afterwards.
            rootCategoryNameTextView.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
            rootCategoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
            rootCategoryNameTextView.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());
        }

        void bind(Category category) {
            // Each level indents the row by another 24 dp, converted to pixels with rounding; for
            // example, level 2 at density 2.0 gives (24 + 48) * 2 + 0.5 = 144.5, which becomes 144
            // px on the left and 48 px on the right.
            final int currentPixels = 24 + category.getLevel() * 24;
            final float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (currentPixels * scale + 0.5f);
            int pixelsRight = (int) (24 * scale + 0.5f);

            rootCategoryContainer.setPadding(pixels, 0, pixelsRight, 0);
            rootCategoryNameTextView.setText(category.getName());

            // Holders are recycled, so the arrow state is reapplied from expandedCat on every bind
            // instead of being left from the row this holder showed before.
            if (expandedCat.contains(category.getId())) {
                openArrow(arrow);
            } else {
                closeArrow(arrow);
            }

            // The image is cleared when there is no URL, so a recycled holder does not keep the
            // previous row's picture.
            if (image != null && !TextUtils.isEmpty(category.getImage())) {
                GlideHelper.load(Glide.with(context), context, category.getImage(), image);
            } else if (image != null) {
                image.setImageDrawable(null);
            }

            itemView.setTag(category.getId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this holder's own arrow view so the toggle can rotate it immediately,
                    // without waiting for a rebind.
                    processParentCategory(category, arrow);
                }
            });
        }
    }

    private class CategoryViewHolder extends ViewHolder {

        RelativeLayout categoryContainer;
        ImageView image;
        TextView categoryNameTextView;
        TextView categoryCountTextView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryContainer = itemView.findViewById(R.id.categoryContainer);
            image = itemView.findViewById(R.id.categoryImage);

            if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.width = SettingsProvider.getInstance().getImageSize(context);
                layoutParams.height = layoutParams.width;
                image.setLayoutParams(layoutParams);
            }

            int categoryHeight = SettingsProvider.getInstance().getCategoryHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    Utils.getSizeInDP(categoryHeight, context));
            params.setMargins(0, 0, 0, 1);
            categoryContainer.setLayoutParams(params);

            categoryNameTextView = itemView.findViewById(R.id.categoryNameTextView);
            categoryCountTextView = itemView.findViewById(R.id.categoryCountTextView);
            categoryCountTextView.setTextColor(SettingsProvider.getInstance().getCategoryCountTextColor());
            categoryNameTextView.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
            categoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
            categoryNameTextView.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());
        }

        /**
         * Indentation is the same as for header rows: 24 dp plus 24 dp per level, converted to
         * pixels with rounding.
         */
        void bind(final Category category, final int position) {
            final int currentPixels = 24 + category.getLevel() * 24;
            final float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (currentPixels * scale + 0.5f);
            int pixelsRight = (int) (24 * scale + 0.5f);

            categoryContainer.setPadding(pixels, 0, pixelsRight, 0);

            categoryNameTextView.setText(category.getName());
            // Cleared first so a recycled holder does not show the previous row's count while a
            // new load is running.
            categoryCountTextView.setText("");
            if (category.count == -1) {
                // count not loaded yet: compute it in the background, then rebind this item
                disposable.add(Observable.fromCallable(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        Long count = 0l;
                        // For id -25000, the count is looked up by the parent's id through
                        // getOffersFromSubcategoriesCount instead of by the row's own id.
                        if (category.getId() == -25000) {
                            count = OfferRepository.getOffersFromSubcategoriesCount(category.getParentId());
                        } else {
                            count = OfferRepository.getOffersByCategoryCount(category.getId());
                        }
                        return count;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long result) throws Exception {
                                // The count is stored on the Category object, so the rebind
                                // triggered below takes the else branch and displays it without
                                // starting another load.
                                category.count = result;
                                // The row is looked up again because an expand or collapse during
                                // the load may have moved it. If it has been removed from the
                                // list, indexOf returns -1 and no rebind is made.
                                int currentIndex = categoriesList.indexOf(category);
                                if (currentIndex != -1) {
                                    notifyItemChanged(currentIndex);
                                }
                            }
                        }));
            } else {
                categoryCountTextView.setText(String.valueOf(category.count));
            }

            // When images are disabled, the image view is left untouched.
            if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
                if (!TextUtils.isEmpty(category.getImage())) {
                    GlideHelper.load(Glide.with(context), context, category.getImage(), image);
                } else {
                    image.setImageDrawable(null);
                }
            }

            itemView.setTag(category.getId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Long categoryId = category.getId();
                    // Reports the category view to analytics before navigating to that category's
                    // offers.
                    analiticManager.registerViewCategory(String.valueOf(categoryId));
                    // The context is cast to FragmentActivity, so the adapter must be created with
                    // an activity context. addToBackStack lets the back button return to this
                    // list.
                    Fragment fragment = new OffersFragmentBuilder()
                            .categoryId(categoryId)
                            .type("category")
                            .parentId(category.getParentId())
                            .create();
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.fragment_enter,
                                    R.anim.fragment_exit,
                                    R.anim.fragment_pop_enter,
                                    R.anim.fragment_pop_exit
                            )
                            .replace(R.id.mainFragmentContainer, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    private class VendorsViewHolder extends ViewHolder {

        TextView tvVendorsCount;

        VendorsViewHolder(View itemView) {
            super(itemView);

            tvVendorsCount = itemView.findViewById(R.id.tv_vendors_count);
        }

        void bind() {
            // The vendor count is taken on the main thread each time this row binds.
            final int count = OfferRepository.getVendors().size();
            tvVendorsCount.setText(String.valueOf(count));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new VendorListFragment();
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.fragment_enter,
                                    R.anim.fragment_exit,
                                    R.anim.fragment_pop_enter,
                                    R.anim.fragment_pop_exit
                            )
                            .replace(R.id.mainFragmentContainer, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    /**
     * Opens the given ids in array order. Each parent has to be opened before its child so that
     * the child is already in the list when its own subcategories are inserted after it; the
     * bottom-to-top order of the stack from getExpandedCat meets this.
     */
    public void restoreState(long[] ids) {
        for (long id : ids) {
            openSubcategoriesForParent(CategoriesRepository.getCategoryById(id));
        }
    }

    /**
     * On collapse, deeper open levels are closed first, because closeSubcategoriesForParent
     * removes only the stored row count directly under the parent and pops the top of the stack.
     */
    private void processParentCategory(Category category, View arrow) {
        if (expandedCat.contains(category.getId())) {
            closeInnerSubcategories(category);
            closeSubcategoriesForParent(category);
            closeArrow(arrow);
        } else {
            // On expand, any open branch at this level or deeper is closed first, so only one
            // category per level stays open.
            closeExpandedCategoriesBeforeOpen(category);
            openSubcategoriesForParent(category);
            openArrow(arrow);
        }
    }

    private void openSubcategoriesForParent(Category category) {
        // The parent's row index is the insertion point. If the category is not in the list,
        // indexOf gives -1 and the rows are inserted at the top.
        final int parentIndex = categoriesList.indexOf(category);
        List<Category> subCategories = CategoriesRepository
                .getSubCategoriesForParent(category.getId());

        // When no subcategories come back, nothing is recorded, so a later close finds no length
        // and does nothing.
        if (subCategories.size() > 0) {
            expandedCat.push(category.getId());
            expandedSize.put(category.getId(), subCategories.size());
            categoriesList.addAll(parentIndex + 1, subCategories);
            notifyItemRangeInserted(parentIndex + 1, subCategories.size());
        }
    }

    private void closeSubcategoriesForParent(Category category) {
        final int parentIndex = categoriesList.indexOf(category);
        final Integer length = expandedSize.get(category.getId());

        if (length != null && length > 0) {
            expandedSize.remove(category.getId());
            // The top of the stack is popped instead of this id being removed, so callers must
            // make sure this category is the most recently opened one.
            expandedCat.pop();
            // For example, a parent at index 3 with 4 children clears subList(4, 8), which removes
            // rows 4 to 7.
            categoriesList.subList(parentIndex + 1, parentIndex + 1 + length).clear();
            // The parent is rebound so its arrow is refreshed from the updated expandedCat.
            notifyItemChanged(parentIndex);
            notifyItemRangeRemoved(parentIndex + 1, length);
        }
    }

    private void closeInnerSubcategories(Category category) {
        // Closes the top entries until only this category's own entry and the entries below it
        // remain; for example, with level 1 and three open entries, 3 - 1 = 2 closes one entry and
        // 2 - 1 = 1 stops.
        while ((expandedCat.size() - category.getLevel()) > 1) {
            closeSubcategoriesForParent(CategoriesRepository
                    .getCategoryById(expandedCat.peek()));
        }
    }

    private void closeExpandedCategoriesBeforeOpen(Category category) {
        // Closes the top entries until the stack size equals the level being opened; for example,
        // opening a level-1 row while two entries are open closes the top one, and opening a
        // level-0 row closes all of them.
        while (expandedCat.size() != 0 && expandedCat.size() != category.getLevel()) {
            closeSubcategoriesForParent(CategoriesRepository
                    .getCategoryById(expandedCat.peek()));
        }
    }

    /**
     * Rotation is set to an absolute angle, so calling this on an arrow that is already open
     * leaves it at 180 degrees.
     */
    private static void openArrow(View view) {
        view.animate()
                .setDuration(ARROW_ROTATION_DURATION)
                .rotation(180);
    }

    private static void closeArrow(View view) {
        view.animate()
                .setDuration(ARROW_ROTATION_DURATION)
                .rotation(0);
    }

    /**
     * Returns the live stack, not a copy, so changes made by the caller affect the adapter's
     * expansion state.
     */
    public Stack<Long> getExpandedCat() {
        return expandedCat;
    }
}
