/*
 * Before each test, installs a counting io scheduler and the AndroidKeyStoreStandIn provider,
 * starts a DmsServer, points UrlConfig at it, grants runtime permissions and places the phone at a
 * fixed position. After each test it stops the server and resets EventBus. Its static helpers
 * drive screens the way a user would: launch and login start activities, and waitFor and settled
 * pump the main looper until requests finish. Finder, tap, scroll and drag helpers walk the view
 * tree by shown text or id.
 */
package com.biz.sjf.shuijingfangdms;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.flyco.tablayout.CommonTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.biz.qrcode.core.QRCodeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dms.server.DmsServer;
import rx.Scheduler;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in for each test and points the app at it, the way a run is set up.
 */
public abstract class AppTestBase {

    /** The app's requests run on the io scheduler: these are its pieces of work queued or running. */
    private static final AtomicInteger REQUESTS_UNDER_WAY = new AtomicInteger();
    /**
     * Daemon threads let the JVM exit while app requests still block in the pool, and the cached
     * pool grows so that no request waits for a free thread.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "app-io");
        t.setDaemon(true);
        return t;
    });
    /**
     * The count rises when work is submitted, before it is queued, so settled cannot see zero
     * between a request being scheduled and it starting to run. The finally block lowers the count
     * even when the work throws.
     */
    private static final Scheduler COUNTED_IO = Schedulers.from(command -> {
        REQUESTS_UNDER_WAY.incrementAndGet();
        IO.execute(() -> {
            try {
                command.run();
            } finally {
                REQUESTS_UNDER_WAY.decrementAndGet();
            }
        });
    });

    protected DmsServer server;

    @Before
    public void startServer() {
        // Every io scheduler lookup in the app now returns COUNTED_IO, which is what lets settled
        // tell when requests are done; it must be in place before any screen subscribes.
        RxJavaHooks.setOnIOScheduler(io -> COUNTED_IO);
        // Gives each test a fresh key store, so keys made in an earlier test do not carry over.
        AndroidKeyStoreStandIn.install();
        // Starts the server with argument 0 and reads its address back through baseUrl, so the app
        // is configured with whatever address the server reports.
        server = DmsServer.start(0);
        UrlConfig.getInstance().setBaseDefaultUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that no screen stops at a permission prompt or takes a denied
        // branch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.WRITE_APN_SETTINGS, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Every test starts from the same position; a test can move the phone later with
        // setPosition.
        setPosition(30.66, 104.06);
    }

