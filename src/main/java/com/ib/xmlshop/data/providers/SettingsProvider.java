/*
 * Exposes the shop's downloaded configuration as one process-wide instance with typed accessors
 * for endpoints, feature flags, texts, colors, sizes and fonts. getInstance loads a Settings
 * object from SettingsRepository the first time it runs, and only updateSettings replaces it
 * afterwards. Every getter reads from that shared reference, so callers see new values only after
 * a reload. Color strings go through parseColorWithErrorCheck, which substitutes a fixed color
 * when parsing fails. Dimensions go through Utils.getSizeInDP, using the application context when
 * no Context is passed. Most getters dereference the nested settings sections directly, so those
 * sections must be present, and a few build fresh ColorStateLists, LayoutParams, sorted copies or
 * maps on each call.
 */
package com.ib.xmlshop.data.providers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.json.EventBanner;
import com.ib.xmlshop.data.json.SalesNoteDesign;
import com.ib.xmlshop.data.json.Settings;
import com.ib.xmlshop.data.json.ShopSettings;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.SettingsJSON;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.repositories.SettingsRepository;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeItemData;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeSettingsData;
import com.ib.xmlshop.utils.Utils;
import com.raizlabs.android.dbflow.sql.language.Delete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SettingsProvider {
    /**
     * Single shared instance. It is assigned only inside getInstance and stays null until the
     * first call.
     */
    private static SettingsProvider instance;
    /**
     * Loaded as soon as an instance is constructed. getInstance then calls updateSettings, which
     * reads the repository again into this same field.
     */
    private Settings settings = SettingsRepository.getSettings();
    /**
     * ARGB string whose alpha byte is 00, so the color is fully transparent whatever its RGB part.
     * getTagsColors uses it for its placeholder tag design.
     */
    public static final String COLOR_TRANSPARENT = "#00FFFFFF";

    /**
     * True when no settings JSON is stored at all, or when the loaded settings have neither a db
     * endpoint nor shop settings. It calls getInstance, so it may create and load the singleton.
     * Once JSON exists, the endpoints section must be non-null because its db field is read.
     */
    public static boolean isSettingsEmpty() {
        return SettingsRepository.getSettingsJSON() == null
                || (getInstance().settings.endpoints.db == null && getInstance().settings.shopSettings == null);
    }

    /**
     * Overrides two flags on the in-memory settings object only and writes nothing back to
     * SettingsRepository. A later updateSettings reassigns the settings reference from the
     * repository.
     */
    public void useDebugSettings() {
        settings.androidSettings.login.offerOnOrdering.required = false;
        settings.androidSettings.checkoutSettings.isDeliveryDateEnabled = true;
    }

    /**
     * Lazily creates the shared instance on the first call and loads its settings. Later calls
     * return the same instance without reloading, so fresh data needs an explicit updateSettings.
     */
    public static SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
            instance.updateSettings();
        }
        return instance;
    }

    /**
     * Re-reads the settings from SettingsRepository and swaps the shared reference, so getters
     * called afterwards see the new values. Objects built earlier by this class, such as
     * ColorStateLists, LayoutParams or copied custom-field lists, keep the values they were built
     * from.
     */
    public void updateSettings() {
        settings = SettingsRepository.getSettings();
    }

    /**
     * Deletes every stored SettingsJSON row through DBFlow. The in-memory settings of an existing
     * instance are untouched, so getters keep returning the old values until updateSettings runs.
     */
    public static void truncateSettings() {
        Delete.table(SettingsJSON.class);
    }

    public ShopSettings getShopSettings() {
        // Returns the stored ShopSettings object itself, not a copy. isSettingsEmpty counts a null
        // value here, together with a null db endpoint, as an empty configuration.
        return settings.shopSettings;
    }

    /**
     * Multiplying by 60000 turns a minute count into milliseconds. The 1000L literal makes the
     * whole product a long, so large values don't overflow int arithmetic. Example: 15 becomes 15
     * * 1000 * 60 = 900000.
     */
    public long getUpdateInterval() {
        return settings.androidSettings.updateInterval * 1000L * 60L;
    }

    /**
     * The api-based getters below, such as isCitySelectionEnabled, isCartApiEnabled or
     * getUrlSocial, dereference settings.endpoints.api without a check. This flag reports whether
     * that object exists, so test it before calling them.
     */
    public boolean isApiEnabled() {
        return settings.endpoints.api != null;
    }

    /**
     * Same minute-to-millisecond conversion as getUpdateInterval. Example: 5 becomes 300000.
     */
    public long getPushBackInterval() {
        return settings.androidSettings.pushbackInterval * 1000L * 60L;
    }

    /**
     * The setting is held as text, not as a boolean. Only the exact string "true" enables it, so
     * null, "TRUE" or any other text yields false.
     */
    public boolean isShowSecondPriceInProductCells() {
        if (settings.showSecondPriceInProductCells == null) {
            return false;
        }

        return settings.showSecondPriceInProductCells.equals("true");
    }

    /**
     * Enabled when the geoFavorite API endpoint is neither null nor empty, since TextUtils.isEmpty
     * covers both. This is independent of the nav drawer flag read by isCitySelectionDisabled.
     */
    public boolean isCitySelectionEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.geoFavorite);
    }

    /**
     * Enabled only when the cart endpoint string is non-empty. Like the other api-based checks, it
     * needs settings.endpoints.api to be non-null.
     */
    public boolean isCartApiEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.cart);
    }

    /**
     * Returns the raw ApiEndpoints object, which is null exactly when isApiEnabled reports false.
     */
    public Settings.ApiEndpoints getApi() {
        return settings.endpoints.api;
    }

    public boolean isUpdateOnLogin() {
        return settings.androidSettings.isUpdateOnLogin;
    }

    public String getUrlEvent() {
        return settings.endpoints.statistic;
    }

    /**
     * Same deliveryRange endpoint whose presence isDeliveryTimeLoadEnabled reports, so check that
     * method before using this URL.
     */
    public String getUrlTimeIntervals() {
        return settings.endpoints.api.deliveryRange;
    }

    public String getUrlShop() {
        return settings.endpoints.db;
    }

    public String getUrlNews() {
        return settings.endpoints.news;
    }

    public String getUrlArticles() {
        return settings.endpoints.articles;
    }

    public String getUrlOrder() {
        return settings.endpoints.order;
    }

    /**
     * Reads the plural "orders" endpoint, which is separate from the "order" endpoint returned by
     * getUrlOrder.
     */
    public String getUrlHistory() {
        return settings.endpoints.orders;
    }

    public String getUrlPay() {
        return settings.endpoints.pay;
    }

    public String getUrlLogin() {
        return settings.endpoints.auth;
    }

    public String getUrlEdit() {
        return settings.endpoints.edit;
    }

    public String getUrlPromo() {
        return settings.endpoints.checkPromo;
    }

    public String getUrlRegister() {
        return settings.endpoints.register;
    }

    public String getUrlForgotPassword() {
        return settings.endpoints.forgotpassword;
    }

    public String getUrlChat() {
        return settings.endpoints.chat;
    }

    public String getBaseUrl() {
        return settings.endpoints.baseUrl;
    }

    public String getFilePath() {
        return settings.endpoints.filePath;
    }

    public String getOrderUrlSuccess() {
        return settings.endpoints.orderSuccess;
    }

    public String getOrderUrlFail() {
        return settings.endpoints.orderFail;
    }

    public String getOrderUrlPay() {
        return settings.endpoints.orderPay;
    }

    public String getUrlImagesZip() {
        return settings.endpoints.zipUrl;
    }

    public String getPhoneMask() {
        return settings.androidSettings.checkoutSettings.phoneMask;
    }

    public String getTimeStampInputFormat() {
        return settings.androidSettings.checkoutSettings.timeStampInputFormat;
    }

    public String getTimeStampOutputFormat() {
        return settings.androidSettings.checkoutSettings.timeStampOutputFormat;
    }

    /**
     * Read from the top-level cacheAutoloading section, not from androidSettings like most flags
     * here.
     */
    public boolean downloadImagesDefault() {
        return settings.cacheAutoloading.defaultValue;
    }

    public String getWhatsAppLink() {
        return settings.endpoints.whatsAppLink;
    }

    public String getPrivateUrl() {
        return settings.endpoints.siteLoginUrl;
    }

    /**
     * Shares the deliveryInfo endpoint with isAboutDeliveryEnabled, which reports whether this
     * value is non-empty.
     */
    public String getAboutDeliveryString() {
        return settings.endpoints.api.deliveryInfo;
    }

    /**
     * Shares the paymentInfo endpoint with isAboutCardEnabled, which reports whether this value is
     * non-empty.
     */
    public String getAboutCardString() {
        return settings.endpoints.api.paymentInfo;
    }

    /**
     * Shares the socserv endpoint with isSocialLoginEnabled, which reports whether this URL is
     * set.
     */
    public String getUrlSocial() {
        return settings.endpoints.api.socserv;
    }

    public String getSocialSuccess() {
        return settings.endpoints.api.socservSuccess;
    }

    public String getSuccessPlaceHolder() {
        return settings.androidSettings.checkoutSettings.successPlaceHolder;
    }

    public String getFailPlaceHolder() {
        return settings.androidSettings.checkoutSettings.failPlaceHolder;
    }

    public String getPayPlaceHolder() {
        return settings.androidSettings.checkoutSettings.paymentPlaceHolder;
    }


    public Double getMinOrderPrice() {
        return settings.androidSettings.checkoutSettings.minOrderSum;
    }

    public boolean isChatButtonEnabled() {
        return settings.androidSettings.buttons.isChatButtonEnabled;
    }



    /**
     * Returned exactly as stored, without the minute-to-millisecond conversion that
     * getUpdateInterval and getPushBackInterval apply.
     */
    public long getTitleScreenCache() {
        return settings.androidSettings.titleSettings.updateCacheInterval;
    }

    /**
     * True only when the welcome list exists, is non-empty and its first item has a null title.
     * Later items are not checked. Example: items [{title=null}, {title="A"}] give true, and
     * [{title="A"}, {title=null}] give false.
     */
    public boolean isWelcomeFullScreen() {
        return (settings.shopSettings.welcomeItems != null) && (settings.shopSettings.welcomeItems.size() > 0) && (settings.shopSettings.welcomeItems.get(0).title == null);
    }

    /**
     * Returns the settings' own list reference, so a caller that changes it changes the shared
     * settings too.
     */
    public List<EventBanner> getPopupEvents() {
        return settings.shopSettings.eventBanners;
    }

    public boolean useTagEquating() {
        return settings.androidSettings.offerSettings.isTagBalancingEnabled;
    }

    public boolean isPreCachingEnabled() {
        return settings.androidSettings.isImagePreCachingEnabled;
    }

    /**
     * Same deliveryRange endpoint that getUrlTimeIntervals returns. Time intervals can be loaded
     * only when that string is non-empty.
     */
    public boolean isDeliveryTimeLoadEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.deliveryRange);
    }

    /**
     * Needs both the checkout flag and device support for Custom Tabs. The flag is read first, so
     * Utils.supportsCustomTabs is not called when the flag is false.
     */
    public boolean useBrowserPayment() {
        return settings.androidSettings.checkoutSettings.useBrowserPayment &&
            Utils.supportsCustomTabs(XmlShopApplication.getApplication());
    }


    // ========================
    // Toolbar
    // ========================
    public int getToolbarTextColor() {
        // Also read by getTabLayoutTextColor and getTabLayoutTextSelectedColor, so changing this
        // setting recolors the tab text as well.
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.textColor);
    }

    public int getTopIconsColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.topIconsColor);
    }

    public String getToolbarTitle() {
        return settings.androidSettings.toolbarSettings.title;
    }

    public int getToolbarBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.backGroundColor);
    }

    public int getStatusBarColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.statusBarColor);
    }

    // Theme of the Action Bar and Status Bar
    public int getColorPreset() {
        // Maps the numeric preset to a theme resource. -1 gives AppTheme_NoActionBar and 0 to 7
        // give the matching AppThemeCustom style. Any other number falls back to AppThemeCustom0,
        // so 8 or -5 look exactly like preset 0.
        switch (settings.androidSettings.toolbarSettings.colorPreset) {
            case -1:
                return R.style.AppTheme_NoActionBar;
            case 0:
                return R.style.AppThemeCustom0;
            case 1:
                return R.style.AppThemeCustom1;
            case 2:
                return R.style.AppThemeCustom2;
            case 3:
                return R.style.AppThemeCustom3;
            case 4:
                return R.style.AppThemeCustom4;
            case 5:
                return R.style.AppThemeCustom5;
            case 6:
                return R.style.AppThemeCustom6;
            case 7:
                return R.style.AppThemeCustom7;
            default:
                return R.style.AppThemeCustom0;
        }
    }

    public boolean isToolbarLogoEnabled() {
        return settings.androidSettings.toolbarSettings.isLogoEnabled;
    }

    /**
     * The stored height goes through Utils.getSizeInDP with the caller's context.
     * getToolbarLogoWidth treats the width the same way.
     */
    public int getToolbarLogoHeight(Context context) {
        return Utils.getSizeInDP(settings.androidSettings.toolbarSettings.logoHeight, context);
    }

    public int getToolbarLogoWidth(Context context) {
        return Utils.getSizeInDP(settings.androidSettings.toolbarSettings.logoWidth, context);
    }

    public String getToolbarLogoURL() {
        return settings.androidSettings.toolbarSettings.logoURL;
    }

    public boolean isToolbarCartShown() {
        return settings.androidSettings.toolbarSettings.showCart;
    }

    /**
     * Returns the parsed searchBarColor whether or not the applyColorToSearchBar flag read by
     * useSearchBarColor is set.
     */
    public int getSearchColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.searchBarColor);
    }

    public boolean useSearchBarColor() {
        return settings.androidSettings.toolbarSettings.applyColorToSearchBar;
    }
    // ========================
    // TabLayout
    // ========================
    public int getTabLayoutBackgroundColor() {
        // Only the background comes from tabLayoutSettings. Both tab text colors below are read
        // from the toolbar section.
        return parseColorWithErrorCheck(settings.androidSettings.tabLayoutSettings.backgroundColor);
    }

    /**
     * Reads the toolbar text color, not a tabLayoutSettings field, so it always equals
     * getToolbarTextColor and getTabLayoutTextSelectedColor.
     */
    public int getTabLayoutTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.textColor);
    }

    public int getTabLayoutTextSelectedColor() {
        return parseColorWithErrorCheck(settings.androidSettings.toolbarSettings.textColor);
    }
    // ========================
    // NavDrawer
    // ========================
    public String getNavDrawerTitle() {
        return settings.androidSettings.navDrawerSettings.title;
    }

    public int getNavDrawerTitleColor() {
        return parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.titleColor);
    }

    /**
     * Family and style strings are resolved by getFont, which falls back to the default family and
     * normal style for names it doesn't recognise.
     */
    public Typeface getNavDrawerTitleFont() {
        return getFont(settings.androidSettings.navDrawerSettings.titleFont,
            settings.androidSettings.navDrawerSettings.titleFontStyle);
    }

    public boolean isNavDrawerLogoEnabled() {
        return settings.androidSettings.navDrawerSettings.logoEnabled;
    }

    public LinearLayout.LayoutParams getNavDrawerLogoParams() {
        float logoWidth = settings.androidSettings.navDrawerSettings.logoWidth;
        float logoHeight = settings.androidSettings.navDrawerSettings.logoHeight;
        // The sizes go through Utils.getSizeInDP only when both are positive. Otherwise both are
        // cast to int unchanged, which lets LayoutParams sentinels through: -2 becomes
        // WRAP_CONTENT and -1 MATCH_PARENT. A mixed pair such as width 120 and height -2 also
        // takes the cast branch, so the 120 is used without conversion.
        if (logoWidth > 0 && logoHeight > 0) {
            int width = Utils.getSizeInDP(logoWidth, XmlShopApplication.getApplication());
            int height = Utils.getSizeInDP(logoHeight, XmlShopApplication.getApplication());
            return new LinearLayout.LayoutParams(width, height);
       }
        else {
            return new LinearLayout.LayoutParams((int) logoWidth, (int) logoHeight);
        }
    }

    public String getNavDrawerLogoUrl() {
        return settings.androidSettings.navDrawerSettings.navLogoUrl;
    }

    public boolean isCitySelectionDisabled() {
        return settings.androidSettings.navDrawerSettings.disableCitySelection;
    }

    public ColorStateList getNavDrawerTextColor() {
        // ColorStateList picks the first state set that matches the view, so the order pressed,
        // checked, enabled gives pressed priority. A pressed item that is also checked shows
        // textPressedColor.
        int[][] navDrawerTextColorStates = new int[][] {
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled}
        };

        // The colors line up by index with the state sets above. Reordering one array without the
        // other swaps which color goes with which state.
        int[] navDrawerTextColors = new int[] {
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.textPressedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.textSelectedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.textDefaultColor)
        };

        return new ColorStateList(navDrawerTextColorStates, navDrawerTextColors);
    }

    public boolean isUpdateImagesShown() {
        return settings.androidSettings.navDrawerSettings.showUpdateImages;
    }

    public ColorStateList getNavDrawerIconColor() {
        // Same state order and priority as getNavDrawerTextColor, here filled with the three icon
        // colors.
        int[][] navDrawerTextColorStates = new int[][] {
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled}
        };

        int[] navDrawerTextColors = new int[]{
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.iconPressedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.iconSelectedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.iconDefaultColor)
        };

        return new ColorStateList(navDrawerTextColorStates, navDrawerTextColors);
    }

    public ColorStateList getBottomNavColor() {
        // Returns null when bottomColors is absent, so callers must handle null rather than expect
        // a default list. Otherwise it uses the same pressed, checked, enabled priority as the
        // drawer lists.
        if (settings.androidSettings.navDrawerSettings.bottomColors != null) {
            int[][] navDrawerTextColorStates = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled}
            };

            int[] navDrawerTextColors = new int[]{
                parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.bottomColors.bottomNavPressedColor),
                parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.bottomColors.bottomNavSelectedColor),
                parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.bottomColors.bottomNavdefaultColor)
            };

            return new ColorStateList(navDrawerTextColorStates, navDrawerTextColors);
        }

        return null;
    }

    public int getNavDrawerInformerTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.informerTextColor);
    }

    public ColorStateList getNawDrawerInformerColor() {
        // Same pressed, checked, enabled ordering, filled with the informer background colors.
        // getNavDrawerInformerTextColor gives the single text color drawn on top.
        int[][] navCartInformerColorStates = new int[][] {
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled}
        };

        int[] navCartInformerColors = new int[]{
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.informerPressedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.informerSelectedColor),
            parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.informerDefaultColor)
        };

        return new ColorStateList(navCartInformerColorStates, navCartInformerColors);
    }

    public String getFirstTabNavTitle() {
        return settings.androidSettings.viewPagerSettings.firstTabNavTitle;
    }

    public String getSecondTabNavTitle() {
        return settings.androidSettings.viewPagerSettings.secondTabNavTitle;
    }

    public boolean isChatEnabled() {
        return settings.androidSettings.navDrawerSettings.isChatEnabled;
    }

    public boolean isLoginHidden() {
        return settings.androidSettings.navDrawerSettings.isLoginHidden;
    }

    public boolean isHidePriceButtonEnabled() {
        return settings.androidSettings.navDrawerSettings.isHidePriceButtonEnabled;
    }

    public int getViewPagerHeight() {
        // The height goes through Utils.getSizeInDP first. On devices where R.bool.isTablet is
        // true, 100 is added after that conversion, so the extra amount is not scaled. Example: a
        // converted height of 300 becomes 400 on a tablet.
        int height = Utils.getSizeInDP(settings.androidSettings.viewPagerSettings.height, XmlShopApplication.getApplication());
        if (XmlShopApplication.getApplication().getResources().getBoolean(R.bool.isTablet)) {
            height += 100;
        }

        return height;
    }

    public int getCartInformerColor() {
        return parseColorWithErrorCheck(settings.androidSettings.navDrawerSettings.cartInformerColor);
    }

    /**
     * Shares the deliveryInfo endpoint with getAboutDeliveryString and needs
     * settings.endpoints.api to be non-null.
     */
    public boolean isAboutDeliveryEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.deliveryInfo);
    }

    public boolean isAboutCardEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.paymentInfo);
    }

    public boolean isBottomNavigationEnabled() {
        return settings.androidSettings.navDrawerSettings.bottomNavigationEnabled;
    }

    public int getBottomNavigationOption() {
        return settings.androidSettings.navDrawerSettings.menuOption;
    }

    public int getDrawerId() {
        // "monetka" selects activity_main_drawer_monetka and any other value uses
        // activity_main_drawer. Switching on a null String throws NullPointerException, so
        // drawerVariant must be set.
        switch (settings.androidSettings.navDrawerSettings.drawerVariant) {
            case "monetka":
                return R.menu.activity_main_drawer_monetka;
            default:
                return R.menu.activity_main_drawer;
        }
    }

    public boolean isBottomPriceShown() {
        return settings.androidSettings.navDrawerSettings.bottomNavigationPriceEnabled;
    }
    // ========================
    // Category
    // ========================

    public boolean isNewOfferOptions() {
        return settings.androidSettings.offerSettings.newOfferOptions;
    }

    public int getCategoryTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.categorySettings.textColor);
    }

    public boolean isSharedImagesEnabled() {
        return settings.androidSettings.categorySettings.sharedImagesEnabled;
    }

    public float getCategoryTextSize() {
        return settings.androidSettings.categorySettings.textSize;
    }

    public Typeface getCategoryFontStyle() {
        return getFont(settings.androidSettings.categorySettings.font,
            settings.androidSettings.categorySettings.fontStyle);
    }

    public boolean showCategoryImages() {
        return settings.androidSettings.categorySettings.showCategoryImages;
    }

    public int getCategoryCountTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.categorySettings.counterTextColor);
    }

    /**
     * The configured image size goes through Utils.getSizeInDP with the caller's context.
     */
    public int getImageSize(Context context) {
        return Utils.getSizeInDP(settings.androidSettings.categorySettings.imageSize, context);
    }

    public boolean isAllOffersCategoryEnabled() {
        return settings.androidSettings.categorySettings.isAllOffersCategoryEnabled;
    }

    public String getAllOffersTitle() {
        return settings.androidSettings.categorySettings.allOffersCategoryTitle;
    }

    /**
     * Returned as stored, unlike the category image size, which goes through Utils.getSizeInDP.
     */
    public int getCategoryHeight() {
        return settings.androidSettings.categorySettings.height;
    }

    public int getCategorySeparatorColor() {
        return parseColorWithErrorCheck(settings.androidSettings.categorySettings.separatorColor);
    }

    public boolean isVendorsShown() {
        return settings.androidSettings.categorySettings.isVendorsShown;
    }

    public boolean isSalesShown() {
        return settings.androidSettings.categorySettings.isSalesShown;
    }

    public boolean getCategoryUseDivider() {
        return settings.androidSettings.categorySettings.useDivider;
    }

    public int getSalesNumberLimit() {
        return settings.androidSettings.categorySettings.salesLimit;
    }

    public boolean isTopNavigationEnabled() {
        return settings.androidSettings.categorySettings.topNavigationEnabled;
    }

    public boolean getCategoryUseNewList() {
        return settings.androidSettings.categorySettings.useNewList;
    }
    // ========================
    // Offer
    // ========================
    public int getDiscountTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.discountPriceTextColor);
    }

    public int getPriceTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.priceTextColor);
    }

    public int getOldPriceTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.oldPriceTextColor);
    }

    public int getDiscountPercentageTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.discountPercentageTextColor);
    }

    public ColorStateList getDiscountPercentageBackgroundColor() {
        // Only the enabled state has an entry, so the configured color applies to enabled views. A
        // disabled view matches no state set here.
        int[][] discountPercentageBackgroundColorStates = new int[][] {
            new int[]{android.R.attr.state_enabled},
        };

        int[] discountPercentageBackgroundColor = new int[] {
            parseColorWithErrorCheck(settings.androidSettings.offerSettings.discountPercentageBackgroundColor)
        };

        return new ColorStateList(discountPercentageBackgroundColorStates, discountPercentageBackgroundColor);
    }

    public boolean isBottomPanelEnabled() {
        return settings.androidSettings.offerSettings.isBottomCartButtonEnabled;
    }

    public int getOffersLimit() {
        return settings.androidSettings.offerSettings.offersLimit;
    }

    /**
     * Exact membership test of the attribute name in the configured seekBarFilters collection,
     * which must be non-null.
     */
    public boolean isFilterSeekbar(String attributeName) {
        return settings.androidSettings.offerSettings.seekBarFilters.contains(attributeName);
    }

    public ColorStateList getHomeButtonColor() {
        // Pressed comes first so its color wins over the plain enabled color while the button is
        // held down.
        int[][] homeButtonColorStates = new int[][] {
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_enabled}
        };

        int[] homeButtonColors = new int[] {
            parseColorWithErrorCheck(settings.androidSettings.offerSettings.homeButtonPressedColor),
            parseColorWithErrorCheck(settings.androidSettings.offerSettings.homeButtonColor)
        };

        return new ColorStateList(homeButtonColorStates, homeButtonColors);
    }

    public boolean isOfferHomeButtonShown() {
        return settings.androidSettings.offerSettings.showHomeButton;
    }

    public int getSalesNotesColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.salesNotesColor);
    }

    public int getSalesNotesTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.salesNotesTextColor);
    }

    public String getAmountTitle() {
        return settings.androidSettings.offerSettings.amountTitle;
    }

    public int getOfferOptionSelectedBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.optionSelectedBackgroundColor);
    }

    public int getOfferOptionSelectedTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.optionSelectedTextColor);
    }

    public int getOfferOptionBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.optionBackgroundColor);
    }

    public int getOfferOptionTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.optionTextColor);
    }

    public int getOfferOptionTitleTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.optionTitleTextColor);
    }

    public int getOfferAddToCartCatalogColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.catalogAddToCartColor);
    }

    public int getOfferAddToCartCatalogTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.catalogAddToCartTextColor);
    }

    public float getOfferOptionTitleTextSize() {
        return settings.androidSettings.offerSettings.optionTitleTextSize;
    }

    public float getOfferOptionTextSize() {
        return settings.androidSettings.offerSettings.optionsTextSize;
    }

    /**
     * Image height and width, and the text minimum sizes below, all go through Utils.getSizeInDP
     * with the application context.
     */
    public int getOfferOptionImageHeight() {
        return Utils.getSizeInDP(settings.androidSettings.offerSettings.optionImageHeight, XmlShopApplication.getApplication());
    }

    public int getOfferOptionImageWidth() {
        return Utils.getSizeInDP(settings.androidSettings.offerSettings.optionImageWidth, XmlShopApplication.getApplication());
    }

    public int getOfferOptionTextMinHeight() {
        return Utils.getSizeInDP(settings.androidSettings.offerSettings.optionTextMinHeight, XmlShopApplication.getApplication());
    }

    public int getOfferOptionTextMinWidth() {
        return Utils.getSizeInDP(settings.androidSettings.offerSettings.optionTextMinWidth, XmlShopApplication.getApplication());
    }

    public boolean isRecAddCartButtonEnabled() {
        return settings.androidSettings.offerSettings.recAddCartButtonEnabled;
    }

    public RelativeLayout.LayoutParams getOfferImageMargin(RelativeLayout.LayoutParams layoutParams,
                                                           TypeRecyclerView typeRecyclerView) {
        // Each of the four image margins goes through Utils.getSizeInDP and is written into the
        // caller's params. The same params object is returned, not a copy.
        float marginTop = settings.androidSettings.offerSettings.imageMarginTop;
        int top = Utils.getSizeInDP(marginTop, XmlShopApplication.getApplication());
        int left = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginLeft, XmlShopApplication.getApplication());
        int right = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginRight, XmlShopApplication.getApplication());
        int bottom = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginBottom, XmlShopApplication.getApplication());
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    public ConstraintLayout.LayoutParams applyDisplayMargins(ConstraintLayout.LayoutParams layoutParams) {
        // Each margin is divided by 1.5 before conversion, so these margins are two thirds of
        // those set by getOfferImageMargin. Example: a top margin of 12 is converted as 8.
        float marginTop = settings.androidSettings.offerSettings.imageMarginTop / 1.5f;
        int top = Utils.getSizeInDP(marginTop, XmlShopApplication.getApplication());
        int left = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginLeft / 1.5f, XmlShopApplication.getApplication());
        int right = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginRight / 1.5f, XmlShopApplication.getApplication());
        int bottom = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginBottom / 1.5f, XmlShopApplication.getApplication());
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    /**
     * Same margin conversion as getOfferImageMargin, applied to FrameLayout params that are
     * mutated in place and returned.
     */
    public FrameLayout.LayoutParams applyOfferDetailMargins(FrameLayout.LayoutParams layoutParams) {
        float marginTop = settings.androidSettings.offerSettings.imageMarginTop;
        int top = Utils.getSizeInDP(marginTop, XmlShopApplication.getApplication());
        int left = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginLeft, XmlShopApplication.getApplication());
        int right = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginRight, XmlShopApplication.getApplication());
        int bottom = Utils.getSizeInDP(settings.androidSettings.offerSettings.imageMarginBottom, XmlShopApplication.getApplication());
        layoutParams.setMargins(left, top, right, bottom);
        return layoutParams;
    }

    /**
     * Applies padding rather than returning it. Left, right and bottom come from the settings as
     * raw ints without Utils.getSizeInDP, while the view's current top padding is kept. A null
     * view is ignored.
     */
    public void getOfferPadding(View dialogView) {
        if (dialogView == null)
            return;

        dialogView.setPadding(settings.androidSettings.offerSettings.paddingLeft, dialogView.getPaddingTop(), settings.androidSettings.offerSettings.paddingRight, settings.androidSettings.offerSettings.paddingBottom);
    }

    public int getOfferImageSizePercent() {
        return settings.androidSettings.offerSettings.imageSizePercent;
    }

    /**
     * Keeps the view's current left and right padding and replaces top and bottom with the raw
     * configured values, without size conversion. A null view is ignored.
     */
    public void applyPlusMinusPadding(View linearLayout) {
        if (linearLayout == null)
            return;

        linearLayout.setPadding(linearLayout.getPaddingLeft(),
            settings.androidSettings.offerSettings.plusMinusPaddingTop,
            linearLayout.getPaddingRight(),
            settings.androidSettings.offerSettings.plusMinusPaddingBottom);
    }

    public int getOfferTitleMaxLines() {
        return settings.androidSettings.offerSettings.titleMaxLines;
    }

    public int getShowcaseMaxLines() {
        return settings.androidSettings.offerSettings.showcaseMaxLines;
    }

    public int getPlusMinusBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.plusMinusBackgroundColor);
    }

    public int getPlusMinusTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.plusMinusTextColor);
    }

    public float getPlusMinusTextSize() {
        return settings.androidSettings.offerSettings.plusMinusTextSize;
    }

    public boolean showPlusMinusButtons() {
        return settings.androidSettings.offerSettings.isPlusMinusShown;
    }

    public boolean showAddCartButton() {
        return settings.androidSettings.offerSettings.isAddCartShown;
    }

    public String getListType() {
        return settings.androidSettings.offerSettings.listType;
    }

    public boolean isListSmall() {
        return settings.androidSettings.offerSettings.isListSmall;
    }

    public boolean showOtherRecOffers() {
        return settings.androidSettings.offerSettings.isOtherOffersShown;
    }

    public double getBigSaleValue() {
        return settings.androidSettings.offerSettings.bigSaleValue;
    }

    public boolean isFiltersEnabled() {
        return settings.androidSettings.offerSettings.isFiltersEnabled;
    }

    public ArrayList<SortType> getOffersSortType() {
        Gson gson = new Gson();
        ArrayList<SortType> content;
        // The returned list is the settings' own list, and its SortType entries are changed in
        // place. Defaults filled in here therefore stay on the shared objects until the next
        // updateSettings.
        content = settings.androidSettings.offerSettings.sortTypes;
        for (SortType value : content) {
            // Entries that already have an orderBy keep it, and only null ones get a default
            // derived from type. The values are SQL ORDER BY fragments. For example, "priceDesc"
            // becomes "price DESC" and "saleFirst" becomes "`old_price` > 0 DESC", which puts rows
            // with an old price first.
            if (value.orderBy == null) {
                // When orderBy is null, the type must be non-null, because switching on a null
                // String throws NullPointerException.
                switch (value.type) {
                    case "priceAsc":
                        value.orderBy = "price";
                        break;
                    case "priceDesc":
                        value.orderBy = "price DESC";
                        break;
                    case "name":
                        value.orderBy = "name";
                        break;
                    case "saleFirst":
                        value.orderBy = "`old_price` > 0 DESC";
                        break;
                    case "isNew":
                        value.orderBy = "id DESC";
                        break;
                    default:
                        // Unrecognised types get the same "id DESC" ordering as "isNew".
                        value.orderBy = "id DESC";
                }
            }
        }
        return content;
    }

    public String getOfferUnavailableText() {
        return settings.androidSettings.offerSettings.unavailableText;
    }

    public boolean isUnavailableSorted() {
        return settings.androidSettings.offerSettings.unavailableSort;
    }

    public boolean isOfferDateShown() {
        return settings.androidSettings.offerSettings.isOfferDateShown;
    }

    /**
     * Builds a fresh map keyed by title from the configured sales-note designs. An empty list
     * returns null instead of an empty map, so callers must check for null, and the list itself
     * must be non-null.
     */
    public HashMap<String, SalesNoteDesign> getTagsColors() {
        HashMap<String, SalesNoteDesign> response = new HashMap<>();
        if (settings.androidSettings.offerSettings.salesNotesColors.isEmpty()) {
            return null;
        }
        // When two designs share a title, the later one replaces the earlier one in the map.
        for (SalesNoteDesign salesNoteDesign : settings.androidSettings.offerSettings.salesNotesColors) {
            response.put(salesNoteDesign.title, salesNoteDesign);
        }
        // Added after all configured designs, so under the key "[   ]" this transparent background
        // and text design replaces any configured design with that same title.
        SalesNoteDesign transparent = new SalesNoteDesign();
        transparent.background = COLOR_TRANSPARENT;
        transparent.textColor = COLOR_TRANSPARENT;
        transparent.title = "[   ]";
        response.put(transparent.title, transparent);
        return response;
    }

    public int getOfferStatusColor(String status) {
        // A null or empty list, or no design whose title equals status, yields the grey500
        // resource color. Otherwise the first design with a matching title wins and its textColor
        // is parsed. Each design's title must be non-null because equals is called on it.
        List<SalesNoteDesign> statusColors = settings.androidSettings.offerSettings.availableTitleColors;
        if (statusColors == null || statusColors.isEmpty()) {
            return XmlShopApplication.getApplication().getResources().getColor(R.color.grey500);
        }
        for (SalesNoteDesign design : statusColors) {
            if (design.title.equals(status)) {
                return parseColorWithErrorCheck(design.textColor);
            }
        }
        return XmlShopApplication.getApplication().getResources().getColor(R.color.grey500);
    }

    public String getOfferAvailablePreffix() {
        return settings.androidSettings.offerSettings.availablePrefix;
    }

    public String getOfferPriceDescription() {
        return settings.androidSettings.offerSettings.priceDescription;
    }

    public String getOfferExtraPriceDescription() {
        return settings.androidSettings.offerSettings.extraPriceDescription;
    }

    public int getOfferPriceDescriptionColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.priceDescriptionColor);
    }

    public int getOfferGroupingBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.groupingBackground);
    }

    public int getOfferGroupingTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.groupingTextColor);
    }

    public int getOfferGroupingSelectedColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.groupingSelectedBackground);
    }

    public boolean isOfferLinkShown() {
        return settings.androidSettings.offerSettings.showLink;
    }

    public int getOfferLinkButtonBackground() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.linkButtonBackground);
    }

    public int getOfferLinkButtonTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.linkButtonTextColor);
    }

    public float getPriceTextSize() {
        return settings.androidSettings.offerSettings.priceTextSize;
    }

    public int getOfferTitleTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.offerSettings.titleTextColor);
    }

    public int getOfferTitleTextSize() {
        return settings.androidSettings.offerSettings.titleTextSize;
    }

    public float getOfferPriceTextSize() {
        return settings.androidSettings.offerSettings.cardPriceTextSize;
    }

    public float getOfferCardTitleTextSize() {
        return settings.androidSettings.offerSettings.cardTitleTextSize;
    }

    public boolean getOfferIsUseDescriptionInPreview() {
        return settings.androidSettings.offerSettings.useDescriptionInPreview;
    }

    public boolean shouldHideCallButton() {
        return settings.androidSettings.offerSettings.hideCallButton;
    }

    /* Buttons */
    public int getCallButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.buttons.callButtonColor);
    }

    public int getAddToCartButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.buttons.addToCartButtonColor);
    }

    /**
     * Reads addToCartButtonColor, so the order button always has the same color as the add-to-cart
     * button.
     */
    public int getOrderButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.buttons.addToCartButtonColor);
    }

    public int getForgotPasswordLinkTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.forgotPasswordTextColor);
    }

    public int getProfilePicturesColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.profilePictureColor);
    }

    public int getProfileTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.profileTextColor);
    }

    public int getSaveChangesButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.saveChangesButtonColor);
    }

	public String getLoginTitle() {
        return settings.androidSettings.login.loginTitle;
    }

    public String getPasswordTitle() {
        return settings.androidSettings.login.passwordTitle;
    }

    public String getRegisterTitle() {
        return settings.androidSettings.login.registerTitle;
    }

    public String getForgotPasswordTitle() {
        return settings.androidSettings.login.forgotPasswordTitle;
    }

    public int getLoginBackgroundColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.background);
    }

    public int getLoginImageBackground() {
        return parseColorWithErrorCheck(settings.androidSettings.login.imageBackground);
    }

    public String getLoginImageUrl() {
        return settings.androidSettings.login.imageUrl;
    }

    public boolean isUserGroupHidden() {
        return settings.androidSettings.login.hideGroup;
    }

    public boolean isUserPasswordHidden() {
        return settings.androidSettings.login.hidePassword;
    }


    public boolean isUserHistoryHidden() { return settings.androidSettings.login.hideHistory; }


    public int getLoginButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.loginButtonColor);
    }

    public int getLoginTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.loginTextColor);
    }

    public int getRegisterButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.registerButtonColor);
    }

    public int getRegisterTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.registerTextColor);
    }

    public String getUserGreetingField() {
        return settings.androidSettings.login.greetingField;
    }

    public boolean isSaveChangesButtonHidden() {
        return settings.androidSettings.login.hideSaveButton;
    }

    /**
     * offerOnStart, offerOnBasket and offerOnOrdering each carry an enabled flag and a required
     * flag, which are read independently. Nothing here ties required to enabled.
     */
    public boolean isLoginSuggestedOnLaunch() {
        return settings.androidSettings.login.offerOnStart.enabled;
    }

    public boolean isLoginRequiredOnLaunch() {
        return settings.androidSettings.login.offerOnStart.required;
    }

    public boolean isLoginSuggestedOnAddToCart() {
        return settings.androidSettings.login.offerOnBasket.enabled;
    }

    public boolean isLoginRequiredOnAddToCart() {
        return settings.androidSettings.login.offerOnBasket.required;
    }

    public boolean isLoginSuggestedOnCheckout() {
        return settings.androidSettings.login.offerOnOrdering.enabled;
    }

    /**
     * This is the flag useDebugSettings forces to false in memory.
     */
    public boolean isLoginRequiredOnCheckout() {
        return settings.androidSettings.login.offerOnOrdering.required;
    }

    /**
     * Always true; no setting is read.
     */
    public boolean isLoginRequiredOnHistoryOrderedAndWatched() {
        return true;
    }

    public boolean isLoginUseCookies() {
        return settings.androidSettings.login.useCookies;
    }

    /**
     * SMS login needs both endpoint strings. Either one being null or empty disables it.
     */
    public boolean isSMSLoginEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.mobauth_check_url) &&
            !TextUtils.isEmpty(settings.endpoints.mobauth_url);
    }

    public String getLoginSMSCodeUrl() {
        return settings.endpoints.mobauth_url;
    }

    public String getLoginSMSCheckUrl() {
        return settings.endpoints.mobauth_check_url;
    }

    public boolean isEmailLoginEnabled() {
        return settings.androidSettings.login.emailLoginEnabled;
    }

    public boolean usePasswordFix() {
        return settings.androidSettings.login.useCookieFix;
    }

    public int getLoginPolicyColor() {
        return parseColorWithErrorCheck(settings.androidSettings.login.policyColor);
    }

    public String getCityBackground() {
        return settings.androidSettings.login.cityBackground;
    }

    public String getPickupLoadingTitle() {
        return settings.androidSettings.login.pickupLoadingTitle;
    }

    public int getCityButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.buttons.pickCityButton);
    }

    public int getCityButtonTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.buttons.pickCityButtonText);
    }

    /**
     * Uses the same socserv endpoint as getUrlSocial and needs settings.endpoints.api to be
     * non-null.
     */
    public boolean isSocialLoginEnabled() {
        return !TextUtils.isEmpty(settings.endpoints.api.socserv);
    }

    public boolean isBonus() {
        return settings.androidSettings.checkoutSettings.isBonus;
    }

    public boolean isPromo() {
        return settings.androidSettings.checkoutSettings.isPromo;
    }

    public boolean hideBonus() {
        return settings.androidSettings.checkoutSettings.isBonusHidden;
    }

    // ========================
    // CartAndCheckout
    // ========================
    public int getCartGiftTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.cartGiftTextColor);
    }

    public boolean isCartEnabled() {
        return settings.androidSettings.checkoutSettings.isCartEnabled;
    }

    public boolean isNearestMetroEnabled() {
        return settings.androidSettings.checkoutSettings.isNearestMetroEnabled;
    }

    /**
     * useDebugSettings forces this flag to true in memory.
     */
    public boolean isDeliveryDateEnabled() {
        return settings.androidSettings.checkoutSettings.isDeliveryDateEnabled;
    }

    public boolean isPayBtnInOrderHistory() {
        return settings.androidSettings.checkoutSettings.isPayButtonEnabled;
    }

    public boolean isRepeatBtnEnabled() {
        return settings.androidSettings.checkoutSettings.isRepeatButtonEnabled;
    }

    public boolean isConsultBtnEnabled() {
        return settings.androidSettings.checkoutSettings.isConsultButtonEnabled;
    }

    public int getHistoryPayBtnColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.payButtonColor);
    }

    public int getHistoryRepeatBtnColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.repeatButtonColor);
    }

    public int getHistoryConsultBtnColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.consultButtonColor);
    }

    public int getHistoryButtonColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.historyButtonColor);
    }

    public String getWrongDateMessage() {
        return settings.androidSettings.checkoutSettings.wrongDateMessage;
    }

    public String getPolicyUrl() {
        return settings.androidSettings.checkoutSettings.policyUrl;
    }

    public String getHistorySize() {
        return settings.androidSettings.checkoutSettings.historyView;
    }

    public boolean isBonusAndCouponAddUp() {
        return settings.androidSettings.checkoutSettings.isBonusCouponAddUp;
    }

    public boolean isPromoAndDeliveryAddUp() {
        return settings.androidSettings.checkoutSettings.isPromoDeliveryAddUp;
    }

    public String getCartUpdateWarning() {
        return settings.androidSettings.checkoutSettings.cartUpdateWarning;
    }

    public boolean isPolicyEnabledByDefault() {
        return settings.androidSettings.checkoutSettings.policyDefaultChecked;
    }

    public boolean isCurrencyReversed() {
        return settings.androidSettings.checkoutSettings.isCurrencyReversed;
    }

    public String getCurrencySymbol() {
        // currencySign may hold HTML entities, which are decoded to plain text, e.g. "&amp;"
        // becomes "&".
        return Html.fromHtml(settings.androidSettings.checkoutSettings.currencySign).toString();
    }

    public boolean isCheckoutWebViewEnabled() {
        return settings.androidSettings.checkoutSettings.isCheckoutWebviewEnabled;
    }

    public String getCheckoutLoadingMessage() {
        return settings.androidSettings.checkoutSettings.checkoutWebviewLoadingMessage;
    }

    public boolean isPolicyEnabled() {
        return settings.androidSettings.checkoutSettings.policyEnabled;
    }

    public int getDiscountButtonsBackground() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.discountButtonsBackgroundColor);
    }

    public int getDiscountButtonsTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.discountButtonsTextColor);
    }

    public int getDiscountInactiveTextColor() {
        return parseColorWithErrorCheck(settings.androidSettings.checkoutSettings.discountButtonsInactiveTextColor);
    }

    public boolean isVerifyCartEnabled() {
        return settings.androidSettings.checkoutSettings.priceVerifyEnabled;
    }

    public boolean isDeliveryDateNecessary() {
        return settings.androidSettings.checkoutSettings.isDeliveryDateNecessary;
    }

    public boolean isDeliveryTimeNecessary() {
        return settings.androidSettings.checkoutSettings.isDeliveryTimeNecessary;
    }

    public boolean isDeliveryRangeInOrderShown() {
        return settings.androidSettings.checkoutSettings.showDeliveryIntervals;
    }

    public String getSubscribeText() {
        return settings.androidSettings.checkoutSettings.subscribeText;
    }

    public String getSendOrderMessage() {
        return settings.androidSettings.checkoutSettings.orderSuccessMessage;
    }

    public String getCartRecommendedTitle() {
        return settings.androidSettings.checkoutSettings.recommendedTitle;
    }

    public String getCartCantAddTooMuchMessage() {
        return settings.androidSettings.checkoutSettings.cartCountErrorMessage;
    }

    public String getCartNotAvailableMessage() {
        return settings.androidSettings.checkoutSettings.cartNotAvailableMessage;
    }

    public boolean showCartExtraOffers() {
        return settings.androidSettings.checkoutSettings.showCartExtraOffers;
    }

    public boolean isShowZeroCostDeliveryPrice() {
        return settings.androidSettings.checkoutSettings.showZeroCostDeliveryPrice;
    }

    public String getFirstTab() {
        return settings.androidSettings.viewPagerSettings.firstTab;
    }

    /**
     * Read from customTabSelect, while getSecondTabValue returns a fixed value.
     */
    public String getFirstTabValue() {
        return settings.androidSettings.viewPagerSettings.customTabSelect;
    }

    public String getFirstTabTitle() {
        return settings.androidSettings.viewPagerSettings.firstTabTitle;
    }

    public String getNavTitleMain() {
        return settings.androidSettings.viewPagerSettings.firstTabNavTitle;
    }

    public String getSecondTab() {
        return settings.androidSettings.viewPagerSettings.secondTab;
    }

    /**
     * Fixed literal; viewPagerSettings is not read.
     */
    public String getSecondTabValue() {
        return "180";
    }

    public String getNavSecondTabTitle() {
        return settings.androidSettings.viewPagerSettings.secondTabNavTitle;
    }

    public String getSecondTabTitle() {
        return settings.androidSettings.viewPagerSettings.secondTabTitle;
    }

    public int getDotColor() {
        return parseColorWithErrorCheck(settings.androidSettings.viewPagerSettings.dotColor);
    }

    /**
     * Returns the settings' own list reference, so changes made by a caller alter the shared
     * settings.
     */
    public List<TitleDisplay> getTitleDisplay() {
        return settings.androidSettings.viewPagerSettings.display;
    }

    /**
     * Same welcomeItems list that isWelcomeFullScreen inspects. It is returned by reference, not
     * copied.
     */
    public List<WelcomeItemData> getWelcomeScreen() {
        return settings.shopSettings.welcomeItems;
    }


    public WelcomeSettingsData getWelcomeSettings() {
        return settings.androidSettings.viewPagerSettings.welcomeViewSettings;
    }


    /**
     * Reads welcomeVersion from the object getWelcomeSettings returns, so welcomeViewSettings must
     * be non-null.
     */
    public int getFeatureNumber() {
        return settings.androidSettings.viewPagerSettings.welcomeViewSettings.welcomeVersion;
    }

    public int getSliderTitleColor() {
        return parseColorWithErrorCheck(settings.androidSettings.viewPagerSettings.titleColor);
    }

    public int getSliderSubTitleColor() {
        return parseColorWithErrorCheck(settings.androidSettings.viewPagerSettings.subtitleColor);
    }

    public int getSliderCardTitleColor() {
        return parseColorWithErrorCheck(settings.androidSettings.viewPagerSettings.cardtitleColor);
    }

    public int getSliderCardSubTitleColor() {
        return parseColorWithErrorCheck(settings.androidSettings.viewPagerSettings.cardsubtitleColor);
    }

    public String getPrivateHistoryTitle() {
        return settings.androidSettings.titleSettings.ordersTitle;
    }

    public String getHistoryViewedTitle() {
        return settings.androidSettings.titleSettings.viewedTabTitle;
    }

    public String getNavTitleNews() {
        return settings.androidSettings.titleSettings.newsNavTitle;
    }

    /**
     * Fixed literal, independent of the loaded settings, unlike the titleSettings values read by
     * getNavTitleNews and getNewsItemTitle.
     */
    public String getNewsTitle() {
        return "\u041d\u043e\u0432\u043e\u0441\u0442\u0438";
    }

    public String getNavTitleArticle() {
        return settings.androidSettings.titleSettings.articlesNavTitle;
    }

    /**
     * Fixed literal, independent of the loaded settings, unlike the titleSettings values read by
     * getNavTitleArticle and getArticleTitle.
     */
    public String getArticlesTitle() {
        return "\u0421\u0442\u0430\u0442\u044c\u0438";
    }

    public String getCartTitle() {
        return settings.androidSettings.titleSettings.cartTitle;
    }

    public String getArticleTitle() {
        return settings.androidSettings.titleSettings.articleItemTitle;
    }

    public String getNewsItemTitle() {
        return settings.androidSettings.titleSettings.newsItemTitle;
    }

    public List<CustomField> getCustomFieldsJson() {
        // Returns a new list of copies, so callers can reorder it or edit fields without touching
        // the stored settings. A null orderJSON yields an empty list.
        List<CustomField> customFields = new ArrayList<>();
        if (settings.androidSettings.customFieldsSettings.orderJSON == null) {
            return customFields;
        }
        for (CustomField item : settings.androidSettings.customFieldsSettings.orderJSON) {
            // Null entries in the configured array are skipped instead of copied.
            if (item == null) {
                continue;
            }
            customFields.add(item.copy());
        }

        // Sorts ascending by getPosition. Collections.sort is stable, so fields with equal
        // positions keep their orderJSON order. Example: positions 3, 1, 3 become 1, 3, 3 with the
        // two 3s in their original order.
        Collections.sort(customFields, new Comparator<CustomField>() {
            @Override
            public int compare(CustomField o1, CustomField o2) {
                if (o1.getPosition() < o2.getPosition()) {
                    return -1;
                }
                else if (o1.getPosition() > o2.getPosition()) {
                    return 1;
                }
                else if (o1.getPosition() == o2.getPosition()) {
                    return 0;
                }
                return 0;
            }
        });
        return customFields;
    }

    public List<CustomField> getCustomFieldsLoginJson() {
        // Same copying and ordering as getCustomFieldsJson, but entries are not null-checked, so
        // every item in loginJSON must be non-null for copy() to be called.
        List<CustomField> customFields = new ArrayList<>();
        if (settings.androidSettings.customFieldsSettings.loginJSON == null) {
            return customFields;
        }
        for (CustomField item : settings.androidSettings.customFieldsSettings.loginJSON) {
            customFields.add(item.copy());
        }

        // Stable ascending sort by position, so login fields sharing a position stay in their
        // configured order.
        Collections.sort(customFields, new Comparator<CustomField>() {
            @Override
            public int compare(CustomField o1, CustomField o2) {
                // 1: greater than
                // 0: equal
                // -1: less than
                if (o1.getPosition() < o2.getPosition()) {
                    return -1;
                }
                else if (o1.getPosition() > o2.getPosition()) {
                    return 1;
                }
                else if (o1.getPosition() == o2.getPosition()) {
                    return 0;
                }
                return 0;
            }
        });

        return customFields;
    }

    public Typeface getFont(String family, String style) {
        Typeface typeface;

        // Unknown family names map to Typeface.DEFAULT. The family must be non-null, since
        // switching on a null String throws NullPointerException.
        switch (family) {
            case "monospace":
                typeface = Typeface.MONOSPACE;
                break;
            case "serif":
                typeface = Typeface.SERIF;
                break;
            case "sans_serif":
                typeface = Typeface.SANS_SERIF;
                break;
            default:
                typeface = Typeface.DEFAULT;
                break;
        }

        int fontStyle;
        // Unknown style names map to Typeface.NORMAL, and a null style throws in the same way as a
        // null family.
        switch (style) {
            case "bold":
                fontStyle = Typeface.BOLD;
                break;
            case "italic":
                fontStyle = Typeface.ITALIC;
                break;
            case "italic_bold":
                fontStyle = Typeface.BOLD_ITALIC;
                break;
            default:
                fontStyle = Typeface.NORMAL;
                break;
        }

        // Combines the family with the style. Example: ("serif", "italic_bold") gives
        // Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC).
        return Typeface.create(typeface, fontStyle);
    }

    /**
     * Valid input looks like "#RRGGBB" or "#AARRGGBB"; for example, "#FF0000" parses to opaque red
     * 0xFFFF0000. Any exception from Color.parseColor, whether from a null, malformed or unknown
     * string, is caught here.
     */
    public static int parseColorWithErrorCheck(String colorString) {
        try {
            return Color.parseColor(colorString);
        }
        catch (Exception e) {
            // The fallback is a fixed literal, so a bad color setting shows this color instead of
            // ending the caller with an exception.
            return Color.parseColor("#55ff32");
        }
    }

    public boolean isShowAvailability() {
        // "all" shows stock counts to everyone. "registered" shows them only while PrefManager
        // reports a logged-in user. Any other value, including null, hides them, because the
        // literal is the receiver of equals.
        if ("all".equals(settings.androidSettings.offerSettings.showStockCount)) {
            return true;
        }
        return PrefManager.isLoggedIn() && "registered".equals(settings.androidSettings.offerSettings.showStockCount);
    }

}
