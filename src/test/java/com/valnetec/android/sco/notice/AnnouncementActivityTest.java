/*
 * Drives the message centre against the test server. It covers the listed notices with their read
 * marks, marking a notice read when it is opened, and a work-order notice starting the offline
 * download. It also covers the manager's tab sending leave and work-order notices to other
 * screens, the filter popup, paging by ten, and a reload on a push broadcast. Tests seed extra
 * notices with inform before opening a screen and check the server store afterwards. Release dates
 * come from day, relative to today, so the date filters and the 30-day window hold on any run
 * date.
 */
package com.valnetec.android.sco.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.attendance.AttendanceApproveActivity;
import com.valnetec.android.sco.manage.notice.NoticeListActivity;
import com.valnetec.android.sco.managertask.WorkScheduleActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** J37: the message centre (消息中心), the notices it opens and the screens special notices lead to. */
public class AnnouncementActivityTest extends NoticeTestCase {

    /**
     * Returns today's date shifted by offset days in ISO form, year-month-day; offset -1 gives
     * yesterday, and the filter test splits such a string on dashes into the three numbers its
     * picker wheels take.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    @Test
    public void fieldWorkerOpensAnUnreadNoticeAndItsAttachment() throws Exception {
        Activity notices = messageCentre("m1");
        ListView list = notices.findViewById(R.id.list_inform);
        assertEquals(Arrays.asList("按时签到提醒", "新任务：派单：林下违规用火", "月度工作例会通知", "严禁违规用火",
                "新任务：西湖古树日常巡检", "防火期巡护提醒", "请假已批准"), titles(list));
        View unread = row(list, "月度工作例会通知");
        // An unread row shows an empty read mark, while a read one shows 已阅读.
        assertEquals("", text(unread, R.id.title_isread));
        assertEquals("公告类型：通知", text(unread, R.id.type_notice));
        assertEquals("王建国", text(unread, R.id.name_notice));
        assertEquals("已阅读", text(row(list, "严禁违规用火"), R.id.title_isread));
        // A work-order notice shows its lines after the order id.
        assertEquals("派单：林下违规用火\n请尽快到现场处理", text(row(list, "新任务：派单：林下违规用火"), R.id.content_notice));

        tapRow(list, "月度工作例会通知");
        AnnouncementDetailsActivity detail = (AnnouncementDetailsActivity) next(notices);
        // The read flag is checked right after the detail starts, before its content is waited
        // for, so marking read happens as the notice is opened.
        assertEquals("1", server.store().get("inbox", "ib-9").get("isRead").getAsString());
        waitFor("the notice", () -> "月度工作例会通知".equals(text(detail.getWindow().getDecorView(), R.id.title_detail)));
        View page = detail.getWindow().getDecorView();
        assertEquals("本月工作例会定于周五下午两点在市局三楼会议室召开。", text(page, R.id.content_detail));
        assertEquals("公告类型：通知", text(page, R.id.type_detail));
        assertEquals("王建国", text(page, R.id.name_detail));

        Gallery gallery = detail.findViewById(R.id.gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        SimpleDraweeView photo = gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.simple_drawee_view);
        assertTrue(photo.getImageUri().toString().endsWith("/img-notice-1"));
        // Tapping the only attachment opens the preview with a local file path, whose bytes must
        // equal the server's stored file, so the image is on disk before the preview starts.
        gallery.performItemClick(null, 0, 0);
        Intent preview = nextIntent(detail);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertArrayEquals(server.store().file("img-notice-1").bytes,
                Files.readAllBytes(Paths.get(preview.getStringExtra("path"))));

        // Back from the notice: the list reloads and shows it read.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        // The reload after going back is asynchronous, so the read mark is polled rather than
        // checked once.
        waitFor("the list to show the notice read", () -> "已阅读".equals(text(row(list, "月度工作例会通知"), R.id.title_isread)));
    }

    @Test
    public void fieldWorkerOpeningAWorkOrderNoticeDownloadsTheOrdersOfflineData() throws Exception {
        Activity notices = messageCentre("m1");
        ListView list = notices.findViewById(R.id.list_inform);
        tapRow(list, "新任务：派单：林下违规用火");
        // This toast marks the end of the order's offline download; the store then holds an
        // offline package for the worker.
        waitFor("the download", () -> "离线数据下载完成".equals(latestToast()));
        assertEquals("1", server.store().get("inbox", "ib-23").get("isRead").getAsString());
        assertNotNull(server.store().offlinePackage("u-m1"));
    }

    @Test
    public void managerTabLeadsLeaveNoticesToApprovalAndWorkOrderNoticesToTheirProgress() throws Exception {
        // Only the last 30 days are listed in the manager's tab.
        inform("u-mgr", 7, "新任务：西湖古树日常巡检", "t1,西湖古树日常巡检,请在截止日期前完成", day(-1) + " 10:00:00");
        // This notice is 40 days old, outside the tab's 30-day window, so it must not appear
        // below.
        inform("u-mgr", 3, "旧通知", "四十天前的通知", day(-40) + " 10:00:00");
        NoticeListActivity hub = hub("mgr");
        AnnouncementActivity notices = tab(hub, "接收的公告", AnnouncementActivity.class);
        ListView list = notices.findViewById(R.id.list_inform);
        // The first title is not seeded by this test; the seeded work-order notice follows it and
        // the 40-day-old one is absent.
        assertEquals(Arrays.asList("请假审批", "新任务：西湖古树日常巡检"), titles(list));

        tapRow(list, "请假审批");
        Activity approve = next(notices);
        assertTrue(approve instanceof AttendanceApproveActivity);
        // The leave notice passes its leave id on to the approval screen as the leaveId extra.
        assertEquals("lv-4", approve.getIntent().getStringExtra("leaveId"));
        assertEquals("1", server.store().get("inbox", "ib-18").get("isRead").getAsString());

        tapRow(list, "新任务：西湖古树日常巡检");
        Intent progress = nextIntent(notices);
        assertEquals(WorkScheduleActivity.class.getName(), progress.getComponent().getClassName());
        // resourceId is the first comma-separated part of the seeded content, t1, and page is
        // passed as the string 0.
        assertEquals("t1", progress.getStringExtra("resourceId"));
        assertEquals("0", progress.getStringExtra("page"));
    }

    /** Opens the filter panel of the message centre once its list has loaded. */
    private static View filterPanel(Activity notices) throws Exception {
        // Reading the titles serves as the wait for the list to load before the settings button is
        // clicked.
        titles(notices.findViewById(R.id.list_inform));
        click(notices, R.id.setting);
        // The popup is held only in a private field, so reflection reads it to reach the panel's
        // views; renaming that field breaks this helper.
        Field field = AnnouncementActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        return ((PopupWindow) field.get(notices)).getContentView();
    }

