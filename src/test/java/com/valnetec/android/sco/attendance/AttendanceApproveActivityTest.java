/*
 * Drives the manager's attendance hub through a leave decision, then follows the outcome to the
 * applicant's side. The helpers chain together: hub() logs the manager in, leaveList waits on a
 * tab's list until the leave row appears, open clicks that row and waits for the approval screen,
 * and decide fills in the result and the remark and submits. The tests check the leave record in
 * the test server's store, then have the applicant open the outcome notice from the message
 * centre. Every step inside the hub goes through the static MyTabActivityGroup.group, which holds
 * the hub's tab group.
 */
package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import org.junit.Test;

/** J32: leave approval in the manager's hub, and what the applicant then sees. */
public class AttendanceApproveActivityTest extends AttendanceTestCase {

    /**
     * rows() joins these views' texts with "|", so one string gives applicant, type and duration
     * and identifies a single leave.
     */
    private static final int[] ROW = {R.id.tv_one, R.id.tv_two, R.id.tv_four};

    /** The list of the hub's tab (待审批列表 or 已审批列表), once it shows the applicant's leave. */
    private Activity leaveList(Activity hub, String tab, String applicant) {
        Activity leaves = tab(hub, tab, AttendanceApproveListActivity.class);
        ListView list = leaves.findViewById(R.id.list);
        // The list fills from a reply that comes later, so waitFor polls until the row appears;
        // open can only find the row after this.
        waitFor("the leaves", () -> rows(list, ROW).contains("申请人：" + applicant + "|请假类别：年假|请假时长：24小时"));
        return leaves;
    }

    /** The applicant's 年假 leave, opened from the list. */
    private static Activity open(Activity leaves, String applicant) {
        ListView list = leaves.findViewById(R.id.list);
        // The same joined string leaveList waited for; its position in the adapter is the row to
        // click.
        int row = rows(list, ROW).indexOf("申请人：" + applicant + "|请假类别：年假|请假时长：24小时");
        // A fresh row view from the adapter is clicked, so the handler the row itself carries
        // opens the screen; the ListView's item-click path is not used.
        list.getAdapter().getView(row, null, list).performClick();
        // The approval screen starts inside the tab group, not as a separate activity, so it is
        // taken from the group's current activity rather than from next().
        waitFor("the approval screen", () -> MyTabActivityGroup.group.getCurrentActivity() instanceof AttendanceApproveActivity);
        return MyTabActivityGroup.group.getCurrentActivity();
    }

    /** Whether the tab group shows the screen. */
    private static boolean shown(Activity screen) {
        ViewGroup content = MyTabActivityGroup.group.findViewById(android.R.id.content);
        // Shown means the group's content holds exactly one child and that child is the screen's
        // decor view; a leftover second screen fails the check.
        return content.getChildCount() == 1 && content.getChildAt(0) == screen.getWindow().getDecorView();
    }

    /** The applicant logs in and opens the notice of the outcome from the message centre. */
    private Activity applicantOpensTheNotice(String applicant, String title) {
        Activity home = login(applicant);
        clickListRow(home.getWindow().getDecorView(), "消息中心");
        Activity messages = next(home);
        ListView inbox = messages.findViewById(R.id.list_inform);
        waitFor("the notice", () -> rows(inbox, R.id.title_notice).contains(title));
        int row = rows(inbox, R.id.title_notice).indexOf(title);
        // Unlike the row click in open, this goes through the list's item-click listener, with the
        // row index also passed as the id.
        inbox.performItemClick(inbox.getAdapter().getView(row, null, inbox), row, row);
        return next(messages);
    }

    /** The manager decides on 李四's pending 年假 leave in the hub. */
    private void decide(String result, String remark) {
        Activity approve = open(leaveList(hub("mgr"), "待审批列表", "李四"), "李四");
        // The result field opens its wheel dialog on a touch that ends with ACTION_UP, so a touch
        // is sent rather than a click.
        touch(approve, R.id.et_apporve_result, MotionEvent.ACTION_UP);
        chooseInWheel(result);
        type(approve, R.id.et_approve_remark, remark);
        click(approve, R.id.submit);
        // The request is sent in the background; the success toast is the sign it finished.
        waitFor("the decision", () -> "提交成功".equals(latestToast()));
    }

