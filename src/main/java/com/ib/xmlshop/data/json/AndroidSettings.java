/*
 * Holds the app's configurable look and behaviour as one tree of public fields, grouped into
 * nested section classes for toolbar, tabs, navigation drawer, categories, buttons, login, offers,
 * checkout, view pager, titles and custom fields. Most fields carry a default, so an instance
 * built with no input is largely usable, and all eleven section fields are created eagerly and
 * start non-null. Colours are kept as hex strings beginning with '#', and many choices are string
 * keys, leaving parsing and meaning to the readers. Some leaves have no initialiser and start null
 * or zero.
 */
package com.ib.xmlshop.data.json;

import android.widget.FrameLayout;

import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeItemData;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeSettingsData;

import java.util.ArrayList;
import java.util.List;

public class AndroidSettings {
    public long updateInterval=240;
    public long pushbackInterval=10;
    public boolean isUpdateOnLogin=true;
    /**
     * Each section object is created here, so a default instance can be walked down to any section
     * without a null check.
     */
    public ToolbarSettings toolbarSettings = new ToolbarSettings();
    public TabLayoutSettings tabLayoutSettings = new TabLayoutSettings();
    public NavDrawerSettings navDrawerSettings = new NavDrawerSettings();
    public CategorySettings categorySettings = new CategorySettings();
    public ButtonSettings buttons =new ButtonSettings();
    public LoginSettings login = new LoginSettings();
    public OfferSettings offerSettings = new OfferSettings();
    public CheckoutSettings checkoutSettings = new CheckoutSettings();
    public ViewPagerSettings viewPagerSettings = new ViewPagerSettings();
    public TitleSettings titleSettings = new TitleSettings();
    public CustomFieldsSettings customFieldsSettings = new CustomFieldsSettings();
    public boolean isImagePreCachingEnabled=true;



    /**
     * Toolbar defaults: logo disabled with an empty URL and a 40 by 40 float size, cart shown, and
     * the search bar colour not applied.
     */
    public static class ToolbarSettings{
        public String textColor = "#ffffff";
        public String topIconsColor = "#000000";
        public String backGroundColor = "#ffffff";
        public String title="";
        public String statusBarColor = "#ffffff";
        public int colorPreset = 0;
        public boolean isLogoEnabled = false;
        public float logoHeight = 40;
        public float logoWidth = 40;
        public String logoURL = "";
        public boolean showCart = true;
        public String searchBarColor = "#ffffff";
        public boolean applyColorToSearchBar = false;
    }

    public static class  TabLayoutSettings{
        public String backgroundColor = "#ffffff";
        public String textColor = "#000000";
    }




    /**
     * Drawer and bottom navigation defaults. drawerVariant, titleFontStyle and titleFont are
     * string keys, and menuOption is an int selector starting at 0.
     */
    public static class    NavDrawerSettings{
        public boolean showUpdateImages = false;
        public String cartInformerColor = "#fa0000";
        public boolean bottomNavigationPriceEnabled=true;
        public boolean aboutDeliveryEnabled=  true;
        public boolean isChatEnabled =false;
        public String drawerVariant = "default";
        public boolean disableCitySelection =false;
        public boolean isHidePriceButtonEnabled=false;
        public boolean isLoginHidden=false;
        public boolean bottomNavigationEnabled=false;
        public int menuOption =0;
        public boolean logoEnabled=false;
        public float logoHeight = 40;
        public float logoWidth = 40;
        public String navLogoUrl = "";
        public String title="";
        public String titleColor = "#ffffff";
        public String titleFontStyle = "default";
        public String titleFont = "MonoSpace";
        /**
         * Has no initialiser, so unlike the section objects bottomColors starts null, and readers
         * must allow for that.
         */
        public BottomNavColors bottomColors;
        public String textDefaultColor = "#727272";
        public String textSelectedColor="#727272";
        public String textPressedColor="#727272";
        public String iconDefaultColor = "#727272";
        public String iconSelectedColor="#4c4c4c";
        public String iconPressedColor="#ed0000";
        public String informerDefaultColor="#ed0000";
        public String informerSelectedColor="#ed0000";
        public String informerPressedColor="#ed0000";
        /**
         * informerTextColor likewise starts null, while every other colour in this class has a
         * default.
         */
        public String informerTextColor ;

    }

    /**
     * All three colour strings are null until set.
     */
    public static class BottomNavColors{
        public String bottomNavdefaultColor ;
        public String bottomNavSelectedColor;
        public String bottomNavPressedColor;
    }


