/*
 * Robolectric tests for the Mine tab on a tall 360×2400 dp screen. Each test logs in through
 * mineTab or questionnaire, opens screens by tapping visible text, and reads lists with column,
 * which returns the texts of one view id. The tests cover the menu for each account type, document
 * history search, filters, paging and resubmit, the GPS prompt, the online service and hotline,
 * the settings pages and the questionnaire. Started activities are read from the shadow
 * application's queue, so each tap's screen is taken with next before the following tap.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        assertEquals("李明", textOf(main, R.id.tvUserName));
        assertEquals("成都锦江商贸有限公司", textOf(main, R.id.tvUserJob));
        // Account sd01's menu titles in order; the salesman account xs01 below gets a different
        // list.
        assertEquals(Arrays.asList("我的出库", "我的入库", "待入库任务", "我的退货", "追溯记录", "盘点记录", "货权转移记录",
                "通讯录", "消息中心", "在线客服", "客服热线", "我的拼单", "我的设备号"), column(main, R.id.tvTitle));

        clickShown(main, "我的出库");
        View history = decorOf(next(FragmentParentActivity.class));
        // The column read from tvDelete carries the order numbers; the test waits for all four
        // rows before comparing them.
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        assertEquals(Arrays.asList("单号：CK20240301001", "单号：CK20240101001", "单号：CK20231210001", "单号：CK20230601001"),
                column(history, R.id.tvDelete));
        assertEquals(Arrays.asList("提交失败", "已出库", "已签收", "已签收"), column(history, R.id.tvContent4));

        EditText search = history.findViewById(R.id.et_search);
        // Searching "2023" must narrow the list to the two 2023 orders, and a search with no match
        // must empty it and show the no-data toast.
        search.setText("2023");
        waitFor(() -> column(history, R.id.tvDelete).equals(Arrays.asList("单号：CK20231210001", "单号：CK20230601001")));
        search.setText("CK1999");
        waitFor(() -> column(history, R.id.tvDelete).isEmpty());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // Clearing the search must bring back all four rows.
        search.setText("");
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);

        // Resubmitting the failed first order changes its status, and then no row shows a resubmit
        // button.
        clickShown(history, "重新提交");
        waitFor(() -> "已出库".equals(column(history, R.id.tvContent4).get(0)));
        assertTrue(column(history, R.id.tvAgainSubmit).isEmpty());

        // Tapping an order number opens its details, which must show the order, its consignee and
        // its status.
        clickShown(history, "单号：CK20240301001");
        View details = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(details, "CK20240301001") != null);
        assertTrue(texts(details).containsAll(Arrays.asList("出库详情", "蓉城超市春熙路店", "已出库")));
    }

    @Test
    public void salesmanMenuNamesDealersAndHistoryAsksForTheDealerFirst() {
        View main = mineTab("xs01");
        assertEquals(Arrays.asList("经销商出库", "经销商入库", "经销商退货", "追溯记录", "盘点记录", "盘点记录(业务员)", "调拨记录",
                "货权转移记录", "通讯录", "消息中心", "在线客服", "客服热线", "我的拼单", "我的设备号"), column(main, R.id.tvTitle));

        // For a salesman, history first asks for a dealer; picking one opens that dealer's four
        // outbound orders.
        clickShown(main, "经销商出库");
        View dealers = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(dealers, "成都锦江商贸有限公司(SD001)") != null);
        clickShown(dealers, "成都锦江商贸有限公司(SD001)");
        View history = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        assertEquals("单号：CK20240301001", column(history, R.id.tvDelete).get(0));
    }

    @Test
    public void historyFilterDrawerPicksTheStatus() {
        View main = mineTab("sd01");
        clickShown(main, "我的出库");
        View history = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        View filter = history.findViewById(R.id.filterFrame);

        // Animations are settled after the drawer opens and after it closes, so its rows can be
        // tapped and the list can be read.
        clickShown(history, "查询");
        settleAnimations(history);
        clickShown(filter.findViewById(R.id.status2List), "已签收");
        clickShown(filter, "确定");
        settleAnimations(history);
        waitFor(() -> column(history, R.id.tvDelete).equals(Arrays.asList("单号：CK20231210001", "单号：CK20230601001")));
    }

    @Test
    public void historyAsksAgainForAPageThatFailedAndAFilterStartsOnPageOne() {
        // Account sd02 has more than one page, so loadMoreAfterAFailure can check that a failed
        // page is requested again.
        View main = mineTab("sd02");
        clickShown(main, "我的出库");
        View history = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() > 0);
        loadMoreAfterAFailure(history.findViewById(R.id.refreshLayout), "单号：CK20230102001");

        clickShown(history, "查询");
        settleAnimations(history);
        View filter = history.findViewById(R.id.filterFrame);
        clickShown(filter.findViewById(R.id.status2List), "取消出库");
        clickShown(filter, "确定");
        settleAnimations(history);
        // The filtered result is a single order, expected as a fresh first page rather than as
        // rows appended after the loaded ones.
        waitFor(() -> column(history, R.id.tvDelete).equals(Arrays.asList("单号：CK20230102001")));
    }

    @Test
    public void historyWithTheGpsOffAsksOnceToTurnItOn() {
        View main = mineTab("sd01");
        // With no last-known position and the GPS provider off, opening history must show exactly
        // one showing dialog with the GPS prompt.
        OutboundJobsTest.setNoPosition();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickShown(main, "我的出库");
        View history = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> column(history, R.id.tvDelete).size() == 4);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && findText(dialog.getWindow().getDecorView(), "请打开定位服务(GPS)后再使用该功能") != null).count());
    }

    @Test
    public void abnormalCodeGoesToTheOnlineServiceAndTheHotlineDials() {
        View main = mineTab("sd01");
        clickShown(main, "在线客服");
        View codes = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(codes, "HTTPS://B10002") != null);
        // The two abnormal codes are listed in the column of text1.
        assertEquals(Arrays.asList("HTTPS://B10002", "X40002"), column(codes, R.id.text1));
        clickShown(codes, "X40002");
        // After one code is picked, the copy-and-submit button puts a text holding the code and
        // its error type on the clipboard and opens the chat page.
        clickShown(codes, "复制提交");
        FragmentParentActivity chat = next(FragmentParentActivity.class);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("\"条码\":\"X40002\"") && copied.contains("\"异常信息类型\":\"该码已不在您的库存中\""));
        WebView web = chat.findViewById(R.id.wb_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The chat URL must end with the URL-encoded nick name and a businessParam naming the
        // picked code.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&nickName=%E6%9D%8E%E6%98%8E&businessParam=excepitionId1:X40002"));
        // The page asks for a document: the file manager is offered.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> { }, new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() {
                return new String[]{"application/pdf"};
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        waitFor(() -> dialogWith("文件管理器") != null);
        // The file manager dialog is dismissed so that later taps on the main screen are not
        // covered by it.
        dialogWith("文件管理器").dismiss();

        clickShown(main, "客服热线");
        View hotline = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(hotline, "400-800-0000") != null);
        assertEquals(Arrays.asList("客服热线", "物流专线"), column(hotline, R.id.tvContactCustomerService));
        clickShown(hotline, "400-800-0000");
        // The hotline tap's dial intent is the next one queued; it must use ACTION_DIAL with a
        // tel: URI.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());
    }

    @Test
    public void settingsPagesShowTheQuestionsAboutAndTheAddressBook() {
        View main = mineTab("sd01");
        clickShown(main, "设置");
        View settings = decorOf(next(FragmentParentActivity.class));
        clickShown(settings, "常见问题");
        FragmentParentActivity questions = next(FragmentParentActivity.class);
        WebView web = questions.findViewById(R.id.webView);
        // The FAQ page must load question.html from the server base URL.
        assertEquals(server.baseUrl() + "question.html", shadowOf(web).getLastLoadedUrl());

        clickShown(settings, "关于我们");
        View about = decorOf(next(FragmentParentActivity.class));
        assertEquals("版本号：1.0.0", textOf(about, R.id.tvVersion));

        clickShown(main, "通讯录");
        View book = decorOf(next(FragmentParentActivity.class));
        // The address book must show the user's name, company, phone number and account.
        assertTrue(texts(book).containsAll(Arrays.asList("李明", "成都锦江商贸有限公司", "13800000001", "sd01")));
    }

    @Test
    public void questionnaireIsAnsweredQuestionByQuestionAndCommitted() {
        Activity survey = questionnaire();
        View answer = decorOf(survey);
        // The first question takes a single choice before "next question" moves on; the second
        // takes two choices.
        clickShown(answer, "满意");
        clickShown(answer, "下一题");
        waitFor(() -> findText(answer, "物流跟踪") != null);
        assertEquals("2、您希望增加哪些服务？（多选）", textOf(answer, R.id.tvTitle));
        clickShown(answer, "物流跟踪");
        clickShown(answer, "线上对账");
        // Waits out the double-tap interval so that the submit tap counts as a fresh tap.
        waitOutDoubleTap();
        clickShown(answer, "提交");
        waitFor(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("问卷提交成功，感谢参与！"));
        // Confirming the success dialog must finish the questionnaire screen.
        clickShown(dialog, "确定");
        assertTrue(survey.isFinishing());
    }

    @Test
    public void abnormalCodesNeedOneSelected() {
        View main = mineTab("sd01");
        clickShown(main, "在线客服");
        View codes = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(codes, "HTTPS://B10002") != null);
        // Submitting with no code picked must show the toast asking for an abnormal code.
        clickShown(codes, "复制提交");
        assertEquals("请选择异常条码", ShadowToast.getTextOfLatestToast());
        // No screen of the app was opened.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(started.toString(), started.getComponent() == null);
        }
    }

    @Test
    public void everyQuestionNeedsAnAnswer() {
        View answer = decorOf(questionnaire());
        clickShown(answer, "下一题");
        // With no answer, "next question" must show the toast and stay on question 1.
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        assertEquals("1、您对发货及时性是否满意？（单选）", textOf(answer, R.id.tvTitle));
    }

    /** Logs in and opens the Mine tab; returns the main screen. */
    private static View mineTab(String account) {
        View main = decorOf(login(account, "123456"));
        // The tab is opened by its label, and the settings entry showing is the sign that the tab
        // is ready.
        clickShown(main, "我的");
        waitFor(() -> findText(main, "设置") != null);
        return main;
    }

    /** Opens the questionnaire from the home menu and starts answering; returns its first question. */
    private static Activity questionnaire() {
        View main = decorOf(login("sd01", "123456"));
        waitFor(() -> findText(main, "问卷调查") != null);
        clickShown(main, "问卷调查");
        View info = decorOf(next(FragmentParentActivity.class));
        waitFor(() -> findText(info, "经销商满意度调查") != null);
        // Starting the survey opens the answer screen, which the caller gets once its first option
        // has shown.
        clickShown(info, "开始答题");
        Activity answer = next(FragmentParentActivity.class);
        waitFor(() -> findText(decorOf(answer), "满意") != null);
        return answer;
    }
}
