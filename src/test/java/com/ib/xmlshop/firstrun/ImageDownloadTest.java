/*
 * Exercises the catalogue image download from the category picker, through ImagesService, to the
 * files in the cache and the pictures the home showcase shows. Helpers reach the picker after the
 * catalogue is browsed and tick its rows. They read posted notifications through Robolectric's
 * shadows, and read the model of an image view's Glide request by reflection to tell a cached file
 * from a server URL. One test lets a load finish. The other starts ImagesService by hand so it can
 * hold the download after its first progress event and send the notification's stop; it then
 * checks that a second load completes the partial archive.
 */
package com.ib.xmlshop.firstrun;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.SingleRequest;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.fragments.CategoriesPickerFragment;
import com.ib.xmlshop.fragments.SettingsFragment;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.services.ImagesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.subjects.PublishSubject;

import static com.ib.xmlshop.firstrun.FirstRunSteps.rowTexts;
import static com.ib.xmlshop.firstrun.FirstRunSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Image download. ImagesService fetches each chosen root category's zip
 * (Category.getCategoryZipUrl()), unpacks it into the cache and GlideHelper then shows offer
 * pictures from those files.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowDataPartition.class)
public class ImageDownloadTest {

    /**
     * Label of the picker row for the shared catalogue images, which the first test expects at the
     * top of the list.
     */
    private static final String SHARED_IMAGES = "Общие изображения каталога";

    /** The catalogue the user has browsed is what the picker offers (the app keeps it in its database). */
    private static MainActivity startAndBrowseCatalogue() {
        MainActivity main = AppHost.startAtMain();
        AppHost.tapDrawer(main, R.id.nav_category);
        // Waits until category 1, whose selected flag the tests check, is stored, since the picker
        // offers what the database holds.
        AppHost.settleUntil(() -> CategoriesRepository.getCategoryById(1L) != null);
        return main;
    }

