/*
 * Checks that UpgradeDictionary.StatisticsData keeps its counters across a process restart,
 * simulated by nulling its static instance through reflection. Fields changed before save() must
 * come back in the next getInstance, while a change made after the last save must not.
 */
package com.sohu.inputmethod.settings.internet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDataTest {

    // drops the in-memory instance, as a new process would
    private static void forgetInstance() throws Exception {
        // The field is read reflectively with setAccessible, so it can be cleared even though it
        // is not visible here.
        Field instance = UpgradeDictionary.StatisticsData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void savedCountersComeBackInTheNextProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        forgetInstance();
        UpgradeDictionary.StatisticsData.getInstance(context).commitTextCount++;
        // cz is a string that entries are appended to; the appended text must reload unchanged.
        UpgradeDictionary.StatisticsData.getInstance(context).cz += "1,2|";
        UpgradeDictionary.StatisticsData.getInstance(context).save();
        // counted after the save: lost with the process
        UpgradeDictionary.StatisticsData.getInstance(context).helpOpenCount++;

        forgetInstance();
        UpgradeDictionary.StatisticsData data = UpgradeDictionary.StatisticsData.getInstance(context);
        assertEquals(1, data.commitTextCount);
        assertEquals("1,2|", data.cz);
        // Zero shows the reloaded instance came from storage rather than from the object changed
        // after save.
        assertEquals(0, data.helpOpenCount);
    }
}
