/*
 * Drives the receiving, allocation, transfer and return flows end to end under Robolectric. Each
 * test logs in against the fake server that AppTestBase holds, taps a home menu entry, and types
 * or spots codes on a scan screen. It then checks the screens that open, the toasts and dialogs,
 * and the server's record of who owns a code. The view helpers are imported statically from
 * OutboundJobsTest. The waiting helpers come from AppTestBase and poll until the asynchronous
 * requests have answered, so almost every step waits before it asserts.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.activity.SDScanCodeActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.click;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.clickDialog;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.decor;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.dialogText;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.find;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.open;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.openMenu;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.reveal;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.row;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.setNoPosition;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.text;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.type;
import static com.biz.sjf.shuijingfangdms.OutboundJobsTest.typeRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inbound, allocation, transfer and returns (jobs 19-24), with codes typed into the scanner field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public class InboundJobsTest extends AppTestBase {

    /** Lets the requests still on their way land while the server is up. */
    @After
    public void letRequestsLand() {
        settled();
    }

    @Test
    public void job19_receiveGoodsByTickingAnOrder() {
        // sd01 has two orders waiting, which lets the test show that only the ticked one is
        // received.
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity orders = openMenu(main, "扫码收货");
        // The order list comes from the server asynchronously, so both rows must be present before
        // anything is clicked.
        waitFor(() -> reveal(orders, "IN20240105001") != null && reveal(orders, "IN20240110001") != null);
        // Tapping the order number ticks that row's checkbox, as the next line confirms.
        click(orders, "IN20240110001");
        assertTrue(((CheckBox) row(orders, "IN20240110001").findViewById(R.id.cbSelect)).isChecked());
        click(orders, "提交");
        // Submitting asks for confirmation first, so nothing reaches the server until the dialog's
        // confirm button is pressed.
        assertEquals("确认提交所选单据入库吗？", dialogText(R.id.tv_message));
        clickDialog("确定");
        // The list screen closes only after the server accepts the receipt, so the toast is
        // checked afterwards.
        waitFor(orders::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        FragmentParentActivity again = openMenu(main, "扫码收货");
        // The order that is still waiting serves as a marker that the reopened list has loaded, so
        // the null check below cannot pass against an empty list.
        waitFor(() -> find(again, "IN20240105001") != null);
        assertNull(reveal(again, "IN20240110001"));
    }

    @Test
    public void job20_scanningACodeTicksTheOrderThatHoldsIt() {
        FragmentParentActivity orders = openMenu(login("sd01", "123456"), "扫码收货");
        waitFor(() -> reveal(orders, "IN20240110001") != null);
        click(orders, "扫码入库");
        SDScanCodeActivity scan = open(SDScanCodeActivity.class);
        // A typed code stands in for a camera read; the screen looks up which waiting order holds
        // that code.
        type(scan, "HTTPS://B10016");
        // open takes the next screen that was started, here the order list opened by the scan.
        FragmentParentActivity found = open(FragmentParentActivity.class);
        waitFor(() -> reveal(found, "IN20240110001") != null);
        assertTrue(((CheckBox) row(found, "IN20240110001").findViewById(R.id.cbSelect)).isChecked());
        // Only the order holding the code is ticked; the other waiting order stays unticked.
        assertFalse(((CheckBox) row(found, "IN20240105001").findViewById(R.id.cbSelect)).isChecked());
    }

    @Test
    public void job21_aSalesmanScansGoodsInAndSubmitsTheDocument() {
        MainActivity main = login("xs01", "123456");
        // For a salesman this menu entry goes straight to the scan screen, with no order list in
        // between.
        ScanCodeActivity scan = openScan(main, "扫码入库");
        assertTrue(texts(decor(scan)).contains("扫码入库"));
        type(scan, "HTTPS://B50001");
        // Waiting for the counter after each code keeps the second code from being typed before
        // the first has been counted; the counter goes from 1 to 2.
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumH)));
        type(scan, "HTTPS://B50002");
        waitFor(() -> "2".equals(text(scan, R.id.tvSizeNumH)));
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        waitFor(() -> find(draft, "商品编码：P003") != null);
        click(draft, "提交");
        clickDialog("确定");
        FragmentParentActivity document = open(FragmentParentActivity.class);
        // The submitted document opens in a new screen whose number label is filled in from the
        // server's answer.
        waitFor(() -> find(document, "入库单号：") != null);
        assertTrue(text(document, "入库单号：").startsWith("RK"));

        // Both cases of box X50001 are in, so the box is received and not taken again.
        typeRefused(openScan(main, "扫码入库"), "X50001", "该码不在您的待收货单据中");
    }

    @Test
    public void job21_aDealerScanningACodeOfAWaitingOrderGetsTheOrderToSign() {
        FragmentParentActivity waiting = openMenu(login("t201", "123456"), "扫码收货");
        waitFor(() -> find(waiting, "FH20240201001") != null);
        click(waiting, "扫码入库");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        // The code belongs to the waiting order FH20240201001, so the scan resolves to that order.
        type(scan, "HTTPS://B20008");
        FragmentParentActivity order = open(FragmentParentActivity.class);
        waitFor(() -> find(order, "FH20240201001") != null);
        // The scan screen closes itself once it has handed over to the order screen.
        assertTrue(scan.isFinishing());
        click(order, "提交");
        clickDialog("确定");
        waitFor(order::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job22_allocateGoodsFromAFellowDealer() {
        // t101 first picks the dealer to allocate from, then scans.
        FragmentParentActivity sources = openMenu(login("t101", "123456"), "调拨");
        waitFor(() -> find(sources, "商户名称：成都武侯酒行") != null);
        assertNotNull(find(sources, "请选择调拨对象"));
        click(sources, "商户名称：成都武侯酒行");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        type(scan, "X21001");
        // X21001 is counted in tvSizeNumX rather than tvSizeNumH.
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        // The draft screen shows the allocation party chosen on the first screen.
        waitFor(() -> find(draft, "调拨对象：") != null);
        assertEquals("成都武侯酒行", text(draft, "调拨对象："));
        click(draft, "提交");
        clickDialog("确定");
        // The server changes ownership only after the confirmed submit is handled, hence the poll.
        waitFor(() -> "T1001".equals(server.ownerOf("X21001")));
    }

    @Test
    public void job23_aDiscardedTransferTaskIsGoneWhenTheScreenOpensAgain() {
        MainActivity main = login("sd01", "123456");
        FragmentParentActivity sources = openMenu(main, "货权转移");
        waitFor(() -> find(sources, "商户名称：绵阳涪城酒业有限公司") != null);
        click(sources, "商户名称：绵阳涪城酒业有限公司");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        type(scan, "X40001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        // Leaving the scan screen with a scanned code offers a choice, and choosing to save keeps
        // the unfinished task.
        scan.onBackPressed();
        clickDialog("保存");
        // open takes the home screen started after the save.
        open(MainActivity.class);

        FragmentParentActivity withTask = openMenu(main, "货权转移");
        // A saved task appears with a continue button that names the transfer target.
        waitFor(() -> find(withTask, "继续完成") != null);
        assertEquals("绵阳涪城酒业有限公司", text(withTask, "转移对象："));
        click(withTask, "删除");
        clickDialog("确定");
        // The row disappears in the same screen once deletion has been confirmed.
        waitFor(() -> find(withTask, "继续完成") == null);

        FragmentParentActivity again = openMenu(main, "货权转移");
        waitFor(() -> find(again, "商户名称：绵阳涪城酒业有限公司") != null);
        // After reopening, the deleted task is not offered again.
        assertNull(find(again, "继续完成"));
        // The code's owner is unchanged because the transfer was never submitted.
        assertEquals("SD002", server.ownerOf("X40001"));
    }

    @Test
    public void job24_returnGoodsFromASubordinateWithTwoConfirmations() {
        FragmentParentActivity modes = openMenu(login("sd01", "123456"), "退货管理");
        waitFor(() -> find(modes, "退货给酒厂") != null);
        click(modes, "下级退货");
        ScanCodeActivity scan = open(ScanCodeActivity.class);
        type(scan, "X21001");
        waitFor(() -> "1".equals(text(scan, R.id.tvSizeNumX)));
        click(scan, "提交");
        FragmentParentActivity draft = open(FragmentParentActivity.class);
        waitFor(() -> find(draft, "商品编码：P001") != null);
        click(draft, "提交");
        // Returns ask twice: first a warning that stock will change, then a summary of the scanned
        // count.
        assertEquals("退货后会更新您的库存数据，请确认是否提交退货数据", dialogText(R.id.tv_message));
        clickDialog("确定");
        // One scanned code is summarised as one box and no cases.
        assertEquals("本次扫码数量：1箱  0盒", dialogText(R.id.tv_message));
        clickDialog("确定");
        // Ownership of X21001 passes to SD001 once both confirmations are given.
        waitFor(() -> "SD001".equals(server.ownerOf("X21001")));
    }

    @Test
    public void returningToTheDistilleryIsOfferedOnlyWhereTheServerAllowsIt() {
        // sd02 is refused the distillery return mode by the server.
        FragmentParentActivity modes = openMenu(login("sd02", "123456"), "退货管理");
        // the progress shown while the server is asked about the modes
        Dialog asking = ShadowDialog.getLatestDialog();
        // The progress dialog closing means the answer has been applied, so the absence check
        // below is not premature.
        waitFor(() -> !asking.isShowing());
        assertNotNull(find(modes, "下级退货"));
        assertNull(find(modes, "退货给酒厂"));
    }

    @Test
    public void receivingNeedsATickedOrderAndALocation() {
        MainActivity main = login("sd01", "123456");
        // The location is cleared before the list opens, so the screen has no fix when submit is
        // pressed.
        setNoPosition();
        FragmentParentActivity orders = openMenu(main, "扫码收货");
        waitFor(() -> reveal(orders, "IN20240110001") != null);
        // With nothing ticked, the ticked-order check is made before the location check.
        click(orders, "提交");
        assertEquals("请选择入库商品", ShadowToast.getTextOfLatestToast());
        click(orders, "IN20240110001");
        // Waits out the double-tap interval so the second press on submit counts as a new tap.
        waitOutDoubleTap();
        click(orders, "提交");
        assertEquals("请先定位后再提交", ShadowToast.getTextOfLatestToast());
        // Neither refusal started another screen.
        assertNull(OutboundJobsTest.startedScreen());
    }

    @Test
    public void scanningInNeedsALocationAndTakesTheNextCodeOnceItComes() {
        MainActivity main = login("sd01", "123456");
        setNoPosition();
        FragmentParentActivity orders = openMenu(main, "扫码收货");
        waitFor(() -> reveal(orders, "IN20240110001") != null);
        click(orders, "扫码入库");
        SDScanCodeActivity scan = open(SDScanCodeActivity.class);
        // The code the camera spots is not sent, and the camera goes on spotting; nor is a typed one.
        scan.onScanQRCodeSuccess("HTTPS://B10016");
        assertEquals("正在获取位置信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The camera keeps scanning after the refusal, so the next code can still be read.
        assertTrue(spotting(scan));
        type(scan, "HTTPS://B10016");
        // Lets any request the typed code might have sent finish, so the null check below is
        // meaningful.
        settled();
        assertNull(OutboundJobsTest.startedScreen());

        // Once a position is set and delivered, the same code goes through and ticks its order.
        setPosition(30.66, 104.06);
        settled();
        type(scan, "HTTPS://B10016");
        FragmentParentActivity found = open(FragmentParentActivity.class);
        waitFor(() -> reveal(found, "IN20240110001") != null);
        assertTrue(((CheckBox) row(found, "IN20240110001").findViewById(R.id.cbSelect)).isChecked());
    }

    @Test
    public void aClosedScanInScreenAsksForNoMoreFixes() {
        MainActivity main = login("sd01", "123456");
        setNoPosition();
        FragmentParentActivity orders = openMenu(main, "扫码收货");
        waitFor(() -> reveal(orders, "IN20240110001") != null);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The number of listeners is taken before the scan screen starts, to serve as the
        // baseline.
        int listening = shadowOf(manager).getLocationUpdateListeners().size();
        click(orders, "扫码入库");
        // The scan screen is built through a controller from the intent the list screen started,
        // so its full lifecycle can be driven by hand.
        ActivityController<SDScanCodeActivity> scan = Robolectric.buildActivity(SDScanCodeActivity.class,
                OutboundJobsTest.startedScreen()).setup();
        settled();
        scan.get().onBackPressed();
        scan.pause().stop().destroy();
        // Back at the baseline count, the destroyed screen has left no location listener
        // registered.
        assertEquals(listening, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void aLocationGrantedLaterWithTheGpsOffAsksToTurnOnTheGps() {
        FragmentParentActivity orders = openMenu(login("sd01", "123456"), "扫码收货");
        waitFor(() -> reveal(orders, "IN20240110001") != null);
        click(orders, "扫码入库");
        // The shared helper returns the action of the screen opened when location is granted with
        // the GPS off; here it must be the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, OutboundJobsTest.grantLocationLaterWithTheGpsOff(SDScanCodeActivity.class));
    }

    /** Taps a home menu entry that goes straight to the scan screen. */
    private static ScanCodeActivity openScan(MainActivity main, String name) {
        // The home menu entries load asynchronously, so the entry must appear before it is
        // clicked.
        waitFor(() -> find(main, name) != null);
        click(main, name);
        return open(ScanCodeActivity.class);
    }
}
