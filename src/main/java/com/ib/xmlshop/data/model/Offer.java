package com.ib.xmlshop.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ib.xmlshop.data.json.AdvanvedOfferOptions;
import com.ib.xmlshop.data.json.ArPriceValue;
import com.ib.xmlshop.data.json.ExtraDisplay;
import com.ib.xmlshop.data.json.FilterJSONList;
import com.ib.xmlshop.data.json.RemoteOffer;
import com.ib.xmlshop.data.json.Skus;
import com.ib.xmlshop.data.json.StockKeepingUnit;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Utils;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * An offer (product), stored in the `products` table through Offer$Adapter, which reads and writes
 * the fields below directly. localId is the autoincrement key; id is the server id, or a copy id
 * "full;" + id / "short;" + id written by OfferRepository.
 * <p>
 * options holds JSON: either the SKU form {"options":{"sku":[..],"images":[..]}} (AdvanvedOfferOptions)
 * or the older form {"options":[{name,variants}],"additions":[..]} (OfferOptions). arPrice holds the
 * price list (ArPriceValue) as a serialized ArrayList. showcase_blocks holds the ExtraDisplay JSON.
 * <p>
 * Fields without a column (count, params, the selection and the flags below) live only in memory.
 */
public class Offer extends BaseModel {

    Long localId;

    String id;

    Boolean available;

    String url;

    Double price;

    String oldprice;

    /**
     * Never null when saved: Offer$Adapter reads arPrice.getBlob() without a null check. save()
     * puts an empty list here when nothing was set.
     */
    Blob arPrice;

    String currencyId;

    Long categoryId;

    String pictureUrl;

    Boolean delivery;

    String name;

    String vendor;

    String description;

    String salesNotes;

    String rec;

    Double discountPercentage;

    String images;

    String options;

    double minQuantity;

    double stepQuantity;

    String priceOptions;

    String local_delivery_cost;

    String recommended_ids;

    long sorting;

    int productTypeId;

    private String showcaseBlocks;

    private String productStatus;

    private String productFilters;

    private String productGrouping;

    private Double additionalPrice;

    private String additionalOldPrice;

    private String measure;

    private double availableCount;

    private Boolean trackAvailability = false;

    /**
     * Quantity wanted when the offer is added from order history. The cart providers add at least
     * this many.
     */
    public double count;

    /**
     * productFilters parsed by ParamFilter, kept here so it is parsed once.
     */
    public FilterJSONList params;

    private boolean showAvailability;

    private boolean minimal;

    private boolean justAdded;

    private String selectedPrice;

    private String selectedOldPrice;

    private String selectedSecondPrice;

    private String selectedSecondOldPrice;

    /**
     * The selection made on this offer. Its options map is the one getSelectedOptions returns:
     * option name to chosen value, plus "id" for the chosen SKU or variant.
     */
    private SelectedParameters selectedParameters;

    private AdvanvedOfferOptions advancedOptions;
    // The options text advancedOptions was parsed from; a different text is parsed again.
    private String advancedOptionsSource;

    private List<ArPriceValue> arPriceValues;
    // The Blob arPriceValues was read from; a different Blob is read again.
    private Blob arPriceSource;

