/*
 * Checks that the app-rate dialog is due on the 15th and 30th of thirty calls, and never again
 * once rating is recorded. Each call to showAppRateDialogNecessary counts as one start.
 */
package at.valvanix.amliebstenimmer.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStorageUtilTest {

    @Test
    public void theRateDialogIsDueOnEvery15thStartUntilRatingIsDone() {
        PreferenceStorageUtil storage = new PreferenceStorageUtil(RuntimeEnvironment.getApplication());
        StringBuilder due = new StringBuilder();
        for (int start = 1; start <= 30; start++) {
            if (storage.showAppRateDialogNecessary()) due.append(start).append(' ');
        }
        // Only the multiples of 15 are due, so thirty starts give exactly two entries.
        assertEquals("15 30 ", due.toString());

        storage.setAppRateDone();
        for (int start = 1; start <= 15; start++) {
            if (storage.showAppRateDialogNecessary()) due.append(start).append(' ');
        }
        // After setAppRateDone, fifteen more starts add nothing, so the string is unchanged.
        assertEquals("15 30 ", due.toString());
    }
}
