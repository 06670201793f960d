/*
 * Drives the MoreGames screen under Robolectric against a local HTTPS server that maps request
 * paths onto a temporary folder, so the game list, the ROMs and the images are files the tests
 * write. A test writes a list with serve, builds the activity with open, reads rows with text and
 * acts with tap. It waits for background work by idling the main looper. The server and folder are
 * shared by the whole class, while the database instance and the list file are reset before each
 * test.
 */
package com.sytario.capf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.seleuco.mame4droid.MAME4droid;
import com.startapp.android.publish.ads.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import romserver.RomServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    static File folder;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("roms").toFile();
        // The roms subfolder matches the /roms/ path of every link that serve writes.
        new File(folder, "roms").mkdir();
        server = RomServer.start(folder);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void freshDatabase() {
        // Clears the static instance, so a test does not reuse the AppDatabase an earlier test
        // filled.
        AppDatabase.appDatabase = null;
        // Without the list file the server answers 404, so a test that never calls serve fetches
        // no games.
        new File(folder, "roms/get_capcom.txt").delete();
    }

    // Serves a list whose entry i is game names[i], with its image and its ROM file rom<i>.zip.
    static void serve(boolean success, String... names) throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(folder, "roms/rom" + i + ".zip").toPath(), ("rom of " + names[i]).getBytes());
            Files.write(new File(folder, "roms/img" + i + ".jpg").toPath(), new byte[]{1, 2, 3});
            data.append(i == 0 ? "" : ",").append("{\"rom_name\":\"").append(names[i])
                    .append("\",\"image_link\":\"https://roms.example/roms/img").append(i)
                    .append(".jpg\",\"rom\":\"https://roms.example/roms/rom").append(i).append(".zip\"}");
        }
        // For serve(true, "sf2") the list holds one entry whose rom link ends in /roms/rom0.zip,
        // and rom0.zip contains the text "rom of sf2".
        Files.write(new File(folder, "roms/get_capcom.txt").toPath(),
                ("{\"success\":" + success + ",\"data\":[" + data + "]}").getBytes());
    }

    static MoreGames open() throws Exception {
        MoreGames activity = Robolectric.buildActivity(MoreGames.class).setup().get();
        // A task still PENDING was never executed, and waiting on it would only time out.
        if (activity.getRomListTask.getStatus() != android.os.AsyncTask.Status.PENDING) {
            activity.getRomListTask.get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network info, isConnectingToInternet returns false at its null check.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms (about ten seconds). The final assertTrue fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(GridView grid, int position, int id) {
        // A null convertView makes the adapter inflate a new row, so the text reflects the current
        // data.
        View view = grid.getAdapter().getView(position, null, grid);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    // The tap opens the market page; with no market app installed, the https store page.
    static void assertOpensStorePage(Activity activity, Runnable tap, String id) {
        ShadowActivity shadow = shadowOf(activity);
        tap.run();
        assertEquals("market://details?id=" + id, shadow.getNextStartedActivity().getDataString());
        String https = "https://play.google.com/store/apps/details?id=" + id;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(https)), browser);
        // With checks on and only the https intent given a handler, the market start throws, and
        // the second tap must fall back to the https page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap.run();
        assertEquals(https, shadow.getNextStartedActivity().getDataString());
    }

    static void assertEmulatorStarted(Activity activity, String romPath) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MAME4droid.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(romPath, started.intent.getStringExtra("rom_path"));
        // A missing extra reads as the default false, so the extra must be present and true.
        assertTrue(started.intent.getBooleanExtra("from_download", false));
    }

    @Test
    public void opensWithPromotedAppsAndBannerFallback() throws Exception {
        MoreGames activity = open();
        RelativeLayout rl = activity.findViewById(R.id.more_games_rl);
        assertTrue(rl.getChildAt(2) instanceof AdView);
        assertTrue(rl.getChildAt(3) instanceof Banner);

        GridView promoted = activity.findViewById(R.id.more_games_list);
        String[] names = {"Susan Drives", "Susan Parks", "Susan Bikes", "Studio Downloader"};
        assertEquals(names.length, promoted.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(promoted, i, R.id.game_name));
        }
        // The promoted rows carry their own click listener, so this clicks the row view rather
        // than the grid item.
        assertOpensStorePage(activity, () -> promoted.getAdapter().getView(1, null, promoted).performClick(),
                "com.examplestudio.susanparks");
    }

    @Test
    public void onlineStartStoresAndShowsServedGames() throws Exception {
        serve(true, "sf2", "mshvsf", "dino", "punisher", "xmcota");
        MoreGames activity = open();
        assertEquals(5, activity.appDatabase.getGameList().size());
        // Stored games keep the served order, so index 4 is the last entry.
        assertEquals("https://roms.example/roms/rom4.zip", activity.appDatabase.getGameList().get(4).getRomLink());
        GridView games = activity.findViewById(R.id.gv_downloadable_roms);
        assertEquals(5, games.getAdapter().getCount());
        assertEquals("xmcota", text(games, 4, R.id.game_name));
        assertEquals("Download", text(games, 4, R.id.game_state));
    }

    @Test
    public void failedListAddsNothingAndOfflineStartAsksNoServer() throws Exception {
        serve(false, "sf2");
        assertEquals(0, open().appDatabase.getGameList().size());

        serve(true, "sf2", "dino");
        // Offline, only the game written straight to the database shows, so neither served game
        // was fetched.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).addGame("kept", "https://roms.example/roms/kept.zip", "");
        offline();
        GridView games = open().findViewById(R.id.gv_downloadable_roms);
        assertEquals(1, games.getAdapter().getCount());
        assertEquals("kept", text(games, 0, R.id.game_name));
    }

    @Test
    public void databaseKeysGamesByNameAndTracksDownloads() {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addGame("sf2", "a", "");
        db.addGame("sf2", "b", "");
        // A second addGame with the same name still leaves one row.
        assertEquals(1, db.getGameList().size());
        // If the count rose after isDownloaded and addToDownload, one of them would have left a
        // resource unclosed.
        int open = ShadowCloseGuard.getErrors().size();
        assertFalse(db.isDownloaded("sf2"));
        db.addToDownload("sf2");
        assertTrue(db.isDownloaded("sf2"));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
        assertTrue(db.getGameList().get(0).isDownloaded());
    }

    @Test
    public void downloadPlayAndAdAfterGame() throws Exception {
        serve(true, "p0", "p1", "p2", "p3", "sf2");
        MoreGames activity = open();
        GridView games = activity.findViewById(R.id.gv_downloadable_roms);
        // Row 2 is expected to open a store page whose id is its ROM link rather than start a
        // download.
        assertOpensStorePage(activity, () -> tap(games, 2), "https://roms.example/roms/rom2.zip");
        // Turns activity checks off again, so the MAME4droid start is recorded without a
        // registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        tap(games, 4);
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> !activity.progressDialog.isShowing() && activity.appDatabase.isDownloaded("sf2"));
        // The ROM lands under this folder in roms/, named after the last segment of its URL.
        String romPath = Environment.getExternalStorageDirectory() + "/ROMs/Download/sf2/MAME4droid/";
        assertEquals("rom of sf2", new String(Files.readAllBytes(new File(romPath, "roms/rom4.zip").toPath())));
        assertEquals("Play", text(games, 4, R.id.game_state));
        assertEmulatorStarted(activity, romPath);
        // Tapping a downloaded game again starts the emulator with no dialog, so no second
        // download runs.
        tap(games, 4);
        assertEmulatorStarted(activity, romPath);
        assertFalse(activity.progressDialog.isShowing());

        assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
        // The StartApp ad is logged only after the emulator returns a result.
        shadowOf(activity).receiveResult(new Intent(activity, MAME4droid.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
    }

    @Test
    public void failedDownloadsLeaveTheGameUnmarked() throws Exception {
        serve(true, "p0", "p1", "p2", "p3", "missing", "../x", "sf2");
        // With its file deleted, game 4 ("missing") gets a 404.
        new File(folder, "roms/rom4.zip").delete();
        MoreGames activity = open();
        GridView games = activity.findViewById(R.id.gv_downloadable_roms);
        for (int game = 4; game <= 5; game++) {
            tap(games, game);
            waitFor(() -> !activity.progressDialog.isShowing());
            assertEquals("Download", text(games, game, R.id.game_state));
        }
        assertFalse(activity.appDatabase.isDownloaded("missing"));
        assertFalse(activity.appDatabase.isDownloaded("../x"));
        // The name ../x must leave nothing at ROMs/x, one level above Download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ROMs/x").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        offline();
        tap(games, 6);
        // Offline, the tap shows a toast and makes no sf2 folder.
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ROMs/Download/sf2").exists());
    }
}
