// Written by hand for this project in place of the holder that DBFlow 2.x's annotation processor
// generates; read by the DBFlow stand-in in stubs/.
package com.raizlabs.android.dbflow.config;

import com.ib.xmlshop.XmlShopDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the database class and every stored model. Models are listed by name and loaded with
 * Class.forName; a name whose class does not exist fails the start.
 */
public final class GeneratedDatabaseHolder {

    private static final String[] MODEL_CLASS_NAMES = {
            // With a checked-in $Adapter
            "com.ib.xmlshop.data.model.Bonuses",
            "com.ib.xmlshop.data.model.Delivery",
            "com.ib.xmlshop.data.model.DeliveryTime",
            "com.ib.xmlshop.data.model.Filters",
            "com.ib.xmlshop.data.model.Gift",
            "com.ib.xmlshop.data.model.IdCart",
            "com.ib.xmlshop.data.model.Offer",
            "com.ib.xmlshop.data.model.Payment",
            "com.ib.xmlshop.data.model.SettingsJSON",
            "com.ib.xmlshop.data.model.UserTypeOfPayer",
            "com.ib.xmlshop.data.json.PickupPoint",
            // Annotated with @Table, mapped by reflection
            "com.ib.xmlshop.data.model.Article",
            "com.ib.xmlshop.data.model.BuyerInfo",
            "com.ib.xmlshop.data.model.CartGift",
            "com.ib.xmlshop.data.model.Category",
            "com.ib.xmlshop.data.model.Event",
            "com.ib.xmlshop.data.model.FilterSet",
            "com.ib.xmlshop.data.model.HistoryOrder",
            "com.ib.xmlshop.data.model.IdFavorite",
            "com.ib.xmlshop.data.model.IdOrdered",
            "com.ib.xmlshop.data.model.IdViewed",
            "com.ib.xmlshop.data.model.News",
            "com.ib.xmlshop.data.model.OfferCategory",
            "com.ib.xmlshop.data.model.Shop",
            "com.ib.xmlshop.data.model.Slider",
            "com.ib.xmlshop.data.model.User",
            "com.ib.xmlshop.data.model.UserLocation",
            "com.ib.xmlshop.rework.feature.cart.data.database.model.CartInformerStateDBEntry",
            "com.ib.xmlshop.rework.feature.cart.data.database.model.CartOfferDBEntry",
    };

    private GeneratedDatabaseHolder() {
    }

    public static Class<?> getDatabaseClass() {
        return XmlShopDatabase.class;
    }

    public static List<Class<?>> getModelClasses() {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : MODEL_CLASS_NAMES) {
            try {
                classes.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No model class " + name, e);
            }
        }
        return classes;
    }
}
