/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * The app (com.mainapp.demobitrix) reads everything from the shop's server, which is not
 * available here. This JDK-only HTTP server answers the URLs that the app calls, on
 * http://127.0.0.1:8321 (R.string.settings_url = http://127.0.0.1:8321/settings.json), the same
 * handlers and state over HTTPS on https://127.0.0.1:8323 (social sign-in and endpoints.auth, as a
 * shop serves them; the key store that the build makes is named by -Dstandin.keystore), and starts
 * the licence stand-in (LeaseServer) on 127.0.0.1:8322. Every answer is computed from the shop
 * data file (stubs/server/shop.json) and from the request.
 *
 * Use: ShopServer.start() / ShopServer.stop() from tests, or run main() from the command line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {

    public static final String HOST = "127.0.0.1";
    public static final int SHOP_PORT = 8321;
    public static final int LEASE_PORT = 8322;
    /** Base of every URL the stand-in hands out, with a trailing slash (endpoints.baseUrl). */
    public static final String BASE = "http://" + HOST + ":" + SHOP_PORT + "/";
    public static final int SECURE_PORT = 8323;
    /** Base of what is served over HTTPS, with a trailing slash. */
    public static final String SECURE_BASE = "https://" + HOST + ":" + SECURE_PORT + "/";
    /** The system property that names the PKCS12 key store of the HTTPS port. */
    static final String KEYSTORE_PROPERTY = "standin.keystore";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    /** Header on every answer, so a second copy of the stand-in can tell the port is already served. */
    static final String MARK_HEADER = "X-Stand-In";

    /** One lock for all shop state; requests are short, so they simply take turns. */
    static final Object LOCK = new Object();

    static ShopData data;
    static ShopState state;

    private static HttpServer server;
    private static HttpsServer secureServer;
    private static ExecutorService executor;

    private ShopServer() {
    }

    /**
     * Starts the shop stand-in and the licence stand-in; does nothing if they already run. If the
     * port is taken by another copy of this stand-in (say, one loaded by another class loader of the
     * same test run), that copy is left to serve and this call returns.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        ShopData d = ShopData.load();
        synchronized (LOCK) {
            data = d;
            state = new ShopState(d);
            Images.clearCache();
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), SHOP_PORT), 50);
        } catch (java.net.BindException e) {
            if (servedElsewhere()) return;
            throw e;
        }
        s.createContext("/", ShopServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-shop");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        try {
            secureServer = startSecure();
            LeaseServer.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Stops both stand-ins and forgets carts, orders and edits. */
    public static synchronized void stop() {
        LeaseServer.stop();
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (secureServer != null) {
            secureServer.stop(0);
            secureServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The HTTPS port: the same handler, state and threads, with the key store the build made. */
    private static HttpsServer startSecure() throws IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        if (path == null) {
            throw new IOException("-D" + KEYSTORE_PROPERTY + " names no key store (the build makes target/standin-tls/shop.p12)");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, KEYSTORE_PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the
            // JDK's own TLS engine can't start with.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), SECURE_PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", ShopServer::handle);
            s.setExecutor(executor);
            s.start();
            return s;
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + path, e);
        }
    }

    private static boolean servedElsewhere() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE + "settings.json").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            c.setRequestMethod("HEAD");
            boolean ours = c.getResponseCode() == 200 && c.getHeaderField(MARK_HEADER) != null;
            c.disconnect();
            return ours;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The SMS code last issued for a phone number (digits only), or null. For tests. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            ShopState.SmsCode c = state == null ? null : state.smsCodes.get(UserApi.phoneKey(phone));
            return c == null ? null : c.code;
        }
    }

    /** How many statistic events the stand-in has been sent. For tests. */
    public static int statisticEventCount() {
        synchronized (LOCK) {
            return state == null ? 0 : state.statisticEvents.size();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in shop server: " + BASE + "settings.json (data: " + data.source + ")");
        System.out.println("Its HTTPS port:       " + SECURE_BASE);
        System.out.println("Licence stand-in:     " + LeaseServer.URL + "com.mainapp.demobitrix (always refuses)");
        CountDownLatch forever = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(ShopServer::stop));
        forever.await();
    }

    // ---- shared helpers ---------------------------------------------------------------------

    /** Absolute URL for a path below the server root ("api/home" -> http://127.0.0.1:8321/api/home). */
    static String url(String path) {
        return BASE + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The same path on the HTTPS port. */
    static String secureUrl(String path) {
        return SECURE_BASE + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The user whose session cookie the request carries, or null. */
    static ShopData.User sessionUser(Http h) {
        String token = h.cookie(ShopState.SESSION_COOKIE);
        return token == null ? null : UserApi.userByHash(token);
    }

    /** The price group: the userGroupId parameter if given, else the session user's group. */
    static int groupOf(Http h) {
        String g = h.q("userGroupId");
        if (g != null && !g.isEmpty()) {
            try {
                return Integer.parseInt(g.trim());
            } catch (NumberFormatException ignored) {
                // fall through to the session
            }
        }
        ShopData.User u = sessionUser(h);
        return u == null ? 1 : u.groupId;
    }

    // ---- routing ----------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        Http h = new Http(exchange);
        try {
            synchronized (LOCK) {
                route(h);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                h.text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }

    private static void route(Http h) throws IOException {
        String p = h.path;
        if (p.startsWith("/img/")) {
            Images.image(h);
            return;
        }
        if (p.startsWith("/zip/")) {
            Images.zip(h);
            return;
        }
        if (p.equals("/") || p.startsWith("/site/")) {
            Pages.handle(h);
            return;
        }
        switch (p) {
            case "/settings.json":
                SettingsJson.handle(h);
                break;
            case "/api/home":
                CatalogApi.home(h);
                break;
            case "/api/categories":
                CatalogApi.categories(h);
                break;
            case "/api/category":
                CatalogApi.categoryPage(h);
                break;
            case "/api/offers":
                CatalogApi.customOffers(h);
                break;
            case "/api/offer":
                CatalogApi.offer(h);
                break;
            case "/api/search":
                CatalogApi.search(h);
                break;
            case "/api/filters":
                CatalogApi.filters(h);
                break;
            case "/api/deliveryRange":
                CheckoutApi.deliveryRange(h);
                break;
            case "/api/geo/ip":
                CheckoutApi.geoIp(h);
                break;
            case "/api/geo/cities":
                CheckoutApi.geoCities(h);
                break;
            case "/api/geo/countries":
                CheckoutApi.geoCountries(h);
                break;
            case "/api/preOrder":
                CheckoutApi.preOrder(h);
                break;
            case "/api/deliveryStore":
                CheckoutApi.deliveryStore(h);
                break;
            case "/api/cart":
                CartApi.cart(h);
                break;
            case "/cart/promo":
                CartApi.promo(h);
                break;
            case "/order":
                CheckoutApi.order(h);
                break;
            case "/user/auth":
                UserApi.auth(h);
                break;
            case "/user/sms/send":
                UserApi.smsSend(h);
                break;
            case "/user/sms/check":
                UserApi.smsCheck(h);
                break;
            case "/user/edit":
                UserApi.edit(h);
                break;
            case "/user/orders":
                UserApi.orders(h);
                break;
            case "/statistic":
                UserApi.statistic(h);
                break;
            case "/sql/news":
                SqlApi.news(h, false);
                break;
            case "/sql/articles":
                SqlApi.news(h, true);
                break;
            case "/db":
                SqlApi.legacyDb(h);
                break;
            default:
                h.notFound();
        }
    }

    static void methodNotAllowed(Http h) throws IOException {
        h.text(405, "text/plain; charset=utf-8", "Method " + h.method + " not allowed for " + h.path);
    }
}
