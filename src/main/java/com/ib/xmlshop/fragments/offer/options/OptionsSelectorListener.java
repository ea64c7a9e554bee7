/*
 * Callbacks for showing, hiding and making a selection among an offer's options.
 */
package com.ib.xmlshop.fragments.offer.options;

import com.ib.xmlshop.data.model.Offer;

public interface OptionsSelectorListener {
    void showOptions(Offer offer);
    void hideOptions();
    void makeSelection(Offer offer);
}
