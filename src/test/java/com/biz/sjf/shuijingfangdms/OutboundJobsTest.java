/*
 * Robolectric tests for outbound scanning, with a geocoder shadow in place. A test logs in, opens
 * the consignee screen from the home menu, picks a consignee and gets ScanCodeActivity. It then
 * types codes into etBarcode ended by Enter, submits to a draft and submits the draft, checking
 * server.ownerOf to see where the goods went. open and startedScreen read the shadow application's
 * started intents while skipping permission requests. click, reveal and find search the visible
 * view tree by text prefix, scrolling RecyclerViews to rows that are not bound yet. The static
 * helpers are shared with InboundJobsTest, and because all of them read global Robolectric state,
 * they act on the latest dialog and the next queued intent.
 */
package com.biz.sjf.shuijingfangdms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Outbound scanning (jobs 13-18): consignees, favourites, unfinished tasks, the scanning session,
 * the document and its single codes, with codes typed into the scanner field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public class OutboundJobsTest extends AppTestBase {

    /** Lets the requests still on their way land while the server is up. */
    @After
    public void letRequestsLand() {
        settled();
    }

    @Test
    public void job13_chooseAConsigneeFromTheTabsOrBySearch() {
        FragmentParentActivity consignees = openMenu(login("sd01", "123456"), "扫码出库");
        waitFor(() -> find(consignees, "成都武侯酒行") != null);
        // The consignee screen must show all five type tabs.
        assertTrue(texts(decor(consignees)).containsAll(Arrays.asList("经销商", "门店", "团购", "KA", "其他")));
        click(consignees, "成都武侯酒行");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        // Picking a consignee passes its tab in KEY_PARAMS1 and its code in KEY_PARAMS3 to the
        // scan screen.
        assertEquals(1, scan.getIntent().getIntExtra("KEY_PARAMS1", 0));
        assertEquals("T1002", scan.getIntent().getStringExtra("KEY_PARAMS3"));

        // The search field is only a tap target that opens a separate search screen.
        consignees.findViewById(R.id.et).performClick();
        FragmentParentActivity search = open(FragmentParentActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("蓉城");
        waitFor(() -> find(search, "蓉城超市春熙路店") != null);
        click(search, "蓉城超市春熙路店");
        scan = open(ScanCodeActivity.class);
        // A consignee found by search arrives with its type in KEY_PARAMS2 and its code in
        // KEY_PARAMS3.
        assertEquals(4, scan.getIntent().getIntExtra("KEY_PARAMS2", 0));
        assertEquals("KA001", scan.getIntent().getStringExtra("KEY_PARAMS3"));
    }

    @Test
    public void aConsigneePageThatFailedToLoadIsAskedForAgain() {
        FragmentParentActivity consignees = openMenu(login("sd02", "123456"), "扫码出库");
        waitFor(() -> find(consignees, "绵阳酒行01") != null);
        // Account sd02 has several pages of consignees; the twenty-first shop is on a later page
        // that must be asked for again after a failure, both in the list and in the search
        // results.
        loadMoreAfterAFailure(refreshLayoutOf(find(consignees, "绵阳酒行01")), "绵阳酒行21");

        consignees.findViewById(R.id.et).performClick();
        FragmentParentActivity search = open(FragmentParentActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("绵阳");
        waitFor(() -> find(search, "绵阳酒行01") != null);
        loadMoreAfterAFailure(search.findViewById(R.id.refreshLayout), "绵阳酒行21");
    }

    @Test
    public void job14_starAConsigneeListItInFavouritesAndUnstarIt() {
        FragmentParentActivity consignees = openMenu(login("sd01", "123456"), "扫码出库");
        waitFor(() -> find(consignees, "成都武侯酒行") != null);
        // tvCollect of the row is the star; its text changes from "收藏" to "已收藏" once the server
        // accepts.
        TextView star = row(consignees, "成都武侯酒行").findViewById(R.id.tvCollect);
        assertEquals("收藏", star.getText().toString());
        star.performClick();
        waitFor(() -> "已收藏".contentEquals(star.getText()));

        click(consignees, "我的收藏");
        FragmentParentActivity favourites = open(FragmentParentActivity.class);
        waitFor(() -> find(favourites, "成都武侯酒行") != null && find(favourites, "成都青羊酒行") != null);
        // Unstarring in the favourites list must remove only that row.
        row(favourites, "成都青羊酒行").findViewById(R.id.tvCollect).performClick();
        waitFor(() -> find(favourites, "成都青羊酒行") == null);
        assertNotNull(find(favourites, "成都武侯酒行"));
    }

    @Test
    public void job15_anUnfinishedTaskBlocksNewScansUntilContinuedAndDeleted() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        type(scan, "X10001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        // Going back with one code scanned asks whether to keep it; saving leads to the main
        // screen.
        scan.onBackPressed();
        clickDialog("保存");
        MainActivity main = open(MainActivity.class);

        FragmentParentActivity consignees = openMenu(main, "扫码出库");
        waitFor(() -> find(consignees, "继续完成") != null);
        assertTrue(texts(decor(consignees)).contains("未完成任务"));
        click(consignees, "成都武侯酒行");
        // While a task is unfinished, picking another consignee must be refused with a toast.
        assertEquals("请先处理未完成的任务", ShadowToast.getTextOfLatestToast());

        click(consignees, "继续完成");
        ScanCodeActivity resumed = open(ScanCodeActivity.class);
        assertEquals("1", text(resumed, R.id.tvSizeNumX));
        // Continuing restores the count of 1 and the consignee code T1001 the task was started
        // for.
        assertEquals("T1001", resumed.getIntent().getStringExtra("KEY_PARAMS3"));
        resumed.onBackPressed();
        clickDialog("删除");
        // The main screen intent is consumed so the next openMenu reads the consignee screen
        // rather than this one.
        open(MainActivity.class);

        FragmentParentActivity again = openMenu(main, "扫码出库");
        waitFor(() -> find(again, "成都武侯酒行") != null);
        assertNull(find(again, "继续完成"));
    }

    @Test
    public void job16_scanningCountsBoxesAndCasesAndSubmitOpensTheDraft() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        type(scan, "X10001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        type(scan, "HTTPS://B10009");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumH)));
        assertEquals("1", text(scan, R.id.tvSizeNumX));

        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        waitFor(() -> find(draft, "商品编码：P001") != null);
        assertTrue(texts(decor(draft)).containsAll(Arrays.asList("出库详情", "成都青羊酒行", "示例酒·典藏 500ml")));
    }

    @Test
    public void job17_submittingTheDocumentMovesTheGoodsToTheConsignee() {
        FragmentParentActivity draft = draft("sd01", "X10002");
        click(draft, "提交");
        // The confirmation counts the one X code as one 箱 and zero 盒.
        assertEquals("本次扫码数量：1箱  0盒", dialogText(R.id.tv_message));
        clickDialog("确定");
        FragmentParentActivity document = open(FragmentParentActivity.class);
        waitFor(() -> find(document, "出库单号：") != null);
        assertTrue(draft.isFinishing());
        assertTrue(text(document, "出库单号：").startsWith("CK"));
        // After submitting, the server must record the code under T1001, the consignee's code.
        assertEquals("T1001", server.ownerOf("X10002"));
    }

    @Test
    public void job18_deletingOneCodeOfTheDraftLowersItsCounts() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        type(scan, "X10001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        type(scan, "HTTPS://B10009");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumH)));
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        waitFor(() -> find(draft, "商品编码：P001") != null);

        click(draft, "商品编码：P001");
        FragmentParentActivity codes = open(FragmentParentActivity.class);
        waitFor(() -> find(codes, "HTTPS://B10009") != null);
        assertNotNull(find(codes, "X10001"));
        // Deleting a code in the draft's code list needs a confirmation; after going back, both
        // the scan screen and the draft must show the lower count.
        row(codes, "HTTPS://B10009").findViewById(R.id.ivDelete).performClick();
        clickDialog("确定");
        waitFor(() -> find(codes, "HTTPS://B10009") == null);
        codes.onBackPressed();

        waitFor(() -> "0".equals(text(scan, R.id.tvSizeNumH)));
        assertEquals("1", text(scan, R.id.tvSizeNumX));
        assertEquals("0", text(draft, "出库盒数："));
    }

    @Test
    public void scanningRefusesUnknownRepeatedAndForeignCodes() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        // Each refusal is a dialog with a fixed message: unknown code, repeated code, code in the
        // same package as one already scanned, and code not in stock. None of them changes the
        // counts.
        typeRefused(scan, "X99999", "条码不存在：X99999");
        type(scan, "X10001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        typeRefused(scan, "X10001", "该码已扫描，请勿重复扫码");
        typeRefused(scan, "HTTPS://B10001", "该码与已扫描的码 X10001 属同一包装，请勿重复扫码");
        typeRefused(scan, "X40001", "该码不在您的库存中");
        assertEquals("1", text(scan, R.id.tvSizeNumX));
        assertEquals("0", text(scan, R.id.tvSizeNumH));
    }

    @Test
    public void aCodeIsCountedByTheTypeItsTextShows() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        type(scan, "HTTPS://B10003");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumH)));
        assertEquals("0", text(scan, R.id.tvSizeNumX));
    }

    @Test
    public void scanningAndSubmittingNeedALocation() {
        MainActivity main = login("sd01", "123456");
        setNoPosition();
        FragmentParentActivity consignees = openMenu(main, "扫码出库");
        waitFor(() -> find(consignees, "成都青羊酒行") != null);
        click(consignees, "成都青羊酒行");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        type(scan, "X10001");
        assertEquals("正在获取位置信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Nor is the code the camera spots, and the camera goes on spotting.
        scan.onScanQRCodeSuccess("X10001");
        settled();
        assertEquals("0", text(scan, R.id.tvSizeNumX));
        assertTrue(spotting(scan));

        // Once the position comes, the screen takes the next code.
        setPosition(30.66, 104.06);
        settled();
        type(scan, "X10001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        // The position is removed again before submitting the draft, which must refuse with a
        // toast and leave the code with SD001.
        setNoPosition();
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        waitFor(() -> find(draft, "商品编码：P001") != null);
        click(draft, "提交");
        assertEquals("位置信息为空，正在定位，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals("SD001", server.ownerOf("X10001"));
    }

    @Test
    public void aLocationGrantedLaterWithTheGpsOffAsksToTurnOnTheGps() {
        FragmentParentActivity consignees = openMenu(login("sd01", "123456"), "扫码出库");
        waitFor(() -> find(consignees, "成都青羊酒行") != null);
        click(consignees, "成都青羊酒行");
        // The method returns the action of the settings page opened, which must be the
        // location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, grantLocationLaterWithTheGpsOff(ScanCodeActivity.class));
    }

    @Test
    public void submittingNeedsAtLeastOneCode() {
        ScanCodeActivity scan = scanScreen("sd01", "成都青羊酒行");
        click(scan, "提交");
        assertEquals("请先扫码", ShadowToast.getTextOfLatestToast());
        // After idling, nothing but component-less intents may have been started.
        idle();
        assertNull(startedScreen());
    }

    @Test
    public void aCancelledConfirmationSubmitsNothingAndASecondTapWithinThreeSecondsIsIgnored() throws InterruptedException {
        FragmentParentActivity draft = draft("sd01", "X10002");
        click(draft, "提交");
        clickDialog("取消");
        // The dialog count is noted so a second tap right away can be shown to add no dialog and
        // move no goods.
        int shown = ShadowDialog.getShownDialogs().size();
        click(draft, "提交");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("SD001", server.ownerOf("X10002"));

        // After 3,000 ms the tap counts again and confirming moves the code to T1001.
        Thread.sleep(3000);
        click(draft, "提交");
        clickDialog("确定");
        waitFor(() -> "T1001".equals(server.ownerOf("X10002")));
    }

    // ---- helpers (InboundJobsTest uses them too) ----

    /** Scans one code for 成都青羊酒行 and submits it; returns the draft document. */
    static FragmentParentActivity draft(String account, String code) {
        ScanCodeActivity scan = scanScreen(account, "成都青羊酒行");
        type(scan, code);
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        // find matches by prefix, so the label "商品编码：" matches a row such as "商品编码：P001".
        waitFor(() -> find(draft, "商品编码：") != null);
        return draft;
    }

    /** Logs in and opens the scan screen for a consignee of the first tab, as a user picks it. */
    static ScanCodeActivity scanScreen(String account, String consignee) {
        FragmentParentActivity consignees = openMenu(login(account, "123456"), "扫码出库");
        waitFor(() -> find(consignees, consignee) != null);
        click(consignees, consignee);
        return open(ScanCodeActivity.class);
    }

    /** Taps a home menu entry and returns the screen it opens. */
    static FragmentParentActivity openMenu(MainActivity main, String name) {
        waitFor(() -> find(main, name) != null);
        click(main, name);
        return open(FragmentParentActivity.class);
    }

    /**
     * Waits for the app to ask for a screen and starts it, passing over the system's permission
     * dialogs (the permissions are granted already).
     */
    static <T extends Activity> T open(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Permission requests have no component and the REQUEST_PERMISSIONS action; they are
        // consumed and the wait goes on. Any other queued intent ends the wait, and next then
        // starts it as cls.
        waitFor(() -> {
            Intent intent = app.peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                app.getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return next(cls);
    }

    /** The screen the app asked for, if any (the system's permission dialogs aside). */
    static Intent startedScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Consumes every intent without a component, not only permission requests, and returns the
        // first with one, or null when the queue empties.
        do {
            intent = app.getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * Opens the scan screen the app asked for with location refused, so it shows the dialog that
     * leads to the app's settings; location is then granted in the prompt that the next resume
     * raises, with the GPS off. Confirms the dialog on top and returns the settings page it opens.
     */
    static String grantLocationLaterWithTheGpsOff(Class<? extends Activity> cls) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Location is denied before the screen is built, so its request comes back refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        // setup takes the built activity through create, start and resume, using the intent the
        // app asked for.
        ActivityController<? extends Activity> scan = Robolectric.buildActivity(cls, startedScreen()).setup();
        // Delivers the denial straight to the fragment under that tag, with request code 42 and
        // both permissions denied, which raises the refusal dialog.
        scan.get().getFragmentManager().findFragmentByTag("RxPermissionsStandIn").onRequestPermissionsResult(42,
                location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // The permissions are granted and the GPS provider turned off before the pause and resume,
        // so the prompt that the resume raises finds location allowed but the GPS off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan.pause().resume();
        settled();
        // The refusal dialog must be gone, and the dialog now on top is the one leading to the
        // settings page.
        assertFalse(refused.isShowing());
        clickDialog("确定");
        Intent settings;
        // Permission request intents queued before the settings intent are skipped.
        do {
            settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(settings.getAction()));
        return settings.getAction();
    }

    /** Types a code into the scanner field and ends it with Enter, as a keyboard scanner does. */
    static void type(Activity scan, String code) {
        EditText field = scan.findViewById(R.id.etBarcode);
        field.setText(code);
        // Enter is sent as a down event followed by an up event.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Types a code, waits for the refusal and confirms it. */
    static void typeRefused(Activity scan, String code, String message) {
        // The dialog on top before typing is kept, so the wait only ends on a newer dialog that
        // shows tv_message.
        Dialog before = ShadowDialog.getLatestDialog();
        type(scan, code);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        assertEquals(message, dialogText(R.id.tv_message));
        clickDialog("确定");
    }

    /** Takes the phone's position away, as when no fix can be had. */
    static void setNoPosition() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider lose their last-known location, so neither can
        // supply a position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the button of the dialog on top. */
    static void clickDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the confirm and cancel buttons are tried, and only when shown and matching the text
        // exactly; otherwise the test fails, listing the dialog's texts.
        for (int id : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            TextView view = dialog.findViewById(id);
            if (view != null && view.isShown() && button.contentEquals(view.getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("no button \"" + button + "\" in " + texts(dialog.getWindow().getDecorView()));
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value shown beside a label (the next text on the screen). */
    static String text(Activity activity, String label) {
        // Returns the text that follows the label in view-tree order; for a label at index 3 it
        // returns index 4. When the label is missing, indexOf gives -1 and index 0 is returned.
        java.util.List<String> all = texts(decor(activity));
        return all.get(all.indexOf(label) + 1);
    }

    /** The list row that shows text. */
    static View row(Activity activity, String text) {
        View view = reveal(activity, text);
        assertNotNull(text, view);
        // Climbs from the text until the view's parent is a RecyclerView, giving the whole row
        // with its star and delete buttons.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the view showing text (or the row holding it), scrolling the lists to it if needed. */
    static void click(Activity activity, String text) {
        waitFor(() -> reveal(activity, text) != null);
        View view = reveal(activity, text);
        // Climbs to the nearest ancestor with a click listener, since rows often handle the tap
        // rather than the text; the climb stops at the top view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Finds the text, scrolling each list down as a user does until it shows. */
    static View reveal(Activity activity, String text) {
        // First tries without scrolling; only if the text is not found are the lists scrolled.
        View found = find(activity, text);
        java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
        collectLists(decor(activity), lists);
        // The lists are collected once; each is scrolled one position at a time, idling so the row
        // binds, and scrolling stops as soon as the text is found.
        for (RecyclerView list : lists) {
            for (int i = 0; found == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                idle();
                found = find(activity, text);
            }
        }
        return found;
    }

    static void collectLists(View view, java.util.List<RecyclerView> out) {
        // Subtrees that are not VISIBLE are skipped; a RecyclerView is added without looking
        // inside it, so lists nested in lists are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View find(Activity activity, String text) {
        return find(decor(activity), text);
    }

    static View find(View view, String text) {
        // INVISIBLE and GONE subtrees are never searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by prefix in depth-first child order, and the first match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
