package com.ib.xmlshop;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ib.xmlshop.activities.FeatureActivity;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as Android would: starts the stand-in servers, launches the launcher
 * activity, runs the services the app starts (Robolectric only records them), lets the main looper
 * and the app's background threads work, and follows the app from one activity to the next.
 */
public final class AppHost {
    private static final long TIMEOUT_MS = 60000;
    private static Activity current;

    private AppHost() {
    }

    public static void startServers() {
        try {
            ShopServer.start();
        } catch (BindException alreadyRunning) {
            // another Robolectric sandbox of this JVM started it
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static XmlShopApplication app() {
        return XmlShopApplication.getApplication();
    }

    /** Creates the content providers that the manifest declares, as Android does at process start. */
    public static void installProviders() {
        try {
            PackageInfo info = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) load(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity from the launcher intent, as the home screen does. */
    public static Activity launch() {
        startServers();
        return launchApp();
    }

    /** Starts the launcher activity as {@link #launch()} does, leaving the stand-in servers as they are. */
    public static Activity launchApp() {
        newProcess(SettingsProvider.class, PrefManager.class);
        if (timber.log.Timber.treeCount() == 0) {
            timber.log.Timber.plant(new timber.log.Timber.DebugTree()); // the app's errors go to the log
        }
        installProviders();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        current = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        return current;
    }

    /**
     * Launches the app and follows it as a user does to MainActivity: through the welcome pages
     * (Skip until they end) and the city choice (confirms the suggested city).
     */
    public static MainActivity startAtMain() {
        Activity screen = launch();
        while (!(screen instanceof MainActivity)) {
            screen = next();
            if (screen instanceof FeatureActivity) {
                final Activity welcome = screen;
                View skip = welcome.findViewById(R.id.tv_skip);
                settleUntil(() -> welcome.isFinishing() || !skip.performClick());
            } else if (screen instanceof PickLocationActivity) {
                final Activity pick = screen;
                // the button shows the suggested city once the app has it (its layout text until then)
                settleUntil(() -> pick.findViewById(R.id.btn_confirm) != null
                        && pick.findViewById(R.id.btn_confirm).isShown()
                        && !"Подтвердить".contentEquals(((TextView) pick.findViewById(R.id.btn_confirm)).getText()));
                pick.findViewById(R.id.btn_confirm).performClick();
            }
        }
        final MainActivity main = (MainActivity) screen;
        settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("lease") != null);
        return main;
    }

    /** Taps an item of the navigation drawer. */
    public static void tapDrawer(MainActivity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        settle(300);
    }

    /** The fragment that MainActivity shows in its main container. */
    public static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    /** The controller Robolectric drives an activity with, to move it through its lifecycle. */
    public static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Waits until the app starts another activity, then creates and shows it. */
    public static Activity next() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent[] started = new Intent[1];
        try {
            settleUntil(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            StringBuilder errors = new StringBuilder();
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                if (item.type >= android.util.Log.ERROR) errors.append('\n').append(item.tag).append(": ").append(item.msg);
            }
            throw new AssertionError("no activity started after " + current + ", which shows "
                    + (current == null ? "nothing" : shownTexts(current)) + "; the app's errors:" + errors, e);
        }
        current = Robolectric.buildActivity(activityClass(started[0]), started[0]).setup().get();
        frame(current);
        return current;
    }

    /**
     * Draws a frame: measures and lays out the window, and also every subtree the app has hidden
     * (GONE), such as the main screen behind the licence error, so the fragments there keep
     * running as they do when they are shown.
     */
    public static void frame(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        layout(activity.getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        layoutHidden(view, width, height);
    }

    private static void layoutHidden(View view, int width, int height) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                layout(child, width, height);
            } else {
                layoutHidden(child, width, height);
            }
        }
    }

    /** Runs every service the app has asked to start, on this thread, as the system would. */
    public static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                ResolveInfo resolved = app().getPackageManager().resolveService(intent, 0);
                if (resolved == null) {
                    continue; // no service of this app answers it, so Android starts nothing
                }
                intent.setClassName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
            }
            Class<? extends Service> type = serviceClass(intent);
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> intentService = (Class<? extends IntentService>) type;
                Robolectric.buildIntentService(intentService, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Lets services, the main looper and background threads work until the condition holds. */
    public static void settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within " + TIMEOUT_MS + " ms");
            }
            step();
        }
    }

    /** Lets the app work for a while with no condition. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        runStartedServices();
        if (current != null && !current.isDestroyed()) {
            frame(current);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of every shown TextView (buttons included) under the activity's window. */
    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /** The texts of every TextView under the view that its own subtree shows. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Finds a fragment of the given type anywhere in the activity, child fragments included. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return findFragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T findFragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = findFragment(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Sends a request to the stand-in as a browser or the shop's site would (a body, with its type,
     * only when given) and returns the answer's text; an error status throws.
     */
    public static String fetch(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Waits until MainActivity's container shows a fragment of the type with its view, and returns it. */
    public static <T extends Fragment> T waitShown(MainActivity main, Class<T> type) {
        settleUntil(() -> type.isInstance(shownFragment(main)) && shownFragment(main).getView() != null);
        return type.cast(shownFragment(main));
    }

    /** Waits until a fragment of the type is resumed with its view, anywhere in the activity. */
    public static <T extends Fragment> T waitFor(MainActivity main, Class<T> type) {
        settleUntil(() -> {
            T f = findFragment(main, type);
            return f != null && f.isResumed() && f.getView() != null;
        });
        return findFragment(main, type);
    }

    /** The texts shown under the view, with the no-break spaces of formatted prices as plain spaces. */
    public static List<String> plainTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (String text : shownTexts(root)) {
            texts.add(text.replace('\u00a0', ' ').replace('\u202f', ' '));
        }
        return texts;
    }

    /** The first offer card under the view, in any of its lists, whose title is the name; or null. */
    public static View offerCard(View root, String name) {
        List<RecyclerView> lists = new ArrayList<>();
        collectLists(root, lists);
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.offerCardTitle);
                if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void collectLists(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent.getComponent().getClassName());
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets what the given app classes keep in static fields (cached preferences, singletons),
     * as a new process would. Robolectric runs every test of a run in one class loader, so without
     * this a test sees, say, the login flag of the test before it.
     */
    public static void newProcess(Class<?>... types) {
        for (Class<?> type : types) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Installs a browser that also offers the Custom Tabs service, as Chrome does. */
    public static void installBrowserWithCustomTabs() {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null)), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.example.browser";
        tabs.serviceInfo.name = "com.example.browser.CustomTabsService";
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService")
                .setPackage("com.example.browser"), tabs);
    }
}
