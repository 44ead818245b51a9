/*
 * Checks under Robolectric that two Persistence instances built from one application context see
 * the same stored values of each type, and that LogUtils writes a four-line block per call under
 * its tag at the level asked for. The persistence test writes through one instance and then reads,
 * removes and clears through the other, so the test only passes if both instances work on one
 * shared store.
 */
package com.privelio.did.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.data.utils.LogMessagePriority;
import com.privelio.did.sdk.data.utils.LogUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PersistenceAndLogTest {

    @Test
    public void persistenceKeepsEachTypeForEveryInstance() {
        Context context = RuntimeEnvironment.getApplication();
        // A second instance is made from the same context further down; its reads only succeed if
        // the values live in storage reached through the context and not inside this instance.
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context);
        persistence.put("s", "text");
        persistence.put("i", 7);
        persistence.put("b", true);
        persistence.put("l", 8L);

        Persistence other = PersistenceFactory.getNewPersistenceInstance(context);
        // Each get passes a default of the same type as the stored value, which selects the typed
        // read; "missing" was never stored, so its default comes back unchanged.
        assertEquals("text", other.get("s", ""));
        assertEquals(7, other.get("i", 0));
        assertTrue(other.get("b", false));
        assertEquals(8L, other.get("l", 0L));
        assertEquals("none", other.get("missing", "none"));

        // Removing through one instance and clearing through the other checks that writes, too,
        // reach the shared store in both directions.
        other.remove("s");
        assertFalse(persistence.contains("s"));
        assertTrue(persistence.contains("i"));
        persistence.clear();
        assertFalse(other.contains("i"));
    }

    @Test
    public void logsFourLinesAtTheLevelAsked() {
        // One warning and one error are logged, and each call gives four lines (date, class and
        // method, message, priority), so eight lines are expected: the first four at WARN and the
        // last four at ERROR.
        LogUtils.logWarningWithPriority("Cls", "run", "warned", LogMessagePriority.IMPORTANT_AND_URGENT);
        LogUtils.logErrorWithPriority("Cls", "run", "failed", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogUtils.DID_TAG);
        assertEquals(8, logs.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(i < 4 ? Log.WARN : Log.ERROR, logs.get(i).type);
        }
        // The date line is matched only by pattern because it holds the current time; the priority
        // lines show IMPORTANT_AND_URGENT written as A and NOT_IMPORTANT_NOT_URGENT as D.
        assertTrue(logs.get(0).msg.matches("Date          : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        assertEquals("Class & method: Cls.run", logs.get(1).msg);
        assertEquals("Message       : warned", logs.get(2).msg);
        assertEquals("Priority      : A", logs.get(3).msg);
        // Indexes 6 and 7 are the message and priority lines of the second call, shifted by the
        // first call's four lines.
        assertEquals("Message       : failed", logs.get(6).msg);
        assertEquals("Priority      : D", logs.get(7).msg);
    }
}
