package com.ib.xmlshop.data.model;

import com.ib.xmlshop.XmlShopDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * An article, imported as SQL text into the Article table. pubdate is stored as epoch milliseconds.
 * linked is a '|'-separated list of offer or category ids (or "all"), and linkedType says which:
 * "item" or "category".
 */
@Table(databaseName = XmlShopDatabase.NAME, tableName = "Article")
public class Article extends BaseModel {

    @Column
    @PrimaryKey
    Long guid;

    @Column
    String title;

    @Column
    String description;

    /**
     * HTML body.
     */
    @Column
    String content;

    @Column
    String image;

    @Column(name = "pubdate")
    Date pubDate;

    @Column
    String linked;

    @Column
    String linkedType;

    public Long getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLinked() {
        return linked;
    }

    public String getLinkedType() {
        return linkedType;
    }
}
