/*
 * Drives MusicActivity under Robolectric to check its toolbar menu, permission requests, promo
 * feed, exit dialog and banner. The static promoApps list is shared by all tests, so a copy taken
 * when the instance is built is put back after each test. start builds a new activity, optionally
 * with no active network, and drains the launches made during startup into startedAtStart; tests
 * read later launches with nextStarted. The feed test serves XML from a local HTTP server and
 * polls the main looper until the background parse reaches the list.
 */
package com.daltevo.laughingsounds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltevo.laughingsounds.R;
import com.daltevo.laughingsounds.data.AppInfo;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * JUnit builds a new instance before each test, so this copy holds the list as it was before
     * this test ran.
     */
    final ArrayList<AppInfo> promoAppsBefore = new ArrayList<>(MusicActivity.promoApps);
    ActivityController<MusicActivity> controller;
    MusicActivity activity;
    /**
     * Never cleared, so a test that calls start twice sees the launches of both starts in one
     * list.
     */
    final List<String> startedAtStart = new ArrayList<>();

    @After
    public void restorePromoApps() {
        MusicActivity.promoApps.clear();
        MusicActivity.promoApps.addAll(promoAppsBefore);
    }

    void start(boolean online) {
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With null active network info, isOnline returns false.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        activity = controller.get();
        // Drains the started-activity queue so later nextStarted calls see only launches made
        // after startup.
        for (Intent started; (started = nextStarted()) != null; ) {
            startedAtStart.add(started.getAction() + " " + started.getData());
        }
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    void clickMenu(int id) {
        // Runs pending main-looper tasks before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns false when no item has this id, which fails the test.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    @Test
    public void toolbarMenuOpensTheStore() {
        start(true);
        clickMenu(R.id.more);
        assertEquals("market://search?q=pub:Sample+Studio", nextStarted().getDataString());
        clickMenu(R.id.action_like);
        assertEquals("market://details?id=com.daltevo.laughingsounds", nextStarted().getDataString());
    }

    @Test
    public void toolbarMenuOfflineSaysNoInternet() {
        start(false);
        clickMenu(R.id.more);
        assertEquals("Sorry No Internet Connection please try again later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickMenu(R.id.action_like);
        // One dialog per click and no launch: offline, neither menu item opens the store.
        assertTrue(ShadowAlertDialog.getShownDialogs().size() == 2 && nextStarted() == null);
    }

    @Test
    public void startAsksForStorageAndSettingsPermissions() {
        start(true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With the write-settings app op in its default mode, nothing opens the write-settings
        // screen at start.
        assertFalse(startedAtStart.toString().contains(Settings.ACTION_MANAGE_WRITE_SETTINGS));

        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                "com.daltevo.laughingsounds", AppOpsManager.MODE_ERRORED);
        start(true);
        // After the op is set to MODE_ERRORED, a second start opens the screen; entries are action
        // and data joined by a space, as start records them.
        assertTrue(startedAtStart.contains(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:com.daltevo.laughingsounds"));
    }

    @Test
    public void refusedStoragePermissionShowsTheDialog() {
        start(true);
        // A denial of the storage permission is enough to bring up the dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App requires Storage permissions to work perfectly..!", shadowOf(dialog).getTitle());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.daltevo.laughingsounds", settings.getDataString());

        // Resuming while the permission is still refused shows a new dialog, not the old one
        // again.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    String serve(HttpServer server, String path, String body) {
        // Each path gets a handler that answers 200 and sends the body; a length of 0 in
        // sendResponseHeaders makes the body chunked, so its size need not be known.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        // Port 0 at creation lets the system pick a free port, which is read back here to build
        // the URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * feed(2) gives apps App1 and App2, with store ids com.example.app1 and com.example.app2 and
     * image URLs on port 1 of localhost.
     */
    static String feed(int apps) {
        StringBuilder xml = new StringBuilder("<apps>");
        for (int i = 1; i <= apps; i++) {
            xml.append("<app><name>App").append(i).append("</name><url>market://details?id=com.example.app")
                    .append(i).append("</url><image>http://localhost:1/").append(i).append(".png</image></app>");
        }
        return xml.append("</apps>").toString();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time so
     * results posted back from a worker thread are delivered; fails if the condition still does
     * not hold.
     */
    void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void promoFeedKeepsTheAppsNotInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        start(true);
        // The installed list is filled during start, so the package must be installed before
        // start.
        assertTrue(MusicActivity.installedPackageNames.contains("com.example.app1"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            // six apps, five of them not installed: the five
            MusicActivity.xmlParsingUsingVolley(serve(server, "/six.xml", feed(6)));
            await(() -> MusicActivity.promoApps.size() == 5);
            // App1 is dropped because it is installed, so the first kept entry is App2.
            assertEquals("App2", MusicActivity.promoApps.get(0).getAppName());

            // five apps, four of them not installed: all five
            MusicActivity.promoApps.clear();
            MusicActivity.xmlParsingUsingVolley(serve(server, "/five.xml", feed(5)));
            await(() -> MusicActivity.promoApps.size() == 5);
            // Dropping App1 would leave four, so all five stay in feed order and App1 comes first.
            assertEquals("App1", MusicActivity.promoApps.get(0).getAppName());

            // malformed: logged, the list stays
            MusicActivity.xmlParsingUsingVolley(serve(server, "/bad.xml", "<apps><app>"));
            // A failed parse changes nothing visible, so the test waits for the error log under
            // the tag "Info ".
            await(() -> ShadowLog.getLogsForTag("Info ").stream().anyMatch(l -> l.msg.contains("Parssing Error")));
            // The five entries from the previous feed survive a failed parse.
            assertEquals(5, MusicActivity.promoApps.size());
        } finally {
            // In finally, so a failed assertion still stops the server at once.
            server.stop(0);
        }
    }

    /**
     * Fills the shared list directly with count apps named app1 onward, with no network involved.
     */
    void addPromoApps(int count) {
        MusicActivity.promoApps.clear();
        for (int i = 1; i <= count; i++) {
            AppInfo app = new AppInfo();
            app.setAppName("app" + i);
            app.setAppUrl("market://details?id=com.example.app" + i);
            app.setImgUrl("http://localhost:1/" + i + ".png");
            MusicActivity.promoApps.add(app);
        }
    }

    @Test
    public void backShowsTheExitDialog() {
        start(true);
        // Four promo apps are enough for the exit dialog, whose fourth slot shows app4.
        addPromoApps(4);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("app4", ((TextView) dialog.findViewById(R.id.fourthText)).getText().toString());
        // Each image opens its app's store URL; the first image opens app1's.
        dialog.findViewById(R.id.firstImage).performClick();
        assertEquals("market://details?id=com.example.app1", nextStarted().getDataString());

        dialog.findViewById(R.id.cancelImage).performClick();
        // Cancel only dismisses the dialog; the activity stays open.
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        // A new dialog is shown, and its exit image finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAtOnceWithFewPromoAppsOrOffline() {
        start(true);
        addPromoApps(3);
        // With only three apps, back finishes at once and shows no dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Offline, back finishes at once even with four apps.
        start(false);
        addPromoApps(4);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnlineOnly() {
        start(true);
        // Online, the banner layout shows and holds an AdView as its first child.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_lay).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
        start(false);
        // Offline, the layout is gone and no AdView is added.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_lay).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner)).getChildCount());
    }
}
