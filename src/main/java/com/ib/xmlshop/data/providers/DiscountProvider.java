/*
 * Works out an order's final price from a base price, a promo code, a delivery discount and bonus
 * points the user spends. update loads the user and the bonus settings for the user's group. Each
 * change (bonus applied, delivery discount, coupon reset, promo code reply) then runs
 * recalculateParameters. That call first caps the spendable bonuses and then computes
 * discountPrice. sendPromoCodeRequest posts the code to a given URL and stores the percent or
 * fixed discount from the JSON reply.
 */
package com.ib.xmlshop.data.providers;

import android.text.TextUtils;

import com.ib.xmlshop.data.model.Bonuses;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.utils.Utils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import timber.log.Timber;

public class DiscountProvider {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private User user;

    private Bonuses bonusSettings;

    private List<CartOfferObj> offers;

    /**
     * Both flags are read from SettingsProvider once, when the instance is created.
     */
    private boolean bonusAndCouponAddUp = SettingsProvider.getInstance().isBonusAndCouponAddUp();

    private boolean isBonusOverCoupon = true;

    /**
     * When true, the delivery discount percent is added to the promo percent. When false, it is
     * ignored.
     */
    private boolean promoAndDeliveryAddUp = SettingsProvider.getInstance().isPromoAndDeliveryAddUp();

    /**
     * The most bonus points that may be spent on this order, already capped by the user's balance.
     */
    private double maxBonuses = 0;

    private long bonusUserAmount = 0; //Amount in user account

    private double bonusAmountApplied; //Amount entered by user and applied to reduce the price

    private double discountPrice;//price after all discounts and bonuses

    private double basePrice; //price before any discounts

    private double deliveryDiscount;

    private String promoCode = "";

    private boolean promoCodeSuccess = false;

    private double promoCodeFixedDiscount = 0;

    private double promoCodePercentDiscount = 0;

    private boolean promoCodeFixedSum = false;

    private double totalDiscount;

    private String errorMessage = null;

    public DiscountProvider() {
    }

    /**
     * Must be called before the other methods are used, because it sets the base price and loads
     * the bonus settings. Without a user, group 0 and a balance of 0 are used. Without settings
     * for the group, the group-0 settings are used.
     */
    public void update(double price) {
        this.basePrice = price;

        user = new Select().from(User.class).querySingle();

        int group = 0;

        if (user != null) {
            group = user.getGroupID();
            bonusUserAmount = user.getBonus();
        }

        bonusSettings = new Select().from(Bonuses.class).where(Condition.column("groupID").eq(group)).querySingle();
        if (bonusSettings == null) {
            bonusSettings = new Select().from(Bonuses.class).where(Condition.column("groupID").eq(0)).querySingle();
        }

        recalculateParameters();
    }

    private void recalculateParameters(){
        // The order matters: calculateMaxBonuses lowers bonusAmountApplied to the new maximum
        // before calculatePrice subtracts it.
        calculateMaxBonuses();
        calculatePrice();
        getNewBonuses();
    }

    public void applyBonus(double bonus) {
        this.bonusAmountApplied = bonus;
        recalculateParameters();
    }

    public void setDeliveryDiscount(String deliveryDiscount) {
        double dd = 0;
        try {
            dd = Double.parseDouble(deliveryDiscount);
        } catch (Exception ignored) {}
        this.deliveryDiscount = dd;
        recalculateParameters();
    }

    public void resetCoupon(){
        promoCodeFixedDiscount = 0;
        promoCodePercentDiscount = 0;
        promoCode = "";
        errorMessage = null;
        this.promoCodeSuccess = false;
        recalculateParameters();
    }
    public void resetBonus(){
        bonusAmountApplied = 0;
        recalculateParameters();
    }

    public boolean checkEnteredAmount(double amount) {
        if (amount > maxBonuses) {
            return false;
        }
        return true;
    }

    /**
     * In percent mode the write-off limit is a share of the price after promo discounts. For
     * example, price 1000, limit 20 and usage rate 2 give 200 / 2 = 100 points. In sum mode the
     * limit is a fixed amount divided by the rate. A rate of 0 or below, an unknown mode or
     * missing settings give 0, and the result never exceeds the user's balance.
     */
    private double calculateMaxBonuses() {
        double price = calculatePricePreBonus();
        double allowedSum = 0;
        if (bonusSettings != null) {
            if (bonusSettings.getSumOrPercent().equalsIgnoreCase("percent")) {

                double maxWriteOffSum = price * bonusSettings.getMaxWriteOff() / 100.0;
                Timber.v(Double.toString(maxWriteOffSum));
                if (bonusSettings.getUsageRate() > 0) {
                    allowedSum = maxWriteOffSum / bonusSettings.getUsageRate();
                }
                if (allowedSum > bonusUserAmount) {
                    allowedSum = bonusUserAmount;
                }
            } else if (bonusSettings.getSumOrPercent().equalsIgnoreCase("sum")) {
                double maxWriteOffSum = bonusSettings.getMaxWriteOff();
                if (bonusSettings.getUsageRate() > 0) {
                    allowedSum = maxWriteOffSum / bonusSettings.getUsageRate();
                }
                if (allowedSum > bonusUserAmount) {
                    allowedSum = bonusUserAmount;
                }
            }
        }
        maxBonuses = allowedSum;
        if (bonusAmountApplied > maxBonuses) {
            bonusAmountApplied = maxBonuses;
        }
        return allowedSum;
    }