    @Test
    public void filterByReadStateAndDateRange() throws Exception {
        Activity notices = messageCentre("m1");
        ListView list = notices.findViewById(R.id.list_inform);
        View panel = filterPanel(notices);
        panel.findViewById(R.id.information_is_read).performClick();
        // The start-date field opens its picker on touch down, not on a click.
        touch(panel.findViewById(R.id.information_start_date), MotionEvent.ACTION_DOWN);
        View picker = shownDialog().getWindow().getDecorView();
        String[] from = day(-2).split("-");
        String[] to = day(-1).split("-");
        String[] wheels = {"year", "month", "day"};
        // One dialog sets both ends of the range: the wheels tagged year, month and day take the
        // start date, and those prefixed end_ take the end date.
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) picker.findViewWithTag(wheels[i])).setValue(Integer.parseInt(from[i]));
            ((NumberPicker) picker.findViewWithTag("end_" + wheels[i])).setValue(Integer.parseInt(to[i]));
        }
        clickText(picker, "确定");
        panel.findViewById(R.id.information_message_query).performClick();
        // Read notices released the day before yesterday or yesterday.
        assertEquals(Arrays.asList("严禁违规用火", "新任务：西湖古树日常巡检"), titles(list));
    }

    @Test
    public void aFilteredListKeepsItsFilterOnItsNextPage() throws Exception {
        // Eleven notices sharing a title prefix, 21 to 31 days old, are more than one page of ten
        // once the name filter is applied.
        for (int i = 1; i <= 11; i++) {
            inform("u-m1", 3, "巡护周报" + i, "内容" + i, day(-20 - i) + " 10:00:00");
        }
        Activity notices = messageCentre("m1");
        ListView list = notices.findViewById(R.id.list_inform);
        View panel = filterPanel(notices);
        ((EditText) panel.findViewById(R.id.information_message_name)).setText("巡护周报");
        panel.findViewById(R.id.information_message_query).performClick();
        // A count of 11 is ten filtered rows plus the loading row shown at the end of a page that
        // may have more.
        waitFor("the first page", () -> list.getAdapter().getCount() == 11);
        // Selecting row 9, the last of the page, fetches page two; all 11 titles must still carry
        // the prefix, which shows that the filter goes with the next page's request.
        list.setSelection(9);
        assertEquals(11, titles(list).size());
        assertTrue(titles(list).toString(), titles(list).stream().allMatch(t -> t.startsWith("巡护周报")));
    }

    @Test
    public void listsPageByTenReloadOnAPushAndEndWithAnErrorAtAPageTheServerRefuses() throws Exception {
        // Six notices, 11 to 16 days old, join the worker's existing seven for 13 in all: a first
        // page of ten and a second of three.
        for (int i = 1; i <= 6; i++) {
            inform("u-m1", 3, "通知" + i, "内容" + i, day(-10 - i) + " 10:00:00");
        }
        Activity notices = messageCentre("m1");
        ListView list = notices.findViewById(R.id.list_inform);
        // The 11 adapter rows are ten notices plus the loading row.
        waitFor("the first page", () -> list.getAdapter().getCount() == 11);
        // Scrolled to the last row, the list shows its loading row and fetches the next page.
        list.setSelection(9);
        assertEquals(13, titles(list).size());
        // The oldest seeded notice, 16 days old, comes last at index 12.
        assertEquals("通知6", titles(list).get(12));

        // Released at the last second of today, this notice sorts first once the list reloads.
        inform("u-m1", 4, "最新提醒", "刚发布", day(0) + " 23:59:59");
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_ALERT, "最新提醒");
        // The broadcast imitates an arriving JPush notification, and the open list reacts by
        // reloading from its first page.
        app.sendBroadcast(push);
        waitFor("the list to reload", () -> list.getAdapter().getCount() > 1
                && "最新提醒".equals(text(list.getAdapter().getView(0, null, list), R.id.title_notice)));

        // A page the server refuses ends the list where it is (its loading row goes away), with an error.
        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        list.setSelection(9);
        // Ten titles remain, the reloaded first page, and no second page is added.
        assertEquals(10, titles(list).size());
        assertEquals(app.getString(R.string.get_resource_error), latestToast());
    }
}
