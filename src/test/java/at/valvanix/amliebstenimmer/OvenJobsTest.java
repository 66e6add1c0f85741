/*
 * Drives the app's oven screens under Robolectric against an OvenStub. Covered are connection,
 * device search, the program list, baking, the baking service, the alarm, oven settings and
 * reconnecting, each checked through views, dialogs, notifications and the stub's fields. Each
 * test creates an OvenStub and a MainActivity, directly or through openBacksTab and startBaking,
 * then moves device time with run. The fields main, oven and bakingService are shared by the
 * helpers and the test bodies, so a test sets up the oven first, then the activity, then clicks.
 * waitFor polls with real sleeps for work such as Picasso's image loading that run's looper idling
 * alone may not finish.
 */
package at.valvanix.amliebstenimmer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenParameters;
import at.valvanix.amliebstenimmer.feature.backs.bluetooth.BluetoothListDialogFragment;
import at.valvanix.amliebstenimmer.feature.oven_settings.SettingsActivity;
import at.valvanix.amliebstenimmer.feature.oven_settings.language.LanguageListDialogFragment;
import at.valvanix.amliebstenimmer.receivers.BakingDoneReceiver;
import at.valvanix.amliebstenimmer.receivers.BakingReceiver;
import at.valvanix.amliebstenimmer.services.BakingService;
import at.valvanix.amliebstenimmer.stubs.OvenStub;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The oven jobs, from the app's screens through ReschApplication's GATT service to the oven
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OvenJobsTest {

    /**
     * The Robolectric application cast to ReschApplication; tests read its connection state and
     * system services from it.
     */
    private ReschApplication app;
    /**
     * Assigned by each test or by startBaking before the activity is built; tests read its fields
     * such as running, selectedProgram and volume to check what the app sent.
     */
    private OvenStub oven;
    private MainActivity main;
    /**
     * Null until run sees the app start BakingService; run clears it when the service stops, and
     * tearDown destroys whatever is left.
     */
    private ServiceController<BakingService> bakingService;

    @Before
    public void setUp() {
        app = (ReschApplication) RuntimeEnvironment.getApplication();
        // The Bluetooth, location and notification permissions, BLE support, an enabled adapter,
        // enabled location and exact alarms are all in place before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // a fresh process: no baking service state left from an earlier test
        BakingService.setIsOffline(false);
        BakingService.running = false;
        // the system installs the providers of the manifest
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Lets work queued during setup run before the test body starts.
        run(100);
    }

    @After
    public void tearDown() {
        // run nulls this field once the service stops, so only a service still alive at the end is
        // destroyed here.
        if (bakingService != null) {
            bakingService.destroy();
        }
    }

    @Test
    public void backsTabConnectsTheBondedOvenByItselfAndDisconnects() {
        // The tests treat true as an oven already bonded, so opening the tab is expected to
        // connect with no click.
        oven = new OvenStub(app, true);
        openBacksTab();
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getConnectionState());
        assertEquals(View.VISIBLE, view(R.id.action_bluetooth_disconnect).getVisibility());
        assertEquals(View.GONE, view(R.id.action_bluetooth_connect).getVisibility());
        // The picture is loaded asynchronously, so it is polled with waitFor instead of being
        // checked right after run.
        waitFor(() -> picture() == R.drawable.oven_pic_active);

        // Disconnecting and then connecting again checks that the two buttons swap visibility in
        // both directions.
        view(R.id.action_bluetooth_disconnect).performClick();
        run(100);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, app.getConnectionState());
        assertEquals(View.VISIBLE, view(R.id.action_bluetooth_connect).getVisibility());
        waitFor(() -> picture() == R.drawable.oven_pic);

        view(R.id.action_bluetooth_connect).performClick();
        run(100);
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getConnectionState());
        assertEquals(View.VISIBLE, view(R.id.action_bluetooth_disconnect).getVisibility());
    }

    @Test
    public void deviceListFindsPairsAndConnectsAnOven() {
        // false gives an oven that is not bonded yet, so it has to be found and paired through the
        // list.
        oven = new OvenStub(app, false);
        openBacksTab();
        view(R.id.action_bluetooth_connect).performClick();
        // 3.5 s of device time lets the search find the oven before the list is read.
        run(3500);
        final BluetoothListDialogFragment list = deviceList();
        final RecyclerView devices = list.requireView().findViewById(R.id.list_bluetooth);
        // Four rows are expected: the "No paired oven" title at position 1 and the oven's name at
        // 3; rows 0 and 2 are not checked.
        waitFor(() -> devices.getAdapter().getItemCount() == 4);
        assertEquals("No paired oven", text(devices, 1, R.id.out_title));
        assertEquals(OvenStub.NAME, text(devices, 3, R.id.out_name));

        // Tapping the oven row is expected to bond it, connect, and close the dialog.
        devices.findViewHolderForAdapterPosition(3).itemView.performClick();
        run(1000);
        assertTrue(app.getSystemService(BluetoothManager.class).getAdapter().getBondedDevices().contains(oven.device));
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getConnectionState());
        assertFalse(list.isAdded());
    }

    @Test
    public void deviceListCancelStopsTheSearch() {
        oven = new OvenStub(app, false);
        openBacksTab();
        view(R.id.action_bluetooth_connect).performClick();
        run(3500);
        final BluetoothListDialogFragment list = deviceList();
        list.requireView().findViewById(R.id.action_bluetooth_cancel).performClick();
        run(100);
        assertFalse(list.isAdded());
        // Cancel has to stop discovery on the adapter as well as close the dialog.
        assertFalse(app.getSystemService(BluetoothManager.class).getAdapter().isDiscovering());
        assertEquals(View.VISIBLE, view(R.id.action_bluetooth_connect).getVisibility());
    }

    @Test
    public void backsTabListsTheProgramsOfTheDataFile() {
        oven = new OvenStub(app, true);
        openBacksTab();
        final RecyclerView programs = (RecyclerView) view(R.id.list_programs);
        // Eight programs; row 5 shows the number "6", so the numbers shown are one-based.
        waitFor(() -> programs.getAdapter().getItemCount() == 8);
        assertEquals("Bread", text(programs, 0, R.id.out_title));
        assertEquals("60 min", text(programs, 0, R.id.out_duration));
        assertEquals("6", text(programs, 5, R.id.out_title_number));
    }

    @Test
    public void bakingScreenSelectsStartsShowsPauseAndStops() {
        // startBaking takes a one-based number: 2 clicks list position 1, and the oven is expected
        // to report selectedProgram 2.
        startBaking(2);
        assertTrue(oven.running);
        assertEquals(2, oven.selectedProgram);
        assertEquals("Heating up", text(R.id.out_oven_activity));

        run(15000);
        // After 15 s of a 70-minute program (4200 s), 69:45 remains; the regex lets the seconds
        // digit vary.
        assertTrue(text(R.id.out_minutes).matches("69:4\\d min"));
        final ProgressBar progress = (ProgressBar) view(R.id.out_progress);
        assertEquals(4200, progress.getMax());
        // Progress counts elapsed seconds, so it should equal 4200 minus the oven's remaining
        // seconds, within 2.
        assertEquals(4200 - oven.remaining(), progress.getProgress(), 2);
        // The door opening mid-bake should turn the minutes text into "Paused" within the next 15
        // s.
        oven.openDoor();
        run(15000);
        assertEquals("Paused", text(R.id.out_minutes));

        view(R.id.action_stop).performClick();
        run(500);
        assertFalse(oven.running);
        // The door is closed again, and 15 s pass, before the test checks that the start button is
        // back.
        oven.closeDoor();
        run(15000);
        assertEquals(View.VISIBLE, view(R.id.action_start).getVisibility());
    }

    @Test
    public void finishedBakeOffersClose() {
        startBaking(4);
        // 1500 s is used here as program 4's length; the extra 15 s lets the screen read the
        // finished state.
        run(1500 * 1000 + 15000);
        assertEquals("Done", text(R.id.out_minutes));
        assertEquals("Close", text(R.id.action_stop));
        view(R.id.action_stop).performClick();
        run(500);
        assertEquals(View.VISIBLE, view(R.id.list_programs).getVisibility());
    }

    @Test
    public void failedStartAndReadOfferRetry() {
        oven = new OvenStub(app, true);
        openBacksTab();
        clickProgram(0);
        // Starting with the door open is expected to end in the "Start failed" dialog.
        oven.openDoor();
        view(R.id.action_start).performClick();
        run(500);
        assertEquals("Start failed", dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();

        // With the oven out of range, reopening a program should end in "Oven not answering"
        // within 10 s.
        oven.inRange = false;
        clickBack();
        clickProgram(0);
        run(10000);
        assertEquals("Oven not answering", dialogTitle());
    }

    @Test
    public void bakingServiceCountsDownAndTabBarsShowAndStop() {
        startBaking(1);
        // While baking, BakingService is expected to run in the foreground with a notification
        // titled "Baking".
        final Notification ongoing = shadowOf(bakingService.get()).getLastForegroundNotification();
        assertEquals("Baking", ongoing.extras.getString(Notification.EXTRA_TITLE));

        // Shop, More and Home must each show the baking bar with a time ending in " min".
        for (int tab : new int[]{R.id.action_shop, R.id.action_settings, R.id.action_home}) {
            main.findViewById(tab).performClick();
            run(2000);
            assertEquals(View.VISIBLE, view(R.id.container_baking).getVisibility());
            assertTrue(text(R.id.out_baking_time).endsWith(" min"));
        }
        // Two more seconds must change the shown text, which shows the bar counts down without any
        // click.
        final String shown = text(R.id.out_baking_time);
        run(2000);
        assertFalse(shown.equals(text(R.id.out_baking_time)));

        view(R.id.action_stop).performClick();
        run(500);
        assertFalse(oven.running);
        assertEquals(View.GONE, view(R.id.container_baking).getVisibility());
    }

    @Test
    public void alarmSetAtStartShowsBakingDoneWhichOpensBacksTab() {
        startBaking(3);
        final AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // startBaking already let the app set the alarm, so the next scheduled one is read.
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Program 3's alarm is expected 1800 s (30 min) from now, within 2 s.
        assertEquals(1800, (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000, 2);

        // The receiver is called directly, as the alarm firing would call it.
        new BakingDoneReceiver().onReceive(app, new Intent(app, BakingDoneReceiver.class));
        final Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "Baking done".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElseThrow();
        // The tap intent of the "Baking done" notification must carry KEY_SHOW_OVEN, and a
        // MainActivity built from it must select the backs tab.
        final Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra(MainActivity.KEY_SHOW_OVEN, false));
        final MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(R.id.action_backs, ((BottomNavigationView) opened.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void bakingScreenReconnectsAfterTheOvenDropsOut() {
        startBaking(1);
        // After dropOut the test later sets inRange back to true itself, so this first reconnect,
        // given 7 s, is expected to fail.
        oven.dropOut();
        run(500);
        assertEquals(View.VISIBLE, view(R.id.out_oven_disconnected).getVisibility());

        view(R.id.action_reconnect).performClick();
        run(7000);
        assertEquals("Connection failed", dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();

        oven.inRange = true;
        view(R.id.action_reconnect).performClick();
        run(1000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getConnectionState());
        assertEquals(View.GONE, view(R.id.out_oven_disconnected).getVisibility());
    }

    @Test
    public void tabBarReconnectsAfterTheOvenDropsOut() {
        startBaking(1);
        // The drop happens while the Home tab shows, so the reconnect button checked is the one in
        // the tab bar.
        main.findViewById(R.id.action_home).performClick();
        oven.dropOut();
        run(2000);
        assertEquals(View.VISIBLE, view(R.id.action_reconnect).getVisibility());

        oven.inRange = true;
        view(R.id.action_reconnect).performClick();
        run(2000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, app.getConnectionState());
        assertEquals(View.GONE, view(R.id.action_reconnect).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.action_stop).getVisibility());
    }

    @Test
    public void ovenSettingsAreReadAndAChangeIsWritten() {
        oven = new OvenStub(app, true);
        openBacksTab();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        run(500);
        // The values read from the oven show as DE, 80 % and 50 %.
        assertEquals("DE", ((TextView) settings.findViewById(R.id.out_language)).getText().toString());
        assertEquals("80 %", ((TextView) settings.findViewById(R.id.out_diplay_percent)).getText().toString());
        assertEquals("50 %", ((TextView) settings.findViewById(R.id.out_volume_percent)).getText().toString());

        final SeekBar volume = settings.findViewById(R.id.progress_volume);
        volume.setProgress(30);
        // The listener is called by hand with fromUser true, as a user's drag would call it.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 30, true);
        run(1000);
        assertEquals(30, oven.volume);
        // Only the volume changes; brightness staying at 80 shows the write leaves the other
        // setting as it was.
        assertEquals(80, oven.brightness);
    }

    @Test
    public void ovenSettingsBoxShowsTheBakeAndStopsIt() {
        startBaking(1);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        run(2000);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_baking).getVisibility());
        // Program 1 runs 60 min, so 2 s in the box shows 59:xx.
        assertTrue(((TextView) settings.findViewById(R.id.out_baking_time)).getText().toString().matches("59:\\d\\d min"));

        settings.findViewById(R.id.action_stop).performClick();
        run(500);
        assertFalse(oven.running);
        assertEquals(View.GONE, settings.findViewById(R.id.container_baking).getVisibility());
    }

    @Test
    public void ovenSettingsReconnectPassesOverABondedDeviceWithoutName() {
        final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The only bonded device has no name, so reconnecting is expected to skip it and fail at
        // once.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.action_reconnect).performClick();
        run(100);
        assertEquals("Connection failed", dialogTitle());
    }

    @Test
    public void languageDialogRecreatedByTheSystemCloses() {
        oven = new OvenStub(app, true);
        openBacksTab();
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        run(500);
        settings.get().findViewById(R.id.action_language).performClick();
        run(100);
        // recreate rebuilds the activity and its fragments, as a configuration change would; the
        // language dialog must not come back.
        settings.recreate();
        run(100);
        assertTrue(settings.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof LanguageListDialogFragment));
    }

    @Test
    public void bakingServiceRestartedWithoutStatusReadsTheOvenAgain() {
        // the system restarts the service without its intent, and no oven answers
        bakingService = Robolectric.buildService(BakingService.class).create().startCommand(0, 1);
        // With no oven answering for 3 s, the service's "baking-thread" must still be alive.
        run(3000);
        assertTrue(ShadowLooper.getAllLoopers().stream()
                .anyMatch(l -> "baking-thread".equals(l.getThread().getName()) && l.getThread().isAlive()));
    }

    @Test
    public void ovenSettingsWithoutOvenLeadToTheBacksTab() {
        final ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused and stopped so that settings open on top of it, as when the user moves
        // on.
        mainScreen.pause().stop();
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        run(100);
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.action_no_paired_oven).getVisibility());

        settings.get().findViewById(R.id.action_no_paired_oven).performClick();
        // The no-oven button finishes settings right away, with no time passing.
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Main coming back to the front is expected to switch to the backs tab.
        mainScreen.restart().start().resume();
        run(300);
        assertEquals(R.id.action_backs, ((BottomNavigationView) mainScreen.get().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void connectingPutsThePhonesTimeOnTheOvenClock() {
        oven = new OvenStub(app, true);
        openBacksTab();
        // The oven clock counts seconds from OvenParameters.TIME_OFFSET, not from the Unix epoch;
        // 2 s of slack covers time that passed while connecting.
        final int now = (int) (System.currentTimeMillis() / 1000 - OvenParameters.TIME_OFFSET);
        assertTrue(Math.abs(now - oven.clock()) <= 2);
    }

    @Test
    public void bakingScreenShowsTheFirstStateThatHoldsInItsOrder() {
        oven = new OvenStub(app, true);
        openBacksTab();
        clickProgram(0);
        // The flags are in priority order. Each round sends flags[first..] all true. For example,
        // with first 2 the status has isDoorOpen through isBakingPossible, and "Door open" must
        // win.
        final String[] flags = {"isCoolingDown", "isHeaterActive", "isDoorOpen", "isProgramPaused",
                "isTemperatureReached", "isBakingDone", "isBakingPossible"};
        final String[] shown = {"Cooling down", "Heating up", "Door open", "Baking paused", "Baking",
                "Baking done", "Oven ready"};
        for (int first = 0; first < flags.length; first++) {
            // Each status has the same program, duration and isProgramActive; only the flags
            // differ.
            final StringBuilder status = new StringBuilder("{\"programIndex\":1,\"duration\":600,\"isProgramActive\":true");
            for (int i = first; i < flags.length; i++) {
                status.append(",\"").append(flags[i]).append("\":true");
            }
            // as BakingService broadcasts it
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BakingReceiver.BAKING_RUNNING)
                    .putExtra(BakingReceiver.OVEN_STATUS, status.append("}").toString()));
            run(100);
            assertEquals(shown[first], text(R.id.out_oven_activity));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Time passes on the device: the main looper and the app's background loopers run. */
    private void run(long millis) {
        // Time moves in 100 ms slices, the last one shorter: run(250) idles 100, 100 and 50 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            // Each live background looper drains its queue once per slice; loopers of finished
            // threads are skipped.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // The main looper is idled again for results the background work posted to it.
            shadowOf(getMainLooper()).idle();
            // Robolectric only records startService, so the service is built here: created and
            // started with id 1 the first time, or given the new intent with start id 2 if already
            // built.
            final Intent started = shadowOf(app).getNextStartedService();
            if (started != null && BakingService.class.getName().equals(started.getComponent().getClassName())) {
                // the system runs the service the app started
                bakingService = bakingService == null
                        ? Robolectric.buildService(BakingService.class, started).create().startCommand(0, 1)
                        : bakingService.withIntent(started).startCommand(0, 2);
            }
            // Destroyed when the app stops it or it stops itself, so the next start builds a fresh
            // service.
            if (bakingService != null && (shadowOf(app).getNextStoppedService() != null
                    || shadowOf(bakingService.get()).isStoppedBySelf())) {
                bakingService.destroy();
                bakingService = null;
            }
        }
    }

    /** Waits (up to 30 s, for a loaded machine) for work on the app's and Picasso's threads. */
    private void waitFor(BooleanSupplier done) {
        // At most 3000 rounds of 10 ms device time plus 10 ms real sleep, about 30 s in all; the
        // final assert fails if the condition never held.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            run(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of hiding the interrupt.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private int picture() {
        final Drawable picture = ((ImageView) view(R.id.img_connection)).getDrawable();
        // The resource id the shown bitmap was made from, or 0 while no bitmap is shown.
        return picture instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromResId() : 0;
    }

    private void openBacksTab() {
        // KEY_SHOW_OVEN set to true is what opens MainActivity on the backs tab; 1 s then passes
        // for connecting.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_SHOW_OVEN, true)).setup().get();
        run(1000);
    }

    private void startBaking(int program) {
        // Always starts from a new bonded oven and a new activity, so it replaces any earlier main
        // or oven.
        oven = new OvenStub(app, true);
        openBacksTab();
        clickProgram(program - 1);
        view(R.id.action_start).performClick();
        run(1000);
    }

    private void clickProgram(int position) {
        final RecyclerView programs = (RecyclerView) view(R.id.list_programs);
        // The list fills asynchronously, so the test waits until the row exists, then lets its
        // views settle for 100 ms before clicking.
        waitFor(() -> programs.getAdapter().getItemCount() > position);
        run(100);
        programs.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(500);
        // The program screen is reached once its start button exists.
        assertNotNull(view(R.id.action_start));
    }

    private void clickBack() {
        view(R.id.action_search_back).performClick();
        run(500);
    }

    private BluetoothListDialogFragment deviceList() {
        return (BluetoothListDialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BluetoothListDialogFragment).findFirst().orElseThrow();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        // A fixed measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the title of the latest AlertDialog through appcompat's alertTitle id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
