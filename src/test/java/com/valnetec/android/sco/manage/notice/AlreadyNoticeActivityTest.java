/*
 * Covers the manager's 已发布公告 tab of the notice hub: the list of published notices, bulk deletion
 * with checkboxes, rows that open a notice, a leave approval or a work order's progress, and the
 * filter panel. NoticeTestCase's helpers open the hub and its tab activity and read the rows by
 * title. The hub owns the title-bar buttons (btn_middle for edit mode, setting for the filter), so
 * those clicks go to the hub, while the list, checkboxes and delete bar live in the tab's
 * activity. Tests change server state directly through server.store(), including changing the auth
 * password so that later requests are refused.
 */
package com.valnetec.android.sco.manage.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.attendance.AttendanceApproveActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.managertask.WorkScheduleActivity;
import com.valnetec.android.sco.notice.AnnouncementDetailsActivity;
import com.valnetec.android.sco.notice.NoticeTestCase;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J39: the notices a manager has published (已发布公告), opened, filtered and deleted in bulk. */
public class AlreadyNoticeActivityTest extends NoticeTestCase {

    /**
     * The titles the manager's list must show, in this exact order, before anything is deleted.
     */
    private static final List<String> PUBLISHED = Arrays.asList("按时签到提醒", "新任务：派单：林下违规用火", "月度工作例会通知",
            "新任务：余杭监测点巡检", "严禁违规用火", "新任务：西湖古树日常巡检", "防火期巡护提醒", "请假未批准");

    /**
     * Toggles a row's checkbox; the checkbox is shown only after edit mode has been entered with
     * btn_middle.
     */
    private static void tick(ListView list, String title) {
        ((CheckBox) row(list, title).findViewById(R.id.notice_checkBox)).performClick();
    }

    @Test
    public void managerDeletesPublishedNoticesInBulk() {
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        ListView list = published.findViewById(R.id.list_inform);
        assertEquals(PUBLISHED, titles(list));
        assertEquals("公告类型：通知", text(row(list, "月度工作例会通知"), R.id.type_notice));

        // Entering edit mode shows the ll_button bar and a checkbox on each row.
        click(hub, R.id.btn_middle);
        assertEquals(View.VISIBLE, published.findViewById(R.id.ll_button).getVisibility());
        assertEquals(View.VISIBLE, row(list, "严禁违规用火").findViewById(R.id.notice_checkBox).getVisibility());
        tick(list, "严禁违规用火");
        tick(list, "防火期巡护提醒");
        click(published, R.id.btn_delete);
        // Deletion goes to the server, so the test waits for the success toast before reading the
        // list.
        waitFor("the deletion", () -> "删除成功！".equals(latestToast()));

        // Only the two ticked titles are gone; the remaining rows keep their relative order.
        assertEquals(Arrays.asList("按时签到提醒", "新任务：派单：林下违规用火", "月度工作例会通知", "新任务：余杭监测点巡检",
                "新任务：西湖古树日常巡检", "请假未批准"), titles(list));
        // A successful delete leaves edit mode, so the checkboxes are hidden again.
        assertEquals(View.GONE, row(list, "按时签到提醒").findViewById(R.id.notice_checkBox).getVisibility());
        // n-1 and n-2 are the seeded ids of the ticked notices; both the notices and their inbox
        // entries must be removed.
        assertNull(server.store().get("notice", "n-1"));
        assertNull(server.store().get("notice", "n-2"));
        assertTrue(server.store().find("inbox", e -> Arrays.asList("n-1", "n-2").contains(e.get("noticeId").getAsString())).isEmpty());
    }

    @Test
    public void deleteWithNothingTickedAndCancelDeleteNothing() {
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        ListView list = published.findViewById(R.id.list_inform);
        // Waits for the first load before entering edit mode.
        titles(list);
        click(hub, R.id.btn_middle);
        titles(list); // the list, loaded again, is seen before the next tap
        // Delete with nothing ticked must not remove anything.
        click(published, R.id.btn_delete);
        click(hub, R.id.btn_middle);
        tick(list, "严禁违规用火");
        // all_cancel drops the tick and leaves edit mode without deleting anything.
        click(published, R.id.all_cancel);
        assertEquals(View.GONE, published.findViewById(R.id.ll_button).getVisibility());
        assertEquals(PUBLISHED, titles(list));
        // The store still holds all 11 seeded notices.
        assertEquals(11, server.store().list("notice").size());
    }