    /**
     * Converts a server offer. The SKU options are stored as AdvanvedOfferOptions JSON and the
     * showcase blocks as ExtraDisplay JSON. The additional (price1) price is the second entry of
     * arPrice, or the plain price when there is no second entry.
     */
    public static Offer getOfferFromRemote(RemoteOffer remote) {
        Gson gson = new Gson();
        Offer offer = new Offer();

        offer.id = remote.offerId;
        offer.name = remote.name;
        offer.vendor = remote.vendor;
        offer.price = remote.price;
        offer.currencyId = remote.currency_id;
        offer.images = remote.images;
        offer.pictureUrl = remote.image;
        offer.url = remote.url;
        // The `details` column holds the description, so the server's "details" comes first.
        offer.description = !TextUtils.isEmpty(remote.details) ? remote.details : remote.description;
        offer.delivery = remote.delivery == null ? null : isYes(remote.delivery);
        offer.available = remote.available;
        offer.measure = remote.measure;
        offer.discountPercentage = Utils.tryParseDouble(remote.discountPercentage, null);
        offer.categoryId = remote.category_id;
        offer.productStatus = remote.productStatus;
        offer.priceOptions = remote.priceOptions;
        offer.rec = remote.rec;
        offer.salesNotes = remote.salesNotes;
        offer.sorting = Utils.tryParseDouble(remote.sorting, 0d).longValue();

        List<ArPriceValue> arPriceList = remote.arPrice != null ? remote.arPrice : new ArrayList<ArPriceValue>();
        offer.setArPrice(arPriceList);

        offer.oldprice = positivePriceOrNull(remote.oldPrice);
        if (offer.oldprice == null && !arPriceList.isEmpty() && arPriceList.get(0) != null && arPriceList.get(0).oldPrice > 0) {
            offer.oldprice = plainPrice(arPriceList.get(0).oldPrice);
        }

        ArPriceValue second = arPriceList.size() > 1 ? arPriceList.get(1) : null;
        if (second != null && second.price > 0) {
            offer.additionalPrice = second.price;
            offer.additionalOldPrice = second.oldPrice > 0 ? plainPrice(second.oldPrice) : null;
        } else {
            offer.additionalPrice = offer.price;
            offer.additionalOldPrice = offer.oldprice;
        }

        if (remote.options != null) {
            AdvanvedOfferOptions advanced = new AdvanvedOfferOptions();
            advanced.options = remote.options;
            offer.options = gson.toJson(advanced);
        }

        if (remote.showcase_blocks != null && !remote.showcase_blocks.isEmpty()) {
            offer.showcaseBlocks = gson.toJson(remote.showcase_blocks);
        }

        if (remote.related_products != null && !remote.related_products.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (RemoteOffer related : remote.related_products) {
                if (related == null || related.offerId == null) continue;
                if (ids.length() > 0) ids.append(",");
                ids.append(related.offerId);
            }
            offer.recommended_ids = ids.length() > 0 ? ids.toString() : null;
        }

        // A missing step or minimum would add nothing to the cart, so they fall back to 1 and the
        // step.
        offer.stepQuantity = remote.goods_step_quantity > 0 ? remote.goods_step_quantity : 1;
        offer.minQuantity = remote.goods_min_quantity > 0 ? remote.goods_min_quantity : offer.stepQuantity;

        offer.availableCount = remote.catalog_quantity;
        offer.trackAvailability = "Y".equals(remote.quantity_trace);
        offer.showAvailability = "Y".equals(remote.show_quantity);

        return offer;
    }

    /**
     * Converts every non-null server offer, keeping their order. A null list gives an empty one.
     */
    public static List<Offer> getOffersFromRemoteOffers(List<RemoteOffer> remoteOffers) {
        List<Offer> offers = new ArrayList<>();
        if (remoteOffers == null) return offers;
        for (RemoteOffer remoteOffer : remoteOffers) {
            if (remoteOffer != null) offers.add(getOfferFromRemote(remoteOffer));
        }
        return offers;
    }

