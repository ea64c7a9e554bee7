/*
 * Names a list of Category as its own class, keeping the element type at runtime.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.Category;

import java.util.ArrayList;

public class ResponseCategories extends ArrayList<Category> {
}
