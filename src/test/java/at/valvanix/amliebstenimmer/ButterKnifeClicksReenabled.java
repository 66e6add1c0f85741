package at.valvanix.amliebstenimmer;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric plug-in, run before each test: ButterKnife's click debouncing turns clicks off
 * until a message it posts to the main looper runs; Robolectric drops that message when a test
 * ends, which would leave every later test's clicks ignored. This turns them on again.
 */
public class ButterKnifeClicksReenabled implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() == null) {
            return; // the first test: no click has been made yet
        }
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
