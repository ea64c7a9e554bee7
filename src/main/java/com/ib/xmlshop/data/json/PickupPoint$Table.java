/*
 * Holds the column names and the table name of PickupPoint as string constants; each column value
 * matches a PickupPoint field name, and ID equals the "id" literal that PickupPoint queries on.
 */
package com.ib.xmlshop.data.json;

public final class PickupPoint$Table {
  /** Primary Key */
  public static final String ID = "id";

  public static final String NAME = "Name";

  public static final String CODE = "Code";

  public static final String POSTALCODE = "PostalCode";

  public static final String WORKTIME = "WorkTime";

  public static final String FULLADDRESS = "FullAddress";

  public static final String ADDRESSCOMMENT = "AddressComment";

  public static final String PHONE = "Phone";

  public static final String EMAIL = "Email";

  public static final String TYPE = "Type";

  public static final String METROSTATION = "MetroStation";

  public static final String DELIVERYID = "deliveryId";

  public final static String TABLE_NAME = "PickupPoint";
}
