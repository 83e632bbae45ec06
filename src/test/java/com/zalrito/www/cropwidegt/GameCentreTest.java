/*
 * Drives the game list from the main screen's footer into GameActivity, then follows one game's
 * download through DownloadService. A local HttpServer serves 5000 seeded random bytes in two
 * halves. It holds back the second half on a latch until the test has seen the running
 * notification at 50 percent, so progress and completion are checked in order. The service's
 * notifications are found by the download URL's hashCode as id, and Waits.until runs the main
 * looper until their text matches a string resource. A path with no handler and a stopped server
 * must both end in the failed text.
 */
package com.zalrito.www.cropwidegt;

import static com.zalrito.www.cropwidegt.GalleryTest.openMain;
import static com.zalrito.www.cropwidegt.GalleryTest.screen;
import static com.zalrito.www.cropwidegt.GalleryTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game centre (J12) and its downloads (J13). */
@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {

    /**
     * Robolectric records the activity MainActivity starts but does not launch it, so the recorded
     * intent is used to build GameActivity. Callers then read rows by getChildAt, which gives null
     * until the list has laid those rows out.
     */
    static GameActivity openGameCentre() {
        MainActivity main = openMain();
        screen(main).findViewById(R.id.footer_game_center).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GameActivity games = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        settle(100);
        return games;
    }

    @Test
    public void gameCentreListsTheSevenGamesUnderItsActionBar() {
        GameActivity games = openGameCentre();
        ActionBar bar = games.getSupportActionBar();
        assertEquals("游戏中心", bar.getTitle().toString());
        // Only the home-as-up bit is checked; other display options may be set too.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ListView list = (ListView) games.findViewById(R.id.listView);
        assertEquals(7, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        Game game = (Game) list.getAdapter().getItem(0);
        assertEquals("宠物小精灵", ((TextView) first.findViewById(R.id.game_title)).getText().toString());
        assertEquals(game.getDescription(), ((TextView) first.findViewById(R.id.game_description)).getText().toString());
        // The icon view's controller names the URL it loads, so this shows the row's image comes
        // from the game's icon URL.
        assertTrue(((SimpleDraweeView) first.findViewById(R.id.game_icon)).getController().toString().contains(game.getIconUrl()));

        shadowOf(games).clickMenuItem(android.R.id.home);
        assertTrue(games.isFinishing());
    }

    @Test
    public void downloadButtonStartsTheServiceWhichFetchesTheFileAndOffersToInstallIt() throws Exception {
        GameActivity games = openGameCentre();
        ListView list = (ListView) games.findViewById(R.id.listView);
        // Row 1 is the second game. getNextStartedService only records the intent, so the service
        // does not run until download builds it.
        list.getChildAt(1).findViewById(R.id.game_download).performClick();
        Intent start = shadowOf(games).getNextStartedService();
        Game game = (Game) list.getAdapter().getItem(1);
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(game.getDownloadUrl(), start.getStringExtra("url"));
        assertEquals("开始下载：" + game.getTitle(), ShadowToast.getTextOfLatestToast());

        byte[] apk = new byte[5000];
        new Random(1).nextBytes(apk);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch progressSeen = new CountDownLatch(1);
        server.createContext("/packages/game.apk", exchange -> {
            // Declaring all 5000 bytes lets the service compute a share: once the first 2500 bytes
            // are flushed, it should report 2500 / 5000 = 50 percent.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk, 0, apk.length / 2);
            exchange.getResponseBody().flush();
            try {
                // The second half waits here until the test counts the latch down, at most 10
                // seconds, so the 50 percent notification stays long enough to be seen.
                progressSeen.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
            exchange.getResponseBody().write(apk, apk.length / 2, apk.length / 2);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/packages/game.apk";
            // The activity's intent is reused with only the URL replaced, so its other extras,
            // such as the title checked below, reach the service as before.
            Notification running = download(start.putExtra("url", url), url, R.string.download_running);
            Waits.until(() -> latest(url).extras.getInt(Notification.EXTRA_PROGRESS) == 50);
            assertEquals(game.getTitle(), running.extras.getString(Notification.EXTRA_TITLE));
            progressSeen.countDown();
            // No intent: the service is already running, so this only waits for the same
            // notification to switch to the done text.
            Notification done = download(null, url, R.string.download_done);
            File file = new File(games.getExternalFilesDir("Download"), "game.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals(game.getTitle(), done.extras.getString(Notification.EXTRA_TITLE));
            // The notification's PendingIntent keeps the intent it wraps, which must open the
            // saved file as a package archive.
            Intent install = shadowOf(done.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/packages/missing.apk";
            // A fresh intent needs its own title. The server has no context for this path, so it
            // answers 404.
            download(new Intent().putExtra("url", missing).putExtra("title", "x"), missing, R.string.download_failed);
        } finally {
            // Stopped in finally so a failed assertion does not leave the port held.
            server.stop(0);
        }
        String unreachable = "http://127.0.0.1:" + server.getAddress().getPort() + "/packages/game.apk";
        // With the server stopped, the same port refuses the connection, which must also give the
        // failed text.
        download(new Intent().putExtra("url", unreachable).putExtra("title", "x"), unreachable, R.string.download_failed);
    }

    /** Runs DownloadService on the intent, if any, and returns its notification once it reads the given text. */
    static Notification download(Intent intent, String url, int text) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent != null) {
            // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
        Waits.until(() -> latest(url) != null
                && app.getString(text).equals(latest(url).extras.getString(Notification.EXTRA_TEXT)));
        return latest(url);
    }

    static Notification latest(String url) {
        Context app = RuntimeEnvironment.getApplication();
        // The service must post each download under url.hashCode() as its id. This gives null
        // until such a notification exists, which the wait in download allows for.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(url.hashCode());
    }
}