    /** Sets where the phone is, as its location providers report it to who listens. */
    protected static void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Switching on both location as a whole and each provider lets code that checks
        // isProviderEnabled, such as Utils.isOpen, see GPS as on.
        shadowOf(manager).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
            // setLastKnownLocation serves callers that ask once, and simulateLocation delivers the
            // fix to listeners already registered.
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Logs in through the login screen as a user does and returns the main screen. */
    protected static MainActivity login(String account, String password) {
        LoginActivity activity = launch();
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        // Waits for the version label to be filled before typing, so the login screen has finished
        // its start-up before the form is touched.
        waitFor(() -> version.getText().length() > 0);
        ((EditText) activity.findViewById(R.id.etLoginAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        // Login goes through a real request to the server; the login screen finishing is taken as
        // the sign that it succeeded and started the main screen.
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(activity::isFinishing);
        return next(MainActivity.class);
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        // Screens of this test are never destroyed: drop their event subscriptions with the bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the screen waits for the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 s of wall time, every 20 ms, running due main-looper work before each
        // check so that posted results can land.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Failing here rather than returning stops a test whose screen never reached the state it
        // was waiting for.
        fail("timed out");
    }

    /** Waits until no request of the app is under way and the screen has taken every answer. */
    protected static void settled() {
        // Both conditions must hold at once, because zero requests can still leave their posted
        // results unprocessed on the main looper.
        waitFor(() -> REQUESTS_UNDER_WAY.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Starts the launcher activity as Android does. */
    protected static LoginActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Starts the activity that the app asked Android to start last and waits until it has loaded
     * what it shows: a list screen loads twice (its first search and its auto refresh), and a tap
     * before the second answer would be undone by it.
     */
    protected static <T extends Activity> T next(Class<T> cls) {
        return started(cls).get();
    }

    /** As next(), keeping the activity's controller, e.g. to recreate it. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once, and in the order the app asked for them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent, or one for another class, fails with the intent printed, which shows what
        // the app started instead.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Waiting only after setup lets the new screen's own load requests be counted before
        // settled checks for zero.
        settled();
        return controller;
    }

    /** Draws the activity's window into a PNG file. */
    protected static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts that a user sees on the screen. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Stopping at a view that is not VISIBLE skips its whole subtree, so text under a GONE or
        // INVISIBLE parent is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, and a container is added before its children, which gives
        // depth-first, top-down order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Geocoding near the test position; known = false: the location service names no address. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {

        /**
         * This flag is static and mutable, so a test that sets it to false must set it back, or it
         * stays false for later tests in the same JVM.
         */
        static boolean known = true;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (!known) {
                return Collections.emptyList();
            }
            // The address carries back the queried coordinates, so the app sees the same point it
            // asked about.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("四川省");
            address.setLocality("成都市");
            address.setSubLocality("锦江区");
            address.setAddressLine(0, "四川省成都市锦江区东大街1号");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idleMain() {
        // Runs only tasks that are already due; unlike waitFor, it neither sleeps nor waits for
        // background requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button takes a second tap only half a second after the first. */
    protected static void waitOutDoubleTap() {
        try {
            // 600 ms clears the 500 ms window of RxUtil.click's throttleFirst with 100 ms to
            // spare.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the screen's animations (a drawer opening or closing) run to their end. */
    protected static void settleAnimations(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty steps of 50 ms advance the looper clock by one second in all, and each draw into
        // the scratch bitmap gives animations that step while drawing a frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
        }
    }

    /** The view of the activity's whole window. */
    protected static View decorOf(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The fragment that a FragmentParentActivity shows. */
    protected static Fragment fragment(FragmentParentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_holder);
    }

    /** Waits until the app asks for the screen and starts it. */
    protected static <T extends Activity> T screen(Class<T> cls) {
        waitFor(() -> {
            // Peeking leaves the intent queued so that next can still take it once it matches. A
            // different activity at the head of the queue keeps waitFor looping until it times
            // out.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName());
        });
        return next(cls);
    }

    /** Waits until the app asks for a FragmentParentActivity and starts it. */
    protected static FragmentParentActivity nextScreen() {
        return screen(FragmentParentActivity.class);
    }

    /** Taps a home menu entry and returns the screen it opens. */
    protected static FragmentParentActivity openEntry(MainActivity main, String entry) {
        // see waits for the entry text to appear, and tap climbs to the nearest ancestor that has
        // a click listener.
        tap(see(main, entry));
        return nextScreen();
    }

    /** Taps a bottom tab and returns the view of its fragment. */
    protected static View selectTab(MainActivity main, int position) {
        CommonTabLayout tabs = main.findViewById(R.id.mainTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // The tab's fragment may load from the server when selected, so requests are let finish
        // before its view is read.
        settled();
        // Fragments are looked up by the tag "MainTab" plus the position, for example MainTab2 for
        // the third tab.
        return main.getSupportFragmentManager().findFragmentByTag("MainTab" + position).getView();
    }

    /** A code typed by the scan head into the code field, ended with Enter. */
    protected static void scanIn(Activity scan, String code) {
        EditText field = scan.findViewById(R.id.etBarcode);
        field.setText(code);
        // Only the key-down of Enter is dispatched, with no key-up.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Whether the camera of the scan screen is spotting codes. */
    protected static boolean spotting(Activity scan) {
        try {
            // Reads QRCodeView's private mSpotAble flag by reflection; a missing field or a wrong
            // type becomes a RuntimeException that fails the test.
            Field spot = QRCodeView.class.getDeclaredField("mSpotAble");
            spot.setAccessible(true);
            return spot.getBoolean(scan.findViewById(R.id.zbarView));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown view with the text or content description, or null. */
    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds before ||, so any view, TextView or not, matches on a content description equal
        // to the text; a missing description becomes the string "null" through String.valueOf.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first and the first match wins, so among duplicates the
                // earliest in child order is returned.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the text is on the screen and returns its view. */
    protected static View see(Activity activity, String text) {
        View root = decorOf(activity);
        waitFor(() -> findText(root, text) != null);
        return findText(root, text);
    }

    /** The view with this id in the list row that shows the text. */
    protected static View inRow(Activity activity, String text, int id) {
        View v = see(activity, text);
        // Climbs from the text toward the root until an ancestor holds the id, which finds the row
        // the text sits in; this needs such an ancestor to exist.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** The text of the view with the id. */
    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with the id, top to bottom. */
    protected static List<String> column(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with exactly this id count; with ids repeated in list rows, this gives
        // one entry per shown row.
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Taps the view, or the row it sits in when the view itself takes no taps. */
    protected static void tap(View view) {
        View v = view;
        // Stops at the first view with a click listener, or at the top of the view tree, and
        // clicks that one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the work that the click posted, but not background requests; call settled for
        // those.
        idleMain();
    }

    /** Clicks the view that shows the text, or the nearest view around it that takes clicks. */
    protected static void clickShown(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            // The failure message lists every shown text, which helps tell a wrong label from a
            // screen that never opened.
            fail("no \"" + text + "\" on the screen: " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the shown row or view with the given text, scrolling the shown lists to it. */
    protected static void clickText(View root, String text) {
        // scrollOn always yields false, so each waitFor round scrolls the shown lists another half
        // screen and checks again, until the text shows or the wait times out.
        waitFor(() -> findText(root, text) != null || scrollOn(root));
        View view = findText(root, text);
        // Climbs by isClickable, not by click listeners as tap and clickShown do.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idleMain();
    }

    /** Scrolls each shown list half a screen further; always false. */
    protected static boolean scrollOn(View view) {
        if (!view.isShown()) {
            return false;
        }
        // Only lists that can still scroll down move, each by half its own height; a list that
        // scrolled is not searched for nested lists.
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollOn(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    /** Drags the refresh layout down and lets go, as a user pulls to refresh. */
    protected static void pull(View layout) {
        drag(layout, 10, 1);
    }

    /** Scrolls the layout's list to its end and drags it up, as a user loads more. */
    protected static void pullUp(View layout) {
        RecyclerView list = layout.findViewById(R.id.list);
        // Scrolls a full list height at a time until the list reports no more room below.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight());
        }
        // Starts 10 px above the bottom and moves upward, with direction -1 flipping the offsets.
        drag(layout, layout.getHeight() - 10, -1);
    }

    /** The refresh layout around the view. */
    protected static View refreshLayoutOf(View view) {
        View v = view;
        // Walks up the parents, so the view must sit inside a SmartRefreshLayout; past the root
        // the cast fails.
        while (!(v instanceof SmartRefreshLayout)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void drag(View layout, float fromY, int direction) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Twenty moves of 60 px each, 60 ms apart, reach 1200 px; the up event lands 100 ms after
        // the last move, at the same point.
        for (int d = 60; d <= 1200; d += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, fromY + direction * d, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, fromY + direction * 1200, 0));
        idleMain();
    }

    /**
     * Once the requests under way have landed, loads more while the network is down, then again
     * once it is back: the page that failed comes, with the row that begins with the text given.
     */
    protected void loadMoreAfterAFailure(View layout, String rowOfThatPage) {
        // Lets earlier requests finish first, so that only the load-more below meets the failing
        // address.
        settled();
        // Repoints the app at a loopback port other than the server's, for the load-more that is
        // meant to fail.
        UrlConfig.getInstance().setBaseDefaultUrl("http://127.0.0.1:1/dms-app/");
        pullUp(layout);
        // Waiting for the failure to be handled before restoring the server address keeps the two
        // load-mores apart.
        settled();
        UrlConfig.getInstance().setBaseDefaultUrl(server.baseUrl());
        pullUp(layout);
        // Scrolls the shown lists between checks, because the row of the reloaded page can sit
        // below the visible part.
        waitFor(() -> texts(layout).stream().anyMatch(text -> text.startsWith(rowOfThatPage)) || scrollOn(layout));
    }

    /** Confirms the dialog shown last, waiting for it to appear. */
    protected static void confirm() {
        waitFor(() -> confirmButton() != null);
        tap(confirmButton());
    }

    private static View confirmButton() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the dialogs from the newest back and skips closed ones, so the most recently shown
        // open dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) {
                continue;
            }
            // Tries R.id.btn_confirm first, then android.R.id.button1, which is the positive
            // button of a platform AlertDialog.
            for (int id : new int[]{R.id.btn_confirm, android.R.id.button1}) {
                View button = dialogs.get(i).findViewById(id);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Taps the button with this text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        waitFor(() -> dialogWith(text) != null);
        // Searches only the dialog's own window, so the same text on the screen behind the dialog
        // is not tapped.
        tap(findText(dialogWith(text).getWindow().getDecorView(), text));
    }

    /** The showing dialog with the text, or null. */
    protected static Dialog dialogWith(String text) {
        // Walks the dialogs oldest first, so when several open dialogs contain the text, the
        // earliest shown one is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