    @Test
    public void rowsOpenTheNoticeTheLeaveApprovalOrTheWorkOrdersProgress() {
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        ListView list = published.findViewById(R.id.list_inform);

        tapRow(list, "月度工作例会通知");
        // A plain notice opens AnnouncementDetailsActivity with its id; the content is fetched
        // afterward, hence the wait.
        Activity detail = next(published);
        assertTrue(detail instanceof AnnouncementDetailsActivity);
        assertEquals("n-3", detail.getIntent().getStringExtra("noticeId"));
        waitFor("the notice", () -> "本月工作例会定于周五下午两点在市局三楼会议室召开。"
                .equals(text(detail.getWindow().getDecorView(), R.id.content_detail)));

        tapRow(list, "请假未批准");
        // A leave notice opens the approval screen with the leave's id and type "1".
        Intent approve = nextIntent(published);
        assertEquals(AttendanceApproveActivity.class.getName(), approve.getComponent().getClassName());
        assertEquals("lv-3", approve.getStringExtra("leaveId"));
        assertEquals("1", approve.getStringExtra(RequestConstant.TYPE_INTENT_KEY));

        tapRow(list, "新任务：余杭监测点巡检");
        // A task notice opens WorkScheduleActivity for resource t5, starting from page "0".
        Intent progress = nextIntent(published);
        assertEquals(WorkScheduleActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("t5", progress.getStringExtra("resourceId"));
        assertEquals("0", progress.getStringExtra("page"));
        // The progress comes page by page; a page the server refuses ends it with an error.
        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        WorkScheduleActivity schedule = open(WorkScheduleActivity.class, progress);
        waitFor("the error", () -> schedule.getString(R.string.get_resource_error).equals(latestToast()));
    }

    /** The progress of an order opened from its notice keeps its rows when the volume is turned down. */
    @Test
    public void aKeyOtherThanBackLeavesTheProgressRowsShown() {
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        tapRow(published.findViewById(R.id.list_inform), "新任务：余杭监测点巡检");
        WorkScheduleActivity schedule = open(WorkScheduleActivity.class, nextIntent(published));
        ListView plans = schedule.findViewById(R.id.workList);
        waitFor("the order's resources", () -> rows(plans).size() == 4);
        List<List<String>> shown = rows(plans);

        // A full key press, down then up, of a key other than back.
        schedule.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        schedule.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Gives any delayed handling of the key time to run before the rows are compared again.
        settle(300);
        assertEquals(shown, rows(plans));
        assertFalse(schedule.isFinishing());
    }

    @Test
    public void filterByTitleTypeAndDay() {
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        ListView list = published.findViewById(R.id.list_inform);
        // Waits for the list to load before the filter panel is used.
        titles(list);
        click(hub, R.id.setting);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        // Back with the panel open closes the panel only.
        published.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        published.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        assertFalse(published.isFinishing());
        click(hub, R.id.setting);
        // Filters by a title fragment, then by type through the wheel, then by yesterday's date
        // through the date picker opened by a touch on message_Month.
        type(hub, R.id.message_name, "通知");
        touch(hub.findViewById(R.id.message_vindicate), MotionEvent.ACTION_UP);
        chooseInWheel("通知");
        touch(hub.findViewById(R.id.message_Month), MotionEvent.ACTION_DOWN);
        pickDate(LocalDate.now().minusDays(1).toString());
        click(hub, R.id.message_query);
        assertEquals(View.GONE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        // Only one notice matches all three conditions together.
        assertEquals(Arrays.asList("月度工作例会通知"), titles(list));
    }

    @Test
    public void aFilteredListKeepsItsFilterOnItsNextPageAndAPageRefusedEndsItWithAnError() {
        // Seeds 11 more notices from u-m1, titled 巡护周报1 to 巡护周报11 and dated 21 to 31 days ago.
        for (int i = 1; i <= 11; i++) {
            inform("u-m1", 3, "巡护周报" + i, "内容" + i, LocalDate.now().minusDays(20 + i) + " 10:00:00");
        }
        NoticeListActivity hub = hub("mgr");
        AlreadyNoticeActivity published = tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        ListView list = published.findViewById(R.id.list_inform);
        titles(list);
        click(hub, R.id.setting);
        type(hub, R.id.message_name, "巡护周报");
        click(hub, R.id.message_query);
        // The filtered query returns exactly the 11 seeded notices.
        waitFor("the first page", () -> list.getAdapter().getCount() == 11);
        // Scrolling near the end makes the list ask for its next page, which must carry the same
        // title filter.
        list.setSelection(9);
        // The count stays 11 and every title still matches, so the next page added nothing outside
        // the filter.
        assertEquals(11, titles(list).size());
        assertTrue(titles(list).toString(), titles(list).stream().allMatch(t -> t.startsWith("巡护周报")));

        // With the password changed, running the query again gets a refusal, which must end in the
        // error toast.
        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        click(hub, R.id.setting);
        click(hub, R.id.message_query);
        waitFor("the error", () -> published.getString(R.string.get_resource_error).equals(latestToast()));
    }
}