    private static RecyclerView picker(MainActivity main) {
        // The fragment must be resumed as well as shown before its list is read.
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof CategoriesPickerFragment
                && AppHost.shownFragment(main).isResumed());
        RecyclerView list = AppHost.shownFragment(main).getView().findViewById(R.id.categoryRecyclerView);
        // Waits until more than one row is laid out, so the category rows are there and not just
        // the first.
        AppHost.settleUntil(() -> list.getChildCount() > 1);
        return list;
    }

    /** Ticks "Одежда", unticks the shared images and taps "load". */
    private static void loadClothes(MainActivity main, RecyclerView picker) {
        // Each tap toggles a tick and then settles 200 ms inside tapRow, so the two taps and the
        // load button run in this order.
        tapRow(picker, R.id.rootCategoryNameTextView, "Одежда");
        tapRow(picker, R.id.rootCategoryNameTextView, SHARED_IMAGES);
        AppHost.shownFragment(main).getView().findViewById(R.id.btn_select).performClick();
    }

    private static boolean ticked(RecyclerView picker, String name) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View row = picker.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.rootCategoryNameTextView)).getText())) {
                // Reads the row's check box. A row that is not laid out is not found and ends in
                // the AssertionError below.
                return ((android.widget.CheckBox) row.findViewById(R.id.cb_category_selected)).isChecked();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Notification shown(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns the notification posted under this id, or null when there is none.
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification notification) {
        // A missing notification gives null, so a wait on its text just keeps polling.
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
    }

    private static File cached(Context context, String path) {
        // Unpacked files lie under images in the cache directory by their path in the archive. The
        // downloaded archive sits there too, named 1 in these tests.
        return new File(context.getCacheDir(), "images/" + path);
    }

    /** The model of the Glide request of an image view: a File when it is shown from the unpacked files. */
    private static Object glideModel(ImageView view) throws Exception {
        // A new target over the view reads back the request Glide already set on it; no new load
        // starts.
        Request request = new DrawableImageViewTarget(view).getRequest();
        // The request's model is private, so it is read by reflection from SingleRequest. A
        // request of another class would make get fail.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The picture of the offer card with this title in the home showcase, or null while there is none. */
    private static ImageView offerCardImage(MainActivity main, String title) {
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        // With no showcase or no view yet, the caller's wait keeps polling.
        if (home == null || home.getView() == null) {
            return null;
        }
        List<View> titles = new ArrayList<>();
        collect(home.getView(), titles);
        for (View t : titles) {
            if (title.contentEquals(((TextView) t).getText())) {
                View card = t;
                // Climbs from the title to the view directly inside a RecyclerView, which is the
                // whole card, and then looks up its picture there. The title must sit inside such
                // a list.
                while (!(card.getParent() instanceof RecyclerView)) {
                    card = (View) card.getParent();
                }
                return card.findViewById(R.id.offerCardImage);
            }
        }
        return null;
    }

    private static void collect(View view, List<View> titles) {
        // Depth-first walk of the whole tree that collects every offer card title in any list.
        if (view.getId() == R.id.offerCardTitle) {
            titles.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void chosenCategoryImagesAreDownloadedUnpackedAndShownFromTheFiles() throws Exception {
        MainActivity main = startAndBrowseCatalogue();
        // the settings' "download images now" (its row is hidden while the shop's API serves the
        // catalogue) opens the category picker, as the zip URL is set
        AppHost.tapDrawer(main, R.id.nav_settings);
        AppHost.settleUntil(() -> AppHost.shownFragment(main) instanceof SettingsFragment);
        // performClick runs the row's listener even though the row is hidden.
        main.findViewById(R.id.rv_settings_download_images_now).performClick();
        RecyclerView picker = picker(main);
        List<String> rows = rowTexts(picker, R.id.rootCategoryNameTextView);
        assertEquals(SHARED_IMAGES, rows.get(0));
        // The other categories come after the shared row in any order; the message shows the rows
        // if they are missing.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Одежда", "Электроника", "Продукты")));
        loadClothes(main, picker);

        // Notification 121 carries the result, so waiting on its text waits for the whole load.
        AppHost.settleUntil(() -> "Разделов загружено успешно: 1".equals(text(shown(main, 121))));
        // The progress notification under 120 is still there with its cancel action.
        Notification progress = shown(main, 120);
        assertEquals("Отменить", progress.actions[0].title.toString());
        assertTrue(cached(main, "img/offer/101-1.png").isFile());   // Футболки, under Одежда
        assertTrue(cached(main, "img/offer/104-3.png").isFile());   // Куртки, under Одежда
        assertFalse(cached(main, "img/offer/109-1.png").exists());  // Зарядные устройства
        assertFalse(cached(main, "1").exists());                    // the archive itself is gone
        // A successful load clears the category's selected flag and the shared-images flag.
        assertFalse(CategoriesRepository.getCategoryById(1L).isSelected());
        assertFalse(PrefManager.getSharedImagesNeedDownloading());

        // the home showcase shows "Поло классическое" (Одежда) from the file, the charger from the server
        AppHost.tapDrawer(main, R.id.nav_main);
        AppHost.settleUntil(() -> offerCardImage(main, "Поло классическое") != null
                && offerCardImage(main, "Зарядное устройство USB-C 20 Вт") != null);
        // Glide's model for the clothing offer is the unpacked file, not a URL.
        assertEquals(cached(main, "img/offer/103-1.png").getAbsolutePath(),
                ((File) glideModel(offerCardImage(main, "Поло классическое"))).getAbsolutePath());
        // An offer whose category was not loaded keeps its server URL string as the model.
        assertEquals("http://127.0.0.1:8321/img/offer/109-1.png",
                glideModel(offerCardImage(main, "Зарядное устройство USB-C 20 Вт")));

        // the drawer's update-images item opens the picker again, with the time of the last load
        AppHost.tapDrawer(main, R.id.nav_update_images);
        RecyclerView again = picker(main);
        // Its selection was cleared after the load, so Одежда is offered unticked.
        assertFalse(ticked(again, "Одежда"));
        // shownTexts gathers the list's texts, and one row shows when the images were last loaded.
        assertTrue(AppHost.shownTexts(again).toString().contains("Обновлено: "));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Always looks the field up on ImagesService, whatever the owner. The cast to T is
        // unchecked and fails only where the value is used.
        Field field = ImagesService.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Takes the app's latest start of ImagesService off the system's queue; other starts stay queued. */
    private static Intent imagesServiceIntent(MainActivity main) {
        ShadowApplication app = shadowOf(main.getApplication());
        List<Intent> others = new ArrayList<>();
        Intent found = null;
        Intent next;
        // getNextStartedService removes each intent from the queue, so the loop drains it.
        while ((next = app.getNextStartedService()) != null) {
            if (next.getComponent() != null
                    && ImagesService.class.getName().equals(next.getComponent().getClassName())) {
                // A later start of the service replaces an earlier one, so the latest is returned,
                // or null if there is none.
                found = next;
            } else {
                others.add(next);
            }
        }
        for (Intent other : others) {
            // Starting the others again puts them back on the queue in their old order.
            main.startService(other);
        }
        return found;
    }

    @Test
    public void stopActionOfTheProgressNotificationStopsTheLoadAndTheNextLoadResumesWithRange() throws Exception {
        MainActivity main = startAndBrowseCatalogue();
        AppHost.tapDrawer(main, R.id.nav_update_images);
        RecyclerView picker = picker(main);
        AppHost.settle(300);
        loadClothes(main, picker);

        // the system starts the service; the test keeps it to hand it the notification's stop
        Intent start = imagesServiceIntent(main);
        // The picker's load starts the service with the selective-load action.
        assertEquals("selectiveLoad", start.getAction());
        // The service is only created here. The test calls startCommand itself, so the command
        // runs when the test is ready.
        ServiceController<ImagesService> controller = Robolectric.buildService(ImagesService.class, start).create();
        ImagesService service = controller.get();
        // once the first kilobyte is on disk, the download waits for the user's tap on "stop"
        AtomicBoolean downloading = new AtomicBoolean();
        // progressSubject is the service's private progress stream.
        PublishSubject<Integer> bytes = field(service, "progressSubject");
        // The first progress event blocks the emitting thread until the service's stopped field
        // turns true or 20 seconds pass, so the archive stays partial.
        bytes.take(1).subscribe(n -> {
            downloading.set(true);
            long end = System.currentTimeMillis() + 20000;
            while (!(Boolean) field(service, "stopped") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        });
        // Flags 0 and start id 1: this first command starts the download.
        controller.startCommand(0, 1);
        // Waits until the download has reached the blocking subscriber.
        AppHost.settleUntil(downloading::get);

        Notification.Action stop = shadowOf(service).getLastForegroundNotification().actions[0];
        assertEquals("Отменить", stop.title.toString());
        // Sending the action's pending intent queues a new start of the service rather than
        // reaching the instance directly.
        stop.actionIntent.send();
        // That queued start goes to the same instance as start id 2. It turns stopped true and
        // releases the held download.
        controller.withIntent(imagesServiceIntent(main)).startCommand(0, 2);
        // The result notification then reports the failed load.
        AppHost.settleUntil(() -> "Ошибка загрузки, не удалось загрузить разделы.".equals(text(shown(main, 121))));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The whole archive's size is recorded by its URL. The partial file's size must lie
        // strictly between zero and that.
        long full = PrefManager.getPreviousZipSize("http://127.0.0.1:8321/zip/1");
        long part = cached(main, "1").length();
        assertTrue(part + " of " + full, part > 0 && part < full);
        assertFalse(cached(main, "img/offer/101-1.png").exists());
        // A stopped load keeps the category selected, so the picker offers it ticked again.
        assertTrue(CategoriesRepository.getCategoryById(1L).isSelected());

        // the next load asks only for the rest (Range) and appends it: the archive unpacks
        AppHost.tapDrawer(main, R.id.nav_update_images);
        RecyclerView again = picker(main);
        assertTrue(ticked(again, "Одежда"));
        AppHost.shownFragment(main).getView().findViewById(R.id.btn_select).performClick();
        // The range request completes the archive, which unpacks, and the load succeeds.
        AppHost.settleUntil(() -> "Разделов загружено успешно: 1".equals(text(shown(main, 121))));
        assertTrue(cached(main, "img/offer/101-1.png").isFile());
        assertFalse(CategoriesRepository.getCategoryById(1L).isSelected());
    }
}
