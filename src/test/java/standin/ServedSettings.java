package standin;

import com.google.gson.JsonObject;

/**
 * For tests: changes the "androidSettings" that the running stand-in shop serves. It takes and
 * gives only Java's own types, as the tests see other copies of the Gson classes.
 */
public final class ServedSettings {
    private ServedSettings() {
    }

    /** Sets a flag by its dotted path under "androidSettings", such as "login.offerOnStart.required". */
    public static void set(String path, boolean value) {
        String[] names = path.split("\\.");
        JsonObject node = ShopServer.data.androidSettings;
        for (int i = 0; i < names.length - 1; i++) node = node.getAsJsonObject(names[i]);
        node.addProperty(names[names.length - 1], value);
    }
}
