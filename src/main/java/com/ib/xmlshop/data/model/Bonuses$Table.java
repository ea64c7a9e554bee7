/*
 * Column-name constants for the Bonuses table, used by the adapter's content-value binding. The
 * strings must match the names in the creation query and in loadFromCursor.
 */
package com.ib.xmlshop.data.model;

  public final class Bonuses$Table {
    public static final String TABLE_NAME = "Bonuses";

    public static final String ID = "id";
public static final String GROUPID = "groupId";
public static final String BONUSESPERCENT = "bonusesPercent";
public static final String MINPRICE = "minPrice";
public static final String MAXPRICE = "maxPrice";
public static final String SUMORPERCENT = "sumOrPercent";
public static final String MAXWRITEOFF = "maxWriteOff";
public static final String PRODUCTTYPEIDS = "productTypeIds";
public static final String CHARGERATE = "chargeRate";
public static final String USAGERATE = "usageRate";
  }
