/*
 * Declares the DBFlow database name and schema version used by the app.
 */
package com.ib.xmlshop;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(version = XmlShopDatabase.VERSION, name = XmlShopDatabase.NAME)
public class XmlShopDatabase {

    public static final String NAME = "com_ib_db";

    public static final int VERSION = 87;
}
