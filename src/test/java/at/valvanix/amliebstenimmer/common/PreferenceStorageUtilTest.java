package at.valvanix.amliebstenimmer.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.valvanix.amliebstenimmer.R;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStorageUtilTest {

    @Test
    public void theRateDialogIsDueOnEvery15thStartUntilRatingIsDone() {
        assertEquals("Am liebsten immer", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        PreferenceStorageUtil storage = new PreferenceStorageUtil(RuntimeEnvironment.getApplication());
        StringBuilder due = new StringBuilder();
        for (int start = 1; start <= 30; start++) {
            if (storage.showAppRateDialogNecessary()) due.append(start).append(' ');
        }
        assertEquals("15 30 ", due.toString());

        storage.setAppRateDone();
        for (int start = 1; start <= 15; start++) {
            if (storage.showAppRateDialogNecessary()) due.append(start).append(' ');
        }
        assertEquals("15 30 ", due.toString());
    }
}
