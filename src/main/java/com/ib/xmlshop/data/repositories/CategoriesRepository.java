/*
 * Keeps the category tree in a local DBFlow table as flat rows linked by parent id, where a null
 * or 0 parent marks a root. cacheCategories replaces the whole table with a fresh list. setLevels
 * then walks the stored tree from the roots, writing each row's depth. When the setting is on, it
 * also saves an extra 'all offers' row as the first child of every category that has children. The
 * read methods query the same table, ordered ascending by the sorting column.
 */
package com.ib.xmlshop.data.repositories;

import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

public class CategoriesRepository {

    public static void truncateCategories() {
        Delete.table(Category.class);
    }

    public static List<Category> getAllCategories() {
        return new Select().from(Category.class)
                .orderBy( true, "sorting").queryList();
    }

    /**
     * Null when no row has this id.
     */
    public static Category getCategoryById(Long id) {
        return new Select().from(Category.class)
                .where(Condition.column("id").eq(id))
                .querySingle();
    }

    /**
     * Depth-first pass over the stored tree: each root is saved with level 0, then its subtree is
     * handled recursively. Any exception from a subtree is swallowed, so that subtree may stay
     * partly updated while the remaining roots are still processed.
     */
    public static void setLevels() {

        List<Category> root = getRootCategories();
        for (Category rootItem : root) {
            rootItem.setLevel(0); // all root categories have level 0
            rootItem.save();
            try {
                setLevelForList(rootItem);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Gives every child of parentItem the level parent + 1, saves it and recurses, so a root's
     * grandchild ends at level 2. Leaf categories return before the 'all offers' row is built, so
     * that row only appears under categories that have children.
     */
    private static void setLevelForList(Category parentItem) {
        List<Category> res = getSubCategoriesForParent(parentItem.getId());
        if (res.isEmpty()) {
            return;
        }
        // 'all offers' item
        if (SettingsProvider.getInstance().isAllOffersCategoryEnabled()) {
            Category exItem = new Category();
            exItem.setName(SettingsProvider.getInstance().getAllOffersTitle()); // name of special element
            exItem.setLevel(parentItem.getLevel() + 1);
            exItem.setParentId(parentItem.getId());
            // Id, level and parent are all set before save() so the row is stored as a child of
            // parentItem; the id is the same fixed value for every parent.
            exItem.setId(-25000L);
            exItem.setImage("");
            // -1000 sorts ahead of the real children when they are read by the sorting column.
            exItem.setSorting(-1000L); // show as first item in the list
            exItem.save();

            // Also put at the head of the in-memory list, so the loop below saves it again with
            // the same level and looks up its own children.
            res.add(0, exItem); // add 'all items' exItem
        }

        // setting levels for children items
        for (Category item : res) {
            item.setLevel(parentItem.getLevel() + 1);
            item.save();
            setLevelForList(item);
        }
    }

    public static List<Category> getSubCategoriesForParent(Long parentId) {
        return new Select().from(Category.class)
                .where(Condition.column("parent_id").eq(parentId))
                .orderBy("sorting").queryList();

    }

    /**
     * Roots are rows with a null or 0 parent id. The filter runs in memory over the whole table, and
     * the sorting order is kept.
     */
    public static List<Category> getRootCategories() {

        List<Category> res = new Select().from(Category.class)
                .orderBy("sorting").queryList();

        List<Category> roots = new ArrayList<>();
        for (Category item : res) {
            if (item.getParentId() == null || item.getParentId() == 0) {
                roots.add(item);
            }
        }

        return roots;
    }

    /**
     * Like getRootCategories (a parent id of 0 is how the categories API marks its roots), but it
     * also requires isSelected().
     */
    public static List<Category> getSelectedRootCategories() {

        List<Category> res = new Select().from(Category.class)
                .orderBy("sorting").queryList();

        List<Category> roots = new ArrayList<>();
        for (Category item : res) {
            if ((item.getParentId() == null || item.getParentId() == 0) && item.isSelected()) {
                roots.add(item);
            }
        }

        return roots;
    }

    public static boolean hasParentCategories(Long categoryID) {
        Category category = new Select().from(Category.class)
                .where(Condition.column("id").eq(categoryID))
                .querySingle();

        if (category == null) return false;

        // A null or 0 parent id marks a root, so this is true only for a stored non-root category.
        if (category.getParentId() != null && category.getParentId() != 0) {
            return true;
        }

        return false;
    }

    public static boolean hasChildCategories(Long categoryID) {
        // True when at least one stored row names this id as its parent; the ordering has no
        // effect on the answer.
        List<Category> res = new Select().from(Category.class)
                .where(Condition.column("parent_id").eq(categoryID))
                .orderBy("sorting").queryList();

        if (res == null) return false;

        if (res.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Pages are zero-based: page 2 with pageSize 20 skips 40 roots and returns roots 41 to 60 by
     * sorting. Unlike getRootCategories, the null-or-0 root test runs in SQL rather than in
     * memory.
     */
    public static List<Category> getRootCategoriesByPage(int page, int pageSize) {
        List<Category> res = new Select().from(Category.class)
                .where(Condition.column("parent_id").isNull())
                .or(Condition.column("parent_id").eq(0))
                .orderBy("sorting")
                .limit(pageSize)
                .offset(page * pageSize)
                .queryList();
        return res;
    }

    public static void cacheCategories(List<Category> cached) {
        // Truncating first drops rows missing from the new list. Levels are not computed here;
        // setLevels reads the stored rows, so calling it afterwards fills them in.
        CategoriesRepository.truncateCategories();
        for (Category item : cached) {
            item.save();
        }
    }
}
