/*
 * Stand-in for the shop's licence (lease) server, written for this project (not the vendor's code).
 * The app asks R.string.lease_check_url + application id
 * (http://127.0.0.1:8322/lease?app=com.mainapp.demobitrix) and reads {"answer": bool}.
 * This stand-in ALWAYS refuses: every lease check gets {"answer": false}. Nothing lets the app pass.
 * ShopServer.start() starts it and ShopServer.stop() stops it.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LeaseServer {

    public static final String URL = "http://" + ShopServer.HOST + ":" + ShopServer.LEASE_PORT + "/lease?app=";

    private static HttpServer server;

    private LeaseServer() {
    }

    static synchronized void start() throws IOException {
        if (server != null) return;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ShopServer.HOST), ShopServer.LEASE_PORT), 10);
        } catch (java.net.BindException e) {
            // another copy of the stand-in (another class loader of the same run) may already answer
            if (servedElsewhere()) return;
            throw e;
        }
        s.createContext("/", exchange -> {
            Http h = new Http(exchange);
            try {
                if (!"/lease".equals(h.path)) {
                    h.notFound();
                    return;
                }
                JsonObject answer = new JsonObject();
                // refused for every application id, including an empty one
                answer.addProperty("answer", false);
                h.json(answer);
            } finally {
                exchange.close();
            }
        });
        s.start();
        server = s;
    }

    private static boolean servedElsewhere() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(URL + "probe").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            boolean ours = c.getResponseCode() == 200 && c.getHeaderField(ShopServer.MARK_HEADER) != null;
            c.disconnect();
            return ours;
        } catch (IOException e) {
            return false;
        }
    }

    static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
