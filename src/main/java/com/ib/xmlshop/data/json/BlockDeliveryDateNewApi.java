/*
 * Carries a list of date strings, which starts null.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

public class BlockDeliveryDateNewApi {
    public List<String> dates;
}
