/*
 * Robolectric tests that log in and drive the main screen: tab switching, the home menu, alert
 * dialogs, the daily reminder, the message box, the unread badge, the notice list and tapped push
 * notifications. Every screen a tap opens is read from the shadow application's queue of started
 * intents. The helpers at the end read and drain that queue, list the tab fragments by their
 * "MainTab" tags, collect the alert dialog fragments and scroll the home grid for its names.
 * Because started intents pile up in that queue, a test must consume or drain them in order, so
 * that each check reads the intent its own tap produced.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.fragment.HomeFragment;
import com.biz.sjf.shuijingfangdms.fragment.MineFragment;
import com.biz.sjf.shuijingfangdms.fragment.PdfViewFragment;
import com.biz.sjf.shuijingfangdms.fragment.ReportsFormFragment;
import com.biz.sjf.shuijingfangdms.fragment.login.WebViewFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageBoxFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageDetailFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageNowFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageTipsDialogFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.NoticeListFragment;
import com.biz.util.TimeUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTestBase {

    @Test
    public void theMainScreenSwitchesBetweenItsFourTabs() {
        MainActivity main = login("sd01", "123456");
        // shownTabs also asserts that only the fragment tagged for position 0 is unhidden, so this
        // checks the tab order and the start state together.
        assertEquals(Arrays.asList(HomeFragment.class, ReportsFormFragment.class, MessageBoxFragment.class, MineFragment.class),
                shownTabs(main, 0));

        // Index 2 is the message box in the order checked above; shownTabs then asserts that every
        // other tab fragment is hidden.
        selectTab(main, 2);
        assertTrue(shownTabs(main, 2).contains(MessageBoxFragment.class));
        // The text check on homeFrame shows the content was really built, not just that the
        // fragment state flipped.
        waitFor(() -> texts(main.findViewById(R.id.homeFrame)).contains("消息盒子"));
        selectTab(main, 3);
        waitFor(() -> texts(main.findViewById(R.id.homeFrame)).contains("李明"));
        // Going back to a lower index checks that hiding works in both directions, not only
        // forward.
        selectTab(main, 1);
        assertTrue(shownTabs(main, 1).contains(ReportsFormFragment.class));
    }

    @Test
    public void theHomeMenuShowsTheUsersModulesAndOpensTheirScreens() {
        MainActivity main = login("t101", "123456");
        RecyclerView menu = main.findViewById(R.id.homeFrame).findViewById(R.id.list);
        // The grid may bind its rows lazily, so the test waits until a full scroll collects all
        // ten names before it compares their order.
        waitFor(() -> menuNames(menu).size() == 10);
        assertEquals(Arrays.asList("扫码收货", "扫码出库", "库存盘点", "调拨", "退货管理", "期初盘点", "产品追溯", "条码查询", "问卷调查", "消息提醒"),
                menuNames(menu));

        // Each entry but the stock check (which asks first) opens its screen.
        List<String> opened = new ArrayList<>();
        // Nine of the ten names are tapped, so nine screens are expected in the result, in menu
        // order.
        for (String name : menuNames(menu)) {
            if (!name.equals("库存盘点")) {
                // Leftover intents are drained first, so the intent read below is the one this tap
                // produced.
                dropStarted();
                clickText(menu, name);
                // peek leaves the intent queued; nextIntent then consumes it.
                waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                Intent intent = nextIntent();
                // Screens hosted by FragmentParentActivity carry their fragment class in the
                // KEY_FRAGMENT extra. Standalone activities have none, so their component's short
                // class name is recorded instead, which starts with a dot for classes under the
                // app package, e.g. ".activity.TraceabilityScanActivity".
                Class<?> fragment = (Class<?>) intent.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT);
                opened.add(fragment != null ? fragment.getSimpleName() : intent.getComponent().getShortClassName());
            }
        }
        assertEquals(Arrays.asList("SDInStorageDetailFragment", "ScanCodeOutFragment",
                "SelectAllocationAndTransferSourceFragment", "SelectResultGoodsModeFragment",
                "SelectBeginningCheckObjectFragment", ".activity.TraceabilityScanActivity",
                ".activity.BarcodeInfoQueryActivity", "QuestionnaireSurveyInfoFragment", "MessageNowFragment"), opened);
    }

    @Test
    public void alertsPopUpAndAreMarkedReadWithIKnow() {
        MainActivity main = login("t201", "123456");
        // Account t201 gets two alerts; index 1 is the one added later in getFragments order,
        // which the test treats as the one on top.
        waitFor(() -> alerts(main).size() == 2);
        MessageTipsDialogFragment top = alerts(main).get(1);
        assertTrue(texts(top.getView()).containsAll(Arrays.asList("经销商满意度问卷", "请于本周内完成经销商满意度问卷。")));

        // tv_ok is the acknowledge button; each tap must lower the count of alerts by exactly one.
        top.getView().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> alerts(main).size() == 1);
        alerts(main).get(0).getView().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> alerts(main).isEmpty());
    }

    @Test
    public void alertsAreCheckedAtMostOnceInTenSeconds() throws InterruptedException {
        MainActivity main = login("t201", "123456");
        // The time is taken right after login, before the alerts show, so the ten-second window is
        // measured from no later than the first check.
        long checked = System.currentTimeMillis();
        waitFor(() -> alerts(main).size() == 2);
        alerts(main).get(1).getView().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> alerts(main).size() == 1);

        View refresh = main.findViewById(R.id.homeFrame).findViewById(R.id.refreshLayout);
        // A pull inside the window must leave the count at 1, showing that no new check ran.
        pull(refresh);
        settled();
        assertEquals(1, alerts(main).size());

        // Sleeps until 10.1 s after the first check. For example, if 3,000 ms have passed it
        // sleeps 7,100 ms; Math.max keeps the argument from going negative, which Thread.sleep
        // would reject, when the window has already passed.
        Thread.sleep(Math.max(0, checked + 10100 - System.currentTimeMillis()));
        pull(refresh);
        // After the window a pull runs a new check, and the count goes back to 2.
        waitFor(() -> alerts(main).size() == 2);
    }

    @Test
    public void theDailyReminderLeadsOnToTheMessageBox() {
        MainActivity main = login("sd01", "123456");
        RecyclerView menu = main.findViewById(R.id.homeFrame).findViewById(R.id.list);
        clickText(menu, "消息提醒");
        FragmentParentActivity reminder = next(FragmentParentActivity.class);
        // The reminder header is expected to show today's date in the yyyy-MM-dd format.
        String today = TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        waitFor(() -> texts(reminder.getWindow().getDecorView()).contains(today));
        assertTrue(texts(reminder.findViewById(R.id.list)).contains("消息公告-消息公告"));

        // The message box link must finish the reminder and leave the main screen on tab 2.
        clickText(reminder.getWindow().getDecorView(), "消息盒子");
        assertTrue(reminder.isFinishing());
        assertTrue(shownTabs(main, 2).contains(MessageBoxFragment.class));
    }

    @Test
    public void theDailyReminderDoesNotGoPastToday() {
        MainActivity main = login("sd01", "123456");
        clickText(main.findViewById(R.id.homeFrame).findViewById(R.id.list), "消息提醒");
        FragmentParentActivity reminder = next(FragmentParentActivity.class);
        Button back = reminder.findViewById(R.id.btn_1);
        Button forward = reminder.findViewById(R.id.btn_2);
        String today = TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        // 24 * 3600 * 1000L is 86,400,000 ms; the L suffix makes the product a long before it is
        // subtracted from the long time.
        String yesterday = TimeUtil.format(System.currentTimeMillis() - 24 * 3600 * 1000L, "yyyy-MM-dd");
        waitFor(() -> texts(reminder.getWindow().getDecorView()).contains(today));
        // On today's page the forward button must be disabled, so the reminder cannot move into
        // the future.
        assertFalse(forward.isEnabled());

        back.performClick();
        waitFor(() -> texts(reminder.getWindow().getDecorView()).contains(yesterday));
        assertTrue(texts(reminder.findViewById(R.id.list)).contains("异常情况 - 负库存问题"));
        // One day back, forward is enabled again; moving forward returns to today and disables it
        // once more.
        assertTrue(forward.isEnabled());

        forward.performClick();
        waitFor(() -> texts(reminder.getWindow().getDecorView()).contains(today));
        assertFalse(forward.isEnabled());
    }

    @Test
    public void theMessageBoxOpensAGroupItsFileAndDeletesAMessage() {
        MainActivity main = login("sd01", "123456");
        // selectTab returns the view of the chosen tab, and the message box checks run inside it.
        View box = selectTab(main, 2);
        waitFor(() -> texts(box).contains("负库存问题"));
        // A group entry opens a list of that group only: one title is present and another is
        // absent.
        clickText(box.findViewById(R.id.list), "【样酒】下游T1实际签收数量异常");
        FragmentParentActivity sample = next(FragmentParentActivity.class);
        waitFor(() -> texts(sample.findViewById(R.id.list)).contains("下游实际签收数量异常"));
        assertFalse(texts(sample.findViewById(R.id.list)).contains("下游超过1个月未签收"));
        sample.onBackPressed();

        ((ViewGroup) ((ViewGroup) box.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(3).performClick();
        waitFor(() -> !texts(box).contains("负库存问题"));
        assertTrue(texts(box).contains("问卷提醒"));

        clickText(box.findViewById(R.id.list), "消息公告");
        FragmentParentActivity detail = next(FragmentParentActivity.class);
        assertEquals(MessageDetailFragment.class, fragment(detail).getClass());
        waitFor(() -> texts(detail.findViewById(R.id.list)).contains("关于节假日发货安排的通知"));

        // The attachment link opens PdfViewFragment, which must load the downloaded file with one
        // page.
        clickText(detail.findViewById(R.id.list), "查看附件");
        FragmentParentActivity pdf = next(FragmentParentActivity.class);
        assertEquals(PdfViewFragment.class, fragment(pdf).getClass());
        assertPdfShown(pdf);

        // Tapping the item itself, rather than its attachment link, raises a popup whose delete
        // action removes the row.
        clickText(detail.findViewById(R.id.list), "关于节假日发货安排的通知");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        waitFor(() -> !texts(detail.findViewById(R.id.list)).contains("关于节假日发货安排的通知"));
    }

    @Test
    public void theUnreadBadgeFollowsWhatWasRead() {
        MainActivity main = login("sd01", "123456");
        CommonTabLayout tabs = main.findViewById(R.id.mainTabLayout);
        // The badge on tab 2 must be visible and read 8 before anything is opened.
        waitFor(() -> tabs.getMsgView(2).getVisibility() == View.VISIBLE && "8".equals(tabs.getMsgView(2).getText().toString()));

        View box = selectTab(main, 2);
        clickText(box, "负库存问题");
        FragmentParentActivity detail = next(FragmentParentActivity.class);
        waitFor(() -> texts(detail.findViewById(R.id.list)).contains("负库存提醒"));
        detail.onBackPressed();
        pull(box.findViewById(R.id.refreshLayout));
        // Opening one unread message and refreshing must lower the badge from 8 to 7.
        waitFor(() -> "7".equals(tabs.getMsgView(2).getText().toString()));
    }

    @Test
    public void theNoticeListOpensPagesAndFiles() {
        MainActivity main = login("sd01", "123456");
        selectTab(main, 3);
        // The menu label comes from the app's string resources rather than a literal, so it
        // matches whatever text the menu shows.
        clickText(main.findViewById(R.id.homeFrame), main.getString(R.string.mine_menu_message_center));
        FragmentParentActivity notices = next(FragmentParentActivity.class);
        assertEquals(NoticeListFragment.class, fragment(notices).getClass());
        waitFor(() -> texts(notices.findViewById(R.id.list)).contains("系统升级公告"));
        // One notice must be absent from the list while another is present.
        assertFalse(texts(notices.findViewById(R.id.list)).contains("业务员考核办法"));

        clickText(notices.findViewById(R.id.list), "系统升级公告");
        FragmentParentActivity page = next(FragmentParentActivity.class);
        assertEquals(WebViewFragment.class, fragment(page).getClass());
        WebView webView = page.findViewById(R.id.webView);
        // A page-type notice loads notice/info with its id, relative to the server base URL.
        assertEquals(server.baseUrl() + "notice/info?id=n2", shadowOf(webView).getLastLoadedUrl());

        clickText(notices.findViewById(R.id.list), "第一季度销售政策");
        FragmentParentActivity pdf = next(FragmentParentActivity.class);
        assertEquals(PdfViewFragment.class, fragment(pdf).getClass());
        assertPdfShown(pdf);

        // The agreement is attached as a Word file, which the viewer cannot open.
        clickText(notices.findViewById(R.id.list), "年度经销协议");
        FragmentParentActivity doc = next(FragmentParentActivity.class);
        PDFView view = doc.findViewById(R.id.pdf_view);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The viewer must show the PDF error toast, close its progress dialog and keep zero pages.
        waitFor(() -> doc.getString(R.string.toast_pdf_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(0, view.getPageCount());
    }

    @Test
    public void aTappedPushOpensTheNoticesOrTheLogin() {
        login("sd01", "123456");
        // A payload with bType 2 opens the notice list, and backing out of it starts
        // LoginActivity.
        push("{\"bType\":\"2\"}");
        FragmentParentActivity notices = next(FragmentParentActivity.class);
        assertEquals(NoticeListFragment.class, fragment(notices).getClass());
        waitFor(() -> texts(notices.findViewById(R.id.list)).contains("系统升级公告"));
        notices.onBackPressed();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        // A payload with bType 1 goes straight to LoginActivity.
        push("{\"bType\":\"1\"}");
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Sends the broadcast the push service sends when its notification is tapped. */
    private static void push(String extra) {
        // The category and the package are both set to the app's own package name, so the
        // broadcast reaches a receiver inside the app; the JSON payload goes in the extra.
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The main looper is idled so the receiver's work has run before the caller reads the
        // started intents.
        idleMain();
    }

    /**
     * Waits until the viewer is done with the downloaded file and checks that it opened it: the
     * server stand-in's PDFs have one US Letter page (612 x 792 points).
     */
    private static void assertPdfShown(FragmentParentActivity pdf) {
        PDFView view = pdf.findViewById(R.id.pdf_view);
        // The latest dialog is taken at once as this screen's progress dialog, before anything
        // else can show a newer one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNotEquals(pdf.getString(R.string.toast_pdf_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, view.getPageCount());
        // Only the height-to-width ratio is compared, about 1.294 within 0.01, so the check holds
        // at any scale the viewer renders the page.
        assertEquals(792f / 612f, view.getPageSize(0).getHeight() / view.getPageSize(0).getWidth(), 0.01);
    }

    private static Intent nextIntent() {
        // Removes the intent from the queue; it returns null once nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far, so the next one is the answer to what follows. */
    private static void dropStarted() {
        // Each read consumes one intent; idling between reads lets posted work run, and that work
        // may start more screens, which the loop also drains.
        while (nextIntent() != null) {
            idleMain();
        }
    }

    /** The tab fragments in order, after checking that only the given one shows. */
    private static List<Class<?>> shownTabs(MainActivity main, int position) {
        idleMain();
        List<Class<?>> out = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith("MainTab")) {
                // The assertion message is the tag. A fragment must be visible exactly when its
                // tag is "MainTab" plus the given position; for position 2 that is MainTab2, and
                // every other tab must be hidden.
                assertEquals(fragment.getTag(), fragment.getTag().equals("MainTab" + position), !fragment.isHidden());
                out.add(fragment.getClass());
            }
        }
        return out;
    }

    private static List<MessageTipsDialogFragment> alerts(MainActivity main) {
        List<MessageTipsDialogFragment> out = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Fragments with no view are left out, so only alerts whose views exist are counted.
            if (fragment instanceof MessageTipsDialogFragment && fragment.getView() != null) {
                out.add((MessageTipsDialogFragment) fragment);
            }
        }
        return out;
    }

    /** The names in the menu grid, read while scrolling it from top to bottom. */
    private static List<String> menuNames(RecyclerView menu) {
        // LinkedHashSet keeps the names in first-seen order and drops the rows seen again when
        // successive half-page scrolls overlap.
        Set<String> out = new LinkedHashSet<>();
        menu.scrollToPosition(0);
        idleMain();
        while (true) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView name = menu.getChildAt(i).findViewById(R.id.name);
                if (name != null) {
                    out.add(name.getText().toString());
                }
            }
            // At the bottom, or when the grid cannot scroll at all, the loop ends after reading
            // the rows on screen.
            if (!menu.canScrollVertically(1)) {
                break;
            }
            // Scrolling half the height at a time leaves no row unseen between two reads.
            menu.scrollBy(0, menu.getHeight() / 2);
            idleMain();
        }
        return new ArrayList<>(out);
    }
}
