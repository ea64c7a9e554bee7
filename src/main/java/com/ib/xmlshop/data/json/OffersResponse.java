package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.Offer;

import java.util.List;

/**
 * offers is null until assigned.
 */
public class OffersResponse {

  public List<Offer> offers;


}
