package com.valnetec.android.sco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.manage.GridLayoutActivity;

import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Shadows;

public class ScoApplicationTest extends AppTestCase {

    /** The reports the backend stand-in received whose stack trace mentions this text. */
    private List<JsonObject> reports(String text) {
        return server.store().find("crashReport", r -> r.get("STACK_TRACE").getAsString().contains(text));
    }

    private static String custom(JsonObject report, String key) {
        return report.getAsJsonObject("CUSTOM_DATA").get(key).getAsString();
    }

    @Test
    public void theFirstStartReportsTheDeviceSilently() {
        ErrorReporter reporter = ACRA.getErrorReporter();
        assertEquals("1", reporter.getCustomData("deviceReport"));
        assertEquals("现场运维1.03.79", reporter.getCustomData("appName"));
        // The backend came up after the app: what ACRA could not send then goes on its next start.
        reporter.checkReportsOnApplicationStart();
        waitFor("the device report", () -> !reports("DeviceInfo").isEmpty());
        JsonObject report = reports("DeviceInfo").get(0);
        assertTrue(report.get("IS_SILENT").getAsBoolean());
        assertEquals("1", custom(report, "deviceReport"));
        assertEquals("", custom(report, "userId"));
    }

    @Test
    public void aCrashIsReportedWithThePhoneTheUserAndTheApp() {
        GridLayoutActivity grid = (GridLayoutActivity) login("mgr");
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // What the next start of the app puts into ACRA's reports (the process goes on here).
        ((ScoApplication) app).initACRA();

        click(grid, R.id.header);
        Activity profile = next(grid);
        try {
            profile.findViewById(R.id.setting).performClick();
            fail("the test button should crash");
        } catch (RuntimeException crash) {
            // what ACRA's handler does with it, short of ending the process
            ACRA.getErrorReporter().handleException(crash);
        }
        waitFor("the crash report", () -> !reports("This is just a test").isEmpty());
        JsonObject report = reports("This is just a test").get(0);
        assertEquals("861234567890123", custom(report, "imei"));
        assertEquals("u-mgr", custom(report, "userId"));
        assertEquals("mgr", custom(report, "loginName"));
        assertEquals("王建国", custom(report, "displayName"));
        assertEquals("现场运维1.03.79", custom(report, "appName"));
        waitFor("the crash toast", () -> "程序出现异常，正在上报错误信息".equals(latestToast()));
    }
}
