/*
 * Defines the contract for category list adapters, where expanded category ids are read out as a
 * long array for saving and fed back through restoreState.
 */
package com.ib.xmlshop.fragments.categories;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.data.model.Category;

import java.util.List;

public abstract class BaseRemoteCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract long[] getExpandedCategories();

    public abstract void restoreState(long[] categories);

    public abstract void setCategories(List<Category> categories);

    public abstract boolean popCategory();

    /**
     * Reports a click by adapter position only, leaving the item lookup to the receiver.
     */
    public interface CategoryAdapterClickListener {
        void onClick(int position);
    }
}
