/*
 * Fetches catalogue, offer, delivery, location and account data from the shop's HTTP API, stores
 * what it gets in local repositories and preferences, and returns it to callers. Most methods
 * build an OkHttp request against an endpoint from SettingsProvider, run it synchronously, read
 * and close the body, and parse it with the shared Gson. The result is usually wrapped in a
 * FetchResult whose remote and success flags tell callers where the data came from and whether it
 * is usable. Methods returning Single or Completable only defer that blocking work until
 * subscription, so the subscriber picks the thread. The saved location from UserLocation and the
 * logged-in user's group shape many request URLs, and the cookie jar and cache are shared by
 * login, logout and cookie updates.
 */
package com.ib.xmlshop.data.repositories;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.DateComparator;
import com.ib.xmlshop.data.json.BlockDeliveryDateNewApi;
import com.ib.xmlshop.data.json.CartItem;
import com.ib.xmlshop.data.json.CustomField;
import com.ib.xmlshop.data.json.CustomFieldListNewApiJSON;
import com.ib.xmlshop.data.json.CustomFieldNewApi;
import com.ib.xmlshop.data.json.DeliveryJSON;
import com.ib.xmlshop.data.json.DeliveryJSONNewApi;
import com.ib.xmlshop.data.json.DeliveryList;
import com.ib.xmlshop.data.json.DeliveryListNewApi;
import com.ib.xmlshop.data.json.DeliveryRequestJson;
import com.ib.xmlshop.data.json.DisplayItem;
import com.ib.xmlshop.data.json.ExtraDisplay;
import com.ib.xmlshop.data.json.GroupRes;
import com.ib.xmlshop.data.json.IntervalList;
import com.ib.xmlshop.data.json.LeaseCheck;
import com.ib.xmlshop.data.json.LocationList;
import com.ib.xmlshop.data.json.Login;
import com.ib.xmlshop.data.json.LoginRes;
import com.ib.xmlshop.data.json.OrderHistoryRes;
import com.ib.xmlshop.data.json.OrderProductRes;
import com.ib.xmlshop.data.json.OrderSettingsNewApi;
import com.ib.xmlshop.data.json.PayersList;
import com.ib.xmlshop.data.json.PaymentListNewApi;
import com.ib.xmlshop.data.json.PaymentNewApi;
import com.ib.xmlshop.data.json.PickupLocations;
import com.ib.xmlshop.data.json.RemoteOffer;
import com.ib.xmlshop.data.json.RemoteOffersList;
import com.ib.xmlshop.data.json.RemoteOffersPage;
import com.ib.xmlshop.data.json.ResponseCategories;
import com.ib.xmlshop.data.json.SearchResult;
import com.ib.xmlshop.data.json.SearchResults;
import com.ib.xmlshop.data.json.Settings;
import com.ib.xmlshop.data.json.TitleDisplayList;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.DeliveryTimeAdvanced;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.model.SelectedParameters;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.filters.model.ApiFilterManager;
import com.ib.xmlshop.fragments.user.LoginResponse;
import com.ib.xmlshop.utils.SessionManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Every method that returns a plain value or FetchResult blocks the calling thread on network I/O
 * through execute(). Those methods must therefore be called off the main thread, unless they only
 * read local data, as getTitleDisplayCached and getCategoriesCache do.
 */
public class RemoteRepository {

    /**
     * The single client used for every request here; getOkhttpClient hands the same instance to
     * other code.
     */
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    /**
     * Cleared by clearCookies and whenever a login attempt fails at the network level or returns
     * no user id; updateCookies writes into it.
     */
    private final PersistentCookieJar cookieJar;
    /**
     * Receives the same cookies as the jar in updateCookies, so both stores hold them.
     */
    private final CookieCache cache;

    /**
     * Page length used for position and page-count arithmetic. With 24, page 3 starts at absolute
     * index (3 - 1) * 24 = 48.
     */
    public static final int PAGE_SIZE = 24;
    /**
     * Static counter for the ids of synthetic "all offers" categories. It is pre-decremented for
     * each one, giving -1, -2, -3 and so on, and is never reset. Ids therefore stay distinct
     * across instances and repeated category loads for the life of the process.
     */
    private static Long allCategoriesId = 0L;

    /**
     * Media type for the JSON POST bodies. getCustomField and getDeliveriesListNewApi declare
     * their own local JSON type, without the charset, which shadows this one.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public RemoteRepository(PersistentCookieJar cookieJar, OkHttpClient client, CookieCache cache) {
        this.cookieJar = cookieJar;
        this.client = client;
        this.cache = cache;
    }

    public OkHttpClient getOkhttpClient() {
        return client;
    }

    public Gson getGson() {
        return gson;
    }

    private Settings.ApiEndpoints getApi() {
        return SettingsProvider.getInstance().getApi();
    }

    /**
     * Loads one page of a category's offers, keyed by absolute position so pages can be merged. A
     * non-null filters string turns the request into a POST with that JSON as its body; otherwise
     * it is a GET. A null parse counts as success with a null page. Any exception yields success
     * false.
     */
    public FetchResult<OfferPage> getOffersByCategory(long categoryId, int page, String sort, String filters, Long defaultId) {

        // A negative categoryId means use defaultId. For example, -1 with defaultId 12 requests
        // category 12, while 0 is passed through as 0.
        Long id = categoryId >= 0 ? Long.valueOf(categoryId) : defaultId;

        FetchResult<OfferPage> result = new FetchResult<>();
        result.remote = true;
        result.success = false;


        UserLocation geo = UserLocation.getSavedGeo();
        String cityId = "";
        if (geo != null) cityId = geo.getCity_id();
        String url = getApi().category + "?categoryId=" + id + "&page=" + page + "&cityId=" + cityId+"&sorting="+sort;
        // With no user row in the database, userGroupId is left out even when the session reports
        // logged in.
        if (new SessionManager().isLoggedIn()) {        // если залогинен то отправляем группу
            User user = UsersRepository.getUserfromDatabase();
            if (user != null)
                url += "&userGroupId=" + user.getGroupID();
        }

        Request.Builder builder = new Request.Builder()
                .header("Connection", "close")
                .url(url);
        if (filters != null) {
            RequestBody body = RequestBody.create(JSON, filters);
            builder.post(body);
        }
        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            // The body can be read only once; string() consumes it fully, and the explicit close
            // releases the connection.
            String json = response.body().string();
            response.body().close();

            RemoteOffersPage remoteOffers = gson.fromJson(json, RemoteOffersPage.class);
            // Unlike getCustomOffers, a null parse here returns success true with no page rather
            // than a failure.
            if (remoteOffers == null) {
                result.success = true;
                result.result = null;
                return result;
            }
            OfferPage offerPage = new OfferPage();
            offerPage.totalCount = remoteOffers.offersCNT;
            offerPage.pageCount = remoteOffers.pageCNT;
            // When the server sends no page count, it is derived by ceiling division. For 50
            // offers, (50 + 23) / 24 = 3 pages.
            if (offerPage.pageCount==0)
                offerPage.pageCount = (offerPage.totalCount + PAGE_SIZE - 1) / PAGE_SIZE;
            // Offers are stored at absolute indices. For page 2 the first offer goes to key 24 and
            // the tenth to key 33.
            offerPage.position = (page - 1) * PAGE_SIZE;
            List<Offer> offers = Offer.getOffersFromRemoteOffers(remoteOffers.offers);
            for (int i = 0; i < offers.size(); i++) {
                offerPage.offers.put(offerPage.position + i, offers.get(i));
            }
            result.result = offerPage;
            result.result.page = page;

            // success is set before saveOffers runs. If saving throws, the catch turns success
            // back to false, but result.result keeps the page already built.
            result.success = true;
            OfferRepository.saveOffers(offers);
        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }

