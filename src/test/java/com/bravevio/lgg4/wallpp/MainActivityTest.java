/*
 * Runs MainActivity under Robolectric after replacing Picasso's singleton with one whose
 * downloader makes a blank 8 by 8 bitmap per request. Each bitmap is recorded with its URL, so
 * tests can see which URLs were fetched and which image became the wallpaper. Favourites are
 * written straight into MyDB before start. The daily alarm is fired by hand to drive
 * ChangeWallpaperService, and a lost network is faked through the shadow ConnectivityManager.
 */
package com.bravevio.lgg4.wallpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bravevio.lgg4.background.AlarmReceiver;
import com.bravevio.lgg4.background.ChangeWallpaperService;
import com.bravevio.lgg4.fragments.FavouriteFragment;
import com.bravevio.lgg4.fragments.WallpapersFragment;
import com.bravevio.lgg4.sqlite.MyDB;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric gives each test a fresh application, so favourites stored in one test are absent
     * from the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Each image made for Picasso, with its URL; a URL with "missing" in it fails to load. */
    private final Map<Bitmap, String> served = Collections.synchronizedMap(new IdentityHashMap<Bitmap, String>());

    @Before
    public void serveImagesWithoutNetwork() {
        // Runs before every test. The instance is written into Picasso's private static singleton
        // field by reflection, so every Picasso.with call made by the app gets this network-free
        // instance.
        Picasso picasso = new Picasso.Builder(app).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // The bitmap is recorded before the missing check, so a failed request still shows
                // up in requested().
                Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                served.put(image, uri.toString());
                if (uri.toString().contains("missing"))
                    throw new IOException("no such image");
                // The bitmap goes back directly, marked as not from cache, with a content length
                // of 0.
                return new Response(image, false, 0);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }

    private boolean requested(String url) {
        // Picasso's threads may add entries at any time, and reading a synchronizedMap's values
        // needs its lock, so the values are copied while holding it.
        synchronized (served) {
            return new ArrayList<>(served.values()).contains(url);
        }
    }

    private void addFavourites(String... ids) {
        // Goes through the app's own MyDB, which creates the table on first open. The helper is
        // closed once all rows are written.
        MyDB db = new MyDB(app);
        for (String id : ids) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            db.getWritableDatabase().insert(MyDB.TABLE_FAVOURITES, null, values);
        }
        db.close();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // idle runs everything already queued on the main looper, such as fragment transactions,
        // without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Picasso loads on its own threads, then delivers after a 200 ms batch delay on the main
     * looper's clock: step that clock, with real time between steps, until every cell shows.
     */
    private static boolean imagesShown(RecyclerView grid) {
        // At most 500 rounds of 10 ms of real sleep plus 250 ms of looper time, so the wait gives
        // up after about 5 s of wall time and 125 s of looper time.
        for (int i = 0; i < 500; i++) {
            LockSupport.parkNanos(10000000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            boolean shown = grid.getChildCount() > 0;
            // A cell counts once Picasso has set its drawable. An empty grid never counts, so the
            // loop keeps going until cells exist.
            for (int cell = 0; cell < grid.getChildCount(); cell++)
                shown &= ((ImageView) grid.getChildAt(cell)).getDrawable() != null;
            if (shown)
                return true;
        }
        return false;
    }

    private static Fragment fragment(MainActivity activity, Class<? extends Fragment> kind) {
        // Looks only at fragments the manager holds now; the pager creates both pages at start
        // because page 1 sits next to the first one.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (kind.isInstance(fragment))
                return fragment;
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    private static View page(MainActivity activity, Class<? extends Fragment> kind) {
        return fragment(activity, kind).getView();
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.topListRecyclerView);
    }

    @Test
    public void wallpapersPageShowsTheFixedImagesAndHidesTheEmptyBanner() {
        MainActivity activity = start();
        Fragment wallpapers = fragment(activity, WallpapersFragment.class);
        View page = wallpapers.getView();
        RecyclerView grid = grid(page);
        // The wallpapers page lists 36 fixed URLs in 2 columns in the default portrait
        // configuration.
        assertEquals(36, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(imagesShown(grid));
        // This fixed URL must have passed through the fake downloader.
        assertTrue(requested("https://farm9.staticflickr.com/8168/29872576776_cdaa39ac44_n.jpg"));
        // Once the list is filled, the loading bar and the linearLayout view must both be gone.
        assertEquals(View.GONE, page.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linearLayout).getVisibility());

        // The pager detaches a page it moves away from and attaches it again, making a new view.
        activity.getSupportFragmentManager().beginTransaction().detach(wallpapers).commitNow();
        // commitNow runs each transaction at once, so the rebuilt view exists when the next line
        // reads it.
        activity.getSupportFragmentManager().beginTransaction().attach(wallpapers).commitNow();
        assertEquals(36, grid(wallpapers.getView()).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void gridsHaveNineColumnsInLandscape() {
        MainActivity activity = start();
        assertEquals(9, ((GridLayoutManager) grid(page(activity, WallpapersFragment.class)).getLayoutManager()).getSpanCount());
        assertEquals(9, ((GridLayoutManager) grid(page(activity, FavouriteFragment.class)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void favouritesPageShowsStoredFavourites() {
        // Both ids are stored before start, so the favourites page finds them when it is created.
        addFavourites("abc", "def");
        View page = page(start(), FavouriteFragment.class);
        RecyclerView grid = grid(page);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(imagesShown(grid));
        // Each id maps to a URL by the same pattern that ChangeWallpaperService uses.
        assertTrue(requested("https://wallpapers.example/host/abc.jpg"));
        assertTrue(requested("https://wallpapers.example/host/def.jpg"));
        assertEquals(View.GONE, page.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    @Test
    public void favouritesPageWithoutFavouritesShowsNoSpinner() {
        View page = page(start(), FavouriteFragment.class);
        // With no favourites the adapter is empty, and the spinner must still be hidden.
        assertEquals(0, grid(page).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    /** Fires the alarm MainActivity set and runs the service it starts to its end. */
    private void fireAlarm() {
        // Calls start even when the test already started once; the test then relies on the
        // matching PendingIntent replacing the earlier alarm, leaving exactly one.
        start();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        // getSavedIntent is the broadcast wrapped inside the alarm's PendingIntent.
        Intent broadcast = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The broadcast is delivered when the main looper idles. AlarmReceiver must then start the
        // service, which the shadow application only records instead of running.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChangeWallpaperService.class.getName(), started.getComponent().getClassName());
        // resolveService gives null unless the manifest declares the service.
        assertNotNull("service not in the manifest", app.getPackageManager().resolveService(started, 0));
        // Robolectric never runs a recorded service by itself, so the test builds it and delivers
        // one start command with id 1.
        ChangeWallpaperService service = Robolectric.buildService(ChangeWallpaperService.class, started)
                .create().startCommand(0, 1).get();
        // IntentService handles intents on its own worker looper, read here from the private field
        // mServiceLooper. Idling that looper runs onHandleIntent and the stopSelf that follows it.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Bitmap wallpaper() {
        // The shadow keeps the last bitmap set as the system wallpaper, or null if none was set.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void dailyAlarmSetsAStoredFavouriteAsWallpaper() {
        addFavourites("abc", "def");
        start(); // a second start replaces the alarm rather than adding one
        fireAlarm();
        // served is keyed by bitmap identity, so the wallpaper bitmap leads back to the URL it
        // came from; String.valueOf lets a null URL fail the match with a message instead of
        // throwing.
        String url = served.get(wallpaper());
        // The random pick may land on either stored favourite.
        assertTrue(url, String.valueOf(url).matches("https://wallpapers.example/host/(abc|def).jpg"));
    }

    @Test
    public void wallpaperStaysWithoutFavouritesOrWhenTheImageFails() {
        // First with no favourites, then with one whose download throws; neither case may set a
        // wallpaper.
        fireAlarm();
        assertNull(wallpaper());
        addFavourites("missing");
        // The missing URL must still be requested, which shows the failure came from the download.
        fireAlarm();
        assertTrue(requested("https://wallpapers.example/host/missing.jpg"));
        assertNull(wallpaper());
    }

    @Test
    public void withoutNetworkThePagesOfferRetry() {
        // A null active NetworkInfo is how the platform reports having no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = start();

        View favourites = page(activity, FavouriteFragment.class);
        assertTrue(favourites.findViewById(R.id.retryButton).isShown());
        assertEquals(View.GONE, grid(favourites).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.randomSmoothProgressbar).getVisibility());
        // Clicking retry must show the grid and hide the retry button, even though the network is
        // still absent.
        favourites.findViewById(R.id.retryButton).performClick();
        assertEquals(View.VISIBLE, grid(favourites).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.loadingProgressBar).getVisibility());
        assertFalse(favourites.findViewById(R.id.retryButton).isShown());

        View wallpapers = page(activity, WallpapersFragment.class);
        // The wallpapers page reports the lost network through a non-cancelable dialog with its
        // own retry button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, wallpapers.findViewById(R.id.randomSmoothProgressbar).getVisibility());
        // Retry closes the dialog and shows the random progress bar.
        dialog.findViewById(R.id.retryButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, wallpapers.findViewById(R.id.randomSmoothProgressbar).getVisibility());
    }
}
