/*
 * Stores the single current user in DBFlow and computes bonus-point figures from the Bonuses row
 * of that user's group. Each bonus method loads the first User row, takes its group id, and then
 * looks up the Bonuses row for that group. When the Bonuses row is missing the result is 0. When
 * no user exists, getOrderBonuses uses group 0, while the other two methods return 0.
 */
package com.ib.xmlshop.data.repositories;

import android.text.TextUtils;

import com.ib.xmlshop.data.model.Bonuses;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.User;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class UsersRepository {
    public static void addUserToDatabase(User user) {
        FlowManager.getModelAdapter(User.class).insert(user);
    }

    /**
     * querySingle returns the first stored row, or null when there is none.
     */
    public static User getUserfromDatabase() {
        return new Select().from(User.class).querySingle();
    }

    public static void truncateUser(){
        Delete.table(User.class);
    }

    public static double getOrderBonuses(List<CartOfferObj> cartOffers, double chargeRate) {
        double orderBonuses = 0.0;
        User user = new Select().from(User.class).querySingle();
        // With no stored user, group 0's bonus rules apply.
        int groupId = user != null ? user.getGroupID() : 0;
        Bonuses bonuses = new Select().from(Bonuses.class).where(Condition.column("groupID").eq(groupId)).querySingle();
        if (bonuses != null) {
            if (!TextUtils.isEmpty(bonuses.getProductTypeIds())) {
                // The eligible product types are a comma-separated list of integers. Any part that
                // is not a plain integer, including one with spaces such as "1, 2", makes parseInt
                // throw.
                List<String> productTypeIdsStrings = new ArrayList<>(Arrays.asList(bonuses.getProductTypeIds().split(",")));
                List<Integer> productTypeIds = new ArrayList<>();
                for (String productTypeId : productTypeIdsStrings) {
                    productTypeIds.add(Integer.parseInt(productTypeId));
                }
                for (CartOfferObj offer : cartOffers) {
                    // Only lines whose product type id appears in the list add to the sum.
                    if (productTypeIds.contains(offer.getProductTypeId())) {
                        orderBonuses = orderBonuses + (offer.getCartPrice() * offer.getCount());
                    }
                }
            } else {
                // An empty product type list means every cart line earns bonuses.
                for (CartOfferObj offer : cartOffers) {
                    orderBonuses += (offer.getCartPrice() * offer.getCount());
                }
            }
            orderBonuses *= chargeRate;
            orderBonuses *= bonuses.getChargeRate();
        }
        return orderBonuses;
    }

    /**
     * Returns the group's usage rate, or 0 when there is no user or no Bonuses row for the group.
     */
    public static double getBonusesUsageRate() {
        double usageRate = 0.0;
        User user = new Select().from(User.class).querySingle();
        if (user != null) {
            int groupID = user.getGroupID();
            Bonuses bonuses = new Select().from(Bonuses.class).where(Condition.column("groupID").eq(groupID)).querySingle();
            if (bonuses == null) {
                return usageRate;
            }
            usageRate = bonuses.getUsageRate();
        }
        return usageRate;
    }

    /**
     * Returns the most bonus points the user may spend: the allowed write-off in money divided by
     * the usage rate, capped at the user's balance. Example with percent: orderCost 1000,
     * maxWriteOff 20, usageRate 2 gives 200 / 2 = 100 points, and a balance of 60 caps it at 60.
     */
    public static double getMaxBonuses(double orderCost) {
        double maxbonuses = 0.0;
        User user = new Select().from(User.class).querySingle();
        if (user != null) {
            int groupID = user.getGroupID();
            double userBonuses = user.getBonus();
            Bonuses bonuses = new Select().from(Bonuses.class).where(Condition.column("groupID").eq(groupID)).querySingle();
            Timber.v("group ID" + user.getGroupID());
            if (bonuses != null) {
                String sumOrPercent = bonuses.getSumOrPercent();
                boolean bonusesValid = false;
                // A sumOrPercent value other than "percent" or "sum" (case-insensitive) leaves the
                // result at 0.
                if (sumOrPercent.equalsIgnoreCase("percent")) {
                    Timber.v(Double.toString(bonuses.getMaxWriteOff()));
                    double bonusFromSum = orderCost * bonuses.getMaxWriteOff() / 100.0;
                    Timber.v(Double.toString(bonusFromSum));
                    // A zero or negative usage rate gives 0 instead of dividing by it.
                    if (bonuses.getUsageRate() > 0) {
                        maxbonuses = bonusFromSum / bonuses.getUsageRate();
                    } else {
                        maxbonuses = 0.0;
                    }
                    if (maxbonuses > userBonuses) {
                        bonusesValid = true;
                    }
                    if (bonusesValid) {
                        maxbonuses = userBonuses;
                    }
                } else if (bonuses.getSumOrPercent().equalsIgnoreCase("sum")) {
                    // In "sum" mode the write-off limit is a fixed amount that does not depend on
                    // orderCost. Example: maxWriteOff 300 with usageRate 1.5 gives 200 points.
                    double bonusFromSum = bonuses.getMaxWriteOff();
                    if (bonuses.getUsageRate() > 0) {
                        maxbonuses = bonusFromSum / bonuses.getUsageRate();
                    } else {
                        maxbonuses = 0.0;
                    }
                    if (maxbonuses > userBonuses) {
                        bonusesValid = true;
                    }
                    if (bonusesValid) {
                        maxbonuses = userBonuses;
                    }
                }
            }
        }
        return maxbonuses;
    }

    public static void truncateBonuses() {
        Delete.table(Bonuses.class);
    }
}