    @Test
    public void aRejectedApplicantReappliesFromTheOutcome() {
        decide("不批准", "工作安排冲突");
        JsonObject rejected = server.store().get("leave", "lv-4");
        // A rejection is stored twice: as the leave's approveState "3" and as result 3 in its
        // first approval record.
        assertEquals("3", rejected.get("approveState").getAsString());
        assertEquals(3, rejected.getAsJsonArray("approveRecords").get(0).getAsJsonObject().get("result").getAsInt());

        Activity outcome = applicantOpensTheNotice("m2", "请假未批准");
        waitFor("the leave's state", () -> "不批准".equals(text(outcome, R.id.et_apporve_result)));
        assertEquals("工作安排冲突", text(outcome, R.id.et_approve_remark));
        // For a rejected leave, the outcome screen's submit button becomes a reapply button.
        assertEquals("重新申请", text(outcome, R.id.submit));
        click(outcome, R.id.submit);
        Activity again = next(outcome);
        assertTrue(again instanceof LeaveApplyActivity);
        // The new form comes prefilled from the rejected leave: the approver and a duration of 3.
        assertEquals("王建国", text(again, R.id.select_director));
        assertEquals("3", text(again, R.id.Text_Duration));
        click(again, R.id.leave_commit);
        waitFor("the new application", () -> "申请请假提交成功！".equals(latestToast()));
        // The reapplication is told apart as the applicant's other leave in state "2"; the id
        // check keeps the rejected leave out.
        JsonObject renewed = server.store().find("leave", l -> "u-m2".equals(l.get("leaveUserId").getAsString())
                && "2".equals(l.get("approveState").getAsString()) && !"lv-4".equals(l.get("_id").getAsString())).get(0);
        assertEquals("年假", renewed.get("type").getAsString());
        assertEquals("u-mgr", renewed.get("approveUserId").getAsString());
        assertEquals(rejected.get("startTime").getAsString(), renewed.get("startTime").getAsString());
        // The form's duration of 3 is stored as "3,0".
        assertEquals("3,0", renewed.get("leaveLong").getAsString());
    }

    @Test
    public void aManagerApprovesALeaveAndTheApplicantSeesIt() {
        Activity hub = hub("mgr");
        Activity pending = leaveList(hub, "待审批列表", "李四");
        Activity approve = open(pending, "李四");
        assertEquals("请假审批", text(approve, R.id.title));
        assertEquals("李四", text(approve, R.id.tv_leave_user));
        assertEquals("余杭管理站", text(approve, R.id.tv_leave_org));
        assertEquals("年假", text(approve, R.id.tv_leave_type));
        click(approve, R.id.submit);
        // Submitting before a result is chosen is refused with a toast.
        assertEquals("审批意见不能为空！", latestToast());
        touch(approve, R.id.et_apporve_result, MotionEvent.ACTION_UP);
        chooseInWheel("批准");
        type(approve, R.id.et_approve_remark, "同意，好好休息");
        click(approve, R.id.submit);
        waitFor("the approval", () -> "提交成功".equals(latestToast()));
        JsonObject leave = server.store().get("leave", "lv-4");
        assertEquals("1", leave.get("approveState").getAsString());
        assertEquals("同意，好好休息", leave.get("approveRemark").getAsString());
        // After the approval, the approval screen leaves the tab group and the same pending-list
        // activity is shown again in the tab.
        assertTrue("the tab shows the pending list again", shown(pending));
        ListView list = pending.findViewById(R.id.list);
        // The list reloads in the background; empty means this was the only pending leave.
        waitFor("the pending list without it", () -> rows(list, ROW).isEmpty());
        Activity approved = leaveList(hub, "已审批列表", "李四");
        Activity details = open(approved, "李四");
        // The approved tab opens the same screen class with a details title instead of the
        // approval one.
        assertEquals("审批详情", text(details, R.id.title));
        assertEquals("批准", text(details, R.id.et_apporve_result));

        Activity outcome = applicantOpensTheNotice("m2", "请假已批准");
        waitFor("the leave's state", () -> "批准".equals(text(outcome, R.id.et_apporve_result)));
        assertEquals("审批详情", text(outcome, R.id.title));
        assertEquals("年假", text(outcome, R.id.tv_leave_type));
        assertEquals("同意，好好休息", text(outcome, R.id.et_approve_remark));
        // In details mode the submit button is hidden, so nothing can be resubmitted.
        assertEquals(View.GONE, outcome.findViewById(R.id.submit).getVisibility());
    }
}
