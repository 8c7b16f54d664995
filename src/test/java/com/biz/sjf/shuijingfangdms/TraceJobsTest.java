/*
 * Drives the group-buy, tracing, barcode-query and store flows screen by screen under Robolectric,
 * with users sd01 and xs01. Scanning, typing and tapping go through the AppTestBase helpers, and
 * some steps reuse OutboundJobsTest's static helpers. Its statically imported type takes a screen
 * and a code, unlike the type helper in StockCheckJobsTest. Results are read from texts, toasts,
 * dialogs, click listeners, started intents and server.ownerOf. The group-buy screen's status tabs
 * are separate child fragments, which tab looks up by their KEY_TYPE argument. qrPicture makes a
 * real QR image file for the gallery test.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.BarcodeInfoQueryActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.activity.TraceabilityScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Arrays;

import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group buys, tracing a code, barcode information and stores (jobs 25-30), run through the
 * app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = AppTestBase.PlaceGeocoder.class)
public class TraceJobsTest extends AppTestBase {

    @Test
    public void groupBuyOrderIsScannedOutAndSubmitted() {
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity list = openEntry(main, "团购订单");
        // Before the search, TG20240002 shows no tvBottom action; TG20240001's action is the one
        // tapped to start scanning.
        assertNotEquals(View.VISIBLE, inRow(list, "TG20240002", R.id.tvBottom).getVisibility());
        ((EditText) list.findViewById(R.id.etGroupBuySearch)).setText("TG20240001");
        tap(list.findViewById(R.id.tvGroupBuySearch));
        // The search has taken effect once the other order is gone from the list.
        waitFor(() -> findText(list.getWindow().getDecorView(), "TG20240002") == null);
        tap(inRow(list, "TG20240001", R.id.tvBottom));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        assertTrue(texts(scan.getWindow().getDecorView()).contains("团购出库"));
        scanIn(scan, "X10001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        // The second X code raises tvSizeNumX to 2.
        scanIn(scan, "X10003");
        waitFor(() -> "2".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        scanIn(scan, "HTTPS://B10009");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumH)).getText().toString()));
        tap(scan.findViewById(R.id.btnCommit));
        FragmentParentActivity details = nextScreen();
        tap(see(details, "提交"));
        confirm();
        FragmentParentActivity done = nextScreen();
        see(done, "团购出库详情");
        // The server records the codes after the submit, so the check waits until X10001 is held
        // by GB001.
        waitFor(() -> "GB001".equals(server.ownerOf("X10001")));

        // The whole plan shipped: the order is under 已出库; the cancelled one under 已取消, with its time.
        FragmentParentActivity again = openEntry(main, "团购订单");
        // tab gives null until a tab's page exists. The wait therefore covers both pages existing
        // and each holding exactly one order before any text is read.
        waitFor(() -> tab(again, 2) != null && tab(again, 3) != null && column(tab(again, 3), R.id.tvNum).size() == 1
                && column(tab(again, 2), R.id.tvNum).size() == 1);
        assertEquals(Arrays.asList("TG20240001", "已出库"), Arrays.asList(textOf(tab(again, 2), R.id.tvNum),
                textOf(tab(again, 2), R.id.tvStatus)));
        assertEquals(Arrays.asList("TG20240002", "已取消"), Arrays.asList(textOf(tab(again, 3), R.id.tvNum),
                textOf(tab(again, 3), R.id.tvStatus)));
        // Tab 1 (待出库) is empty because the only pending order has fully shipped.
        assertTrue(column(tab(again, 1), R.id.tvNum).isEmpty());
        tap(findText(tab(again, 3), "TG20240002"));
        View cancelled = decorOf(nextScreen());
        waitFor(() -> "已取消".equals(textOf(cancelled, R.id.tvOrderStatus)));
        assertEquals(Arrays.asList("取消时间：", "2024-03-13 10:00:00", "企业"), Arrays.asList(textOf(cancelled, R.id.tvCompleteTimeTips),
                textOf(cancelled, R.id.tvCompleteTime), textOf(cancelled, R.id.tvStatus)));
        // The cancelled order's ll_craft_container is not visible.
        assertNotEquals(View.VISIBLE, cancelled.findViewById(R.id.ll_craft_container).getVisibility());
    }

    /**
     * Saving a half-done group-buy scan turns the order's tvBottom action into 继续完成. Tapping it
     * reopens the scan with the count of 1 kept.
     */
    @Test
    public void unfinishedGroupBuyScanIsResumedFromItsOrder() {
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity list = openEntry(main, "团购订单");
        tap(inRow(list, "TG20240001", R.id.tvBottom));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        scanIn(scan, "X10001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        scan.onBackPressed();
        tapInDialog("保存");
        // The list is opened again only after the scan is finishing, so it reads the saved draft.
        waitFor(scan::isFinishing);

        FragmentParentActivity again = openEntry(main, "团购订单");
        waitFor(() -> "继续完成".equals(((TextView) inRow(again, "TG20240001", R.id.tvBottom)).getText().toString()));
        tap(inRow(again, "TG20240001", R.id.tvBottom));
        ScanCodeActivity resumed = screen(ScanCodeActivity.class);
        assertEquals("1", ((TextView) resumed.findViewById(R.id.tvSizeNumX)).getText().toString());
    }

    /**
     * Saves a group-buy draft holding X10001, then an outbound draft of X10003 for a dealer, then
     * reopens the group-buy draft and pulls to refresh its details. Only 示例酒·典藏 500ml may be
     * listed, so the outbound draft's goods must not mix into it.
     */
    @Test
    public void groupBuyDraftRefreshedBesideAnOutboundDraftKeepsItsOwnGoods() {
        MainActivity main = login("sd01", "123456");
        tap(inRow(openEntry(main, "团购订单"), "TG20240001", R.id.tvBottom));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        scanIn(scan, "X10001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        scan.onBackPressed();
        tapInDialog("保存");
        // An outbound draft of another product is saved after it.
        FragmentParentActivity consignees = OutboundJobsTest.openMenu(main, "扫码出库");
        OutboundJobsTest.click(consignees, "成都青羊酒行");
        ScanCodeActivity out = OutboundJobsTest.open(ScanCodeActivity.class);
        // This is OutboundJobsTest.type, which enters X10003 on the outbound scan screen.
        type(out, "X10003");
        waitFor(() -> "1".equals(((TextView) out.findViewById(R.id.tvSizeNumX)).getText().toString()));
        out.onBackPressed();
        tapInDialog("保存");

        FragmentParentActivity list = openEntry(main, "团购订单");
        waitFor(() -> "继续完成".equals(((TextView) inRow(list, "TG20240001", R.id.tvBottom)).getText().toString()));
        tap(inRow(list, "TG20240001", R.id.tvBottom));
        tap(screen(ScanCodeActivity.class).findViewById(R.id.btnCommit));
        FragmentParentActivity details = nextScreen();
        see(details, "示例酒·典藏 500ml");
        pull(details.findViewById(R.id.refreshLayout));
        // The refresh must be finished before the goods column is read; otherwise the column could
        // still hold the rows from before the pull.
        settled();
        assertEquals(Arrays.asList("示例酒·典藏 500ml"), column(decorOf(details), R.id.tvGoodsName));
    }

    /**
     * Opens an order's details, scans one code from its btnScan and submits. Reopening the details
     * then shows 部分出库 with today's shipping time and, per product, the shipped codes beside the
     * planned counts.
     */
    @Test
    public void groupBuyDetailsShowTheOrderAndTheCodesShippedForAProduct() {
        FragmentParentActivity list = openEntry(login("sd01", "123456"), "团购订单");
        tap(see(list, "TG20240001"));
        FragmentParentActivity details = nextScreen();
        see(details, "成都天府科技有限公司（团购）");
        assertEquals(Arrays.asList("待出库", "个人"), Arrays.asList(textOf(decorOf(details), R.id.tvOrderStatus),
                textOf(decorOf(details), R.id.tvStatus)));
        see(details, "瓶身刻字");
        tap(details.findViewById(R.id.btnScan));
        ScanCodeActivity scan = screen(ScanCodeActivity.class);
        scanIn(scan, "X10001");
        waitFor(() -> "1".equals(((TextView) scan.findViewById(R.id.tvSizeNumX)).getText().toString()));
        tap(scan.findViewById(R.id.btnCommit));
        FragmentParentActivity result = nextScreen();
        tap(see(result, "提交"));
        confirm();
        // The result screen is only let open here; the test returns to the list it kept.
        nextScreen();

        // The row takes a second tap only half a second after the first.
        waitOutDoubleTap();
        tap(see(list, "TG20240001"));
        FragmentParentActivity again = nextScreen();
        see(again, "部分出库");
        assertEquals("出库时间：", textOf(decorOf(again), R.id.tvCompleteTimeTips));
        // LocalDate.toString gives yyyy-MM-dd, so the completion time must begin with today's
        // date.
        assertTrue(textOf(decorOf(again), R.id.tvCompleteTime).startsWith(LocalDate.now().toString()));
        tap(see(again, "P001"));
        FragmentParentActivity codes = nextScreen();
        see(codes, "商品编码：P001");
        see(codes, "X10001");
        // planned (应出) beside shipped (实出): boxes 1 / 1, cases 1 / 0
        assertEquals(Arrays.asList("1", "1", "1", "0"), Arrays.asList(textOf(decorOf(codes), R.id.scan_box_num),
                textOf(decorOf(codes), R.id.actual_scan_box_num), textOf(decorOf(codes), R.id.scan_box_num1),
                textOf(decorOf(codes), R.id.actual_scan_box_num1)));
    }

    /**
     * A typed code opens an info screen with three stage buttons; each button fills llInfo with
     * label and value texts for that stage.
     */
    @Test
    public void typedCodeIsTracedThroughEveryStage() {
        TraceabilityScanActivity scan = traceScreen(login("sd01", "123456"));
        ((EditText) scan.findViewById(R.id.etBarcode)).setText("HTTPS://A30003");
        tap(scan.findViewById(R.id.tvCommit));
        FragmentParentActivity info = nextScreen();
        see(info, "HTTPS://A30003");
        see(info, "示例酒·典藏 500ml");
        // A tap on a view without a click listener does nothing, so all three buttons must have
        // one before any is tapped.
        waitFor(() -> info.findViewById(R.id.rbStoreSale).hasOnClickListeners() && info.findViewById(R.id.rbT2).hasOnClickListeners()
                && info.findViewById(R.id.rbSaleOut).hasOnClickListeners());
        tap(info.findViewById(R.id.rbSaleOut));
        assertEquals(Arrays.asList("客户名称：", "成都锦江商贸有限公司", "销售区域：", "成都", "酒厂出库时间：", "2023-05-01 09:00:00",
                "SD单号：", "IN20230501001", "辖区判定：", "正常"), texts(info.findViewById(R.id.llInfo)));
        tap(info.findViewById(R.id.rbT2));
        see(info, "成都金牛烟酒店");
        tap(info.findViewById(R.id.rbStoreSale));
        see(info, "SHOP003");

        // A box meant for 成都 and sold to a 绵阳 SD: only the area it went to, as abnormal.
        type(scan, "HTTPS://B40001");
        FragmentParentActivity crossed = nextScreen();
        waitFor(() -> crossed.findViewById(R.id.rbSaleOut).hasOnClickListeners());
        tap(crossed.findViewById(R.id.rbSaleOut));
        // Only four texts are listed, so this box's sale-out stage has no customer, time or order
        // lines, just the area and the 异常 verdict.
        assertEquals(Arrays.asList("销售区域：", "绵阳", "辖区判定：", "异常"), texts(crossed.findViewById(R.id.llInfo)));
    }

    /**
     * Native graphics are set for this test alone, so the Bitmap is drawn and encoded as a real
     * PNG that the app can decode again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrPictureFromTheGalleryIsTraced() throws Exception {
        TraceabilityScanActivity scan = traceScreen(login("sd01", "123456"));
        // The file is written before the pick is answered, so the app can read it from the
        // returned Uri.
        File picture = qrPicture("HTTPS://B30003");
        tap(scan.findViewById(R.id.selectPicture));
        // This takes the pick request the tap made and checks it is ACTION_PICK. It is then
        // answered with RESULT_OK and a file Uri, as a gallery would answer it.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        FragmentParentActivity info = nextScreen();
        see(info, "HTTPS://B30003");
    }

    @Test
    public void traceHistoryListsTheCodeAndOpensItsRecord() {
        TraceabilityScanActivity scan = traceScreen(login("sd01", "123456"));
        ((EditText) scan.findViewById(R.id.etBarcode)).setText("HTTPS://A30001");
        tap(scan.findViewById(R.id.tvCommit));
        // The info screen is only let open; the test taps 历史记录 on the trace screen, which it still
        // holds.
        nextScreen();
        tap(see(scan, "历史记录"));
        FragmentParentActivity history = nextScreen();
        tap(see(history, "HTTPS://A30001"));
        FragmentParentActivity record = nextScreen();
        see(record, "示例酒·典藏 500ml");
        // rbSD is tapped only once it is enabled, so the SD stage has data to show.
        waitFor(() -> record.findViewById(R.id.rbSD).isEnabled());
        tap(record.findViewById(R.id.rbSD));
        see(record, "成都青羊酒行");
    }

    @Test
    public void barcodeQueryShowsTheBasicInformation() {
        BarcodeInfoQueryActivity query = barcodeScreen(login("sd01", "123456"));
        ((EditText) query.findViewById(R.id.etBarcode)).setText("X10001");
        tap(query.findViewById(R.id.tvCommit));
        FragmentParentActivity info = nextScreen();
        see(info, "条码基础信息");
        see(info, "HTTPS://B10001");
    }

    @Test
    public void salesmanBindsAStoreToASupplier() {
        FragmentParentActivity stores = openEntry(login("xs01", "123456"), "门店管理");
        tap(see(stores, "锦江名酒专卖店"));
        FragmentParentActivity manage = nextScreen();
        see(manage, "绑定");
        tap(see(manage, "成都青羊酒行"));
        confirm();
        // The success dialog may come after the server answers, so the check waits for it.
        waitFor(() -> dialogWith("绑定成功") != null);
    }

    /**
     * Checks three refusals. An empty code and an unknown code on the barcode query each give a
     * toast. An empty code on the trace screen starts nothing.
     */
    @Test
    public void emptyTypedCodeAndCodeOfUnknownTypeAreRefused() {
        MainActivity main = login("sd01", "123456");
        BarcodeInfoQueryActivity query = barcodeScreen(main);
        tap(query.findViewById(R.id.tvCommit));
        assertEquals("请扫码或填写输入码", ShadowToast.getTextOfLatestToast());
        // The first toast is cleared, so the wait below can only end on the toast of the second
        // query.
        ShadowToast.reset();
        waitOutDoubleTap();
        ((EditText) query.findViewById(R.id.etBarcode)).setText("X99999");
        tap(query.findViewById(R.id.tvCommit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该码不是示例酒业码！", ShadowToast.getTextOfLatestToast());

        TraceabilityScanActivity trace = traceScreen(main);
        // The Intent object is compared by identity after the tap, so any new start, even of the
        // same screen, would fail the test.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        tap(trace.findViewById(R.id.tvCommit));
        settled();
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void storeSearchWithAnEmptyKeywordAsksNothing() {
        FragmentParentActivity stores = openEntry(login("xs01", "123456"), "门店管理");
        tap(see(stores, "锦江名酒专卖店"));
        FragmentParentActivity manage = nextScreen();
        tap(manage.findViewById(R.id.et_search));
        FragmentParentActivity search = nextScreen();
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("青羊");
        see(search, "成都青羊酒行");
        // The toast is cleared so that any toast caused by emptying the keyword would be seen by
        // the last assertion.
        ShadowToast.reset();
        keyword.setText("");
        waitFor(() -> findText(search.getWindow().getDecorView(), "成都青羊酒行") == null);
        // Settling after the wait lets late answers land, so the two null checks cover results
        // that might come back after the list was first emptied.
        settled();
        assertNull(findText(search.getWindow().getDecorView(), "成都青羊酒行"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static TraceabilityScanActivity traceScreen(MainActivity main) {
        tap(see(main, "产品追溯"));
        return screen(TraceabilityScanActivity.class);
    }

    /** The list of a status tab of the group-buy screen (0 all, 1 待出库, 2 已出库, 3 已取消), or null. */
    private static View tab(FragmentParentActivity list, int type) {
        // fragment(list) gives the fragment the screen hosts. Its child fragments are the tab
        // pages, told apart by the int KEY_TYPE in their arguments, so no tab order is assumed.
        for (Fragment f : fragment(list).getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("KEY_TYPE") == type) return f.getView();
        }
        // A page not made yet gives null, which the callers wait out.
        return null;
    }

    private static BarcodeInfoQueryActivity barcodeScreen(MainActivity main) {
        tap(see(main, "条码查询"));
        return screen(BarcodeInfoQueryActivity.class);
    }

    /** A QR picture of the text, as a PNG file in the gallery. */
    private static File qrPicture(String text) throws Exception {
        // ZXing makes the matrix at least 300 by 300, larger if the code needs it, so the loops
        // below use the matrix's own size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules are opaque black and the rest opaque white, giving the decoder dark
                // marks on a light ground.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The file is in the app's own cache directory, so the app can open it from a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
