/*
 * Shows the category tree as one flat RecyclerView list built from two lists: parentCategories
 * holds the path from the root pseudo-category down to the open category, and currentCategories
 * holds that category's children. Clicking a child with children of its own pushes it onto the
 * path and swaps in its children. Clicking a path row trims the path back to that row, and
 * clicking a leaf opens its offers screen. setCategories must supply the full flat category list
 * before expandCategory, collapseCategory or restoreState can find children, because all three
 * search categoriesList by parent id.
 */
package com.ib.xmlshop.fragments.categories;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RemoteCategoriesNewAdapter extends BaseRemoteCategoriesAdapter {

    /**
     * View-type ids only steer arrows, background, image and click handling in bind;
     * onCreateViewHolder inflates the same layout for all three.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_ELEMENT = TYPE_HEADER + 1;
    private static final int TYPE_PARENT = TYPE_HEADER + 3;

    private final Context context;
    private AnaliticManager analiticManager = new AnaliticManager();
    private boolean imagesEnabled;


    public List<Category> parentCategories = new ArrayList<>();
    public List<Category> currentCategories = new ArrayList<>();
    private List<Category> categoriesList = new ArrayList<>();

    /**
     * Pseudo-category with id 0 shown at the top of the path; top-level categories have parent id
     * 0, so filling children for this id yields the top level.
     */
    private Category mainCategory;

    public RemoteCategoriesNewAdapter(Context context) {
        this.context = context;
        imagesEnabled = SettingsProvider.getInstance().showCategoryImages();

        mainCategory = new Category();
        mainCategory.setId(0L);
        mainCategory.setName("Каталог");
        mainCategory.hasChildren = true;
    }

    /**
     * Moves one level up by collapsing onto the second-to-last path entry; with path [root, A, B]
     * that is A, leaving [root, A] and A's children. Returns false when the path has fewer than
     * two entries, so the caller can handle the back action itself.
     */
    public boolean popCategory() {
        if (parentCategories.size() < 2) return false;

        collapseCategory(parentCategories.size() - 2);
        return true;
    }

    @Override
    public void restoreState(long[] ids) {
        if (ids == null || ids.length == 0) return;

        parentCategories.clear();
        currentCategories.clear();

        addRoot();

        for (int i = 0; i < ids.length; i++) {
            for (Category it : categoriesList) {
                if (it.getId() == ids[i]) parentCategories.add(it);
            }
        }

        fillSubcategoriesForId(parentCategories.get(parentCategories.size() - 1).getId());
        notifyDataSetChanged();
    }

    /**
     * Path ids from the top down, including the root's id 0 whenever the root is on the path; this
     * is the array restoreState expects.
     */
    public long[] getExpandedCategories() {
        long ids[] = new long[parentCategories.size()];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = parentCategories.get(i).getId();
        }
        return ids;
    }


    private Category getItem(int position) {
        Timber.v(" POSITION "+position+" "+parentCategories.size() +" "+currentCategories.size());
        // Positions below the path length index the path; the rest are offset into the children,
        // e.g. with 3 path rows position 5 is currentCategories[2].
        return position < parentCategories.size() ? parentCategories.get(position) : currentCategories.get(position - parentCategories.size());
    }

    @Override
    public int getItemViewType(int position) {

        // With path [root, A, B] and 4 children, positions 0 and 1 are TYPE_PARENT, position 2
        // (the open category) is TYPE_HEADER, and positions 3 to 6 are TYPE_ELEMENT.
        if (position < parentCategories.size() - 1) return TYPE_PARENT;
        else if (position < parentCategories.size()) return TYPE_HEADER;
        return TYPE_ELEMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new ElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category = getItem(position);
        int viewType = getItemViewType(position);
        ((ElementViewHolder) holder).bind(category, position, viewType);

    }

    @Override
    public int getItemCount() {
        return parentCategories.size() + currentCategories.size();
    }

    private class ElementViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView image;
        TextView tvCount;

        ImageView arrowRight;
        ImageView arrowLeft;

        ElementViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.categoryNameTextView);
            image = (ImageView) itemView.findViewById(R.id.categoryImage);

            // Images are resized to a square of the configured size only when category images are
            // enabled; text colour, size and typeface come from settings once per holder.
            if (image != null && imagesEnabled) {
                ViewGroup.LayoutParams pars = image.getLayoutParams();
                pars.width = SettingsProvider.getInstance().getImageSize(context);
                pars.height = pars.width;

                image.setLayoutParams(pars);
            }

            tvCount = (TextView) itemView.findViewById(R.id.categoryCountTextView);

            arrowRight = (ImageView) itemView.findViewById(R.id.iv_arrow);
            arrowLeft = (ImageView) itemView.findViewById(R.id.iv_arrow_left);

            tvTitle.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
            tvTitle.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());

        }

        void bind(final Category category, final int position, final int type) {

            tvCount.setVisibility(View.VISIBLE);

            // The ripple background is reset on every bind because a header row sets a plain
            // colour that a recycled holder would otherwise keep.
            itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.ripple_white));
            switch (type) {

                case TYPE_HEADER:
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTextTab));
                    break;
                case TYPE_ELEMENT:
                    if (category.hasChildren) {
                        arrowRight.setVisibility(View.VISIBLE);
                    } else {
                        arrowRight.setVisibility(View.GONE);
                    }
                    arrowLeft.setVisibility(View.GONE);
                    break;
                case TYPE_PARENT:
                    arrowLeft.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.GONE);
                    break;
            }
            tvTitle.setText(category.getName().trim());

            if (imagesEnabled) {
                // Only child rows with a non-empty image load it; the header uses INVISIBLE, which
                // keeps the image's space, while parent rows and children without an image use
                // GONE.
                if (!TextUtils.isEmpty(category.getImage()) && type == TYPE_ELEMENT) {
                    image.setVisibility(View.VISIBLE);
                    GlideHelper.load(Glide.with(context), context, category.getImage(), image);
                } else if (type == TYPE_HEADER) {
                    image.setVisibility(View.INVISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
            itemView.setTag(category.getId());
            // Counts are hidden on the header and whenever the product count is zero or below.
            if (category.productCnt > 0 && type != TYPE_HEADER) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(Long.toString(category.productCnt));
            } else {
                tvCount.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header rows get no action. Children that have children of their own expand
                    // in place. Leaves log a category view and replace the main container with an
                    // offers screen on the back stack, which needs context to be a
                    // FragmentActivity.
                    switch (type) {
                        case TYPE_ELEMENT:
                            if (category.hasChildren) {
                                if (!isParent(position)) {
                                    expandCategory(position);
                                }

                            } else {
                                Long categoryId = category.getId();
                                analiticManager.registerViewCategory(String.valueOf(categoryId));
                                Fragment fragment = new OffersFragmentBuilder()
                                        .categoryId(categoryId)
                                        .type("category")
                                        .parentId(category.getParentId())
                                        .create();
                                ((FragmentActivity) context)
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                        .replace(R.id.mainFragmentContainer, fragment)
                                        .addToBackStack(null)
                                        .commit();

                            }

                            break;
                        case TYPE_PARENT:
                            collapseCategory(position);
                            break;
                    }
                }
            });
        }


    }

    private static final int ARROW_ROTATION_DURATION = 150;


    private List<Category> getSubCategories(Long id) {
        List<Category> result = new ArrayList<>();

        for (Category it : categoriesList) {
            if (id.equals(it.getParentId())) result.add(it);
        }

        return result;
    }

    /**
     * The flat source list is always replaced, but the top level is only built when no children
     * are showing, so reloading while the user is inside a branch keeps the rows on screen.
     */
    public void setCategories(List<Category> result) {

        categoriesList.clear();
        categoriesList.addAll(result);

        if (currentCategories.size() == 0) {
            extractTopCategories();
            notifyDataSetChanged();
        }
    }

    private void extractTopCategories() {

        for (Category it : categoriesList) {
            // Categories with parent id 0 form the top level; the root itself is not added here,
            // so the top level shows without a header.
            if (it.getParentId() == 0) currentCategories.add(it);
        }
    }

    private void addRoot() {
        parentCategories.add(mainCategory);
        notifyItemInserted(0);
    }

    private void removeRoot() {
        parentCategories.remove(0);
        notifyItemRemoved(0);
    }

    private boolean isParent(int position) {
        return position < parentCategories.size();
    }

    /**
     * At the top level the root is inserted first, which shifts every row down one, so the clicked
     * position is incremented to keep pointing at the same category.
     */
    private void expandCategory(int position) {

        if (parentCategories.size() == 0) {
            addRoot();
            position++;
        }

        int oldParents = parentCategories.size();
        int oldSubs = currentCategories.size();

        Category selected = getItem(position);

        currentCategories.clear();

        parentCategories.add(selected); //add to parents
        fillSubcategoriesForId(selected.getId());

        // Example: top level with 5 rows, click on row 2 whose category has 3 children. Root
        // insert makes it row 3, oldParents = 1, oldSubs = 5. The move brings it to row 1, rows 2
        // to 5 (the 4 remaining siblings) are removed, row 1 becomes the header, row 0 changes
        // from header to parent style, and 3 children are inserted at row 2.
        notifyItemMoved(position, oldParents);
        notifyItemRangeRemoved(oldParents + 1, oldSubs - 1);
        notifyItemChanged(parentCategories.size() - 1);
        notifyItemChanged(oldParents - 1);
        notifyItemRangeInserted(parentCategories.size(), currentCategories.size());

    }

    private void fillSubcategoriesForId(Long cid) {
        for (Category it : categoriesList) {
            if (cid.equals(it.getParentId())) currentCategories.add(it);
        }
    }

    private void collapseCategory(int position) {
        // Clicking the current header does nothing, since its children are already shown.
        if (position == parentCategories.size() - 1) return;

        Category selected = getItem(position);
        int itemsCount = parentCategories.size() + currentCategories.size();

        int pos = -1;
        // The selected category is located by id on the path and every later path entry is
        // dropped, so the selected category becomes the new header.
        for (int i = 0; i < parentCategories.size(); i++) {
            if (parentCategories.get(i).getId().equals(selected.getId())) pos = i;
        }
        if (pos >= 0) {
            for (int i = parentCategories.size() - 1; i > pos; i--) {
                parentCategories.remove(i);
            }
        }
        currentCategories.clear();

        for (Category it : categoriesList) {
            if (selected.getId().equals(it.getParentId())) currentCategories.add(it);
        }

        // Everything after the kept path row is removed and the new children are inserted. With
        // path [root, A, B] and 3 children (6 rows), collapsing to root (pos 0) removes rows 1 to
        // 5 and inserts the top-level rows at 1.
        notifyItemRangeRemoved(pos + 1, itemsCount - pos - 1);
        notifyItemRangeInserted(parentCategories.size(), currentCategories.size());
        notifyItemChanged(position);


        // When only the root remains, it is removed so the top level appears without a header,
        // matching the state before the first expand.
        if (parentCategories.size() == 1) removeRoot();
    }
}