    private static boolean isYes(String value) {
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)
                || "1".equals(value) || "yes".equalsIgnoreCase(value);
    }

    /**
     * "", "0", a negative or a non-numeric old price means there is no old price.
     */
    private static String positivePriceOrNull(String value) {
        if (TextUtils.isEmpty(value)) return null;
        Double parsed = Utils.tryParseDouble(value.trim(), null);
        if (parsed == null || parsed <= 0) return null;
        return value.trim();
    }

    /**
     * 1200.0 gives "1200" and 99.5 gives "99.5", so the text parses back to the same number.
     */
    private static String plainPrice(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    public void save() {
        if (arPrice == null) setArPrice(new ArrayList<ArPriceValue>());
        super.save();
    }

    // ---- identity ----

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id without the "short;" or "full;" prefix of the copies OfferRepository stores.
     */
    public String getOriginalId() {
        if (id == null) return null;
        if (id.startsWith("short;")) return id.substring("short;".length());
        if (id.startsWith("full;")) return id.substring("full;".length());
        return id;
    }

    // ---- plain values ----

    public boolean isAvailable() {
        return available != null && available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getUrl() {
        return url;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * The old price as stored, or "" when there is none.
     */
    public String getOldPrice() {
        return oldprice == null ? "" : oldprice;
    }

    public void setOldPrice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public String getSalesNotes() {
        return salesNotes;
    }

    public void setSalesNotes(String salesNotes) {
        this.salesNotes = salesNotes;
    }

    public String getRec() {
        return rec;
    }

    public Double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Image URLs separated by ';'.
     */
    public String getImages() {
        return images;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public double getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(double minQuantity) {
        this.minQuantity = minQuantity;
    }

    public double getStepQuantity() {
        return stepQuantity;
    }

    public void setStepQuantity(double stepQuantity) {
        this.stepQuantity = stepQuantity;
    }

    /**
     * PriceOptions JSON (quantity tiers), or null.
     */
    public String getPriceOptions() {
        return priceOptions;
    }

    public String getShowcaseBlocks() {
        return showcaseBlocks;
    }

    public void setShowcaseBlocks(String showcaseBlocks) {
        this.showcaseBlocks = showcaseBlocks;
    }

    /**
     * The showcase blocks parsed from their JSON, or null when there are none or the JSON is bad.
     */
    public ExtraDisplay getExtraDisplay() {
        if (TextUtils.isEmpty(showcaseBlocks)) return null;
        try {
            return new Gson().fromJson(showcaseBlocks, ExtraDisplay.class);
        } catch (JsonParseException e) {
            Timber.e(e);
            return null;
        }
    }

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    /**
     * FilterJSONList JSON of the offer's parameters, or null.
     */
    public String getProductFilters() {
        return productFilters;
    }

    public void setProductFilters(String productFilters) {
        this.productFilters = productFilters;
    }

    public String getProductGrouping() {
        return productGrouping;
    }

    public void setProductGrouping(String productGrouping) {
        this.productGrouping = productGrouping;
    }

    /**
     * The price for legal entities (column price1), or null.
     */
    public Double getAdditionalPrice() {
        return additionalPrice;
    }

    public void setAdditionalPrice(Double additionalPrice) {
        this.additionalPrice = additionalPrice;
    }

    public String getAdditionalOldPrice() {
        return additionalOldPrice;
    }

    public void setAdditionalOldPrice(String additionalOldPrice) {
        this.additionalOldPrice = additionalOldPrice;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    /**
     * Stock of an offer without SKUs. It limits the cart only when getTrackAvailability is true.
     */
    public double getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(double availableCount) {
        this.availableCount = availableCount;
    }

    /**
     * Never null, so callers can unbox it directly.
     */
    public Boolean getTrackAvailability() {
        return trackAvailability != null && trackAvailability;
    }

    public void setTrackAvailability(Boolean trackAvailability) {
        this.trackAvailability = trackAvailability;
    }

    /**
     * The stock count is shown when the server marks the offer (show_quantity "Y") and the shop
     * settings show stock to this user.
     */
    public boolean isShowAvailability() {
        return showAvailability && SettingsProvider.getInstance().isShowAvailability();
    }

    /**
     * A minimal offer is a "short;" copy shown before its full data has been loaded.
     */
    public boolean isMinimal() {
        return minimal;
    }

    public void setMinimal(boolean minimal) {
        this.minimal = minimal;
    }

    public void setJustAdded(boolean justAdded) {
        this.justAdded = justAdded;
    }

    // ---- price list ----

    /**
     * The price list read from the arPrice blob, or null when none is stored or it cannot be read.
     */
    public List<ArPriceValue> getArPrice() {
        if (arPrice == null || arPrice.getBlob() == null) return null;
        if (arPrice != arPriceSource) {
            arPriceValues = readArPrice(arPrice.getBlob());
            arPriceSource = arPrice;
        }
        return arPriceValues;
    }

    public void setArPrice(List<ArPriceValue> arPrice) {
        this.arPrice = new Blob(writeArPrice(arPrice));
    }

    public void setArPrice(byte[] arPrice) {
        this.arPrice = new Blob(arPrice);
    }

    private static byte[] writeArPrice(List<ArPriceValue> values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<>(values));
            out.close();
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<ArPriceValue> readArPrice(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object value = in.readObject();
            in.close();
            return value instanceof List ? (List<ArPriceValue>) value : null;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Timber.e(e);
            return null;
        }
    }

    private ArPriceValue getArPriceValue(int index) {
        List<ArPriceValue> values = getArPrice();
        if (values == null || values.size() <= index) return null;
        return values.get(index);
    }

    /**
     * A price with the currency symbol and "/measure" when there is a measure. 0 or less gives "".
     */
    private String formatPrice(double value) {
        if (value <= 0) return "";
        String text = Utils.formatPriceWithCurrency(Double.valueOf(value), SettingsProvider.getInstance().getCurrencySymbol());
        if (!TextUtils.isEmpty(measure) && !TextUtils.isEmpty(text)) {
            text = text + "/" + measure;
        }
        return text;
    }

    /**
     * An old price with the currency symbol. 0 or less gives "".
     */
    private static String formatOldPrice(double value) {
        if (value <= 0) return "";
        return Utils.formatPriceWithCurrency(Double.valueOf(value), SettingsProvider.getInstance().getCurrencySymbol());
    }

    /**
     * The plain price with currency (and measure), or "" when there is no price.
     */
    public String getPriceText(Context context) {
        return price == null ? "" : formatPrice(price);
    }

    /**
     * The stored old price with currency, or "" when there is none.
     */
    public String getOldPriceWithCurrency() {
        if (TextUtils.isEmpty(oldprice)) return "";
        Double value = Utils.tryParseDouble(oldprice, null);
        if (value != null) return formatOldPrice(value);
        return Utils.formatPriceWithCurrency(oldprice, SettingsProvider.getInstance().getCurrencySymbol());
    }

    /**
     * The first price of the price list with currency (and measure). "" when that price is 0; the
     * plain price when the list has no entries.
     */
    public String getFirstPriceFromArPrice(Context context) {
        ArPriceValue first = getArPriceValue(0);
        if (first == null) return getPriceText(context);
        return formatPrice(first.price);
    }

    /**
     * The old price of the first list entry with currency; the stored old price when the list has
     * no entries.
     */
    public String getFirstOldPriceFromArPriceWithCurrency() {
        ArPriceValue first = getArPriceValue(0);
        if (first == null) return getOldPriceWithCurrency();
        return formatOldPrice(first.oldPrice);
    }

    /**
     * The name of the first price type, or "".
     */
    public String getFirstPriceDesc() {
        ArPriceValue first = getArPriceValue(0);
        return first == null || first.priceName == null ? "" : first.priceName;
    }

    /**
     * The second price of the price list with currency (and measure), or "".
     */
    public String getSecondPrice(Context context) {
        ArPriceValue second = getArPriceValue(1);
        return second == null ? "" : formatPrice(second.price);
    }

    /**
     * The old price of the second list entry as a plain number, or "" when there is none.
     */
    public String getSecondOldPrice() {
        ArPriceValue second = getArPriceValue(1);
        return second == null || second.oldPrice <= 0 ? "" : plainPrice(second.oldPrice);
    }

    public String getSecondOldPriceWithCurrency() {
        ArPriceValue second = getArPriceValue(1);
        return second == null ? "" : formatOldPrice(second.oldPrice);
    }

    /**
     * The name of the second price type, or "".
     */
    public String getSecondPriceDesc() {
        ArPriceValue second = getArPriceValue(1);
        return second == null || second.priceName == null ? "" : second.priceName;
    }

    /**
     * The legal-entity price with currency, or "".
     */
    public String getExtraPrice() {
        if (additionalPrice == null || additionalPrice <= 0) return "";
        return Utils.formatPriceWithCurrency(additionalPrice, SettingsProvider.getInstance().getCurrencySymbol());
    }

    /**
     * The legal-entity old price with currency, or "".
     */
    public String getExtraOldPrice() {
        if (TextUtils.isEmpty(additionalOldPrice)) return "";
        return Utils.formatPriceWithCurrency(additionalOldPrice, SettingsProvider.getInstance().getCurrencySymbol());
    }

    // ---- prices of the selected SKU (set by OptionsManager), kept as text ----

    public String getSelectedPrice() {
        return selectedPrice;
    }

    public void setSelectedPrice(String selectedPrice) {
        this.selectedPrice = selectedPrice;
    }

    public String getSelectedOldPrice() {
        return selectedOldPrice;
    }

    public void setSelectedOldPrice(String selectedOldPrice) {
        this.selectedOldPrice = selectedOldPrice;
    }

    public String getSelectedSecondPrice() {
        return selectedSecondPrice;
    }

    public void setSelectedSecondPrice(String selectedSecondPrice) {
        this.selectedSecondPrice = selectedSecondPrice;
    }

    public String getSelectedSecondOldPrice() {
        return selectedSecondOldPrice;
    }

    public void setSelectedSecondOldPrice(String selectedSecondOldPrice) {
        this.selectedSecondOldPrice = selectedSecondOldPrice;
    }

    // ---- options and selection ----

    /**
     * The SKU options parsed from options. Never null, and options.sku is never null: text that is
     * empty or not in the SKU form gives an empty SKU list.
     */
    public AdvanvedOfferOptions getAdvancedOptions() {
        if (advancedOptions == null || !TextUtils.equals(advancedOptionsSource, options)) {
            AdvanvedOfferOptions parsed = null;
            if (!TextUtils.isEmpty(options)) {
                try {
                    parsed = new Gson().fromJson(options, AdvanvedOfferOptions.class);
                } catch (JsonParseException e) {
                    Timber.v("options are not SKU options: %s", e.getMessage());
                }
            }
            if (parsed == null) parsed = new AdvanvedOfferOptions();
            if (parsed.options == null) parsed.options = new Skus();
            if (parsed.options.sku == null) parsed.options.sku = new ArrayList<>();
            advancedOptions = parsed;
            advancedOptionsSource = options;
        }
        return advancedOptions;
    }

    public void setAdvanvedOfferOptions(AdvanvedOfferOptions advancedOptions) {
        this.advancedOptions = advancedOptions;
        this.advancedOptionsSource = options;
    }

    /**
     * The older option form (options with variants, plus additions), or null when options is empty
     * or not in that form.
     */
    public OfferOptions getOfferOptions() {
        if (TextUtils.isEmpty(options)) return null;
        try {
            return new Gson().fromJson(options, OfferOptions.class);
        } catch (JsonParseException e) {
            Timber.v("options are not offer options: %s", e.getMessage());
            return null;
        }
    }

    /**
     * True when the offer has SKUs, so a SKU must be chosen before it goes to the cart.
     */
    public boolean hasOptions() {
        return !getAdvancedOptions().options.sku.isEmpty();
    }

    public SelectedParameters getSelectedParameters() {
        if (selectedParameters == null) {
            selectedParameters = new SelectedParameters(new HashMap<String, String>(), null);
        }
        return selectedParameters;
    }

    public void setSelectedParameters(SelectedParameters selectedParameters) {
        this.selectedParameters = selectedParameters;
    }

    /**
     * The options map of getSelectedParameters (same instance), so changes show in both.
     */
    public HashMap<String, String> getSelectedOptions() {
        SelectedParameters parameters = getSelectedParameters();
        Map<String, String> map = parameters.getSelectedOptionsMap();
        if (map instanceof HashMap) {
            return (HashMap<String, String>) map;
        }
        HashMap<String, String> copy = map == null ? new HashMap<String, String>() : new HashMap<>(map);
        parameters.setSelectedOptionsMap(copy);
        return copy;
    }

    /**
     * The chosen SKU or variant id ("id" of the selection), or the offer id when none is chosen.
     */
    public String getOptionId() {
        String optionId = getSelectedOptions().get("id");
        return optionId != null ? optionId : id;
    }

    /**
     * The SKU whose id is the selected "id", or null when none is selected or it is not in the list.
     */
    public StockKeepingUnit findSku() {
        String skuId = getSelectedOptions().get("id");
        if (skuId == null) return null;
        int skuIdValue;
        try {
            skuIdValue = Integer.parseInt(skuId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (StockKeepingUnit sku : getAdvancedOptions().options.sku) {
            if (sku != null && sku.id == skuIdValue) return sku;
        }
        return null;
    }

    /**
     * Name, price and link, one per line, for the share intent.
     */
    public String toStringForShare() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) sb.append(name);
        String priceText = price == null ? "" : formatPrice(price);
        if (!priceText.isEmpty()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(priceText);
        }
        if (!TextUtils.isEmpty(url)) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(url);
        }
        return sb.toString();
    }
}
