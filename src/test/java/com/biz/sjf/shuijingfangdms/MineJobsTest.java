package com.biz.sjf.shuijingfangdms;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs H (mine): the Mine tab with the document history, abnormal codes with the online service
 * and the hotline, the settings pages, and the questionnaire, with the menu filtered by user type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MineJobsTest extends AppTestBase {

    @Test
    public void mineTabShowsTheUserAndTheDocumentHistoryWithResubmit() {
        View main = mineTab("sd01");
        assertEquals("李明", text(main, R.id.tvUserName));
        assertEquals("成都锦江商贸有限公司", text(main, R.id.tvUserJob));
        assertEquals(Arrays.asList("我的出库", "我的入库", "待入库任务", "我的退货", "追溯记录", "盘点记录", "货权转移记录",
                "通讯录", "消息中心", "在线客服", "客服热线", "我的拼单", "我的设备号"), column(main, R.id.tvTitle));

        click(main, "我的出库");
        View history = screen(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        assertEquals(Arrays.asList("单号：CK20240301001", "单号：CK20240101001", "单号：CK20231210001", "单号：CK20230601001"),
                column(history, R.id.tvDelete));
        assertEquals(Arrays.asList("提交失败", "已出库", "已签收", "已签收"), column(history, R.id.tvContent4));

        click(history, "重新提交");
        waitFor(() -> "已出库".equals(column(history, R.id.tvContent4).get(0)));
        assertTrue(column(history, R.id.tvAgainSubmit).isEmpty());

        click(history, "单号：CK20240301001");
        View details = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(details, "CK20240301001") != null);
        assertTrue(texts(details).containsAll(Arrays.asList("出库详情", "蓉城超市春熙路店", "已出库")));
    }

    @Test
    public void salesmanMenuNamesDealersAndHistoryAsksForTheDealerFirst() {
        View main = mineTab("xs01");
        assertEquals(Arrays.asList("经销商出库", "经销商入库", "经销商退货", "追溯记录", "盘点记录", "盘点记录(业务员)", "调拨记录",
                "货权转移记录", "通讯录", "消息中心", "在线客服", "客服热线", "我的拼单", "我的设备号"), column(main, R.id.tvTitle));

        click(main, "经销商出库");
        View dealers = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(dealers, "成都锦江商贸有限公司(SD001)") != null);
        click(dealers, "成都锦江商贸有限公司(SD001)");
        View history = screen(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        assertEquals("单号：CK20240301001", column(history, R.id.tvDelete).get(0));
    }

    @Test
    public void historyFilterDrawerPicksTheStatus() {
        View main = mineTab("sd01");
        click(main, "我的出库");
        View history = screen(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        View filter = history.findViewById(R.id.filterFrame);

        click(history, "查询");
        settle(history);
        click(filter.findViewById(R.id.status2List), "已签收");
        click(filter, "确定");
        settle(history);
        waitFor(() -> column(history, R.id.tvDelete).equals(Arrays.asList("单号：CK20231210001", "单号：CK20230601001")));
    }

    @Test
    public void abnormalCodeGoesToTheOnlineServiceAndTheHotlineDials() {
        View main = mineTab("sd01");
        click(main, "在线客服");
        View codes = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(codes, "HTTPS://B10002") != null);
        assertEquals(Arrays.asList("HTTPS://B10002", "X40002"), column(codes, R.id.text1));
        click(codes, "X40002");
        click(codes, "复制提交");
        FragmentParentActivity chat = next(FragmentParentActivity.class);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("\"条码\":\"X40002\"") && copied.contains("\"异常信息类型\":\"该码已不在您的库存中\""));
        WebView web = chat.findViewById(R.id.wb_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&nickName=李明&businessParam=excepitionId1:X40002"));

        click(main, "客服热线");
        View hotline = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(hotline, "400-800-0000") != null);
        assertEquals(Arrays.asList("客服热线", "物流专线"), column(hotline, R.id.tvContactCustomerService));
        click(hotline, "400-800-0000");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());
    }

    @Test
    public void settingsPagesShowTheQuestionsAboutAndTheAddressBook() {
        View main = mineTab("sd01");
        click(main, "设置");
        View settings = screen(next(FragmentParentActivity.class));
        click(settings, "常见问题");
        FragmentParentActivity questions = next(FragmentParentActivity.class);
        WebView web = questions.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "question.html", shadowOf(web).getLastLoadedUrl());

        click(settings, "关于我们");
        View about = screen(next(FragmentParentActivity.class));
        assertEquals("版本号：1.0.0", text(about, R.id.tvVersion));

        click(main, "通讯录");
        View book = screen(next(FragmentParentActivity.class));
        assertTrue(texts(book).containsAll(Arrays.asList("李明", "成都锦江商贸有限公司", "13800000001", "sd01")));
    }

    @Test
    public void questionnaireIsAnsweredQuestionByQuestionAndCommitted() {
        Activity survey = questionnaire();
        View answer = screen(survey);
        click(answer, "满意");
        click(answer, "下一题");
        waitFor(() -> find(answer, "物流跟踪") != null);
        assertEquals("2、您希望增加哪些服务？（多选）", text(answer, R.id.tvTitle));
        click(answer, "物流跟踪");
        click(answer, "线上对账");
        waitOutDoubleTap();
        click(answer, "提交");
        waitFor(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("问卷提交成功，感谢参与！"));
        click(dialog, "确定");
        assertTrue(survey.isFinishing());
    }

    @Test
    public void abnormalCodesNeedOneSelected() {
        View main = mineTab("sd01");
        click(main, "在线客服");
        View codes = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(codes, "HTTPS://B10002") != null);
        click(codes, "复制提交");
        assertEquals("请选择异常条码", ShadowToast.getTextOfLatestToast());
        // No screen of the app was opened.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(started.toString(), started.getComponent() == null);
        }
    }

    @Test
    public void everyQuestionNeedsAnAnswer() {
        View answer = screen(questionnaire());
        click(answer, "下一题");
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        assertEquals("1、您对发货及时性是否满意？（单选）", text(answer, R.id.tvTitle));
    }

    /** Logs in and opens the Mine tab; returns the main screen. */
    private static View mineTab(String account) {
        View main = screen(login(account, "123456"));
        click(main, "我的");
        waitFor(() -> find(main, "设置") != null);
        return main;
    }

    /** Opens the questionnaire from the home menu and starts answering; returns its first question. */
    private static Activity questionnaire() {
        View main = screen(login("sd01", "123456"));
        waitFor(() -> find(main, "问卷调查") != null);
        click(main, "问卷调查");
        View info = screen(next(FragmentParentActivity.class));
        waitFor(() -> find(info, "经销商满意度调查") != null);
        click(info, "开始答题");
        Activity answer = next(FragmentParentActivity.class);
        waitFor(() -> find(screen(answer), "满意") != null);
        return answer;
    }

    /** A button takes a second tap only half a second after the first. */
    private static void waitOutDoubleTap() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the screen's animations (a drawer opening or closing) run to their end. */
    private static void settle(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
        }
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the view that shows the text, or the nearest view around it that takes clicks. */
    private static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no \"" + text + "\" on the screen: " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown view with the text or content description, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with the id, top to bottom. */
    private static List<String> column(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
