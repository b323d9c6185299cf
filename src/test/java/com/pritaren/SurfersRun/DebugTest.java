/*
 * Checks that Debug.Log, Debug.Warning and Debug.Error each write one entry under the "Unity
 * android" tag, at INFO, WARN and ERROR levels respectively, in call order.
 */
package com.pritaren.SurfersRun;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @Test
    public void logWarningAndErrorWriteUnderTheGamesTagAtTheirLevels() {
        Debug.Log("started");
        Debug.Warning("slow");
        Debug.Error("failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity android");
        // Exactly three entries, so none of the calls writes more than one line under this tag.
        assertEquals(3, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("started", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertEquals("failed", logs.get(2).msg);
    }
}
