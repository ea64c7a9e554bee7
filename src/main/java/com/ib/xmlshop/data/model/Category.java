package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A catalogue category. Rows come from the categories API (parsed by Gson under the field names)
 * or from the legacy SQL import. parent_id 0 or null marks a root. count, fictional, hasChildren
 * and date live only in memory.
 */
@Table(databaseName = XmlShopDatabase.NAME, tableName = "categories")
public class Category extends BaseModel {

    @Column
    @PrimaryKey
    Long id;

    @Column(name = "parent_id")
    Long parentId;

    @Column
    String name;

    @Column
    String image;

    @Column
    long sorting;

    @Column
    int level;

    @Column
    String info;

    /**
     * Offer count reported by the server.
     */
    @Column
    public long productCnt;

    /**
     * Marks the category for the next image download.
     */
    @Column
    boolean selected;

    /**
     * Locally counted offers; -1 until counted.
     */
    public long count = -1;

    /**
     * True for the pseudo-category of shared catalogue images, which has no row.
     */
    public boolean fictional;

    public boolean hasChildren;

    String date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getSorting() {
        return sorting;
    }

    public void setSorting(long sorting) {
        this.sorting = sorting;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getInfo() {
        return info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The images archive of this category: the configured zip URL with the id appended, like the
     * other endpoints that end in a query fragment. The shared-images pseudo-category asks for id
     * -20000.
     */
    public String getCategoryZipUrl() {
        return SettingsProvider.getInstance().getUrlImagesZip() + id;
    }
}