    public static class CategorySettings{

        public boolean sharedImagesEnabled =false;
        public String textColor = "#565656";
        public String counterTextColor = "#565656";
        public float textSize = 15;
        public String font = "MonoSpace";
        public String fontStyle = "default";
        /**
         * imageSize has no initialiser and so defaults to 0.
         */
        public int imageSize ;
        public boolean isAllOffersCategoryEnabled=false;
        public boolean showCategoryImages =false;
        public String allOffersCategoryTitle="Все товары раздела";
        /**
         * Stores the layout constant WRAP_CONTENT, which is -2 and not a pixel size, so by default
         * the view sizes itself to its content.
         */
        public int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        public String separatorColor = "#F5F5F5";
        public boolean isVendorsShown= false;
        public boolean isSalesShown= false;
        public int salesLimit=60;
        public boolean topNavigationEnabled=false;
        public boolean useNewList = false;
        public boolean useDivider = true;
    }

    public static class ButtonSettings{
        public String callButtonColor="#1caf15";
        public String addToCartButtonColor="#ed0000";
        public String orderButtonColor="#ed0000";
        /**
         * A boxed Boolean, so unlike the primitive flags it can hold null, and unboxing a null
         * into a boolean throws NullPointerException.
         */
        public Boolean isChatButtonEnabled=false;
        /**
         * Despite its name, pickCityButton holds a colour string, and pickCityButtonText holds the
         * text colour.
         */
        public String pickCityButton = "#e09d4f";
        public String pickCityButtonText = "#ffffff";
    }

    public static class LoginSettings{
        public String background = "#ffffff";
        public String registerTitle ="ЗАРЕГИСТРИРОВАТЬСЯ";
        public String forgotPasswordTitle = "Забыли пароль?";
        public String forgotPasswordTextColor ="#ed0000";
        public String profilePictureColor = "#ed0000";
        public String profileTextColor="#ed0000";
        public String saveChangesButtonColor = "#ed0000";
        public String loginTitle = "Логин (Email)?";
        public String passwordTitle = "Пароль";
        public boolean emailLoginEnabled=true;
        public boolean useCookieFix=false;
        public boolean renewAuthorization =false;
        /**
         * useCookies is boxed like isChatButtonEnabled, while useCookieFix beside it is primitive.
         */
        public Boolean useCookies = false;
        public boolean hideGroup = false;
        public boolean hideHistory = false;
        public boolean hidePassword = false;
        public String loginButtonColor = "#3cb09d";
        public String loginTextColor ="#ffffff";
        public String registerButtonColor ="#f5f5f5";
        public String registerTextColor = "#000000";
        public String imageUrl = "";
        public String imageBackground = "#ffffff";
        public String greetingField="FIO";
        public String policyColor = "#07afd9";
        public boolean hideSaveButton=false;
        public String cityBackground = "";
        /**
         * The embedded \n splits this text into two lines.
         */
        public String pickupLoadingTitle="Пожалуйста подождите\nЗагружается список пунктов выдачи";
        /**
         * Three separate LoginSuggestion instances, so changing one leaves the other two at their
         * defaults.
         */
        public LoginSuggestion offerOnStart = new LoginSuggestion();
        public LoginSuggestion offerOnBasket = new LoginSuggestion();
        public LoginSuggestion offerOnOrdering = new LoginSuggestion();

      /**
       * Both flags start false, so nothing is enabled or required unless set.
       */
      public static class LoginSuggestion {

          public boolean enabled = false;
          public boolean required = false;

        }
    }

