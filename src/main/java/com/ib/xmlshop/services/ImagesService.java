/*
 * Downloads catalog images for offline use as a started foreground service. With no archive URL
 * configured it preloads each image into Glide's disk cache. With a URL, it either fetches
 * per-category zip archives and unpacks them into the cache directory, resuming partial files with
 * HTTP Range requests, or, when more than half of the images already exist unpacked, preloads the
 * rest through Glide. Update helpers push one shared notification builder into builderSubject,
 * whose rate-limited subscriber posts it under IMAGE_ID, while progressSubject ticks feed a
 * 10-second inactivity timeout in the Glide mode. The stopped flag set by stop() makes loops on
 * other threads exit, and results go to IMAGE_RESULT_ID so they outlive the foreground
 * notification.
 */
package com.ib.xmlshop.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.NotificationHelper;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

public class ImagesService extends Service {
    private static final int BUFFER_SIZE = 10 * 1024;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Receives the progress builder from every update helper; only the throttled subscriber added
     * in selectiveLoad or the debounced one in cacheImagesGlide posts it, so emissions made before
     * either subscription are dropped.
     */
    PublishSubject<NotificationCompat.Builder> builderSubject = PublishSubject.create();
    /**
     * Last whole percent shown; helpers compare against it so the notification changes only when
     * the percent does, and each phase resets it to 0.
     */
    int progressPercent = 0;
    /**
     * progress counts finished images in the Glide mode; size holds the image count there but is
     * overwritten by download() with the archive byte length.
     */
    int progress = 0, size;
    /**
     * Besides these codes, -1 means stopped, 3 not enough space and 4 a failed extraction; the
     * network-error return of download is also 1, equal to PAUSE, so the subscriber in
     * selectiveLoad handles both the same way.
     */
    private static final int SUCCESS = 0;
    private static final int PAUSE = 1;
    private static final int ERROR = 2;
    Notification notification;

    int categoriesCount = 0;
    int loaded = 0;
    String title = "";
    int unzippedCount = 0;
    /**
     * Set by stop() on an io thread and polled by the image loop, updateNotificationGlide and the
     * download read loop so work already running elsewhere winds down.
     */
    boolean stopped = false;
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept so stop() can cancel pending preloads; each add and the clearing loop synchronize on
     * the list itself because they run on different threads.
     */
    ArrayList<Target<Drawable>> targets = new ArrayList<Target<Drawable>>();
    /**
     * Ticked on each Glide callback and each downloaded chunk; cacheImagesGlide subscribes to it
     * as a 10-second inactivity timer.
     */
    PublishSubject<Integer> progressSubject = PublishSubject.create();
    Category currentCategory;
    /**
     * Request manager bound to the application context, so its requests are not tied to the
     * service lifecycle and stop() clears them explicitly.
     */
    RequestManager glide = Glide.with(XmlShopApplication.getApplication());

    /**
     * Dispatches on the intent action; running keeps a second automatic or full load from starting
     * while one is in progress.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, as the system passes when restarting a service, or an intent with no
        // action runs the automatic strategy unless a load is already under way.
        if (intent == null || intent.getAction() == null) {
            if (running)
                return super.onStartCommand(intent, flags, startId);
            decideStrategy();

        } else if (intent.getAction().equals("stop")) {
            stop();
        } else if (intent.getAction().equals("fullLoad")) {
            if (running)
                return super.onStartCommand(intent, flags, startId);
            fullLoad();
        } else if (intent.getAction().equals("selectiveLoad")) {
            // A selective request arriving mid-run is not lost: queryExtra makes the completion
            // handler of the current run start another selectiveLoad, which reads the selected
            // categories again.
            if (running) {
                queryExtra = true;
                return super.onStartCommand(intent, flags, startId);
            }
            selectiveLoad();
        }
        // Reached for every action handled here, including stop and unrecognised ones, so later
        // fullLoad or automatic requests are ignored by this instance.
        running = true;
        return super.onStartCommand(intent, flags, startId);
    }
    boolean queryExtra = false;

    /**
     * Marks and saves every root category as selected, so that selectiveLoad, which asks the
     * repository for the selected root categories, downloads all of them.
     */
    private void fullLoad() {
        List<Category> categories = CategoriesRepository.getRootCategories();
        for (Category c : categories) {
            c.setSelected(true);
            c.save();
        }
        if (SettingsProvider.getInstance().isSharedImagesEnabled()) {
            Category c = new Category();
            c.setName("Общие изображения каталога");
            c.setId(-20000L);
            c.fictional = true;
            categories.add(0, c);
        }
        selectiveLoad();
    }

