package com.valnetec.android.sco.manage.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.notice.NoticeTestCase;

import org.junit.Test;

/** The 公告管理 hub (J38, J39) and its filter panel. */
public class NoticeListActivityTest extends NoticeTestCase {

    @Test
    public void backWhileTypingAFilterClosesThePanelWhichOpensAgain() {
        NoticeListActivity hub = hub("mgr");
        tab(hub, "已发布公告", AlreadyNoticeActivity.class);
        View panel = hub.findViewById(R.id.screening_inf_relativeLayout);
        for (int i = 0; i < 2; i++) {
            click(hub, R.id.setting);
            assertTrue("the panel opens, time " + (i + 1), panel.isShown());
            // Typing a title puts the focus in the hub's own panel, so the hub gets the back key.
            EditText title = hub.findViewById(R.id.message_name);
            assertTrue(title.requestFocus());
            title.setText("通知");
            hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            waitFor("the back key to be handled", () -> true);
            assertFalse(panel.isShown());
            assertFalse(hub.isFinishing());
        }
    }
}