    public static class OfferSettings{
        public String priceTextColor="#212121";
        public String oldPriceTextColor="#212528";
        public String discountPriceTextColor="#000000";
        public String discountPercentageTextColor="#FFFFFF";
        public String discountPercentageBackgroundColor="#FF0010";
        public String salesNotesColor="#ed0000";
        public String salesNotesTextColor = "#FFFFFF";
        public String amountTitle="шт.";
        /**
         * Paddings and margins are bare ints with no unit in the type.
         */
        public int paddingLeft =0;
        public int paddingRight =0;
        public int paddingBottom =10;
        public int imageMarginTop =5;
        public int imageMarginLeft =5;
        public int imageMarginRight =5;
        public int imageMarginBottom =5;
        public int imageSizePercent =100;
        public boolean isAddCartShown =false;
        public boolean isPlusMinusShown=true;
        public String catalogAddToCartColor ="#0598fa";
        public String catalogAddToCartTextColor = "#ffffff";
        public int plusMinusPaddingBottom = 5;
        public int plusMinusPaddingTop = 5;
        public String plusMinusTextColor = "#9E9E9E";
        public String plusMinusBackgroundColor = "#ffffff";
        public float plusMinusTextSize = 40;
        public boolean isListSmall = true;
        public boolean useDescriptionInPreview = false;
        /**
         * listType is a string key, "GRID" by default, rather than an enum, so a misspelt value is
         * not caught at compile time.
         */
        public String listType = "GRID";
        public boolean isFiltersEnabled = true;
        public boolean isOtherOffersShown=true;
        public double bigSaleValue=0;
        /**
         * The constructor fills this list. The field initialiser runs before the constructor body,
         * so the list already exists when entries are added.
         */
        public ArrayList<SortType> sortTypes = new ArrayList<>();
        public String unavailableText = "Нет в наличии";
        public boolean unavailableSort = false;
        public int titleMaxLines = 1;
        public int showcaseMaxLines = 2;
        public boolean isOfferDateShown=false;
        /**
         * Both design lists start empty rather than null.
         */
        public List<SalesNoteDesign> salesNotesColors = new ArrayList<>();
        public List<SalesNoteDesign> availableTitleColors = new ArrayList<>();
        public String availablePrefix ="Наличие: ";
        public String priceDescription="";
        public String extraPriceDescription="";
        public String priceDescriptionColor="#E0E0E0";
        public String groupingBackground="#c9c9c9";
        public String groupingTextColor="#ffffff";
        public String groupingSelectedBackground="#acd6e6";
        public boolean showLink=false;
        public int priceTextSize=14;
        public int titleTextSize=14;
        public String titleTextColor="#87000000";
        public String linkButtonBackground="#c9c9c9";
        public String linkButtonTextColor="#ffffff";
        public String homeButtonColor="#0057b8";
        public String homeButtonPressedColor ="#003775";
        public boolean showHomeButton = false;
        public boolean singleColumnList=false;
        /**
         * Declared without an initialiser but set to an empty list in the constructor, so it is
         * non-null after construction.
         */
        public List<String> seekBarFilters;
        public boolean areOffersRemote=false;
        public int offersLimit =10;
        public boolean isBottomCartButtonEnabled=true;

        public boolean newOfferOptions = true;
        public String optionSelectedBackgroundColor="#0598fa";
        public String optionSelectedTextColor = "#ffffff";
        public String optionBackgroundColor="#8f8f8f";
        public String optionTitleTextColor="#000000";
        public String optionTextColor="#000000";
        public float optionTitleTextSize=18;
        public float optionsTextSize=14;
        public float optionImageHeight=30;
        public float optionImageWidth=30;
        public float optionTextMinHeight =25;
        public float optionTextMinWidth =40;
        public float cardPriceTextSize = 16;
        public float cardTitleTextSize=20;
        public boolean isTagBalancingEnabled=true;
        public boolean recAddCartButtonEnabled=true;
        public boolean hideCallButton=true;
        /**
         * showStockCount is a string key, "all" by default.
         */
        public String showStockCount ="all";


        /**
         * Seeds six sort types, each a display title paired with a key: recommend, isNew,
         * saleFirst, priceAsc, priceDesc and name. The list keeps them in that order.
         */
        public OfferSettings(){
            seekBarFilters = new ArrayList<>();
            this.sortTypes.add(new SortType("Рекомендуем","recommend"));
            this.sortTypes.add(new SortType("Сначала новинки","isNew"));
            this.sortTypes.add(new SortType("Сначала со скидками","saleFirst"));
            this.sortTypes.add(new SortType("По возрастанию цены","priceAsc"));
            this.sortTypes.add(new SortType("По убыванию цены","priceDesc"));
            this.sortTypes.add(new SortType("По названию","name"));
        }

    }