    public double getMaxBonuses() {
        return maxBonuses;
    }

    public boolean isPromoCodeFixedSum() {
        return promoCodeFixedSum;
    }

    public double getBonusAmountApplied() {
        return bonusAmountApplied;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public long getNewBonuses() {
        return 0;
    }

    public boolean isBonusAndCouponAddUp() {
        return bonusAndCouponAddUp;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * Also stores totalDiscount as a side effect. For example, base 1000, promo 10% and delivery
     * 5% (when they add up) give 850, minus any fixed promo sum, with a floor of 0.
     */
    private double calculatePricePreBonus() {
        totalDiscount = 0;
        if (promoAndDeliveryAddUp) {
            totalDiscount = deliveryDiscount + promoCodePercentDiscount;
        } else {
            totalDiscount = promoCodePercentDiscount;
        }
        double newPrice = basePrice * ((100 - totalDiscount) / 100) - promoCodeFixedDiscount;
        if (newPrice < 0) {
            newPrice = 0;
        }
        return newPrice;
    }

    public String getBonusDiscountText() {
        double usageRate = 0;
        if (bonusSettings != null) {
            usageRate = bonusSettings.getUsageRate();
        }
        // Shows the money value of the spent points, which is points times the usage rate.
        return Utils.formatDouble(bonusAmountApplied * usageRate);
    }

    private double calculatePrice() {
        // Without settings, maxBonuses is 0, so the applied amount has already been capped to 0
        // and this rate has no effect.
        double usageRate = 1;// each bonus counts as 1 when there are no bonus settings
        if (bonusSettings != null) {
            usageRate = bonusSettings.getUsageRate();
        }
        discountPrice = calculatePricePreBonus() - bonusAmountApplied * usageRate;
        Timber.v(Double.toString(discountPrice));
        if (discountPrice < 0) {
            discountPrice = 0;
        }
        return discountPrice;
    }


    private String configureJsonPromoCode() {
        // JSONObject.quote escapes the code so it forms a valid JSON string.
        return "{\"bonusCode\": " + JSONObject.quote(getPromoCode()) + "}";
    }

    /**
     * Sends the request with OkHttp's synchronous execute, which blocks the calling thread. An
     * empty URL or an IOException returns false without changing any discount.
     */
    public boolean sendPromoCodeRequest(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        String json = configureJsonPromoCode();
        RequestBody body = RequestBody.create(JSON, json );
        Request request = new Request.Builder()
                .url(uri)
                .post(body)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.e("IOException: %s", e.getMessage());
        }
        if (response != null) {
            boolean success = false;
            if (response.isSuccessful()){
                success = response.isSuccessful();
                String responseString;
                try {
                    responseString = response.body().string();
                    JSONObject fullJSON = new JSONObject(responseString);
                    if (fullJSON.has("percent")) {
                        promoCodeFixedDiscount = 0;
                        // A percent outside 0 to 100 is discarded and the method returns false. It
                        // returns before recalculating and before updating promoCodeSuccess.
                        promoCodePercentDiscount = fullJSON.getDouble("percent");

                        if (promoCodePercentDiscount < 0 || promoCodePercentDiscount > 100) {
                            promoCodePercentDiscount = 0;
                            return false;
                        }

                        promoCodeFixedSum = false;
                        }
                    // If the reply has both keys, the fixed sum read here replaces the percent.
                    if (fullJSON.has("digit")) {
                        promoCodePercentDiscount = 0;
                        promoCodeFixedDiscount = fullJSON.getDouble("digit");
                        promoCodeFixedSum = true;
                    }
                    if (fullJSON.has("minOrderAmount")) {
                        Double minAmount = fullJSON.getDouble("minOrderAmount");
                        // The minimum is checked against the base price before discounts. If it
                        // fails, a message with the discount and the minimum is kept for
                        // getErrorMessage, and the method returns false.
                        if (basePrice < minAmount) {
                            errorMessage = "Промокод на скидку ";
                            if (isPromoCodeFixedSum()) {
                                errorMessage +=  Utils.formatDouble(promoCodeFixedDiscount) + " ";
                            } else {
                                errorMessage +=  Utils.formatDouble(promoCodePercentDiscount) + "%";
                            }
                            errorMessage += " может быть применен только для заказов с минимальной суммой " + Utils.formatDouble(minAmount) + " ";
                            return false;
                        }
                        }
                } catch (Exception e) {
                    Timber.e(e);
                    return false;
                }
            } else {
                // A non-successful reply only closes the response. Recalculation still runs and
                // promoCodeSuccess becomes false.
                response.close();
            }

            recalculateParameters();
            promoCodeSuccess = success;
            return success;
        }
        return false;
    }

    public boolean isPromoCodeSuccess() {
        return promoCodeSuccess;
    }

    public void setPromoCodeSuccess(boolean promoCodeSuccess) {
        this.promoCodeSuccess = promoCodeSuccess;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    public double getPromoCodeDiscount() {
        // Only one of the two values is non-zero after a reply, so this returns whichever kind is
        // active. Use isPromoCodeFixedSum to tell a percent from a fixed sum.
        return Math.max(promoCodeFixedDiscount, promoCodePercentDiscount);
    }

    public double getDiscount() {
        // The total amount saved from all discounts and bonuses, taken from the last
        // recalculation.
        return basePrice - discountPrice;
    }
}
