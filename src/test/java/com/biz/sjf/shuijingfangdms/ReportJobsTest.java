/*
 * Robolectric tests for the reports tab. Each test logs in with a test account, opens a report
 * from the menu and reads the texts the screens show. For dealer and salesman accounts the path
 * runs through a dealer list first. A T1 account goes straight to its own report. The helpers at
 * the end share one order: reportsTab, then pickDealer, then pickPeriod or the filter drawer.
 * pickPeriod drives the newest dialog's wheels through turn, and row climbs from a text to its
 * list row.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.fragment.BiX5WebViewActivity;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.ThisInventoryActivity;
import com.jzxiang.pickerview.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs G (reports): the reports menu, the stock movement report, the current stock report and
 * the report pages, with the dealer picked first, the period picker and the filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ReportJobsTest extends AppTestBase {

    /**
     * Product row titles as the lists show them: name, a line break, then the code in brackets;
     * the assertions compare whole columns against these.
     */
    private static final String P001 = "示例酒·典藏 500ml\n(P001)";
    private static final String P002 = "示例酒·臻选 500ml\n(P002)";
    private static final String P003 = "示例酒·品鉴装 100ml\n(P003)";

    @Test
    public void reportsMenuShowsTheFixedEntriesAndTheServersReportNames() {
        // The menu lists two fixed entries first and then the report names the server gives for
        // the account.
        View main = reportsTab("sd01");
        assertEquals(Arrays.asList("本期库存", "进销存", "报表(SD)"), column(main, R.id.name));
    }

    @Test
    public void stockMovementReportOfAPickedDealerAndMonth() {
        View report = pickDealer(reportsTab("sd01"), "进销存", "成都锦江商贸有限公司(SD001)", FragmentParentActivity.class);
        // The header shows the dealer as code-name, the reverse of the picker's name(code) form,
        // so this wait only passes once the report has loaded for that dealer.
        waitFor(() -> texts(report).contains("SD001-成都锦江商贸有限公司"));
        assertEquals(Arrays.asList(P001, P002), column(report, R.id.tvTitle));
        assertEquals("2箱1盒", textOf(row(report, P001), R.id.count2));

        // Clicking a row expands it: tvCheck fills in and the llStream block becomes visible.
        clickShown(report, P001);
        waitFor(() -> textOf(row(report, P001), R.id.tvCheck).length() > 0);
        assertTrue(row(report, P001).findViewById(R.id.llStream).isShown());
        assertEquals("0箱0盒", textOf(row(report, P001), R.id.tvOutGoods));

        clickShown(report, "日期选择");
        // Year 2023 becomes wheel index 123 and month 6 becomes index 5, so the title and totals
        // switch to that month.
        pickPeriod(2023, 6, null);
        waitFor(() -> texts(report).contains("进销存（2023年06月)"));
        waitFor(() -> "4箱1盒".equals(textOf(report, R.id.tvWarehousingOut)));
        assertEquals("8箱2盒", textOf(report, R.id.tvPrimeTotalInventoryMatter));
        assertEquals("4箱1盒", textOf(report, R.id.tvPrimeTotalInventoryLogic));

        // The gift wine tab swaps the list to its own goods, so only the third product remains.
        clickShown(report, "赠品酒");
        waitFor(() -> column(report, R.id.tvTitle).equals(Arrays.asList(P003)));
        assertEquals(Arrays.asList("1箱0盒"), column(report, R.id.count1));
    }

    @Test
    public void aDealerPageThatFailedToLoadIsAskedForAgain() {
        clickShown(reportsTab("sd02"), "本期库存");
        // Account sd02 gets a dealer list whose first page holds entry 01.
        View dealers = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(dealers, "绵阳酒行01(T1101)") != null);
        // The refresh layout is found from a first-page row and passed to loadMoreAfterAFailure
        // along with an entry that only a later page holds.
        loadMoreAfterAFailure(refreshLayoutOf(findText(dealers, "绵阳酒行01(T1101)")), "绵阳酒行21(T1121)");
    }

    @Test
    public void currentStockReportOfADealerPickedBySalesman() {
        View report = pickDealer(reportsTab("xs01"), "本期库存", "成都青羊酒行(T1001)", ThisInventoryActivity.class);
        waitFor(() -> texts(report).contains("T1001-成都青羊酒行"));
        assertEquals("正品酒实时可用库存 2箱1盒", textOf(report, R.id.tvInventoryTime));
        assertEquals(Arrays.asList(P001, P002), column(report, R.id.tvGoodsName));
        // This column puts cases and boxes on two lines, unlike the one-line totals above it.
        assertEquals(Arrays.asList("1箱\n1盒", "1箱\n0盒"), column(report, R.id.tvStoreCont));

        clickShown(report, "赠品酒");
        waitFor(() -> textOf(report, R.id.tvInventoryTime).startsWith("赠品酒"));
        assertEquals("赠品酒实时可用库存 2箱0盒", textOf(report, R.id.tvInventoryTime));
        assertEquals(Arrays.asList(P003), column(report, R.id.tvGoodsName));
        // Gift stock shows a plain count in tvStoreCont1, not cases and boxes.
        assertEquals(Arrays.asList("2"), column(report, R.id.tvStoreCont1));
    }

    @Test
    public void reportPageGetsTheAddressWithTheEmbedToken() {
        View main = reportsTab("sd01");
        clickShown(main, "报表(SD)");
        View list = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(list, "销售概览") != null);
        assertTrue(texts(list).containsAll(Arrays.asList("库存分析明细", "库存分析")));
        clickShown(list, "销售概览");
        BiX5WebViewActivity page = next(BiX5WebViewActivity.class);
        // The WebView sits two levels down: it is the first child of the first child of webView1.
        ViewGroup x5 = (ViewGroup) ((ViewGroup) page.findViewById(R.id.webView1)).getChildAt(0);
        WebView web = (WebView) x5.getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The address must carry the login account as visitor and a token of word characters after
        // BI-; the message shows the actual address when the match fails.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "https://report\\.example/pbi/\\?type=sales&EmbedToken=BI-\\w+&vendor=DMS&visitor=sd01&pg=ReportSection1"));
    }

    @Test
    public void reportsOpenWithoutADealerPickedForAT1User() {
        View main = reportsTab("t101");
        clickShown(main, "进销存");
        // No dealer list opens: each report starts on the account's own dealer. The main screen
        // stays usable for the second click.
        View movement = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> texts(movement).contains("T1001-成都青羊酒行"));
        clickShown(main, "本期库存");
        View stock = decorOf(next(ThisInventoryActivity.class));
        waitFor(() -> texts(stock).contains("T1001-成都青羊酒行"));
    }

    @Test
    public void periodPickerRunsFrom1900To2199AndByQuarterOrYear() {
        View report = pickDealer(reportsTab("sd01"), "进销存", "成都锦江商贸有限公司(SD001)", FragmentParentActivity.class);
        waitFor(() -> texts(report).contains("SD001-成都锦江商贸有限公司"));

        clickShown(report, "日期选择");
        // MIN_VALUE is below 1900, so it reaches turn unchanged and both wheels run to their first
        // entry. That gives the first month of 1900, which has no stock.
        pickPeriod(Integer.MIN_VALUE, Integer.MIN_VALUE, null);
        waitFor(() -> texts(report).contains("进销存（1900年01月)"));
        waitFor(() -> "0箱0盒".equals(textOf(report, R.id.tvPrimeTotalInventoryLogic)));

        clickShown(report, "日期选择");
        // MAX_VALUE minus 1900 and minus 1 are still past the last entries, so the wheels stop at
        // their end, December 2199.
        pickPeriod(Integer.MAX_VALUE, Integer.MAX_VALUE, null);
        waitFor(() -> texts(report).contains("进销存（2199年12月)"));

        clickShown(report, "日期选择");
        // Once a quarter is given, the month argument is ignored; 0 here only fills the slot.
        pickPeriod(2023, 0, "第二季度");
        waitFor(() -> texts(report).contains("进销存（2023年第二季度)"));
        waitFor(() -> "4箱1盒".equals(textOf(report, R.id.tvWarehousingOut)));

        // The whole year, as the picker offers it at first.
        clickShown(report, "日期选择");
        pickPeriod(2023, 0, "全年");
        waitFor(() -> texts(report).contains("进销存（2023年)"));
        waitFor(() -> "5箱1盒".equals(textOf(report, R.id.tvWarehousingOut)));
        // The year's totals are larger than June's 4箱1盒, so this checks that the whole year was
        // read and not one month.
        assertEquals("10箱2盒", textOf(report, R.id.tvWarehousingIn));
    }

    @Test
    public void filterDrawerNarrowsTheStockMovementList() {
        View report = pickDealer(reportsTab("sd01"), "进销存", "成都锦江商贸有限公司(SD001)", FragmentParentActivity.class);
        waitFor(() -> column(report, R.id.tvTitle).equals(Arrays.asList(P001, P002)));
        View filter = report.findViewById(R.id.filterFrame);

        clickShown(report, "查询");
        // The drawer slides in, so its animations are settled before its fields are touched or its
        // buttons clicked.
        settleAnimations(report);
        ((EditText) filter.findViewById(R.id.editSource)).setText("臻选");
        clickShown(filter, "确定");
        settleAnimations(report);
        waitFor(() -> column(report, R.id.tvTitle).equals(Arrays.asList(P002)));

        // Both products are due a check this month, so asking for those that are not leaves none.
        clickShown(report, "查询");
        settleAnimations(report);
        clickShown(filter.findViewById(R.id.status3List), "否");
        // Waits out the gap between the option click and the confirm click before the second one.
        waitOutDoubleTap();
        clickShown(filter, "确定");
        settleAnimations(report);
        waitFor(() -> column(report, R.id.tvTitle).isEmpty());

        clickShown(report, "查询");
        settleAnimations(report);
        clickShown(filter, "重置");
        settleAnimations(report);
        // Reset drops both the text and the status filter, so both products come back.
        waitFor(() -> column(report, R.id.tvTitle).equals(Arrays.asList(P001, P002)));
    }

    @Test
    public void filterDrawerNarrowsTheCurrentStockList() {
        View main = reportsTab("t101");
        clickShown(main, "本期库存");
        View report = decorOf(next(ThisInventoryActivity.class));
        waitFor(() -> column(report, R.id.tvGoodsName).equals(Arrays.asList(P001, P002)));
        View filter = report.findViewById(R.id.filterFrame);

        clickShown(report, "查询");
        settleAnimations(report);
        ((EditText) filter.findViewById(R.id.editSource)).setText("典藏");
        clickShown(filter, "确定");
        settleAnimations(report);
        waitFor(() -> column(report, R.id.tvGoodsName).equals(Arrays.asList(P001)));

        // No goods are held in open drafts, so none differ from the usable stock.
        clickShown(report, "查询");
        settleAnimations(report);
        // status1List with 有 keeps only goods whose held stock differs from the usable stock.
        clickShown(filter.findViewById(R.id.status1List), "有");
        waitOutDoubleTap();
        clickShown(filter, "确定");
        settleAnimations(report);
        waitFor(() -> column(report, R.id.tvGoodsName).isEmpty());
    }

    @Test
    public void recreatedReportsShowEachListOnce() {
        View main = reportsTab("t101");
        clickShown(main, "进销存");
        // A controller is kept so that the activity can be recreated in place; get() returns the
        // new instance afterwards.
        ActivityController<FragmentParentActivity> movement = started(FragmentParentActivity.class);
        waitFor(() -> column(decorOf(movement.get()), R.id.tvTitle).equals(Arrays.asList(P001, P002)));
        movement.recreate();
        settled();
        View moved = decorOf(movement.get());
        // Exact list equality fails if the recreated screen adds its rows a second time.
        assertEquals(Arrays.asList(P001, P002), column(moved, R.id.tvTitle));
        clickShown(moved, "赠品酒");
        waitFor(() -> column(moved, R.id.tvTitle).equals(Arrays.asList(P003)));

        clickShown(main, "本期库存");
        ActivityController<ThisInventoryActivity> stock = started(ThisInventoryActivity.class);
        waitFor(() -> column(decorOf(stock.get()), R.id.tvGoodsName).equals(Arrays.asList(P001, P002)));
        stock.recreate();
        settled();
        View kept = decorOf(stock.get());
        assertEquals(Arrays.asList(P001, P002), column(kept, R.id.tvGoodsName));
        clickShown(kept, "赠品酒");
        waitFor(() -> column(kept, R.id.tvGoodsName).equals(Arrays.asList(P003)));
        stock.get().onBackPressed();
        // Back on the current stock screen finishes it rather than staying open.
        assertTrue(stock.get().isFinishing());
    }

    /** Logs in and opens the reports tab; returns the main screen. */
    private static View reportsTab(String account) {
        // All test accounts share the one password.
        View main = decorOf(login(account, "123456"));
        clickShown(main, "报表");
        waitFor(() -> findText(main, "进销存") != null);
        return main;
    }

    /** Opens a report from the menu through the dealer picker; returns the report's screen. */
    private static View pickDealer(View main, String report, String dealer, Class<? extends Activity> target) {
        clickShown(main, report);
        // The dealer list always opens in a FragmentParentActivity, whatever the report's own
        // screen is.
        View dealers = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(dealers, dealer) != null);
        clickShown(dealers, dealer);
        return decorOf(next(target));
    }

    /**
     * Sets the period picker that is showing and confirms: a year and month, or with a quarter
     * choice a year and that choice. MIN_VALUE and MAX_VALUE turn a wheel to its end.
     */
    private static void pickPeriod(int year, int month, String quarter) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Years map to wheel indexes from 1900, so 2023 becomes 123. Values below 1900 pass
        // through unchanged and push the wheel past its first entry.
        turn(dialog.findViewById(R.id.year), year < 1900 ? year : year - 1900);
        if (quarter == null) {
            // Months 1 to 12 map to indexes 0 to 11; 0 and below pass through and turn the wheel
            // to its start.
            turn(dialog.findViewById(R.id.month), month < 1 ? month : month - 1);
        } else {
            clickShown(root, "按季度");
            clickShown(root, quarter);
        }
        clickShown(root, "确定");
    }

    /**
     * Drags the wheel a little at a time until the entry at the index is selected, or until it
     * stops at one end; the finger rests before it lifts, so the wheel does not fling on.
     */
    private static void turn(WheelView wheel, int index) {
        // Every event shares one timeline that starts now and moves forward 10 ms a step, so the
        // wheel reads a steady, slow drag.
        long time = SystemClock.uptimeMillis();
        float y = 5000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        int last = -1;
        int still = 0;
        // Each step moves the finger 10 px: down while the selected index is above the target, up
        // while it is below. Ten moves in a row with no change in the item are taken as the
        // wheel's end.
        while (wheel.getCurrentItem() != index && still < 10) {
            y += wheel.getCurrentItem() > index ? 10 : -10;
            time += 10;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
            still = wheel.getCurrentItem() == last ? still + 1 : 0;
            last = wheel.getCurrentItem();
        }
        // A second's pause at the same point before lifting means the lift comes after no
        // movement.
        time += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time + 10, time + 10, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        View view = findText(root, text);
        // The text must lie inside a RecyclerView row. The loop stops at the view whose parent is
        // the RecyclerView, which is the row itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
