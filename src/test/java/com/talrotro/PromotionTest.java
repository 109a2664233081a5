/*
 * Tests the promotion ads against a PromotionServer that serves files from a temporary folder and
 * records every request path. Each test writes the JSON and images it needs. It then launches the
 * activity or calls PromotionAddRefresh directly, and checks the banner, the interstitial dialog,
 * the store links and the fallbacks when a part is inactive. Fetches run on background threads, so
 * waiting both idles the main looper for their posted results and sleeps in real time for the
 * network work.
 */
package com.talrotro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvalin.brilliant.highway.car.racing.ActivityHighwaySpeed;
import com.ralvalin.brilliant.highway.car.racing.MyApplication;
import com.talrotro.dialog.PromotionInterstitial;
import com.talrotro.helper.AddContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * A single app entry; app_icon is resolved under iconImages on HOST, as one test checks.
     */
    private static final String INFO = "{\"info\":[{\"app_icon\":\"i.png\",\"app_title\":\"Game\",\"app_url\":\"com.example.game\"}]}";
    /**
     * Three texts that the banner title shows in turn.
     */
    private static final String BANNER = "{\"info\":[{\"text1\":\"one\",\"text2\":\"two\",\"text3\":\"three\"}]}";
    /**
     * Base URL for resolved image names, built from the promotion.host system property.
     */
    private static final String HOST = "http://" + System.getProperty("promotion.host") + "/adsManagement/";
    private static File folder;
    private static PromotionServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in by the refresh callbacks; null until one fires.
     */
    private AddContainer received;

    @BeforeClass
    public static void startServer() throws IOException {
        // One folder serves every test, so files written by one test stay for later ones unless
        // overwritten; the subfolders match the image paths the app requests.
        folder = Files.createTempDirectory("promotion").toFile();
        new File(folder, "adsManagement/iconImages").mkdirs();
        new File(folder, "adsManagement/screenshots").mkdirs();
        server = new PromotionServer(folder, Integer.getInteger("promotion.port"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void serve(String name, String json) throws IOException {
        // Replaces any earlier file, so the latest call decides what that endpoint returns.
        Files.write(new File(folder, "adsManagement/" + name).toPath(), json.getBytes());
    }

    private static void serveImage(String name) throws IOException {
        // Copies a real PNG so decoding succeeds; the banner test expects it to decode 256 px
        // wide.
        Files.copy(new File("stubs/server/sample/adsManagement/iconImages/icon.png").toPath(), new File(folder, "adsManagement/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void run(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and 30 ms of real sleep, about nine seconds of
        // real time; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean requested(String name) {
        // Substring match, so a name also matches requests that carry a query string.
        return server.requests.stream().anyMatch(r -> r.contains(name));
    }

    /**
     * Starts the app's interstitial fetch again, as a new start of the app does, and waits until no
     * request has come for a while, so that this start's fetch is done.
     */
    private void restartInterstitial() throws InterruptedException {
        // Cleared so the waits below see only this start's requests.
        server.requests.clear();
        // Calling onCreate again makes the application start a new interstitial fetch against the
        // files just written.
        app.onCreate();
        waitUntil(() -> requested("interstitialJason.php"));
        // Each pass takes about 300 ms of real time; the loop ends after a pass in which the
        // request count did not change.
        for (int seen = -1; seen != server.requests.size(); ) {
            seen = server.requests.size();
            for (int i = 0; i < 10; i++) {
                run(10);
                Thread.sleep(30);
            }
        }
    }

    private static View adView(ActivityHighwaySpeed activity) {
        // The first child of addContainer is the ad view that the promotion banner hides.
        return ((ViewGroup) activity.findViewById(R.id.addContainer)).getChildAt(0);
    }

    private Uri nextStarted(ActivityHighwaySpeed activity) {
        // Takes the next intent the activity started and returns its data URI.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void promotionBannerReplacesTheGoogleOneAndOpensTheStore() throws Exception {
        serve("appinfoJason.php", INFO);
        serve("bannerJason.php", BANNER);
        serveImage("iconImages/i.png");
        ActivityController<ActivityHighwaySpeed> controller = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup();
        ActivityHighwaySpeed activity = controller.get();
        View promotion = activity.findViewById(R.id.promotion_add);
        waitUntil(() -> promotion.getVisibility() == View.VISIBLE);
        // Once the promotion shows, the ad view in addContainer must be hidden.
        assertEquals(View.GONE, adView(activity).getVisibility());
        assertTrue(requested("bannerJason.php?uid=25"));
        TextView title = activity.findViewById(R.id.txt_title);
        assertEquals("one", title.getText().toString());
        run(2000);
        // The title still holds the first text at 2 s and has moved on by 4 s, so each text stays
        // up for more than 2 s.
        assertEquals("one", title.getText().toString());
        run(2000);
        assertEquals("two", title.getText().toString());
        run(2000);
        assertEquals("three", title.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) promotion.getBackground()).getColor());
        run(100);
        assertEquals(Color.WHITE, ((ColorDrawable) promotion.getBackground()).getColor());

        ImageView icon = activity.findViewById(R.id.img_icon);
        // The icon loads asynchronously; a width of 256 shows the served image has replaced
        // whatever was there before.
        waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 256);

        // The install button and the banner itself must both open the store page for the app's
        // package.
        activity.findViewById(R.id.btn_install).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.game"), nextStarted(activity));
        promotion.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.game"), nextStarted(activity));

        String shown = title.getText().toString();
        // After destroy, more looper time leaves the title unchanged, so the rotation stops with
        // the activity.
        controller.pause().stop().destroy();
        run(2000);
        assertEquals(shown, title.getText().toString());
    }

    @Test
    public void storeFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        serve("appinfoJason.php", INFO);
        serve("bannerJason.php", BANNER);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
        // Only the web URI resolves, and checkActivities makes starting an unresolvable intent
        // fail, so the store URI fails and the web page must open instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();
        View promotion = activity.findViewById(R.id.promotion_add);
        waitUntil(() -> promotion.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btn_install).performClick();
        assertEquals(web.getData(), nextStarted(activity));
    }

    @Test
    public void offlineGivesAnInactiveContainerAtOnceWithNoRequest() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.requests.clear();
        // No wait follows, so the callback must fire during this call, with both parts inactive
        // and nothing requested.
        new PromotionAddRefresh().RefreshInterstitial(app, (context, container) -> received = container);
        assertFalse(received.getAddBasicInfo().getActive());
        assertFalse(received.getAddInterstitial().getActive());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void inactiveAppInfoSkipsTheSecondStageAndKeepsTheGoogleBanner() throws Exception {
        // An empty info list makes the app info inactive.
        serve("appinfoJason.php", "{\"info\":[]}");
        serve("bannerJason.php", BANNER);
        server.requests.clear();
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();
        waitUntil(() -> requested("appinfoJason.php?uid=25"));
        // Gives any late request time to arrive before asserting that the banner was never fetched
        // and the ad view stays visible.
        run(1000);
        assertEquals(View.VISIBLE, adView(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.promotion_add).getVisibility());
        assertFalse(requested("bannerJason.php"));
    }

    @Test
    public void onlyTheFirstEntryCountsAndAMissingKeyLeavesThePartInactive() throws Exception {
        // Two entries, of which only the first, with icon i.png, must be used.
        serve("appinfoJason.php", "{\"info\":[{\"app_icon\":\"i.png\",\"app_title\":\"Game\",\"app_url\":\"com.example.game\"},"
                + "{\"app_icon\":\"j.png\",\"app_title\":\"Other\",\"app_url\":\"com.example.other\"}]}");
        // text2 is missing, so the banner part is inactive while the app info stays active.
        serve("bannerJason.php", "{\"info\":[{\"text1\":\"one\",\"text3\":\"three\"}]}");
        new PromotionAddRefresh().RefreshBanner(app, (context, container) -> received = container);
        waitUntil(() -> received != null);
        assertTrue(received.getAddBasicInfo().getActive());
        assertEquals(HOST + "iconImages/i.png", received.getAddBasicInfo().getAppIcon());
        assertEquals("com.example.game", received.getAddBasicInfo().getAppPackage());
        assertFalse(received.getAddBanner().getActive());
    }

    @Test
    public void interstitialShowsThePromotionDialog() throws Exception {
        serve("appinfoJason.php", INFO);
        serve("interstitialJason.php", "{\"info\":[{\"screenshot1\":\"a.png\",\"screenshot2\":\"b.png\",\"screenshot3\":\"c.png\"}]}");
        for (String shot : new String[] {"a.png", "b.png", "c.png"}) {
            serveImage("screenshots/" + shot);
        }
        // Restarted so the application's interstitial fetch reads the JSON and screenshots written
        // above.
        restartInterstitial();
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();
        ((MyApplication) app).displayInterstitial(activity.getSupportFragmentManager());
        // Lets the fragment transaction run so the dialog can be found by its tag.
        run(10);
        PromotionInterstitial dialog = (PromotionInterstitial) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.getView();
        assertEquals("Game", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        ViewFlipper flipper = view.findViewById(R.id.viewFlipper);
        // One flipper child for each screenshot.
        assertEquals(3, flipper.getChildCount());
        run(3000);
        // Three seconds of looper time flip the flipper once on its own.
        assertEquals(1, flipper.getDisplayedChild());
        view.findViewById(R.id.btn_right).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        // After a manual move, six more seconds leave the flipper where the button put it.
        run(6000);
        assertEquals(2, flipper.getDisplayedChild());
        view.findViewById(R.id.btn_left).performClick();
        assertEquals(1, flipper.getDisplayedChild());

        view.findViewById(R.id.btn_install).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.game"), nextStarted(activity));
        // The cross dismisses the dialog; run(10) lets the removal commit.
        view.findViewById(R.id.btn_cross).performClick();
        run(10);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void inactiveInterstitialFallsBackToAdMobWhichReloadsAfterClosing() throws Exception {
        serve("appinfoJason.php", INFO);
        // An empty info list makes the promotion interstitial inactive.
        serve("interstitialJason.php", "{\"info\":[]}");
        restartInterstitial();
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();
        ((MyApplication) app).displayInterstitial(activity.getSupportFragmentManager());
        ((MyApplication) app).displayInterstitial(activity.getSupportFragmentManager());
        run(10);
        // No promotion dialog appears; each call logs once under the InterstitialAd tag instead,
        // two in all, so the fallback is ready again for the second call.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