    private void selectiveLoad() {
        // Posts at most one notification per 500 ms window on the main thread, keeping the first
        // builder of each window and dropping the rest.
        disposable.add(builderSubject
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<NotificationCompat.Builder>() {
                    @Override
                    public void accept(NotificationCompat.Builder b) throws Exception {
                        mNotificationManager.notify(NotificationHelper.IMAGE_ID, b.build());
                    }
                }));

        // Categories are handled strictly one after another on one io thread: map calls
        // downloadAndUnpackZip synchronously, so only one archive is downloaded or unpacked at a
        // time.
        disposable.add(Observable.fromCallable(new Callable<List<Category>>() {
            @Override
            public List<Category> call() throws Exception {
                categoriesCount = 0;
                loaded = 0;
                List<Category> list =  CategoriesRepository.getSelectedRootCategories();
                // The shared catalog images form a category marked fictional that is not saved;
                // whether it is still pending lives in PrefManager instead of a selected flag.
                if (PrefManager.getSharedImagesNeedDownloading() && SettingsProvider.getInstance().isSharedImagesEnabled()) {
                    Category c = new Category();
                    c.fictional = true;
                    c.setId(-20000L);
                    c.setName("Общие изображения каталога");
                    list.add(c);
                }
                return list;
            }
        }).flatMap(new Function<List<Category>, ObservableSource<Category>>() {
            @Override
            public Observable<Category> apply(List<Category> categories) throws Exception {
                // Total kept so the final summary can report how many categories failed.
                categoriesCount = categories.size();
                return Observable.fromIterable(categories);
            }
        }).map(new Function<Category, Integer>() {
            @Override
            public Integer apply(Category category) throws Exception {
                Timber.v("DOWNLOADING");
                title = category.getName();
                currentCategory = category;
                int res = downloadAndUnpackZip(category.getCategoryZipUrl());
                // Only SUCCESS deselects the category, so any other code leaves it selected and a
                // later selective run retries it.
                if (res == SUCCESS) {
                    currentCategory.setSelected(false);
                    if(currentCategory.fictional) PrefManager.setSharedImagesNeedDownloading(false);
                    else currentCategory.save();
                }
                // Written for every result, failures included.
                PrefManager.setCategoryTimeStamp(currentCategory.getId());
                return res;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                               @Override
                               public void accept(Integer integer) {
                                   // Codes come from downloadAndUnpackZip: -1 after stop(), 3 for
                                   // lack of space, 4 for a failed extraction, 1 for a network
                                   // error or an unknown content length; only SUCCESS counts as
                                   // loaded.
                                   if (integer == -1) {
                                       Timber.v("Загрузка приостановлена");
                                       showNotification("Загрузка приостановлена", "", NotificationHelper.IMAGE_RESULT_ID);
                                   } else if (integer == 3) {
                                       showNotification("Недостаточно места для загрузки изобаржений", "Освободите место в файловом хранилище и попробуйте еще раз", NotificationHelper.IMAGE_RESULT_ID);
                                       Timber.v("Недостаточно места для загрузки изобаржений");
                                   } else if (integer == 4)  {
                                       showNotification("Ошибка распаковки архива", "Освободите место в файловом хранилище и попробуйте еще раз", NotificationHelper.IMAGE_RESULT_ID);
                                       Timber.v("Ошибка распаковки");
                                   } else if (integer == 1) {
                                       Timber.v("NETWORK ERROR");
                                       showNotificationNetworkError();
                                   } else {
                                       loaded++;
                                       Timber.v("ZIP COMPLETED SUCCESS");
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // An exception escaping the chain ends the whole run, so the
                                // remaining categories are not attempted.
                                Timber.e(throwable);
                                showNotificationNetworkError();
                                stop();
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                // If another selective request came in during this run, the load
                                // restarts; otherwise the summary is shown and the service stops.
                                if (queryExtra) {
                                    queryExtra = false;
                                    selectiveLoad();
                                } else {
                                    showNotificationSelectiveLoadSuccess();
                                    stop();
                                }
                            }
                        }));
    }

    boolean running = false;

    private void stop() {
        // Runs on an io thread: setting stopped first makes other loops exit at their next check,
        // then pending Glide preloads are cleared and stopSelf leads to onDestroy.
        disposable.add(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Timber.v("STOPPED");
                stopped = true;
                listener = null;
                synchronized (targets) {
                    for (Target<Drawable> t : targets) {
                        Timber.v("CLEARING TARGET");
                        glide.clear(t);
                    }
                }
                stopSelf();
                return 0;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe());
    }

    /**
     * Runs on an io thread and calls whichever load it picks from there, so cacheImagesGlide or
     * fullLoad starts off the main thread.
     */
    private void decideStrategy(){
        Timber.v("DECIDE STRATEGY");
        disposable.add(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (TextUtils.isEmpty(SettingsProvider.getInstance().getUrlImagesZip())) {
                    cacheImagesGlide();
                } else {
                    List<String> imagesUrls = OfferRepository.getImagesPathList();
                    int exists = 0;
                    int totalSize = imagesUrls.size();
                    int curr = 0;
                    for (String path : imagesUrls) {
                        curr++;
                        updateNotificationZipVerify(curr, totalSize);
                        try {
                            int lastSlashInd = path.lastIndexOf('/');
                            // Paths without a slash are skipped but still count toward totalSize,
                            // lowering the share of existing files.
                            if (lastSlashInd == -1) {
                                Timber.v(" WRONG PATH " + path);
                                continue;
                            }
                            String absPath = GlideHelper.getUnzippedImagePath(path);
                            File fi = new File(absPath);
                            boolean isExist = fi.exists();
                            if (isExist) exists++;
                        } catch (Exception e) {
                            Timber.e(e);
                            Timber.v(path);
                        }
                    }
                    // Integer halving: with 10 paths, 6 existing gives 6 > 5 and uses Glide, while
                    // 5 existing runs fullLoad; an empty list gives 0 > 0 and also runs fullLoad.
                    if (exists > totalSize / 2) {
                        cacheImagesGlide();
                    } else {
                        fullLoad();
                    }
                }
                return 0;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = NotificationManagerCompat.from(this);
        // The single progress builder reused by every update helper; showNotification builds its
        // own, so result messages never alter it.
        builder = new NotificationCompat.Builder(getApplicationContext(), "download");
        // The foreground notification uses IMAGE_ID, which the progress subscribers reuse to
        // replace it. Result notifications use IMAGE_RESULT_ID, so they remain after
        // stopForeground(true) removes IMAGE_ID.
        startForeground(NotificationHelper.IMAGE_ID, getNotification());
    }

    /**
     * Each image either already exists unpacked and counts at once, or is preloaded into Glide's
     * disk cache as raw data at low priority; the run ends when updateNotificationGlide reaches
     * 100 percent or when the silence timer below fires.
     */
    private void cacheImagesGlide() {
        Timber.v("CACHE IMAGES GLIDE");
        List<String> imagesPath = OfferRepository.getImagesPathList();
        size = imagesPath.size();
        progress = 0;
        progressPercent = 0;

        // Debounce posts only after a full second without newer updates, so during steady fast
        // progress the notification can lag behind.
        disposable.add(builderSubject
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<NotificationCompat.Builder>() {
                    @Override
                    public void accept(NotificationCompat.Builder b) {
                        mNotificationManager.notify(NotificationHelper.IMAGE_ID, b.build());
                    }
                }));

        // stop when no progress has been reported for 10 seconds
        disposable.add(progressSubject
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        Timber.v("TIMEOUT STOP");
                        // The timer starts only after the first tick. Above 95 percent the run is
                        // reported as successful; below it the service stops without a result
                        // notification.
                        if (progressPercent > 95)
                            showNotificationSuccess();
                        stop();
                    }
                }));
        for (String path : imagesPath) {
            // Checked before each image so a stop() from another thread halts the queuing of new
            // preloads.
            if (stopped)
                return;
            String realPath = GlideHelper.getUnzippedImagePath(path);
            File fi = new File(realPath);
            // Existing files count without a request; if all of them exist, the 100 percent branch
            // of updateNotificationGlide stops the service from inside this loop.
            if (fi.exists()) {
                updateNotificationGlide();
                continue;
            }
            // preload() starts the request and returns its target; the listener advances progress
            // on either outcome.
            Target<Drawable> target = glide.load(path)
                    .listener(listener)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .priority(Priority.LOW))
                    .preload();
            synchronized (targets) {
                targets.add(target);
            }
        }
        // With nothing queued no callback would arrive to finish the run, so the service stops
        // here.
        if (targets.size() == 0) {
            stop();
        }
    }

    private void updateNotificationGlide() {
        if (stopped)
            return;
        progress++;
        // With size 7, the first image gives floor(100 / 7) = 14 percent and the seventh gives
        // 100, which shows success and stops; with size 250 the first image floors to 0, equal to
        // the stored percent, so nothing is posted.
        int prog = (int) Math.floor((progress * 100F) / size);

        // The else binds to the inner if, so the builder is updated only when the percent changed
        // and is below 100.
        if (progressPercent != prog)
            if (prog == 100) {
                Timber.v("SUCCESS 100 PROGRESS " + progress + " SIZE" + size);
                showNotificationSuccess();
                stop();
                return;
            } else {
                this.progressPercent = prog;
                builder.setContentTitle("Загрузка " + progressPercent + "%")
                        .setContentText(progress + " изображений скачано")
                        .setProgress(100, progressPercent, false);
                builderSubject.onNext(builder);
            }
    }

    private void updateNotificationZipVerify(int value, int total) {
        // Same percent arithmetic as the other helpers, where value is the number of paths checked
        // so far.
        int p = (int) Math.floor(((float) value * 100F) / total);
        if (progressPercent != p) {
            this.progressPercent = p;
            builder.setContentTitle("Проверка кэша" + progressPercent + "%")
                    .setContentText(Utils.getFileSize(value) + " проверено")
                    .setProgress(100, progressPercent, false);
            builderSubject.onNext(builder);
        }
    }

    RequestListener<Drawable> listener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Failures count as progress too, so an unreachable image still moves the run toward
            // 100 percent; each callback also resets the inactivity timer, and returning false
            // leaves Glide's default handling in place.
            progressSubject.onNext(0);
            updateNotificationGlide();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            progressSubject.onNext(0);
            updateNotificationGlide();
            return false;
        }
    };

    /**
     * The archive is saved under cacheDir/images with the last segment of the URL as its name, the
     * same directory it is unpacked into, so a resumed download finds its partial file there.
     */
    private int downloadAndUnpackZip(String downloadUrl) {
        progressPercent = 0;
        progress = 0;

        String zipPathUri = getCacheDir() + "/images/" + FilenameUtils.getName(downloadUrl);
        int res = download(downloadUrl, zipPathUri);
        // Early returns keep the partial archive on disk for a later resume; a network error also
        // equals PAUSE and returns here.
        if (res == PAUSE)
            return PAUSE;
        if (res == 3)
            return 3;
        if (res == -1)
            return -1;
        progress = 0;
        progressPercent = 0;
        boolean zipSucs = extractFolder(new File(getCacheDir() + "/images/"), new File(zipPathUri));
        // Glide requires clearDiskCache to be called off the main thread; here it runs on the io
        // thread of the map step.
        Glide.get(XmlShopApplication.getApplication()).clearDiskCache();
        // Deleted after every extraction attempt, successful or not, so a failed unpack leads to a
        // fresh download next time.
        File f = new File(Uri.parse(zipPathUri).getPath());
        if (f.exists()) Timber.v("FILE DELETED " + f.delete());
        if (zipSucs)
            return res;
        else return 4;
    }

    /**
     * Copies every file entry into targetDir with its relative path and returns false if any step
     * throws, leaving the files already written in place.
     */
    private boolean extractFolder(File targetDir, File zipPath) {
        ZipFile zip = null;
        try {
            Charset charset = Charset.forName("windows-1251");
            zip = new ZipFile(zipPath);
            String dirS = targetDir.getAbsolutePath() + File.separator;
            File f = new File(dirS);
            f.mkdir();
            // Get zip file entries
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                String name = entry.getName();
                File destFile = new File(dirS, entry.getName());
                // reject entries that resolve outside the target directory
                String canonicalizedDestFile = destFile.getCanonicalPath();
                // The SecurityException is caught below, so one escaping entry fails the whole
                // archive.
                if (!canonicalizedDestFile.startsWith(f.getCanonicalPath() + File.separator)) {
                    throw new SecurityException();
                }
                destFile = new File(dirS, name);
                // create the parent directory structure if needed
                destFile.getParentFile().mkdirs();

                // Directory entries only get their parent chain; their own folder appears when a
                // file inside it needs it.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    try {
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[8192];

                        // write the current file to disk
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                8192);
                        try {
                            // read and write until last byte is encountered
                            while ((currentByte = is.read(data, 0, 8192)) != -1) {
                                dest.write(data, 0, currentByte);
                            }
                            dest.flush();
                        } finally {
                            dest.close();
                        }
                    } finally {
                        is.close();
                    }
                    // zip.size() counts directory entries as well, so the file count can end below
                    // that total.
                    unzippedCount++;
                    updateNotificationUnZip(unzippedCount, zip.size());
                }

            }
        } catch (Exception e) {
            // Any failure here, such as a missing or corrupt archive, becomes code 4 in
            // downloadAndUnpackZip.
            Timber.e(e);
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
        return true;
    }

    private void showNotificationNetworkError() {
        showNotification("Ошибка загрузки архива", "Проверьте интернет-соединение и попробуйте еще раз", NotificationHelper.IMAGE_RESULT_ID);
    }

    private void showNotificationSuccess() {
        showNotification("Загрузка завершена", "Приложение готово к автономной работе", NotificationHelper.IMAGE_RESULT_ID);
    }

    /**
     * With 5 categories and 3 loaded, the text reports 3 successes and 2 failures; with 0 loaded
     * only the failure message is shown.
     */
    private void showNotificationSelectiveLoadSuccess() {
        String text;
        if (loaded == 0) {
            text = "Ошибка загрузки, не удалось загрузить разделы.";
        } else {
            text = "Разделов загружено успешно: " + loaded;
            if (categoriesCount - loaded > 0)
                text += ". Не удалось загрузить: " + (categoriesCount - loaded);
        }
            showNotification("Загрузка завершена", text, NotificationHelper.IMAGE_RESULT_ID);
    }

    /**
     * When dir is not a directory, only its parent chain is created, not dir itself; mkdirs also
     * returns false when the parents already exist, which is then logged as a failure.
     */
    private static void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            try {
                boolean isDirectoryCreated = f.getParentFile().mkdirs();
                if (!isDirectoryCreated) Timber.v("Failed to create folder " + f.getAbsolutePath());
            } catch(Exception e){
                Timber.e(e);
            }
        }
    }

    /**
     * Example: 500,000 of 2,000,000 bytes gives 25 percent; after a resume, value starts at the
     * bytes already on disk, so the percent covers the whole archive.
     */
    private void updateNotificationDownload(long value, long total) {
        int p = (int) Math.floor(((float) value * 100F) / total);
        if (progressPercent != p) {
            this.progressPercent = p;
            builder.setContentTitle("Загрузка " + progressPercent + "%")
                    .setContentText(title +" " + Utils.getFileSize(value) + " скачано")
                    .setProgress(100, progressPercent, false);
            builderSubject.onNext(builder);
        }
    }

    /**
     * The percent is compared but never stored, so while it differs from the 0 set before
     * extraction a builder is emitted for every file, leaving rate limiting to the subscriber's
     * throttle.
     */
    private void updateNotificationUnZip(int value, int total) {
        int p = (int) Math.floor(((float) value * 100F) / total);
        if (progressPercent != p) {
            builder.setContentTitle("Распаковка архива")
                    .setContentText("Распаковано файлов " + value);
            builderSubject.onNext(builder);
        }
    }

    /**
     * Opens two connections: the first only reads the content length, the second requests the
     * missing bytes with a Range header and appends them to the partial file.
     */
    private int download(String cUrl, String downloadToPath) {
        HttpURLConnection urlConnection;
        try {
            Timber.v("downloading " + cUrl);
            URL url = new URL(cUrl);
            File fd = new File(getCacheDir() + "/images/");
            fd.mkdirs();
            File f = new File(downloadToPath);
            long current = new Date().getTime();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            // getContentLength returns -1 when the length is unknown or exceeds the int range; the
            // value lands in the shared size field.
            size = urlConnection.getContentLength();
            urlConnection.disconnect();
            // A length that differs from the one stored for this URL means the partial file cannot
            // be resumed, so it is deleted and the new length is remembered.
            if (size > 0 && size != PrefManager.getPreviousZipSize(cUrl)) {
                f.delete();
                PrefManager.setZipSize(cUrl, size);
            }
            int skip = 0;
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);

            // Resume point: with 40 MB already on disk the request asks for bytes from 40 MB to
            // the end; with no file it asks from 0.
            if (f.exists()) {
                Timber.v("FILE EXISTS");
                skip = (int) f.length();
                urlConnection.setRequestProperty("Range", "bytes=" + f.length() + "-");
            } else {
                urlConnection.setRequestProperty("Range", "bytes=" + skip + "-");
            }
            if (size == -1) {
                Timber.v("CANT GET SIZE OF A FILE");
                return PAUSE;
            }
            // Requires two and a half times the full archive length free on the data partition,
            // for example 250 MB for a 100 MB archive, whatever part is already downloaded.
            double requiredSpace = size * 2.5;
            long availableSpace = Environment.getDataDirectory().getUsableSpace();
            if (requiredSpace > availableSpace) {
                Timber.v("DONT HAVE ENOUGH SPACE");
                return 3;
            }
            Timber.v("DOWNLOADED " + skip + "SIZE " + size);
            // A file already as long as the reported size counts as complete and SUCCESS is
            // returned without reading.
            if (size > skip) {
                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    FileOutputStream output;
                    // Opening in append mode only when resuming keeps the bytes already on disk.
                    if (skip == 0) {
                        output = new FileOutputStream(downloadToPath);
                    } else {
                        output = new FileOutputStream(downloadToPath, true);
                    }
                    bufferedOutputStream = new BufferedOutputStream(output, 1024);
                    int downloadedBytes = skip;
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = input.read(data, 0, 1024)) >= 0) {
                        // Returning here still runs the finally block that closes the streams, and
                        // the partial file stays for a later resume.
                        if (stopped) {
                            // the downloading was stopped
                            Timber.v("STOPPED I RETURN");
                            return -1;
                        }
                        bufferedOutputStream.write(data, 0, count);
                        downloadedBytes += count;
                        updateNotificationDownload(downloadedBytes, size);
                        progressSubject.onNext(downloadedBytes);
                    }
                } finally {
                    try {
                        if (bufferedOutputStream != null) bufferedOutputStream.close();
                    } finally {
                        input.close();
                        urlConnection.disconnect();
                    }
                }
            } else {
                Timber.v("SKIPPING DOWNLOAD");
            }
        } catch (Exception e) {
            Timber.e(e);
            return 1;
        }
        return SUCCESS;
    }

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Timber.v("ON DESTROY " );
        // Disposing ends the throttle, debounce and download chains that would otherwise keep
        // posting to IMAGE_ID.
        stopForeground(true);
        disposable.dispose();
        super.onDestroy();
    }

    /**
     * Builds a fresh notification each time, so the shared progress builder is untouched; posting
     * again under the same id replaces the earlier result.
     */
    public void showNotification(final String title, final String text, final int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "download");
        builder.setContentTitle(title)
                .setContentText(text).setSmallIcon(R.drawable.ic_downloadpx);
        final Notification notificationSuccess = builder.build();
        // click on notificationSuccess closes it
        notificationSuccess.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notificationSuccess);
    }

    /**
     * Tapping the notification and its cancel action both send the stop action back to
     * onStartCommand; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, ImagesService.class);
        intent.setAction("stop");
        PendingIntent stopDownloadIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentTitle("Загрузка изображений")
                .setContentText("")
                .setProgress(100, progressPercent, false)
                .setOnlyAlertOnce(true)
                .setChannelId("download")
                .setContentIntent(stopDownloadIntent)
                .addAction(R.drawable.ic_clear_grey_700_24dp, "Отменить", stopDownloadIntent)
                .setAutoCancel(false)
                .setSound(null)
                .setPriority(4)
                .setSmallIcon(R.drawable.ic_downloadpx);

        notification = builder.build();
        return notification;
    }

}