    public static class CheckoutSettings{
        public boolean policyDefaultChecked=true;
        public boolean isBonus=false;
        public boolean isPromo=true;
        public boolean isBonusHidden =false;
        public String cartGiftText = "Вам подарок";
        /**
         * cartGiftTextColor has no default and starts null.
         */
        public String cartGiftTextColor;
        public boolean isCartEnabled = true;
        public boolean isNearestMetroEnabled = false;
        public boolean isDeliveryDateEnabled = true;
        public boolean isPayButtonEnabled = false;
        public boolean isConsultButtonEnabled = false;
        public boolean isRepeatButtonEnabled = false;
        public String payButtonColor="#ed0000";
        public String consultButtonColor ="#ed0000";
        public String repeatButtonColor ="#ed0000";
        public String historyButtonColor ="#ed0000";
        public String discountButtonsBackgroundColor ="#ed0000";
        public String discountButtonsTextColor="#ffffff";
        public String discountButtonsInactiveTextColor="#c4c4c4";
        public String historyView="compact";
        public String wrongDateMessage="В выбранный день доставка не осуществляется";
        public String policyUrl="http://www.policy.example";
        public boolean isBonusCouponAddUp=false;
        public boolean isPromoDeliveryAddUp=true;
        /**
         * Both are SimpleDateFormat-style patterns, day-month-year joined by dashes for input and
         * by dots for output. As plain strings, an invalid pattern fails only when a formatter is
         * built from it.
         */
        public String timeStampInputFormat = "dd-MM-yyyy";
        public String timeStampOutputFormat = "dd.MM.yyyy";
        public String phoneMask ="+7 ([000]) [000]-[00]-[00]";
        public String successPlaceHolder="Заказ успешно отправлен";
        public String failPlaceHolder="Ошибка отправления заказа";
        public String paymentPlaceHolder="Ошибка оплаты";
        public String cartUpdateWarning="Товары обновлены, проверьте состав и цену заказа перед тем как продолжить";
        public String currencySign="";
        public boolean isCheckoutWebviewEnabled =false;
        public String checkoutWebviewLoadingMessage="Подготовка к оформлению заказа";
        public boolean policyEnabled=true;
        public boolean isCurrencyReversed=false;
        public boolean priceVerifyEnabled=true;
        /**
         * A boxed Double starting at 0, so it can also hold null, which throws if unboxed.
         */
        public Double minOrderSum=0d;
        public boolean isDeliveryDateNecessary=true;
        public boolean isDeliveryTimeNecessary=true;
        public boolean showCartExtraOffers=true;
        public String recommendedTitle="Рекомендованные товары";
        /**
         * Holds one %s placeholder in String.format style, so formatting it takes exactly one
         * argument.
         */
        public String orderSuccessMessage = "Ваш заказ №%s принят.";
        public String cartCountErrorMessage="Количество максимально для данной товарной позиции";
        public String cartNotAvailableMessage = "Необходимое количество товара отсутсвует на складе";
        public String subscribeText="Согласие на коммуникацию";
        public boolean showDeliveryIntervals = true;
        public boolean useBrowserPayment = false;
        public boolean showZeroCostDeliveryPrice = true;

    }

    public static class ViewPagerSettings{
        /**
         * height is a float, 144 by default. display and welcomeItems start as empty lists.
         */
        public float height=144f;
        public List<TitleDisplay> display = new ArrayList<>();
        public String titleColor ="#000000";
        public String subtitleColor ="#000000";
        public String cardtitleColor ="#454545";
        public String cardsubtitleColor ="#454545";
        /**
         * These strings, dotColor through viewedTitle, have no defaults and all start null.
         */
        public String dotColor;
        public String firstTabTitle;
        public String firstTabNavTitle;
        public String firstTab;
        public String secondTabTitle;
        public String secondTabNavTitle;
        public String secondTab;
        public String customTabSelect;
        public String ordersTitle;
        public String orderedTitle;
        public String viewedTitle;
        /**
         * Created eagerly, like the top-level sections.
         */
        public WelcomeSettingsData welcomeViewSettings = new WelcomeSettingsData();
        public List<WelcomeItemData> welcomeItems = new ArrayList<>();
    }

    public static class TitleSettings{
        /**
         * 15 * 60 * 1000 is 900000, the number of milliseconds in fifteen minutes. The int product
         * fits before it is widened to long.
         */
        public long updateCacheInterval = 15 * 60 * 1000;
        /**
         * The title strings from here on start null.
         */
        public String newsItemTitle;
        public String articleItemTitle;
        public String cartTitle;
        public String ordersTitle;
        public String viewedTabTitle;
        public String newsNavTitle;
        public String articlesNavTitle;
    }

    /**
     * Neither list has an initialiser, so both custom field lists are null by default, not empty.
     */
    public static class CustomFieldsSettings {
        public List<CustomField> orderJSON;
        public List<CustomField> loginJSON;
    }
}
