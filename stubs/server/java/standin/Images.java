/*
 * Stand-in for the shop's web server, written for this project (not the shop's own code).
 * Placeholder pictures: every image URL the stand-in hands out names a thing in the shop data
 * (an offer, a SKU, a category, a banner...) and is drawn here as a PNG of one solid colour taken
 * from that thing. Per-category zips of those PNGs are built for ImagesService
 * (endpoints.zipUrl + category id, with HTTP Range for resumed downloads); the entry names are
 * the image paths below the server root, so they unpack to cacheDir + filePath + path.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Images {

    /** Category id of the app's pseudo-category "shared catalogue images" (ImagesService). */
    static final long SHARED_ZIP_ID = -20000L;

    private static final Pattern PATH = Pattern.compile("/img/([a-z]+)/([A-Za-z0-9_\\-]+)\\.png");
    private static final Map<String, byte[]> zipCache = new LinkedHashMap<>();

    private Images() {
    }

    static void clearCache() {
        zipCache.clear();
    }

    // ---- URLs -------------------------------------------------------------------------------

    static String offer(ShopData.Offer o, int n) {
        return ShopServer.url("img/offer/" + o.id + "-" + n + ".png");
    }

    static String sku(ShopData.Sku s) {
        return ShopServer.url("img/sku/" + s.id + ".png");
    }

    static String feature(String propId, String xmlId) {
        return ShopServer.url("img/feature/" + propId + "-" + xmlId + ".png");
    }

    static String category(long id) {
        return ShopServer.url("img/category/" + id + ".png");
    }

    static String banner(String key) {
        return ShopServer.url("img/banner/" + key + ".png");
    }

    static String welcome(String key, boolean background) {
        return ShopServer.url("img/welcome/" + key + (background ? "-bg" : "") + ".png");
    }

    static String event(String key) {
        return ShopServer.url("img/event/" + key + ".png");
    }

    static String news(long guid, boolean article) {
        return ShopServer.url("img/" + (article ? "article/" : "news/") + guid + ".png");
    }

    static String logo(String key) {
        return ShopServer.url("img/logo/" + key + ".png");
    }

    // ---- drawing ----------------------------------------------------------------------------

    /** Colour and size for an image path, from the shop data; null if the path names nothing. */
    private static int[] spec(String path) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return null;
        String kind = m.group(1);
        String key = m.group(2);
        ShopData d = ShopServer.data;
        switch (kind) {
            case "offer": {
                int dash = key.lastIndexOf('-');
                if (dash < 0) return null;
                ShopData.Offer o = d.offer(key.substring(0, dash));
                int n = parseInt(key.substring(dash + 1));
                if (o == null || n < 1 || n > Math.max(1, o.imageCount)) return null;
                // later pictures of one offer are lighter shades of its colour
                return new int[]{shade(rgb(o.color), (n - 1) * 0.2), 400, 400};
            }
            case "sku": {
                ShopData.Offer o = d.offerOfSku(key);
                if (o == null) return null;
                ShopData.Sku s = d.sku(o, key);
                String colorId = s.features.get("COLOR");
                ShopData.Property color = d.property("COLOR");
                ShopData.PropValue v = colorId == null || color == null ? null : color.value(colorId);
                return new int[]{v != null && v.color != null ? rgb(v.color) : rgb(o.color), 400, 400};
            }
            case "feature": {
                int dash = key.indexOf('-');
                if (dash < 0) return null;
                ShopData.Property p = d.property(key.substring(0, dash));
                ShopData.PropValue v = p == null ? null : p.value(key.substring(dash + 1));
                if (v == null) return null;
                return new int[]{v.color != null ? rgb(v.color) : hashColor(key), 48, 48};
            }
            case "category": {
                ShopData.Category c = d.category(parseInt(key));
                return c == null ? null : new int[]{rgb(c.color), 200, 200};
            }
            case "banner":
                for (ShopData.Banner b : d.banners) if (b.key.equals(key)) return new int[]{rgb(b.color), 720, 360};
                return null;
            case "welcome": {
                boolean bg = key.endsWith("-bg");
                String k = bg ? key.substring(0, key.length() - 3) : key;
                for (ShopData.Welcome w : d.welcome) {
                    if (w.key.equals(k)) return bg ? new int[]{rgb(w.bgColor), 360, 640} : new int[]{rgb(w.color), 320, 320};
                }
                return null;
            }
            case "event":
                for (ShopData.EventBanner e : d.eventBanners) if (e.key.equals(key)) return new int[]{rgb(e.color), 480, 640};
                return null;
            case "news":
                for (ShopData.NewsItem n : d.news) if (Long.toString(n.guid).equals(key)) return new int[]{rgb(n.color), 480, 270};
                return null;
            case "article":
                for (ShopData.NewsItem n : d.articles) if (Long.toString(n.guid).equals(key)) return new int[]{rgb(n.color), 480, 270};
                return null;
            case "logo": {
                // the toolbar colour of the settings, so logos match the shop's look
                String c = "#1e88e5";
                try {
                    c = d.androidSettings.getAsJsonObject("toolbarSettings").get("backGroundColor").getAsString();
                } catch (Exception ignored) {
                    // keep the default
                }
                if (key.equals("shop")) return new int[]{rgb(c), 256, 256};
                if (key.equals("city")) return new int[]{shade(rgb(c), 0.6), 360, 640};
                return null;
            }
            default:
                return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    static int rgb(String hex) {
        if (hex == null) return 0x9e9e9e;
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            return (int) (Long.parseLong(h, 16) & 0xffffff);
        } catch (NumberFormatException e) {
            return 0x9e9e9e;
        }
    }

    private static int hashColor(String key) {
        return (key.hashCode() * 0x9E3779B1) & 0xffffff;
    }

    /** Mixes a colour with white: f = 0 keeps it, f = 1 gives white. */
    private static int shade(int rgb, double f) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        r = (int) Math.round(r + (255 - r) * f);
        g = (int) Math.round(g + (255 - g) * f);
        b = (int) Math.round(b + (255 - b) * f);
        return (r << 16) | (g << 8) | b;
    }

    /** A PNG (8-bit RGB) of one colour. */
    static byte[] png(int rgb, int w, int h) {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater def = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) raw.write(row, 0, row.length);
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    // ---- endpoints --------------------------------------------------------------------------

    /** GET /img/<kind>/<key>.png */
    static void image(Http h) throws IOException {
        int[] spec = spec(h.path);
        if (spec == null) {
            h.notFound();
            return;
        }
        h.exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
        h.send(200, "image/png", png(spec[0], spec[1], spec[2]));
    }

    /** GET /zip/<categoryId> (also accepts a ".zip" suffix), with "Range: bytes=from-[to]". */
    static void zip(Http h) throws IOException {
        String key = h.path.substring("/zip/".length());
        if (key.endsWith(".zip")) key = key.substring(0, key.length() - 4);
        long id;
        try {
            id = Long.parseLong(key);
        } catch (NumberFormatException e) {
            h.notFound();
            return;
        }
        byte[] zip = zipCache.get(key);
        if (zip == null) {
            Set<String> paths = id == SHARED_ZIP_ID ? sharedPaths() : categoryPaths(id);
            if (paths == null) {
                h.notFound();
                return;
            }
            zip = buildZip(paths);
            zipCache.put(key, zip);
        }
        h.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = h.header("Range");
        int from = 0;
        int to = zip.length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // "bytes=-N": the last N bytes
                    from = Math.max(0, zip.length - Integer.parseInt(spec.substring(1)));
                } else {
                    from = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
                }
                partial = true;
            } catch (NumberFormatException e) {
                partial = false;
            }
        }
        if (partial && (from >= zip.length || from > to)) {
            h.exchange.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
            h.send(416, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        byte[] part = zip;
        if (partial) {
            part = new byte[to - from + 1];
            System.arraycopy(zip, from, part, 0, part.length);
            h.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
        }
        try {
            h.send(partial ? 206 : 200, "application/zip", part);
        } catch (IOException e) {
            // the app reads only the length of the first answer and then hangs up
        }
    }

    private static Set<String> categoryPaths(long id) {
        ShopData d = ShopServer.data;
        if (d.category(id) == null) return null;
        Set<String> paths = new LinkedHashSet<>();
        for (long c : d.subtree(id)) paths.add(category(c));
        for (ShopData.Offer o : d.offersInCategory(id)) {
            for (int n = 1; n <= Math.max(1, o.imageCount); n++) paths.add(offer(o, n));
            for (ShopData.Sku s : o.skus) paths.add(sku(s));
        }
        return paths;
    }

    private static Set<String> sharedPaths() {
        ShopData d = ShopServer.data;
        Set<String> paths = new LinkedHashSet<>();
        for (ShopData.Banner b : d.banners) paths.add(banner(b.key));
        for (ShopData.Welcome w : d.welcome) {
            paths.add(welcome(w.key, false));
            paths.add(welcome(w.key, true));
        }
        for (ShopData.EventBanner e : d.eventBanners) paths.add(event(e.key));
        for (ShopData.NewsItem n : d.news) paths.add(news(n.guid, false));
        for (ShopData.NewsItem n : d.articles) paths.add(news(n.guid, true));
        for (ShopData.Property p : d.properties) for (ShopData.PropValue v : p.values) paths.add(feature(p.id, v.xmlId));
        paths.add(logo("shop"));
        paths.add(logo("city"));
        return paths;
    }

    private static byte[] buildZip(Set<String> urls) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (String url : urls) {
                String path = "/" + url.substring(ShopServer.BASE.length());
                int[] spec = spec(path);
                if (spec == null) continue;
                ZipEntry e = new ZipEntry(path.substring(1));
                e.setTime(946684800000L); // fixed time, so the archive length never changes
                zos.putNextEntry(e);
                zos.write(png(spec[0], spec[1], spec[2]));
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