        return result;
    }


    /**
     * Drops both persisted and session cookies, so the next request goes out with no cookies from
     * the jar.
     */
    public void clearCookies() {
        cookieJar.clear();
        cookieJar.clearSession();
    }

    /**
     * Fetches a list of offers from a caller-built URL. The URL must already contain a query
     * string, because "&page=" is appended directly. The response is a bare list, so totalCount is
     * only the size of this page and pageCount is left unset. A null parse is reported as failure.
     */
    public FetchResult<OfferPage> getCustomOffers(String url, int page) {
        FetchResult<OfferPage> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        Request request = new Request.Builder()
                .url(url + "&page=" + page)
                .header("Connection", "close")
                .build();

        Calendar today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String time = sdf.format(today.getTime());

        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();


            RemoteOffersList remoteOffers = gson.fromJson(json, RemoteOffersList.class);
            if (remoteOffers == null) {
                result.success = false;
                result.result = null;
                return result;
            }
            OfferPage offerPage = new OfferPage();
            offerPage.totalCount = remoteOffers.size();
            offerPage.position = (page - 1) * PAGE_SIZE;
            List<Offer> offers = Offer.getOffersFromRemoteOffers(remoteOffers);
            for (int i = 0; i < offers.size(); i++) {
                offerPage.offers.put(offerPage.position + i, offers.get(i));
            }
            result.result = offerPage;
            result.result.page = page;

            result.success = true;
            OfferRepository.saveOffers(offers);
        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }

        return result;
    }

    /**
     * Downloads the home-screen layout for the saved city and caches the raw JSON in preferences
     * for getTitleDisplayCached. success is true once the body is read and parsed without an
     * exception, even if Gson returns null.
     */
    public FetchResult<TitleDisplayList> getTitleDisplayRemote() {
        FetchResult<TitleDisplayList> result = new FetchResult<>();
        UserLocation geo = UserLocation.getSavedGeo();
        String cityId = "";
        // A missing location or a null city id both leave cityId empty, so the request is sent
        // with an empty cityId parameter.
        if (geo != null) {
            if (geo.getCity_id() != null)
                cityId = geo.getCity_id();
        }

        String url = getApi().home + "?cityId=" + cityId;

        try {
            result.remote = true;
            Request request = new Request.Builder()
                    .url(url)
                    .header("Connection", "close")
                    .build();
            Response response = client.newCall(request).execute();

            String json = response.body().string();
            response.body().close();

            // The hash and raw body let callers compare this result with the cached one.
            // getTitleDisplayCached hashes the same stored string, so identical JSON gives
            // identical hashCode values.
            result.hashCode = json.hashCode();
            result.body = json;
            TitleDisplayList remoteList = gson.fromJson(json, TitleDisplayList.class);

            result.success = true;
            PrefManager.setTitleScreenCache(json);
            result.result = remoteList;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;

        }

        return result;
    }

    /**
     * Returns delivery intervals for one date, fetched when the Single is subscribed. The date is
     * sent as dd.MM.yyyy. Intervals are then ordered by their HH:mm start, so "09:00" sorts before
     * "14:00". Finally parseDates fills each interval's unavailable-date list. Network and parse
     * failures arrive as an empty list from getIntervals, not as an error.
     */
    public Single<IntervalList> getIntervalsByDate(Date date) {
        return Single.fromCallable(
                () -> {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    String dateString = dateFormat.format(date);
                    IntervalList intervals = getIntervals(dateString);
                    Collections.sort(intervals, (left, right) -> {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                        Date leftStart;
                        Date rightStart;
                        try {
                            leftStart = timeFormat.parse(left.range.getTimeFrom());
                            rightStart = timeFormat.parse(right.range.getTimeFrom());
                            return leftStart.getTime() > rightStart.getTime() ? 1 : -1;
                        } catch (Exception e) {
                            return 0;
                        }
                    });
                    parseDates(intervals);
                    return intervals;
                }
        );
    }

    /**
     * Returns delivery intervals, first asking without a date. If the answer is empty, it retries
     * up to twice: first with today's date, then, only if still empty, with the next day's date.
     * afterWeek is always computed from the current time, so the calendar stays on the next day.
     * The result is then sorted and date-parsed like getIntervalsByDate.
     */
    public Single<IntervalList> getTimeIntervals() {
        return Single.fromCallable(
                () -> {
                    IntervalList intervals = getIntervals(null);
                    if (intervals.isEmpty()) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        Calendar calendar = Calendar.getInstance();
                        for (int i = 1; i < 3; i++) {
                            if (intervals.isEmpty()) {
                                final long MILLIS_PER_DAY = 24 * 3600 * 1000;
                                long afterWeek = Calendar.getInstance().getTimeInMillis() + MILLIS_PER_DAY;
                                String dateString = dateFormat.format(calendar.getTime());
                                calendar.setTimeInMillis(afterWeek);
                                intervals = getIntervals(dateString);
                            }
                        }
                    }

                    Collections.sort(intervals, (left, right) -> {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        Date leftStart;
                        Date rightStart;
                        try {
                            leftStart = dateFormat.parse(left.range.getTimeFrom());
                            rightStart = dateFormat.parse(right.range.getTimeFrom());
                            return leftStart.getTime() > rightStart.getTime() ? 1 : -1;
                        } catch (Exception e) {
                            return 0;
                        }
                    });
                    parseDates(intervals);
                    return intervals;
                }
        );
    }

    /**
     * Shared fetch for the interval methods. Uri.Builder encodes the date and cityId parameters.
     * date is omitted when null, and cityId is omitted when no location is saved. Only a non-empty
     * list overwrites the interval cache. Any exception, including a null parse failing at
     * isEmpty(), returns an empty list, so callers never receive null.
     */
    private IntervalList getIntervals(String date) {
        try {
            UserLocation geo = UserLocation.getSavedGeo();
            Uri.Builder b = new Uri.Builder().encodedPath(getApi().deliveryRange);
            if (date != null) b.appendQueryParameter("date", date);
            if(geo!=null)
            b.appendQueryParameter("cityId", geo.getCity_id());
            Request request = new Request.Builder().
                    url(b.build().toString())
                    .header("Connection", "close")
                    .build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            IntervalList list = gson.fromJson(json, IntervalList.class);
            if (!list.isEmpty()) {
                PrefManager.setIntervalCache(json);
            }
            return list;
        } catch (Exception e) {
            Timber.e(e);
            return new IntervalList();
        }
    }


    /**
     * Rebuilds the interval list from the cached JSON without any network access. A stored value
     * of "F" gives an empty list. Otherwise the list is sorted by start time and date-parsed, and
     * the same JSON is written back. Parse errors are not caught here, so they reach the
     * subscriber as an onError.
     */
    public Single<IntervalList> getCachedInterval() {
        return Single.fromCallable(() -> {
            String json = PrefManager.getIntervalCache();
            if (json.equals("F")) {
                return new IntervalList();
            }
            IntervalList list = gson.fromJson(json, IntervalList.class);
            Collections.sort(list, (left, right) -> {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                Date leftStart;
                Date rightStart;
                try {
                    leftStart = dateFormat.parse(left.range.getTimeFrom());
                    rightStart = dateFormat.parse(right.range.getTimeFrom());
                    return leftStart.getTime() > rightStart.getTime() ? 1 : -1;
                } catch (Exception e) {
                    return 0;
                }
            });
            parseDates(list);
            PrefManager.setIntervalCache(json);
            return list;
        });
    }

    /**
     * Returns the home-screen layout saved by getTitleDisplayRemote. TextUtils.isEmpty treats a
     * null or empty cache as a miss, and any parse exception also yields success false. remote is
     * set to false only on the success path.
     */
    public FetchResult<TitleDisplayList> getTitleDisplayCached() {
        FetchResult<TitleDisplayList> result = new FetchResult<>();

        try {
            String json = PrefManager.getTitleScreenCache();
            if (TextUtils.isEmpty(json)) {
                result.success = false;
                return result;
            }
            TitleDisplayList cachedTitles = gson.fromJson(json, TitleDisplayList.class);
            result.result = cachedTitles;
            result.hashCode = json.hashCode();
            result.body = json;
            result.success = true;
            result.remote = false;

        } catch (Exception e) {
            result.success = false;
        }

        return result;
    }

    /**
     * Converts each interval's dateNotAvailable strings (dd.MM.yyyy) into Date objects appended to
     * dateNotAvailableDate. Entries that fail to parse are skipped after printing the stack trace.
     * Because it appends rather than replaces, running it twice on the same list duplicates the
     * dates.
     */
    public void parseDates(List<DeliveryTimeAdvanced> intervals) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        for (DeliveryTimeAdvanced item : intervals) {
            for (String date : item.dateNotAvailable) {
                try {
                    Date d = dateFormat.parse(date);
                    item.dateNotAvailableDate.add(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the geo-IP endpoint for a location and stores it with saveSuggestedLocation, not as the
     * saved location the other requests read. The hash of the raw body lets callers compare this
     * answer with a later one.
     */
    public FetchResult<UserLocation> getAddressByIp() {
        FetchResult<UserLocation> result = new FetchResult<>();
        result.remote = true;

        try {
            Request request = new Request.Builder()
                    .url(getApi().geoIp)
                    .header("Connection", "close")
                    .build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            result.result = gson.fromJson(json, UserLocation.class);
            result.hashCode = json.hashCode();
            result.success = true;
            UserLocation.saveSuggestedLocation(result.result);

        } catch (Exception e) {
            result.success = false;
            Timber.e(e);
        }

        return result;
    }

    /**
     * Downloads the category tree and caches the raw JSON in preferences. setLevels assigns depths
     * and may append synthetic categories; the result is written to CategoriesRepository and then
     * sorted by the sorting field. Because the sort happens after caching, the stored order is the
     * unsorted one. Any exception yields success false.
     */
    public FetchResult<List<Category>> getCategoriesRemote() {
        FetchResult<List<Category>> result = new FetchResult<>();
        result.remote = true;

        try {
            Request request = new Request.Builder()
                    .url(getApi().categories)
                    .header("Connection", "close")
                    .build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            result.result = gson.fromJson(json, ResponseCategories.class);
            PrefManager.setCategoriesCache(json);
            result.hashCode = json.hashCode();

            result.result = setLevels(result.result);
            CategoriesRepository.cacheCategories(result.result);
            // Sorting is ascending by the sorting field. Synthetic categories carry -1000, so they
            // come before real categories whose sorting values are higher.
            Collections.sort(result.result, new Comparator<Category>() {
                @Override
                public int compare(Category o1, Category o2) {
                    return Long.compare(o1.getSorting(), o2.getSorting());
                }
            });
            result.success = true;

        } catch (Exception e) {
            result.success = false;
            Timber.e(e);
        }

        return result;
    }


    /**
     * Builds the category list from the database without a network call. setLevels runs again on
     * it. The hash is taken from the cached raw JSON so it can match getCategoriesRemote's hash
     * for the same body. An empty table counts as a miss and also clears the stored JSON.
     */
    public FetchResult<List<Category>> getCategoriesCache() {
        FetchResult<List<Category>> result = new FetchResult<>();
        result.remote = false;

        try {
            result.result = CategoriesRepository.getAllCategories();
            result.result = setLevels(result.result);
            result.hashCode = PrefManager.getCategoriesCache().hashCode();
            if (result.result.size() == 0) {
                result.success = false;
                result.hashCode = "".hashCode();
                PrefManager.setCategoriesCache("");
            } else {
                result.success = true;
            }
        } catch (Exception e) {
            result.success = false;
            Timber.e(e);
        }

        return result;
    }

    /**
     * Groups categories by parentId, treats parentId 0 as the roots at level 0, and walks down
     * from each root to set levels. The synthetic categories collected during the walk are
     * appended to the input list, which is mutated and returned. For root 5 with children 7 and 8,
     * and 9 under 7, the levels are 0, 1, 1, 2. Categories not reachable from a root keep their
     * previous level.
     */
    private List<Category> setLevels(List<Category> categories) {
        LongSparseArray<List<Category>> sparse = new LongSparseArray<>();
        List<Category> roots = new ArrayList<>();
        ArrayList<Category> result = new ArrayList<>();
        for (Category item : categories) {
            // The get, add and put sequence builds one child list per parent id, in input order.
            List<Category> childs = sparse.get(item.getParentId());
            if (childs == null) {
                childs = new ArrayList<>();
            }
            childs.add(item);
            sparse.put(item.getParentId(), childs);
            if (item.getParentId() == 0) {
                item.setLevel(0);
                roots.add(item);
            }
        }


        for (Category category : roots) {
            setLevelsForSubcategory(sparse, category, result);
        }

        categories.addAll(result);
        return categories;
    }

    /**
     * Depth-first walk that stops at categories without children. Each category with children gets
     * hasChildren set and, when the setting is on, one synthetic "all offers" child. That child
     * sits one level below the parent, copies its product count and takes the next negative id.
     * The recursion depth equals the tree depth, and the shared result list is returned.
     */
    private ArrayList<Category> setLevelsForSubcategory(LongSparseArray<List<Category>> sparse, Category root, ArrayList<Category> result) {
        List<Category> childs = sparse.get(root.getId());
        if (childs == null) return result;
        root.hasChildren=true;
        if (SettingsProvider.getInstance().isAllOffersCategoryEnabled()) {
            Category allOffersCategory = new Category();
            allOffersCategory.setName(SettingsProvider.getInstance().getAllOffersTitle());
            allOffersCategory.setLevel(root.getLevel() + 1);
            allOffersCategory.setParentId(root.getId());
            allOffersCategory.setId(--allCategoriesId);
            allOffersCategory.setImage("");
            allOffersCategory.productCnt=root.productCnt;
            allOffersCategory.setSorting(-1000L);
            result.add(allOffersCategory);
        }
        for (Category category : childs) {
            category.setLevel(root.getLevel() + 1);
            setLevelsForSubcategory(sparse, category, result);
        }
        return result;
    }

    /**
     * Fetches one offer for the saved city and saves it both as an offer and as a full offer.
     * Related products are saved in minimal form first. With regardExtra, every id in the extra
     * display is fetched with regardExtra false, so recursion stops after one level, and failures
     * of those fetches are ignored. A null parse fails inside getOfferFromRemote or the
     * related_products check and propagates to the caller.
     */
    private Offer getOffer(String id, boolean regardExtra) throws IOException {
        UserLocation geo = UserLocation.getSavedGeo();
        String cityId = "";
        if (geo != null) {
            if (geo.getCity_id() != null)
                cityId = geo.getCity_id();
        }
        // The offer endpoint is concatenated directly with the id and then "&cityId=". So the
        // endpoint string must end where the id value begins and must already contain a query.
        String addr = getApi().offer + id + "&cityId=" + cityId;

        Request request = new Request.Builder()
                .url(addr)
                .header("Connection", "close")
                .build();
        Response response = client.newCall(request).execute();
        String json = response.body().string();
        response.body().close();

        RemoteOffer offer = gson.fromJson(json, RemoteOffer.class);
        Offer result = Offer.getOfferFromRemote(offer);
        if (offer.related_products != null && !offer.related_products.isEmpty()) {
            for (RemoteOffer item : offer.related_products) {
                Offer item2 = Offer.getOfferFromRemote(item);
                OfferRepository.saveMinimalOffer(item2);
            }
        }
        if (regardExtra) {
            //сохраним комплектующие
            ExtraDisplay ed = result.getExtraDisplay();
            if (ed != null) {
                for (DisplayItem item : ed) {
                    if (item.ids != null && item.ids.size() > 0) {
                        for (String id2 : item.ids) {
                            try {
                                getOffer(id2, false);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        OfferRepository.saveOffer(result);
        OfferRepository.saveFullOffer(result);
        return result;
    }

    /**
     * Wraps getOffer. On any failure it falls back to the locally stored offer and sets remote to
     * false. success stays false even when a local copy is found. Callers distinguish a local
     * fallback (non-null result) from a total miss (null result with showError true).
     */
    public FetchResult<Offer> getOfferRemote(String id, boolean regardExtra) {
        FetchResult<Offer> result = new FetchResult<>();
        result.remote = true;
        result.success = false;
        try {
            result.result = getOffer(id, regardExtra);
            result.success = true;
        } catch (Exception e) {
            Timber.e(e);
            result.remote = false;
            result.result = OfferRepository.getOfferById(id);
            if (result.result == null) {
                result.success = false;
                result.showError = true;
            }
        }
        return result;
    }

    /**
     * Collects the extra offers shown with the cart items, using only local data; no request is
     * made despite remote being true. exists is seeded with every cart offer id. Extras already in
     * the cart, or already collected for another item, are therefore added once at most. Extras
     * missing from OfferRepository are skipped.
     */
    public FetchResult<List<Offer>> getExtraOffers(List<CartOfferObj> offerObjs) {
        FetchResult<List<Offer>> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        List<Offer> extras = new ArrayList<>();
        Set<Object> exists = new HashSet<>();
        for (CartOfferObj item : offerObjs) {
            exists.add(item.getOfferId());
            Offer full = OfferRepository.getFullOffer(item.getOfferId());
            ExtraDisplay ed = full.getExtraDisplay();
            if (ed != null) {
                for (DisplayItem ditem : ed) {
                    if (ditem.ids != null) {
                        for (String eitemId : ditem.ids) {
                            Offer extraOffer = OfferRepository.getOfferById(eitemId);
                            if (extraOffer != null && !exists.contains(extraOffer.getId())) {
                                exists.add(extraOffer.getId());
                                extras.add(extraOffer);
                            }
                        }
                    }
                }
            }
        }
        result.result = extras;
        return result;
    }


    /**
     * Refreshes every cart offer from the server. An offer the server returns nothing for, or
     * whose processing throws a non-IO exception, is deleted from the cart and the loop continues.
     * An IOException stops the loop and returns false, leaving the remaining offers unchanged.
     * true means the loop went through all offers.
     */
    public boolean updateCartOffers() {
        List<IdCart> offers = CartRepository.getIdCartOffers();
        for (IdCart offer : offers) {
            try {
                boolean success = updateOffer(offer);
                if (!success) {
                    offer.delete();
                }
            } catch (IOException e) {
                Timber.e(e);
                return false;
            } catch (Exception e) {
                Timber.e(e);
                offer.delete();
            }
        }
        return true;
    }

    /**
     * Unlike getOffer, no cityId is appended here. Only the basic offer record is saved, not the
     * full offer, and related products and extras are ignored.
     */
    private boolean updateOffer(IdCart offer) throws IOException {

        String addr = getApi().offer + offer.getOfferId();

        Request request = new Request.Builder()
                .url(addr)
                .header("Connection", "close")
                .build();
        Response response = client.newCall(request).execute();
        String json = response.body().string();
        response.body().close();
        RemoteOffer remote = gson.fromJson(json, RemoteOffer.class);
        if (remote != null) {
            Offer full = Offer.getOfferFromRemote(remote);
            OfferRepository.saveOffer(full);

            return true;
        } else return false;

    }


    /**
     * Free-text search. Uri.encode escapes the query before it is appended to the endpoint. On
     * failure, result stays null with success false.
     */
    public FetchResult<List<SearchResult>> search(String searchString) {
        FetchResult<List<SearchResult>> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        String addr = getApi().search + Uri.encode(searchString);

        Request request = new Request.Builder()
                .url(addr)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String s = response.body().string();
            response.body().close();
            SearchResults searchResults = gson.fromJson(s, SearchResults.class);
            result.result = searchResults;
            result.success = true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return result;
    }

    /**
     * The raw body is handed to ApiFilterManager, so any exception its constructor throws while
     * parsing is caught here as a failure.
     */
    public FetchResult<ApiFilterManager> getFilters(long id) {
        FetchResult<ApiFilterManager> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        String addr = getApi().filters + id;

        Request request = new Request.Builder()
                .url(addr)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String s = response.body().string();
            response.body().close();
            result.result = new ApiFilterManager(s);
            result.success = true;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }
        return result;

    }


    /**
     * Asks the category endpoint how many offers match a filter set, posting the filters JSON. No
     * page, city or sorting parameters are sent. Only offersCNT is used. A null parse and any
     * exception both return 0, so a caller cannot tell a failure apart from an empty match.
     */
    public Integer fetchFilteredCount(long categoryId, String filtersJson) {
        String url = getApi().category + "?categoryId=" + categoryId;
        if (new SessionManager().isLoggedIn()) {        // если залогинен то отправляем группу
            User user = UsersRepository.getUserfromDatabase();
            if (user != null)
                url += "&userGroupId=" + user.getGroupID();
        }


        RequestBody body = RequestBody.create(JSON, filtersJson);
        Request request = new Request.Builder().
                url(url).
                post(body).
                header("Connection", "close").
                build();

        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            RemoteOffersPage remoteOffers = gson.fromJson(json, RemoteOffersPage.class);
            if (remoteOffers == null) {
                return 0;
            }
            return remoteOffers.offersCNT;

        } catch (Exception e) {
            Timber.e(e);
        }

        return 0;

    }

    /**
     * An empty configured check URL skips the request and returns true. A null parse or any
     * exception also returns true. Only an explicit answer field from the server can make this
     * return false.
     */
    public boolean performLeaseCheck() {
        String leaseCheckUrl = XmlShopApplication.getApplication().getResources().getString(R.string.lease_check_url);
        if (TextUtils.isEmpty(leaseCheckUrl)) return true;
        String applicationName = "com.mainapp.demobitrix";

        String url = leaseCheckUrl + applicationName;
        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            LeaseCheck leaseCheck = gson.fromJson(json, LeaseCheck.class);

            if (leaseCheck == null) {
                return true;
            }

            return leaseCheck.answer;

        } catch (Exception e) {
            Timber.e(e);
            return true;
        }

    }

    /**
     * GET on the pre-order endpoint with the fixed suffix "84" appended; the raw list is returned
     * without conversion.
     */
    public FetchResult<PayersList> getInitialPayers() {
        FetchResult<PayersList> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        String url = getApi().preOrder + "84";

        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            PayersList payers = gson.fromJson(json, PayersList.class);
            result.result = payers;
            result.success = true;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }
        return result;
    }

    /**
     * Posts the person type and the optional delivery and payment ids to the pre-order endpoint
     * for a city, falling back to "84" when cityId is empty. The one response is read twice, once
     * into custom fields and once into payments. Both are converted to app models and returned
     * together. Any exception, including missing fields or payment arrays, yields success false.
     */
    public FetchResult<OrderSettingsNewApi> getCustomField(String cityId, String userType, String deliveryId, String paymentId) {
        FetchResult<OrderSettingsNewApi> result = new FetchResult<>();
        result.remote = true;
        result.success = false;
        String propId;
        String url = getApi().preOrder;
        if (cityId.equals("")) {
            url = url + "84";
        } else {
            url = url + cityId;
        }
        // The first listed user type maps to 1 and the second to 2; any other string, an empty one
        // included, maps to 1.
        switch (userType) {
            case "Физическое лицо":
                propId = "1";
                break;
            case "Юридическое лицо":
                propId = "2";
                break;
            default:
                propId = "1";
                break;
        }
        // Because an empty deliveryId is replaced here, DELIVERY_ID is always written below.
        if (deliveryId.equals(""))
            deliveryId = "22";
        // The ids are appended unquoted, so they must be numeric text to form valid JSON. For the
        // second user type, an empty deliveryId and paymentId "3", the body is
        // {"PERSON_TYPE_ID":2,"DELIVERY_ID":22,"PAYMENT_ID":3}.
        StringBuffer jsonBuffer = new StringBuffer("");
        jsonBuffer.append("{");
        jsonBuffer.append("\"PERSON_TYPE_ID\":");
        jsonBuffer.append(propId);
        if (!deliveryId.equals("")) {
            jsonBuffer.append(",");
            jsonBuffer.append("\"DELIVERY_ID\":");
            jsonBuffer.append(deliveryId);
        }
        if (!paymentId.equals("")) {
            jsonBuffer.append(",");
            jsonBuffer.append("\"PAYMENT_ID\":");
            jsonBuffer.append(paymentId);
        }
        jsonBuffer.append("}");
        final MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(
                JSON,
                jsonBuffer.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();

            String json = response.body().string();
            response.body().close();

            CustomFieldListNewApiJSON list = gson.fromJson(json, CustomFieldListNewApiJSON.class);
            ArrayList<CustomField> customFieldArrayList = new ArrayList<>();
            for (CustomFieldNewApi customFieldNewApi : list.fields) {
                CustomField customField = customFieldNewApi.convertToCustomField();
                customFieldArrayList.add(customField);
            }

            PaymentListNewApi payments = gson.fromJson(json, PaymentListNewApi.class);
            ArrayList<Payment> paymentArrayList = new ArrayList<>();
            for (PaymentNewApi payment : payments.payment) {
                Payment p = payment.convertToPayment();
                paymentArrayList.add(p);
            }
            OrderSettingsNewApi settings = new OrderSettingsNewApi();
            settings.customFieldArrayList = customFieldArrayList;
            settings.paymentArrayList = paymentArrayList;
            result.result = settings;
            result.success = true;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }
        return result;
    }


    /**
     * Fetches delivery methods from the pre-order endpoint on subscription. The city id comes from
     * the saved location, or "84" when it is empty. With no saved location, nothing is appended to
     * the URL. The person type and optional payment id are posted. The response is read both as
     * blocked dates and as a delivery list. Every delivery gets the same blocked dates and is
     * saved.
     */
    public Single<FetchResult<List<Delivery>>> getDeliveriesListNewApi(String userType, String paymentId) {
        return Single.fromCallable(() -> {
            FetchResult<List<Delivery>> result = new FetchResult<>();
            List<CartOfferObj> offers = CartRepository.getInCartOffers();
            String url = getApi().preOrder;
            UserLocation userLocation = UserLocation.getSavedGeo();
            if (userLocation != null) {
                if (userLocation.getCity_id().equals("")) {
                    url = url + "84";
                } else {
                    url = url + userLocation.getCity_id();
                }
            }
            String perspon;
            switch (userType) {
                case "Физическое лицо":
                    perspon = "1";
                    break;
                case "Юридическое лицо":
                    perspon = "2";
                    break;
                default:
                    perspon = "1";
                    break;
            }
            StringBuffer jsonBuffer = new StringBuffer("");
            jsonBuffer.append("{");
            jsonBuffer.append("\"PERSON_TYPE_ID\":");
            jsonBuffer.append(perspon);
            if (!paymentId.equals("")) {
                jsonBuffer.append(",");
                jsonBuffer.append("\"PAYMENT_ID\":");
                jsonBuffer.append(paymentId);
            }
            jsonBuffer.append("}");
            String json = "{\"PERSON_TYPE_ID\":" + perspon + "}";

            final MediaType JSON = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(
                    JSON,
                    jsonBuffer.toString());
            result.remote = true;
            result.success = false;

            Request request = new Request.Builder().url(url).post(body).header("Connection", "close").build();

            try {
                Response response = client.newCall(request).execute();

                String json2 = response.body().string();
                response.body().close();
                BlockDeliveryDateNewApi blockDeliveryDate = gson.fromJson(json2, BlockDeliveryDateNewApi.class);
                DeliveryListNewApi deliveries = gson.fromJson(json2, DeliveryListNewApi.class);

                List<Delivery> deliveryList = new ArrayList<>();
                // The stored deliveries are cleared before the new ones are saved. If an item
                // throws mid-loop, only the ones saved so far remain.
                DeliveryRepository.truncateDelivery();
                for (DeliveryJSONNewApi item : deliveries.delivery) {
                    Delivery delivery = new Delivery(item.convertToDeliveryJSON());
                    delivery.setBlockedDates(blockDeliveryDate.dates);
                    delivery.save();
                    deliveryList.add(delivery);
                }
                result.result = deliveryList;
                result.success = true;

            } catch (Exception e) {
                Timber.e(e);
                result.success = false;
            }

            return result;
        });
    }

    /**
     * geoFavorite must already carry a query string, since countryId is joined with "&". A null or
     * empty countryId sends the request without it.
     */
    public FetchResult<LocationList> getInitialLocations(String countryId) {
        FetchResult<LocationList> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        String getFavoritesUrl = getApi().geoFavorite;
        String url;
        if (!TextUtils.isEmpty(countryId))
            url = getFavoritesUrl + "&countryId=" + countryId;
        else url = getFavoritesUrl;

        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            LocationList favorites = gson.fromJson(json, LocationList.class);
            result.result = favorites;
            result.success = true;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }

        return result;
    }

    /**
     * Plain GET for the country list, parsed into the same LocationList type as the city queries.
     */
    public FetchResult<LocationList> getCountries() {
        FetchResult<LocationList> result = new FetchResult<>();
        result.remote = true;
        result.success = false;

        String getFavoritesUrl = getApi().getCountries;
        String url = getFavoritesUrl;

        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            LocationList favorites = gson.fromJson(json, LocationList.class);
            result.result = favorites;
            result.success = true;

        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }

        return result;
    }

    /**
     * The query is appended exactly as given. Unlike search, no Uri.encode is applied here.
     * countryId is added only when non-empty.
     */
    public FetchResult<LocationList> getSearchedLocations(String query, String countryId) {
        FetchResult<LocationList> result = new FetchResult<>();
        String geoSearch = getApi().geoCitySearch + query;
        String url;
        if (!TextUtils.isEmpty(countryId)) {
            url = geoSearch + "&countryId=" + countryId;
        } else url = geoSearch;
        result.remote = true;
        result.success = false;

        Request request = new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            response.body().close();

            LocationList searchedLocations = gson.fromJson(json, LocationList.class);
            result.result = searchedLocations;
            result.success = true;
        } catch (Exception e) {
            Timber.e(e);
            result.success = false;
        }
        return result;
    }

    /**
     * Posts {"phone": ...}, built with JsonObject so the value is escaped. The request runs on
     * subscription. Exceptions are not caught and arrive as onError. success means only that a
     * body was read; whether the server accepted the number is inside the parsed LoginResponse.
     */
    public Single<FetchResult<LoginResponse>> sendCode(String phoneNumber) {
        return Single.fromCallable(() -> {
            FetchResult<LoginResponse> result = new FetchResult<>();
            result.remote = true;
            result.success = false;
            SettingsProvider settingsProvider = SettingsProvider.getInstance();
            String url = settingsProvider.getLoginSMSCodeUrl();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("phone", phoneNumber);
            String json = jsonObject.toString();
            RequestBody body = RequestBody.create(JSON,
                    json);
            Request request = new Request.Builder()
                    .url(url)
                    .header("Connection", "close")
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String responseString = response.body().string();
            response.body().close();
            result.success = true;
            result.result = gson.fromJson(responseString, LoginResponse.class);
            return result;
        });
    }

    /**
     * Posts the phone and code, then, if the server reports success, performs the account login in
     * map on the same thread. With usePasswordFix, the login and password from the response are
     * sent; otherwise an empty JSON object is posted. The login's FetchResult is discarded; its
     * effects are the saved user, preferences and login flag. The code check's own result is
     * returned unchanged.
     */
    public Single<FetchResult<LoginResponse>> checkCode(String phoneNumber, String code) {
        return Single.fromCallable(() -> {
            FetchResult<LoginResponse> result = new FetchResult<>();
            result.remote = true;
            result.success = false;
            SettingsProvider settingsProvider = SettingsProvider.getInstance();
            String url = settingsProvider.getLoginSMSCheckUrl();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("phone", phoneNumber);
            jsonObject.addProperty("code", code);
            String json = jsonObject.toString();
            RequestBody body = RequestBody.create(JSON,
                    json);
            Request request = new Request.Builder()
                    .url(url)
                    .header("Connection", "close")
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String responseString = response.body().string();
            response.body().close();
            result.success = true;
            result.result = gson.fromJson(responseString, LoginResponse.class);
            return result;
        }).map(startResult -> {
            if (startResult.success && startResult.result.isSuccess()) {
                if (SettingsProvider.getInstance().usePasswordFix())
                    getUserFetchResult(startResult.result.getLogin(), startResult.result.getPassword());
                else getUserFetchResult(null, null);
            }
            return startResult;
        });
    }

    /**
     * Logs in and, when that succeeds, starts cart validation on the io scheduler without waiting
     * for it. The returned Single therefore completes before validation does.
     */
    public Single<FetchResult<User>> loginWithCredentials(String login, String password) {
        return Single.fromCallable(() -> getUserFetchResult(login, password)).map(res -> {
            Completable.fromAction(() -> {
                if (res.success) {
                    ValidateCartRepository validateCartRepository = new ValidateCartRepository(this);
                    validateCartRepository.validateCart();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
            return res;
        });
    }

    /**
     * Runs the same cart validation as loginWithCredentials, but as a Completable that the caller
     * subscribes to and can observe.
     */
    public Completable validateCart() {
        return Completable.fromAction(() -> {
            ValidateCartRepository validateCartRepository = new ValidateCartRepository(this);
            validateCartRepository.validateCart();
        });
    }

    /**
     * Logs in and, on success, replaces the stored user with one built from the response.
     * Credentials are posted only when both are non-empty; otherwise the body is {}. A network
     * failure or a response without a user id clears the login flag and the cookie jar. A non-2xx
     * status only sets a connection-error message and leaves cookies and the flag as they were.
     */
    private FetchResult<User> getUserFetchResult(String login, String password) {
        FetchResult<User> result = new FetchResult<>();
        Resources res = XmlShopApplication.getApplication().getResources();
        RequestBody body;
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            Login l = new Login();
            l.setLogin(login);
            l.setPassword(password);
            String json = new Gson().toJson(l);
            body = RequestBody.create(JSON,
                    json);
        } else {
            body = RequestBody.create(JSON,
                    "{}");
        }
        Request request = new Request.Builder()
                .url(SettingsProvider.getInstance().getUrlLogin())
                .post(body)
                .header("Connection", "close")
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.e(e);
            result.success = false;

            PrefManager.setLogin(false);
            cookieJar.clear();
            // The wrong-credentials message is set whenever both arguments are non-null, even when
            // they are empty strings and {} was sent.
            if (login != null && password != null)
                result.message = res.getString(R.string.login_error);
            return result;
        }
        if (response != null) {
            if (!response.isSuccessful()) {
                response.close();
                result.success = false;
                result.message = res.getString(R.string.login_connection_error);

                return result;
            }
        } else {
            result.success = false;
            result.message = res.getString(R.string.login_connection_error);

            return result;
        }

        try {
            String json = response.body().string();
            response.body().close();

            LoginRes loginRes = gson.fromJson(json, LoginRes.class);
            if (loginRes == null || TextUtils.isEmpty(loginRes.getUserID())) {
                result.success = false;

                PrefManager.setLogin(false);
                cookieJar.clear();

                if (login != null && password != null)
                    result.message = res.getString(R.string.login_error);
                return result;
            } else {

                // The previous user row is removed before the new one is saved, so at most one
                // user is kept.
                UsersRepository.truncateUser();

                User user = new User();
                user.setEmail(loginRes.getEmail());
                user.setFirstname(loginRes.getUserName());
                user.setLastname(loginRes.getUserLastName());
                user.setSecondname(loginRes.getUserSecondName());
                user.setPhone(loginRes.getUserMobile());
                user.setAddressZip(loginRes.getUserPersonalZip());
                user.setAddressState(loginRes.getUserPersonalState());
                user.setAddressCity(loginRes.getUserPersonalCity());
                user.setAddressStreet(loginRes.getUserPersonalStreet());
                user.setBirthday(loginRes.getUserBirthday());
                user.setToken(loginRes.getHash());
                user.setLogin(login);
                user.setPassword(password);
                SharedPreferences.Editor loginSharedPrefs = PrefManager.getLoginPreferences().edit();
                // The login preferences are cleared first, so keys from an earlier account do not
                // survive. Then every top-level primitive field of the response is copied in as a
                // string; objects and arrays are skipped. commit writes them before the method
                // continues.
                loginSharedPrefs.clear();
                try {
                    JsonElement parsed = new JsonParser().parse(json);
                    JsonObject jsonObject = parsed.getAsJsonObject();
                    Set<String> keySet = jsonObject.keySet();
                    for (String key : keySet) {
                        try {
                            if (jsonObject.get(key).isJsonPrimitive())
                                loginSharedPrefs.putString(key, jsonObject.get(key).getAsString());
                        } catch (UnsupportedOperationException e) {
                            Timber.e(e);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                loginSharedPrefs.commit();

                user.setUid(loginRes.getUserID());

                // Discount and bonus arrive as strings; anything that fails to parse, null
                // included, becomes 0.
                try {
                    user.setDiscount(Integer.parseInt(loginRes.getUserDiscount()));
                } catch (Exception e) {
                    user.setDiscount(0);
                }

                try {
                    // Only the first group is used. A null or empty group list throws here and
                    // falls back to group 0 with an empty description.
                    GroupRes groupRes = loginRes.getUserGroups().get(0);
                    user.setGroupID(groupRes.getID());
                    user.setGroupDescription(groupRes.getName());
                } catch (Exception e) {
                    user.setGroupID(0);
                    user.setGroupDescription("");
                }
                // The group id is also stored as a string under a fixed key in the app
                // preferences, written asynchronously with apply.
                String userGroupId = "com.mainapp.demobitrix_PREFERENCE_USER_GROUP_ID";
                String userGroupIdBeforeLogout = PrefManager.getAppPreferences().getString(userGroupId, "");
                SharedPreferences.Editor editor = PrefManager.getAppPreferences().edit();
                editor.putString(userGroupId, Integer.toString(user.getGroupID()));
                editor.apply();

                try {
                    user.setBonus(Integer.parseInt(loginRes.getUserBonus()));
                } catch (Exception e) {
                    user.setBonus(0);
                }

                user.setOrdersDownloaded(false);


                user.save();

                result.result = user;
                result.success = true;

                // The login flag is raised only after user.save(), so the flag is set only once
                // the user row has been saved.
                PrefManager.setLogin(true);
            }
        } catch (Exception e) {
            result.message = res.getString(R.string.login_unknown_error);
            result.success = false;
            Timber.e("LOGIN WRONG FORMAT ERROR: %s", e.getMessage());
            return result;
        }

        return result;
    }

    /**
     * Sends every cart item with its price and quantity as decimal strings, for example a count of
     * 2 as "2.0", to the delivery-price endpoint for the saved city. Without a saved location it
     * returns a failure with a message and makes no request. Unlike getDeliveriesListNewApi, the
     * deliveries are not saved locally.
     */
    public Single<FetchResult<List<Delivery>>> getDeliveriesList() {
        return Single.fromCallable(() -> {
            FetchResult<List<Delivery>> result = new FetchResult<>();

            List<CartOfferObj> offer = CartRepository.getInCartOffers();

            DeliveryRequestJson deliveryRequestJson = new DeliveryRequestJson();
            for (CartOfferObj cartOfferObj : offer) {
                CartItem cartItem = new CartItem();
                cartItem.id = cartOfferObj.getOfferId();
                cartItem.price = Double.toString(cartOfferObj.getPrice().doubleValue());
                cartItem.quantity = Double.toString(cartOfferObj.getCount());
                deliveryRequestJson.products.add(cartItem);
            }

            String json = gson.toJson(deliveryRequestJson);

            RequestBody body = RequestBody.create(JSON,
                    json);
            result.remote = true;
            result.success = false;

            UserLocation geo = UserLocation.getSavedGeo();

            if (geo == null) {
                result.message = "Необходимо указать город для доставки";
                return result;
            }
            Request request = new Request.Builder()
                    .url(getApi().getDeliveryPrice + geo.getCity_id())
                    .post(body)
                    .header("Connection", "close")
                    .build();

            try {
                Response response = client.newCall(request).execute();
                json = response.body().string();
                response.body().close();
                DeliveryList listJson = gson.fromJson(json, DeliveryList.class);
                List<Delivery> deliveryList = new ArrayList<>();
                for (DeliveryJSON item : listJson) {
                    Delivery delivery = new Delivery(item);
                    deliveryList.add(delivery);
                }
                result.result = deliveryList;
                result.success = true;

            } catch (Exception e) {
                Timber.e(e);
                result.success = false;
            }

            return result;
        });
    }

    /**
     * GET for the pickup points of one delivery method in the saved city; an empty cityId is sent
     * when no location is saved.
     */
    public Single<FetchResult<PickupLocations>> getPickupLocations(String deliveryId) {
        return Single.fromCallable(() -> {
            FetchResult<PickupLocations> result = new FetchResult<>();

            result.remote = true;
            result.success = false;

            UserLocation geo = UserLocation.getSavedGeo();
            String cityId = "";
            if (geo != null) {
                if (geo.getCity_id() != null)
                    cityId = geo.getCity_id();
            }
            String url = getApi().getDeliveryStore + "?cityId=" + cityId + "&get_store=" + deliveryId;
            Request request = new Request.Builder()
                    .url(url)
                    .header("Connection", "close")
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                response.body().close();

                PickupLocations listJson = gson.fromJson(json, PickupLocations.class);
                result.result = listJson;
                result.success = true;

            } catch (Exception e) {
                Timber.e(e);
                result.success = false;
            }

            return result;

        });
    }

    /**
     * Repeats the login with the stored credentials when the login flag is set. The work runs on
     * the io scheduler and blockingGet waits for the login there, not on the caller's thread. A
     * successful relogin also starts cart validation through loginWithCredentials. Errors are only
     * logged.
     */
    public void renewAuthorization() {
        if (PrefManager.isLoggedIn()) {
            Completable.fromAction(() -> {
                User user = UsersRepository.getUserfromDatabase();
                if (user != null) {
                    loginWithCredentials(user.getLogin(), user.getPassword()).blockingGet();
                }
            }).subscribeOn(Schedulers.io()).subscribe(
                    () -> Timber.v("SESSION REFRESHED"),
                    Timber::e
            );
        }
    }

    /**
     * Stores cookies for the given URL in both the persistent jar and the cache, keeping the two
     * in step.
     */
    public void updateCookies(String url, List<Cookie> cookies) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        cookieJar.saveFromResponse(httpUrl, cookies);
        cache.addAll(cookies);
    }

    /**
     * Loads the order history. Without a history URL, a login flag or a stored user, it returns
     * the local history with success true. Otherwise it posts the user's credentials and token. A
     * network error or a non-2xx status returns an empty list with success false. A parsed list
     * replaces the stored history only when it is empty or its first order has an id.
     */
    public Single<FetchResult<List<HistoryOrder>>> getHistoryOrders() {
        return Single.fromCallable(() -> {
            FetchResult<List<HistoryOrder>> result = new FetchResult<>();
            result.result = new ArrayList<>();
            result.success = false;

            String orderHistoryUrl = SettingsProvider.getInstance().getUrlHistory();
            User user = UsersRepository.getUserfromDatabase();
            if (!TextUtils.isEmpty(orderHistoryUrl) && PrefManager.isLoggedIn() && user != null) {

                String ordersJson = configureOrdersJsonRequest(user);
                RequestBody body = RequestBody.create(JSON,
                        ordersJson);
                Request request = new Request.Builder()
                        .url(orderHistoryUrl)
                        .post(body)
                        .build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    Timber.e(e);
                    return result;
                }
                if (response == null ||
                        !response.isSuccessful()) {
                    if (response != null) response.close();
                    return result;
                }

                try {
                    String json = response.body().string();
                    response.body().close();

                    Type sellType = new TypeToken<List<OrderHistoryRes>>() {
                    }.getType();

                    List<OrderHistoryRes> orders = gson.fromJson(json, sellType);
                    // Orders are sorted with DateComparator and then each is inserted at index 0,
                    // which reverses that order. A sorted [A, B, C] comes back as [C, B, A].
                    Collections.sort(orders, new DateComparator());
                    if (orders.isEmpty() || !TextUtils.isEmpty(orders.get(0).getID())) {
                        // success is set before the conversion loop. If an order fails to convert,
                        // the result keeps success true with the orders converted so far.
                        result.success = true;

                        // The stored history is cleared first; getHistoryOrder then saves each
                        // order again as it converts it.
                        CommonDataRepository.truncateHistoryOrders();

                        int total = orders.size();
                        for (int i = 0; i < total; i++) {

                            HistoryOrder order = getHistoryOrder(orders, i);
                            result.result.add(0, order);

                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            } else {
                result.success = true;
                result.result = CommonDataRepository.getHistoryOrders();
            }
            return result;
        });
    }

    /**
     * Maps one server order to a HistoryOrder, saves its product ids, builds its product list as
     * JSON and saves the order. The insert date is parsed with the configured input format, and a
     * ParseException propagates to the caller. Each product's quantity defaults to 1.0 and its
     * discount to 0.0 when unparsable. The price has no fallback, so a bad price throws out of
     * this method.
     */
    private HistoryOrder getHistoryOrder(List<OrderHistoryRes> orders, int i) throws ParseException {
        HistoryOrder order;
        order = new HistoryOrder();
        OrderHistoryRes ohr = orders.get(i);
        order.setDeliveryAddress(ohr.getDeliveryAddress());
        order.setOrderNumber(ohr.getID());
        order.setStatus(ohr.getOrderStatus());
        String date = ohr.getDateInsert();
        DateFormat formatter = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampInputFormat());
        Date today = formatter.parse(date);
        order.setOrderDate(today);
        order.setTrackNumber(ohr.getTrackingNumber());
        order.setSumPaid(ohr.getSUM_PAID());
        order.setFinalPrice(ohr.getPrice());
        order.setTotalAmount(ohr.getFINAL_AMOUNT());
        order.setDeliveryPrice(ohr.getPriceDelivery());
        order.setDeliveryId(ohr.getDeliveryID());
        order.setColor(ohr.getColor());
        List<OrderProductRes> orderProductResList = ohr.getOrderItems();
        saveProducts(orderProductResList);
        HistoryProduct product;
        List<HistoryProduct> productList = new ArrayList<>();

        for (OrderProductRes orderProductRes : orderProductResList) {
            SelectedParameters parameters = new GsonBuilder().create().fromJson("", SelectedParameters.class);
            double quantity;
            try {
                quantity = Double.parseDouble(orderProductRes.getQuantity());
            } catch (Exception e) {
                quantity = 1.0;
            }
            // The price is rounded to cents before the discount is subtracted. "19.999" becomes
            // rint(1999.9) / 100 = 20.0, and with discount "5" the stored price is 15.0.
            Double actualPrice = Math.rint(Double.parseDouble(orderProductRes.getPrice()) * 100) / 100;
            double discount;
            try {
                String disc = orderProductRes.getDiscountPrice();
                discount = Double.parseDouble(disc);
            } catch (Exception e) {
                discount = 0.0;
            }
            product = new HistoryProduct(Integer.toString(orderProductRes.getProductID()), orderProductRes.getName(), orderProductRes.getName(),
                    orderProductRes.getPRODUCT_SKU(), quantity, actualPrice - discount, parameters);
            productList.add(product);
        }
        Gson gson1 = new Gson();
        String result = gson1.toJson(productList);
        order.setProductListJson(result);

        order.save();
        return order;
    }

    /**
     * Marks each product of an order as ordered. An existing IdOrdered row for the product id is
     * reused rather than duplicated. A null or empty list does nothing.
     */
    private void saveProducts(List<OrderProductRes> orderProductResList) {
        IdOrdered offer_id = null;
        if (orderProductResList == null) return;
        if (orderProductResList.size() == 0) return;
        for (OrderProductRes orderProductRes : orderProductResList) {
            if ((offer_id = OfferRepository.getOrderedByOfferId(Integer.toString(orderProductRes.getProductID()))) == null) {
                offer_id = new IdOrdered();
            }
            offer_id.setOfferId(Integer.toString(orderProductRes.getProductID()));
            offer_id.save();
        }
    }

    /**
     * Builds the history request body from the stored login, password and token, the token going
     * in the cookie hash field. Gson leaves null fields out of the JSON by default.
     */
    private String configureOrdersJsonRequest(User user) {

        Login l = new Login();
        l.setLogin(user.getLogin());
        l.setPassword(user.getPassword());
        l.setCookie_md5hash(user.getToken());
        String json = new Gson().toJson(l);
        return json;
    }
}
