/*
 * Batches notification tracking events in private shared preferences and reports them to the web
 * service. Each track call persists one event, then invalidate either reports at once or schedules
 * a delayed report on the main thread's Handler. All state is static, so every instance shares one
 * cache, one pending runnable and one last-report timestamp. The first constructor call creates
 * the cache, which track and invalidate need.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class NotificationTracker
        implements Tracking {

  private static final String TAG = "NotificationTracker";
  /**
   * With two or more cached events, invalidate reports immediately whatever the cool-down.
   */
  private static final int CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT = 2;
  private static TrackingCache cache;
  private static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set at class load, so the first cool-down counts from then.
   */
  private static long lastCacheDump = System.currentTimeMillis();
  /**
   * Picked once per process, between 5000 and 9999 ms; with 7000 and a last dump at t=1000, an
   * invalidate at t=9000 reports because 8000 < 9000.
   */
  private static final long CACHE_MIN_DELAY_FOR_REPORT = new Random().nextInt(5000) + 5000L;
  /**
   * Posted by invalidate when neither trigger holds, so a lone cached event is still reported
   * after the delay.
   */
  private static final Runnable delayedDumpRunner = () -> {
    Log.d(TAG, "[watchdog] last dump " + lastCacheDump + " cache: " + cache);
    dumpCache();
  };

  public NotificationTracker(final Context context) {
    if (cache == null) {
      cache = new SharedPreferencesTrackingCache(context);
      // Checks events persisted by an earlier run and reports them now or schedules a report.
      invalidate();
    }
  }

  @Override
  public void track(final Context context, final String messageId, final String status, final String action) {
    Log.v(TAG, "[track] id " + messageId + ", status " + status + ", action " + action + " timestamp " + new Date());

    // Drops any pending delayed report; invalidate below reports now or posts a new one.
    handler.removeCallbacks(delayedDumpRunner);
    cache.add(new TrackingEvent(messageId, status, action));

    invalidate();
  }

  private static void invalidate() {
    Log.v(TAG, "[invalidate] last dump " + lastCacheDump + " cache: " + cache);
    try {
      handler.removeCallbacks(delayedDumpRunner);
      if ((cache.size() >= CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT) ||
              (lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT < System.currentTimeMillis())) {
        Log.v(TAG, "[invalidate] due to " +
                (cache.size() > CACHE_THRESHOLD_FOR_IMMEDIATE_REPORT ? "size" : "") +
                (lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT > System.currentTimeMillis() ? "time" : ""));
        dumpCache();
      } else {
        Log.v(TAG, "[invalidate] Cache still on cool-down (" + (lastCacheDump + CACHE_MIN_DELAY_FOR_REPORT - System.currentTimeMillis()) / 1000 + "sec)");
        // Waits the full cool-down from now, not the remaining time shown in the log.
        handler.postDelayed(delayedDumpRunner, CACHE_MIN_DELAY_FOR_REPORT);
      }
    } catch (Exception e) {
      Log.e(TAG, "[invalidate] error " + cache, e);
    }
  }

  private static void dumpCache() {
    int cacheSize = 0;

    // The timestamp is set before sending, so a failed report still starts a new cool-down.
    try {
      // add timestamp
      lastCacheDump = System.currentTimeMillis();

      //  dump
      Log.v(TAG, "[dumpCache] Dumping cache " + cache);

      cacheSize = cache.size();
      Log.d(TAG, "[dumpCache] Reporting " + cacheSize + " events...");

      CustomerPortalBuilder.internal().webService().track(cache.get(), new CustomerPortalWebservice.OnCompleteListener() {
        @Override
        public void onComplete(boolean success) {
          if (success) {
            // Clearing only on success keeps the events of a failed report persisted for the next
            // report.
            cache.clear();
          }
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "[dumpCache] Error dumping cache " + cacheSize, e);
    }

    Log.v(TAG, "[dumpCache] Cache dumped..." + cacheSize);
  }

  interface TrackingCache {
    void add(TrackingEvent event);
    int size();
    boolean isEmpty();
    List<TrackingEvent> get();
    void clear();
  }

  private static class SharedPreferencesTrackingCache implements TrackingCache {

    final SharedPreferences sharedPreferences;
    final Gson gson = new Gson();

    SharedPreferencesTrackingCache(Context context) {
      this.sharedPreferences = context.getSharedPreferences("cloud-messaging-tracking-cache", Context.MODE_PRIVATE);
    }

    @Override
    public void add(TrackingEvent event) {
      // Events with equal hashCode share a key, so the later one replaces the earlier in the
      // cache.
      final String key = String.valueOf(event.hashCode());
      final String data = gson.toJson(event);

      Log.i(TAG, "Caching " + key + ", " + data);
      sharedPreferences.edit().putString(key, data).apply();
    }

    @Override
    public int size() {
      return sharedPreferences.getAll().size();
    }

    @Override
    public boolean isEmpty() {
      return sharedPreferences.getAll().isEmpty();
    }

    @Override
    public List<TrackingEvent> get() {
      final List<TrackingEvent> events = new ArrayList<>();
      for (final Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
        // Entries that are not strings are skipped and only logged.
        if (entry.getValue() instanceof String) {
          events.add(gson.fromJson((String) entry.getValue(), TrackingEvent.class));
        } else {
          Log.w(TAG, "fail " + entry.getKey() + ", " + entry.getValue());
        }
      }
      return events;
    }

    @Override
    public void clear() {
      sharedPreferences.edit().clear().apply();
    }

    @Override
    public String toString() {
      return "SharedPreferencesTrackingCache size: " + size();
    }
  }
}
