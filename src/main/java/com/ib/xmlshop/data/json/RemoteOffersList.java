/*
 * Names a list of RemoteOffer as its own class, keeping the element type at runtime.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class RemoteOffersList extends ArrayList<RemoteOffer> {
}
