/*
 * Drives the stock-check flows screen by screen under Robolectric on a tall 360 by 1600 dp screen.
 * It logs in as sd01, sd02, xs01 or t101, then taps, types and scans through the AppTestBase
 * helpers. Each test asserts on what follows: texts, toasts, dialogs, the EventBus log and whether
 * a new activity was asked for. The picked customer and the geocoder's known flag are static, so
 * both are reset around every test. One test clears the flag to take the address away.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.ThisInventoryActivity;
import com.biz.sjf.shuijingfangdms.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stock checks (jobs 31-34): by scanning, by quantity, a salesman counting a dealer's stock and
 * the opening check, run through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = AppTestBase.PlaceGeocoder.class)
public class StockCheckJobsTest extends AppTestBase {

    /**
     * This runs both before and after every test, so a test that fails halfway still leaves the
     * static customer code and geocoder flag at their start values for the next one.
     */
    @Before
    @After
    public void freshProcess() {
        // Each test runs as a new start of the app: no customer picked in another run.
        UserModel.setCustomerCode(null);
        // This undoes quantityCheckWithoutAnAddressIsNotSent, which sets the flag to false.
        PlaceGeocoder.known = true;
    }

    /**
     * Scans one code, commits and submits, and expects a difference of -1箱-1盒 on the result
     * screen. A second scan check is then expected to show the counted stock as usable.
     */
    @Test
    public void scanCheckCountsTheStockAndShowsTheDifference() {
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity mode = checkModes(main);
        tap(mode.findViewById(R.id.llScanCodeCheck));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        assertNotNull(findText(scan.getWindow().getDecorView(), "扫码盘点"));
        scanIn(scan, "X10001");
        // The scan is counted asynchronously, so the commit waits until tvSizeNumX reads 1.
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        tap(scan.findViewById(R.id.btnCommit));
        FragmentParentActivity details = nextScreen();
        tap(see(details, "提交"));
        // This submit needs two confirm steps; the opening check below needs only one.
        confirm();
        confirm();
        FragmentParentActivity done = nextScreen();
        see(done, "盘点详情");
        see(done, "-1箱-1盒");

        // The next check finds the usable stock set to what was counted.
        tap(checkModes(main).findViewById(R.id.llScanCodeCheck));
        ScanCodeActivity again = screen(ScanCodeActivity.class);
        scanIn(again, "X10001");
        waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tvSizeNumX)).getText().toString()));
        tap(again.findViewById(R.id.btnCommit));
        View draft = decorOf(nextScreen());
        // The draft rows may not exist yet, so the wait first checks that text21 is present. The
        // 1箱0盒 it waits for is the single scanned code counted by the first check.
        waitFor(() -> draft.findViewById(R.id.text21) != null && "1箱0盒".equals(textOf(draft, R.id.text21)));
        assertEquals("0箱0盒", textOf(draft, R.id.text23));
    }

    /**
     * Leaving a scan with back and answering 保存 keeps it as a draft. The 库存盘点 entry then offers
     * that draft under the customer's name, and 继续完成 reopens the scan with its count of 1 kept.
     */
    @Test
    public void unfinishedScanCheckIsOfferedAndContinued() {
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity mode = checkModes(main);
        tap(mode.findViewById(R.id.llScanCodeCheck));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        scanIn(scan, "X10001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        scan.onBackPressed();
        tapInDialog("保存");
        // The home screen is used only after the scan activity is finishing, so the draft is saved
        // before the entry is tapped again.
        waitFor(scan::isFinishing);

        tap(see(main, "库存盘点"));
        confirm();
        FragmentParentActivity task = nextScreen();
        see(task, "成都锦江商贸有限公司");
        tap(see(task, "继续完成"));
        ScanCodeActivity resumed = screen(ScanCodeActivity.class);
        assertEquals("1", ((TextView) resumed.findViewById(R.id.tvSizeNumX)).getText().toString());
    }

    /**
     * Ticks one product, types 3 and 1 as its two counts and submits. The detail screen must read
     * 3箱1盒, so both typed values reach the result.
     */
    @Test
    public void quantityCheckSubmitsTheCountedProducts() {
        FragmentParentActivity mode = checkModes(login("sd01", "123456"));
        tap(mode.findViewById(R.id.llNumberCheck));
        FragmentParentActivity goods = nextScreen();
        tap(inRow(goods, "示例酒·典藏 500ml", R.id.cbSelect));
        tap(goods.findViewById(R.id.btn_2));
        FragmentParentActivity count = nextScreen();
        type(count, "示例酒·典藏 500ml", "3", "1");
        tap(count.findViewById(R.id.btn_2));
        confirm();
        confirm();
        FragmentParentActivity done = nextScreen();
        see(done, "盘点详情");
        see(done, "3箱1盒");
        // The selection event that closes the screens after the submit fails in no subscriber.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("EventBus"));
    }

    /**
     * This is the salesman's path. It picks the dealer and ticks 全部商品 to select every product. It
     * removes the 100ml row, types a partial count and leaves with back, then reopens to find that
     * count kept. Finally it fills every row, submits, and reads the dealer's stock report.
     */
    @Test
    public void salesmanCountsADealersStockKeepingDraftsAndRemovingARow() {
        MainActivity main = login("xs01", "123456");
        FragmentParentActivity dealers = openEntry(main, "数量盘库");
        tap(see(dealers, "经销商名称：成都青羊酒行"));
        confirm();
        FragmentParentActivity goods = nextScreen();
        tap(inRow(goods, "全部商品", R.id.cbSelect));
        tap(goods.findViewById(R.id.btn_2));
        FragmentParentActivity count = nextScreen();
        tap(see(count, "示例酒·品鉴装 100ml"));
        confirm();
        waitFor(() -> findText(count.getWindow().getDecorView(), "示例酒·品鉴装 100ml") == null);
        type(count, "示例酒·典藏 500ml", "2", "");
        count.onBackPressed();
        // The goods screen is tapped again only after the count screen is finishing, so the
        // reopened screen loads the saved draft.
        waitFor(count::isFinishing);

        // The app ignores a second tap on btn_2 that comes too soon after the first, so the test
        // lets that time pass.
        waitOutDoubleTap();
        tap(goods.findViewById(R.id.btn_2));
        FragmentParentActivity again = nextScreen();
        // The 2 typed before leaving is still in etBoxX, which shows the draft was saved on back.
        assertEquals("2", ((TextView) inRow(again, "示例酒·典藏 500ml", R.id.etBoxX)).getText().toString());
        type(again, "示例酒·典藏 500ml", "2", "1");
        type(again, "示例酒·臻选 500ml", "1", "0");
        type(again, "示例酒·品鉴装 100ml", "1", "1");
        tap(again.findViewById(R.id.btn_2));
        confirm();
        confirm();
        FragmentParentActivity done = nextScreen();
        see(done, "盘点详情");
        see(done, "2箱1盒");

        // The current-stock report reads the dealer's stock as counted.
        View home = decorOf(main);
        clickShown(home, "报表");
        clickText(home, "本期库存");
        View picker = decorOf(nextScreen());
        clickText(picker, "成都青羊酒行(T1001)");
        View report = decorOf(screen(ThisInventoryActivity.class));
        // The total 3箱1盒 is the sum of the two 正品酒 rows asserted next: 2箱1盒 from 典藏 plus 1箱0盒 from
        // 臻选.
        waitFor(() -> "正品酒实时可用库存 3箱1盒".equals(textOf(report, R.id.tvInventoryTime)));
        assertEquals(Arrays.asList("2箱\n1盒", "1箱\n0盒"), column(report, R.id.tvStoreCont));
        clickShown(report, "赠品酒");
        // The 赠品酒 total 1箱1盒 matches the 1 and 1 typed for the 100ml row.
        waitFor(() -> "赠品酒实时可用库存 1箱1盒".equals(textOf(report, R.id.tvInventoryTime)));
    }

    /**
     * User t101 picks a merchant, which opens the scan straight away with the title 期初盘点扫码. It
     * scans one code, and the submit needs a single confirm before the detail screen.
     */
    @Test
    public void openingCheckScansTheChosenObjectAndCommits() {
        FragmentParentActivity objects = openEntry(login("t101", "123456"), "期初盘点");
        tap(see(objects, "商户名称：成都青羊酒行"));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        assertNotNull(findText(scan.getWindow().getDecorView(), "期初盘点扫码"));
        scanIn(scan, "X20001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        tap(scan.findViewById(R.id.btnCommit));
        FragmentParentActivity details = nextScreen();
        tap(see(details, "提交"));
        confirm();
        FragmentParentActivity done = nextScreen();
        see(done, "期初盘点详情");
    }

    /**
     * Three refusals are checked in order. Submitting with nothing ticked gives a toast. An empty
     * second count gives a dialog asking for zeros. All-zero counts give a warning that counts the
     * products at zero.
     */
    @Test
    public void quantityCheckWantsATickedProductEveryCountAndConfirmedZeros() {
        FragmentParentActivity mode = checkModes(login("sd01", "123456"));
        tap(mode.findViewById(R.id.llNumberCheck));
        FragmentParentActivity goods = nextScreen();
        see(goods, "示例酒·典藏 500ml");
        tap(goods.findViewById(R.id.btn_2));
        assertEquals("请选择盘点商品", ShadowToast.getTextOfLatestToast());
        tap(inRow(goods, "示例酒·典藏 500ml", R.id.cbSelect));
        // Both btn_2 taps here come close together, so this wait keeps the second from being
        // ignored as a double tap.
        waitOutDoubleTap();
        tap(goods.findViewById(R.id.btn_2));
        FragmentParentActivity count = nextScreen();
        type(count, "示例酒·典藏 500ml", "0", "");
        tap(count.findViewById(R.id.btn_2));
        assertNotNull(dialogWith("请输入箱数和盒数，若无则填写0"));
        confirm();
        type(count, "示例酒·典藏 500ml", "0", "0");
        waitOutDoubleTap();
        tap(count.findViewById(R.id.btn_2));
        assertNotNull(dialogWith("您有1个产品盘点库存为0！\n请确认是否属实！\n确认后实物库存和可用库存将被调整为0"));
        // The first confirm accepts the zero warning; the next two are the submit's usual pair of
        // confirm steps.
        confirm();
        confirm();
        confirm();
        see(nextScreen(), "0箱0盒");
    }

    @Test
    public void quantityCheckWithoutAnAddressIsNotSent() {
        // With the geocoder knowing no address, the count screen has no location to send.
        PlaceGeocoder.known = false;
        FragmentParentActivity mode = checkModes(login("sd01", "123456"));
        tap(mode.findViewById(R.id.llNumberCheck));
        FragmentParentActivity goods = nextScreen();
        tap(inRow(goods, "示例酒·典藏 500ml", R.id.cbSelect));
        tap(goods.findViewById(R.id.btn_2));
        FragmentParentActivity count = nextScreen();
        type(count, "示例酒·典藏 500ml", "1", "0");
        // Pending work on the count screen runs first, so the refusal seen below cannot come from
        // a lookup that was still running.
        settled();
        tap(count.findViewById(R.id.btn_2));
        assertEquals("正在获取位置信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        // No confirm dialog appears at all, so the submit stops before it would ask to confirm.
        assertEquals(null, dialogWith("是否确认提交？"));
    }

    /**
     * Tapping 成都成华酒水店 must start nothing, while 成都青羊酒行 goes on to the mode screen.
     */
    @Test
    public void disabledCustomerIsNotChecked() {
        MainActivity main = login("xs01", "123456");
        tap(see(main, "库存盘点"));
        confirm();
        FragmentParentActivity customers = nextScreen();
        // The Intent is kept so that assertSame can show no new start was recorded after the tap.
        Intent before = lastAsked();
        tap(see(customers, "成都成华酒水店"));
        settled();
        assertSame(before, lastAsked());
        tap(see(customers, "成都青羊酒行"));
        see(nextScreen(), "选择盘点方式");
    }

    /**
     * User sd02 has no opening-check object, so the entry only shows a toast and starts no screen.
     */
    @Test
    public void openingCheckWithNoObjectOnlyTells() {
        MainActivity main = login("sd02", "123456");
        Intent before = lastAsked();
        tap(see(main, "期初盘点"));
        waitFor(() -> "暂无期初盘点对象".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, lastAsked());
    }

    // ---- helpers ----

    /** Stock check from the home menu, confirmed, up to the screen choosing how to count. */
    private static FragmentParentActivity checkModes(MainActivity main) {
        tap(see(main, "库存盘点"));
        confirm();
        FragmentParentActivity mode = nextScreen();
        // Finding 选择盘点方式 ties the returned screen to the mode choice before callers tap
        // llScanCodeCheck or llNumberCheck on it.
        see(mode, "选择盘点方式");
        return mode;
    }

    /** Types the box and case counts of a product on the count screen. */
    private static void type(Activity count, String product, String boxes, String cases) {
        ((EditText) inRow(count, product, R.id.etBoxX)).setText(boxes);
        ((EditText) inRow(count, product, R.id.etBoxH)).setText(cases);
    }

    /** What the app asked Android to start last, or null. */
    private static Intent lastAsked() {
        // This reads the application's shadow, so a start from any activity is seen. It only
        // peeks, so the same Intent object comes back until a new start is recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
