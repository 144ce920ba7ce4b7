package com.valnetec.android.sco.usersafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.manage.GridLayoutActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void fieldWorkerLogsInToTheMap() {
        Activity home = login("m1");
        assertTrue(home instanceof MainActivity);
        assertEquals("张三", ScoGlobal.userData.getName());
    }

    @Test
    public void managerLogsInToTheGrid() {
        Activity home = login("mgr");
        assertTrue(home instanceof GridLayoutActivity);
    }
}
