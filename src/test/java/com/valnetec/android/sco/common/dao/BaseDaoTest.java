package com.valnetec.android.sco.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnetec.android.sco.entity.Resource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDaoTest {

    @Test
    public void handledResourceRoundTripsThroughTheSchema() {
        BaseDao dao = new BaseDao(RuntimeEnvironment.getApplication());
        Resource resource = new Resource();
        resource.set_id("res-1");
        resource.setName("杆塔 1");
        resource.setHandleBehaviorId("beh-1");
        resource.setHandleState(true);
        resource.setSn(7);
        dao.insert(resource);

        List<Resource> stored = dao.loadAllByWhere(new Resource(), "handleBehaviorId = 'beh-1'");
        assertEquals(1, stored.size());
        assertEquals("杆塔 1", stored.get(0).getName());
        assertEquals(7, stored.get(0).getSn());
        assertTrue(stored.get(0).getHandleState());
    }
}
