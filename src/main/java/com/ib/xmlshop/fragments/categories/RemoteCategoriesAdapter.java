/*
 * Shows a category tree as a flat, expandable RecyclerView list. setCategories keeps the full list
 * and makes only rows whose parent id is 0 visible. Tapping a header row inserts its children
 * right after it, pushes its id on expandedCat and records the child count in expandedSize, so a
 * later collapse removes exactly that range. Before a header opens, expanded entries above its
 * level are collapsed. Tapping any other row opens an offers fragment. getExpandedCategories and
 * restoreState save the open path and replay it in opening order.
 */
package com.ib.xmlshop.fragments.categories;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class RemoteCategoriesAdapter extends BaseRemoteCategoriesAdapter {
	private static final int ARROW_ROTATION_DURATION = 150;
	private static final int TYPE_HEADER = 1000;
	private static final int TYPE_ELEMENT = 1001;
	private static final int TYPE_VENDOR = 1002;
	private static final Typeface typeFaceBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
	private static final Typeface typeFacenormal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	private final Context context;
	/**
	 * Held weakly so the adapter does not keep the listener alive; once it is collected,
	 * header-open callbacks are silently dropped.
	 */
	private WeakReference<CategoryAdapterClickListener> listener;
	private AnaliticManager analiticManager = new AnaliticManager();
	/**
	 * Every category, visible or not; getSubCategories scans it to find children.
	 */
	private List<Category> categoriesList = new ArrayList<>();
	/**
	 * Rows currently shown, in display order; positions passed to the notify calls index into this
	 * list.
	 */
	private List<Category> currentCategoriesList = new ArrayList<>();
	/**
	 * Ids of expanded headers, outermost at the bottom and most recently opened on top;
	 * closeSubcategoriesForParent pops the top, so collapses must happen top first.
	 */
	private Stack<Long> expandedCat = new Stack<>();
	/**
	 * Number of child rows inserted under each expanded id, read back when collapsing to know how
	 * many rows follow the parent.
	 */
	private LongSparseArray<Integer> expandedSize = new LongSparseArray<>();
	/**
	 * Id lookup used by restoreState, rebuilt on every setCategories call.
	 */
	private HashMap<Long, Category> categoriesMap = new HashMap<>();

	public RemoteCategoriesAdapter(Context context, CategoryAdapterClickListener listener) {
		this.context = context;
		this.listener = new WeakReference<>(listener);
	}

	public interface CategoryAdapterClickListener {
		void onClick(int position);
	}

	@Override
	public int getItemViewType(int position) {
		Category category = currentCategoriesList.get(position);
		// The id -13 gets its own view type, checked before hasChildren so it wins even when the
		// category has children.
		if(category.getId() == -13L) {
			return TYPE_VENDOR;
		}

		if(category.hasChildren) {
			return TYPE_HEADER;
		} else {
			return TYPE_ELEMENT;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// Every type but TYPE_HEADER, TYPE_VENDOR included, uses the element layout and
		// CategoryViewHolder.
		if (viewType != TYPE_HEADER) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_element_category, parent, false);
			return new CategoryViewHolder(view);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_root_category, parent, false);
			return new RootCategoryViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		Category category = currentCategoriesList.get(position);
		// The cast must match the holder class chosen in onCreateViewHolder for the same type.
		if (type != TYPE_HEADER) {
			((CategoryViewHolder) holder).bind(category, position);
		} else {
			((RootCategoryViewHolder) holder).bind(category);
		}
	}

	@Override
	public int getItemCount() {
		return currentCategoriesList.size();
	}

	@Override
	public void restoreState(long[] expanded) {
		// Runs only when nothing is expanded yet, so replaying over an already restored state
		// cannot insert children twice. Ids must come parent first, because a child header is only
		// found by indexOf after its parent's rows are inserted.
		if (expandedCat.size() == 0) {
			for (long id : expanded) {
				Category category = categoriesMap.get(id);
				openSubcategoriesForParent(category);
			}
		}
	}

	@Override
	public long[] getExpandedCategories() {
		// Copies the stack so popping leaves the live expansion state intact. Example: live stack
		// [5, 12], with 5 opened first, pops as 12, 5 and is reversed to [5, 12], the order
		// restoreState needs.
		Stack<Long> sheep = new Stack<>();
		sheep.addAll(getExpandedCat());
		long[] rArray = new long[sheep.size()];
		for (int i = 0; i < rArray.length; i++) {
			long t = sheep.pop();
			rArray[i] = t;
		}
		Utils.reverseArray(rArray);
		return rArray;
	}

	private class RootCategoryViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rootCategoryContainer;
		TextView rootCategoryNameTextView;
		ImageView arrow;
		ImageView image;

		RootCategoryViewHolder(View itemView) {
			super(itemView);

			rootCategoryContainer = itemView.findViewById(R.id.rootCategoryContainer);
			int categoryHeight = SettingsProvider.getInstance().getCategoryHeight();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.getSizeInDP(categoryHeight, context)
			);
			params.setMargins(0, 0, 0, 0);
			rootCategoryContainer.setLayoutParams(params);
			rootCategoryNameTextView = itemView.findViewById(R.id.rootCategoryNameTextView);
			arrow = itemView.findViewById(R.id.itemArrow);
			image = itemView.findViewById(R.id.categoryImage);
			if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
				ViewGroup.LayoutParams lp = image.getLayoutParams();
				lp.width = SettingsProvider.getInstance().getImageSize(context);
				lp.height = lp.width;
				image.setLayoutParams(lp);
			}

			rootCategoryNameTextView.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
			rootCategoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
		}

		void bind(final Category category) {
			// Indent is 24dp plus 24dp per level, rounded to pixels. Example: level 2 at density
			// 2.0 gives 72 * 2 + 0.5, truncated to 144px.
			int paddingLeft = 24 + 24 * category.getLevel();
			float density = context.getResources().getDisplayMetrics().density;
			int paddingLeftPx = (int) (paddingLeft * density + 0.5f);
			int paddingRightPx = (int) (density * 24 + 0.5f);
			rootCategoryContainer.setPadding(paddingLeftPx, 0, paddingRightPx, 0);
			rootCategoryNameTextView.setText(category.getName());
			// Holders are recycled, so arrow and weight are reset from expandedCat on every bind
			// instead of being kept from an earlier row.
			if (expandedCat.contains(category.getId())) {
				openArrow(arrow);
				makeBold(rootCategoryNameTextView);
			} else {
				closeArrow(arrow);
				makeNormal(rootCategoryNameTextView);
			}

			if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
				if (!TextUtils.isEmpty(category.getImage())) {
					GlideHelper.load(Glide.with(context), context, category.getImage(), image);
				} else {
					// Clears the drawable so a recycled row does not keep the previous category's
					// image.
					image.setImageDrawable(null);
				}
			}

			View.OnClickListener onCLickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processParentCategory(category, arrow, rootCategoryNameTextView);
				}
			};

			itemView.setTag(category.getId());
			itemView.setOnClickListener(onCLickListener);
		}
	}

	private class CategoryViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout categoryContainer;
		TextView categoryNameTextView;
		TextView categoryCountTextView;
		ImageView image;

		CategoryViewHolder(View itemView) {
			super(itemView);

			categoryContainer = itemView.findViewById(R.id.categoryContainer);
			image = itemView.findViewById(R.id.categoryImage);
			if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
				ViewGroup.LayoutParams lp = image.getLayoutParams();
				lp.width = SettingsProvider.getInstance().getImageSize(context);
				lp.height = lp.width;
				image.setLayoutParams(lp);
			}

			int categoryHeight = SettingsProvider.getInstance().getCategoryHeight();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.getSizeInDP(categoryHeight, context)
			);
			// Element rows get a one-pixel bottom margin, where header rows use none.
			params.setMargins(0, 0, 0, 1);
			categoryContainer.setLayoutParams(params);
			categoryNameTextView = itemView.findViewById(R.id.categoryNameTextView);
			categoryCountTextView = itemView.findViewById(R.id.categoryCountTextView);
			categoryCountTextView.setTextColor(SettingsProvider.getInstance().getCategoryCountTextColor());
			categoryNameTextView.setTextColor(SettingsProvider.getInstance().getCategoryTextColor());
			categoryNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingsProvider.getInstance().getCategoryTextSize());
			categoryNameTextView.setTypeface(SettingsProvider.getInstance().getCategoryFontStyle());
		}

		void bind(final Category category, int position) {
			int paddingLeft = 24 + 24 * category.getLevel();
			float density = context.getResources().getDisplayMetrics().density;
			int paddingLeftPx = (int) (paddingLeft * density + 0.5f);
			int paddingRightPx = (int) (density * 24 + 0.5f);
			categoryContainer.setPadding(paddingLeftPx, 0, paddingRightPx, 0);
			categoryNameTextView.setText(category.getName());
			categoryCountTextView.setText("");
			categoryCountTextView.setText(String.valueOf(category.productCnt));
			if (image != null && SettingsProvider.getInstance().showCategoryImages()) {
				if (!TextUtils.isEmpty(category.getImage())) {
					GlideHelper.load(Glide.with(context), context, category.getImage(), image);
				} else {
					image.setImageDrawable(null);
				}
			}

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Long id = category.getId();
					analiticManager.registerViewCategory(String.valueOf(id));
					// Replaces the main container with the offers screen on the back stack.
					// Context must be a FragmentActivity, or this cast throws.
					Fragment fragment = new OffersFragmentBuilder().categoryId(id).type("category").parentId(category.getParentId()).create();
					((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
							.replace(R.id.mainFragmentContainer, fragment).addToBackStack(null).commit();
				}
			};

			itemView.setTag(category.getId());
			itemView.setOnClickListener(onClickListener);
		}
	}

	private void processParentCategory(Category parent, View arrow, TextView rootCategoryNameTextView) {
		// Collapsing closes the deeper expanded levels first. closeSubcategoriesForParent pops
		// whatever id is on top, so this parent must be on top before its own rows are removed.
		if (expandedCat.contains(parent.getId())) {
			closeInnerSubcategories(parent);
			closeSubcategoriesForParent(parent);
			closeArrow(arrow);
			makeNormal(rootCategoryNameTextView);
		} else {
			// Collapses other branches before opening, so the index reported to the listener is
			// the parent's position after those rows are gone.
			closeExpandedCategoriesBeforeOpen(parent);
			openSubcategoriesForParent(parent);
			openArrow(arrow);
			makeBold(rootCategoryNameTextView);
			int index = indexOf(parent);
			CategoryAdapterClickListener listener = this.listener.get();
			if (listener != null) {
				listener.onClick(index);
			}
		}
	}

	private void makeBold(TextView rootCategoryNameTextView) {
		rootCategoryNameTextView.setTypeface(typeFaceBold);
	}

	private void makeNormal(TextView rootCategoryNameTextView) {
		rootCategoryNameTextView.setTypeface(typeFacenormal);
	}

	private void openSubcategoriesForParent(Category parent) {
		// indexOf returns -1 when the parent is not visible, and then nothing happens. A parent
		// without children is not pushed either. Example: parent at row 3 with 4 children inserts
		// rows 4 to 7.
		int index = indexOf(parent);
		List<Category> subcategoriesList = getSubCategories(parent.getId());
		if (subcategoriesList.size() > 0 && index >= 0) {
			expandedCat.push(parent.getId());
			expandedSize.put(parent.getId(), subcategoriesList.size());
			currentCategoriesList.addAll(index + 1, subcategoriesList);
			notifyItemRangeInserted(index + 1, subcategoriesList.size());
		}
	}

	private List<Category> getSubCategories(Long id) {
		List<Category> subList = new ArrayList<>();
		// Children keep their order in categoriesList. Calling equals on id means a null parentId
		// simply does not match.
		for (Category category : categoriesList) {
			if (id.equals(category.getParentId())) {
				subList.add(category);
			}
		}
		return subList;
	}

	/**
	 * Matches by id rather than by reference, so equal categories from another source, such as the
	 * repository lookups in the close loops, are still found.
	 */
	private int indexOf(Category category) {
		for (int i = 0; i < currentCategoriesList.size(); i++) {
			Category store = currentCategoriesList.get(i);
			if (store.getId() != null && store.getId().equals(category.getId())) {
				return i;
			}
		}
		return -1;
	}

	private void closeSubcategoriesForParent(Category parent) {
		int indexOfParent = indexOf(parent);
		Integer sizeOfSubcat = expandedSize.get(parent.getId());
		// Does nothing when the parent has no recorded count or is not visible, which also leaves
		// expandedCat untouched.
		if (sizeOfSubcat != null && sizeOfSubcat > 0 && indexOfParent >= 0) {
			expandedSize.remove(parent.getId());
			expandedCat.pop();
			String parentName = "";
			// subList is a view, so clearing it removes the child rows from currentCategoriesList
			// itself. Example: parent at 3 with size 4 removes rows 4 to 7.
			List<Category> removeView = currentCategoriesList.subList(indexOfParent + 1, indexOfParent + 1 + sizeOfSubcat);
			for (Category category : removeView) {
				parentName = category.getName();
			}
			removeView.clear();
			notifyItemRangeRemoved(indexOfParent + 1, sizeOfSubcat);
			// Rebinds the parent so its arrow and text weight match the collapsed state.
			notifyItemChanged(indexOfParent);
		}
	}

	private void closeInnerSubcategories(Category category) {
		// Closes the top entry while more than level + 1 ids are stacked. Example: level 1 with
		// stack [A, B, C] closes C, then stops at [A, B]. Entries are looked up through
		// CategoriesRepository, not categoriesMap.
		while (expandedCat.size() - category.getLevel() > 1) {
			closeSubcategoriesForParent(CategoriesRepository.getCategoryById(expandedCat.peek()));
		}
	}

	private void closeExpandedCategoriesBeforeOpen(Category category) {
		// Pops until the stack depth equals the level being opened. Level 0 clears everything, and
		// opening a level-1 header with stack [A, B, C] closes C and B and keeps A.
		while (expandedCat.size() != 0) {
			if (expandedCat.size() == category.getLevel()) {
				return;
			}
			closeSubcategoriesForParent(CategoriesRepository.getCategoryById(expandedCat.peek()));
		}
	}

	private static void openArrow(View view) {
		// Rotation is absolute, so repeated calls from binding settle at the same angle instead of
		// adding up.
		view.animate().setDuration(ARROW_ROTATION_DURATION).rotation(180);
	}

	private static void closeArrow(View view) {
		view.animate().setDuration(ARROW_ROTATION_DURATION).rotation(0);
	}

	/**
	 * Returns the live stack, not a copy; changes made by callers affect the adapter's state.
	 */
	public Stack<Long> getExpandedCat() {
		return expandedCat;
	}

	@Override
	public void setCategories(List<Category> categories) {
		// Resets all expansion state, because stored positions and counts would not match the new
		// list.
		categoriesList.clear();
		currentCategoriesList.clear();
		categoriesMap.clear();
		expandedCat.clear();
		expandedSize.clear();
		categoriesList.addAll(categories);
		for (Category category : categoriesList) {
			categoriesMap.put(category.getId(), category);
			// Only rows with parent id 0 start visible; a null parent id keeps a category hidden
			// until some parent is opened.
			if (category.getParentId() != null && category.getParentId() == 0) {
				currentCategoriesList.add(category);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean popCategory() {
		return false;
	}
}
