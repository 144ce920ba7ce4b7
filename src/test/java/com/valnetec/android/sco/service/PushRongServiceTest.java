/*
 * Checks that PushRongService, run once after login, connects the user to RongIM, sets the JPush
 * alias and tags, and then stops itself, and that JPush keeps running until the home activity
 * finishes. The second test seeds the server with a token that is rejected and checks that the
 * service fetches a fresh one, then stores it both locally and on the server. clearPush empties
 * the alias and tags before each test, so the alias wait cannot pass on a value left over from an
 * earlier test.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.ScoGlobal;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

/** J54: after login the home screen starts PushRongService: JPush alias and tags, then RongIM connect. */
public class PushRongServiceTest extends AppTestCase {

    @Before
    public void clearPush() {
        JPushInterface.setAliasAndTags(app, "", Collections.<String>emptySet(), null);
    }

    @Test
    public void loginRegistersPushAndConnectsTheUserToImAndPushStaysOnUntilTheAppEnds() {
        Activity home = login("m1");
        PushRongService service = runService(PushRongService.class);
        waitFor("IM connected", () -> "u-m1".equals(RongIMClient.getInstance().getCurrentUserId()));
        waitFor("push alias", () -> JPushInterface.getAlias() != null);
        assertEquals("13800000011", JPushInterface.getAlias());
        assertEquals(Collections.singleton("c1_company_user"), JPushInterface.getTags());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        // Destroying the service alone leaves push running; only finishing the home activity below
        // stops it.
        destroyServices();
        assertFalse(JPushInterface.isPushStopped(app));

        home.finish();
        assertTrue(JPushInterface.isPushStopped(app));
    }

    @Test
    public void rejectedTokenIsRefreshedFromTheServer() {
        // Seeds the user record with a token carrying the "expired:" prefix before login, and the
        // next assertion confirms that login copies it into userData.
        server.store().get("user", "u-m1").addProperty("rongcloudToken", "expired:u-m1@rongcloud");
        login("m1");
        assertEquals("expired:u-m1@rongcloud", ScoGlobal.userData.getRongcloudToken());
        runService(PushRongService.class);
        waitFor("IM connected after refresh", () -> "u-m1".equals(RongIMClient.getInstance().getCurrentUserId()));
        assertEquals("u-m1@rongcloud", ScoGlobal.userData.getRongcloudToken());
        assertEquals("u-m1@rongcloud", server.store().get("user", "u-m1").get("rongcloudToken").getAsString());
    }
}
