/*
 * Concrete list type of TitleDisplay items, usable as a Gson target class.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.fragments.banners.model.TitleDisplay;

import java.util.ArrayList;

public class TitleDisplayList extends ArrayList<TitleDisplay> {
}
