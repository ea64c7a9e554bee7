/*
 * Describes one option or addition that can raise an offer's price, either by a percentage or by a
 * fixed amount. It turns this into a display label and applies it to a sum. The type comes from
 * the JSON field value_type, and value is stored as text and parsed only when a sum is calculated.
 */
package com.ib.xmlshop.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import timber.log.Timber;

public class OptionVariant {
    String id;
    String name;
    String value;

    /**
     * Gson maps the JSON key value_type to this field. The code only acts on "percent" and
     * "fixed"; any other value is treated as no surcharge.
     */
    @SerializedName(value = "value_type")
    String valueType;

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getValueType() {
        return valueType;
    }

    /**
     * Adds the surcharge to the name for the two known types. For example, name "Cheese", value
     * "10", type percent gives "Cheese (+10%)". For any other or null type only the name is
     * returned.
     */
    public String toNamePriceCurrencyString() {
        if ("percent".equals(valueType)) {
            return name + " (+" + value + "%)";
        } else if ("fixed".equals(valueType)) {
            return name + " (+" + value + " руб.)";
        } else {
            return name;
        }
    }

    /**
     * Returns mainSum unchanged when value or type is empty, when value is not a number, or when
     * the type is not recognised. Otherwise the result is rounded half-up to one decimal place.
     */
    public double calculateSumWithOption(double mainSum) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(valueType)) return mainSum;
        try {
            double val = Double.parseDouble(value);
            if ("percent".equals(valueType)) {
                // Percent example: mainSum 150 with value "5" gives 150 × 1.05 = 157.5.
                BigDecimal result = new BigDecimal(mainSum * (1 + (val / 100)));
                result = result.setScale(1, BigDecimal.ROUND_HALF_UP);
                return result.doubleValue();
            } else if ("fixed".equals(valueType)) {
                // Fixed example: mainSum 100 with value "25.5" gives 125.5. new BigDecimal(double)
                // takes the exact binary value, so rounding acts on that.
                BigDecimal result = new BigDecimal(mainSum + val);
                result = result.setScale(1, BigDecimal.ROUND_HALF_UP);
                return result.doubleValue();
            }
        } catch (NumberFormatException e) {
            // A parse failure is only logged, and control then falls through to return the
            // original sum.
            Timber.e("NumberFormatException: " + e.getMessage());
        }
        return mainSum;
    }

    @Override
    public String toString() {
        return "OptionVariant{" +
                "id='" + id + "'" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", valueType='" + valueType + '\'' +
                '}';
    }
}
