/*
 * One page of offers, alongside the total offer count and page count.
 */
package com.ib.xmlshop.data.json;

import java.util.List;

public class RemoteOffersPage {
    public List<RemoteOffer> offers;
    public int offersCNT;
    public int pageCNT;
}
