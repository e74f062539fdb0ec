/*
 * Drives periodic fused location checks and adapts their spacing to how far the device is from
 * known fences. A repeating wake-up alarm broadcasts ACTION_REQUEST_LOCATION to
 * LocationWakefulReceiver, which forwards it to LocationService. Inside the allowed hours the
 * service connects the GoogleApiClient, and onConnected asks for a single update that arrives as
 * ACTION_LOCATION_CHANGED. The service passes that fix to a main-thread handler, which calls
 * processLocation: it disconnects the client, lets the tracking algorithm compute a new interval
 * (rescheduling the alarm when it changes), and lets FenceTracker post an event on entering a new
 * fence. The one instance from getInstance holds the interval, algorithm and tracker state across
 * these calls.
 */
package com.dranevik.sdk.main;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dranevik.sdk.util.Commons;
import com.dranevik.sdk.util.DateTime;
import com.dranevik.sdk.util.Locations;
import com.dranevik.sdk.util.Logger;
import com.dranevik.sdk.util.Strings;
import com.dranevik.sdk.util.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Schedules periodic fused location requests and tracks the nearest fence.
 */
class LocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Defaults in minutes; the fields below convert them with Time.minutesToMillis, and from then
     * on mRequestInterval and the algorithm work in that converted unit.
     */
    static final int REQUEST_INTERVAL_DEFAULT = 30;  // minutes
    static final int REQUEST_FASTEST_INTERVAL = 1;  // minutes
    /**
     * Hour bounds checked inclusively by LocationService.timeAllowedForLocationRequest, so any
     * hour from 10 through 22 lets a request start.
     */
    static final int ALLOWED_TIME_PERIOD_DOWN = 10;  // 10 a.m.
    static final int ALLOWED_TIME_PERIOD_UP = 22;  // 10 p.m.
    static final int FENCE_RADIUS_DEFAULT = 500;  // meters
    static final String PARAM_REQUEST_INTERVAL = "param_request_interval";
    /**
     * Request codes used when building the two PendingIntents; the same action and code give back
     * a matching PendingIntent, which is what lets scheduleRepeatableLocationRequest and utilize
     * cancel an alarm set earlier.
     */
    private static final int REQUEST_CODE_REQUEST_LOCATION = 256;
    private static final int REQUEST_CODE_LOCATION_CHANGED = 512;
    private Context mContext;
    private GoogleApiClient mLocationClient;
    /**
     * Current spacing between alarm triggers; starts at the default and is replaced by
     * setTrackingParams or by a new value from the tracking algorithm.
     */
    private int mRequestInterval = Time.minutesToMillis(REQUEST_INTERVAL_DEFAULT);
    private int mRequestFastestInterval = Time.minutesToMillis(REQUEST_FASTEST_INTERVAL);
    /**
     * Built with the same starting interval, so dormant-mode doubling starts from the alarm's
     * current spacing; setTrackingParams and trackNearestFence act only while this is an
     * Intelligent402Algorithm.
     */
    private TrackingAlgorithm mTrackingAlgorithm = new Intelligent402Algorithm(mRequestInterval);
    private FenceTracker mFenceTracker = new FenceTracker();
    private static LocationManager sInstance;

    /**
     * The Google API client is built only when Play services report SUCCESS; otherwise
     * mLocationClient stays null, the alarm is still scheduled, but startLocationRequest and
     * requestLocation do nothing.
     */
    public LocationManager(Context ctx) {
        mContext = ctx;
        if (checkPlayServices()) {
            mLocationClient = new GoogleApiClient.Builder(ctx)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            Logger.i(null, null);
        }
    }

    /**
     * Keeps whichever context the first call passed; LocationService passes the application
     * context.
     */
    public static LocationManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new LocationManager(ctx);
        }
        return sInstance;
    }

    /**
     * Restores saved tracking state. Every key is optional and a missing or null value leaves the
     * current state; an interval below 1, a dormant counter of 0 or less and a fence id below 0
     * are ignored. Values must already have the cast types (Integer, the fence list, Location), or
     * the cast throws ClassCastException.
     */
    void setTrackingParams(Map<String, Object> trackingParams) {
        if (!Commons.notNullInstanceOf(Intelligent402Algorithm.class, mTrackingAlgorithm)) {
            return;
        }
        Intelligent402Algorithm algorithm = (Intelligent402Algorithm) mTrackingAlgorithm;

        Object requestIntervalObj = trackingParams.get(PARAM_REQUEST_INTERVAL);
        if (Commons.notNull(requestIntervalObj)) {
            int requestInterval = (Integer) requestIntervalObj;
            if (requestInterval >= 1) {
                // Both copies of the interval are updated so the alarm spacing and the algorithm's
                // doubling base agree; the alarm itself is not rescheduled here.
                mRequestInterval = requestInterval;
                algorithm.setCurrentRequestInterval(mRequestInterval);
            }
        }

        List<DataManager.ModelFence_402> fences =
                (List<DataManager.ModelFence_402>) trackingParams.get(Intelligent402Algorithm.PARAM_FENCES);
        if (Commons.Collection.notNullOrEmpty(fences)) {
            algorithm.setFences(fences);
        }

        Location location =
                (Location) trackingParams.get(Intelligent402Algorithm.PARAM_LAST_LOCATION);
        if (Commons.notNull(location)) {
            algorithm.setCurrentLocation(location);
        }

        Object silentCounterObj = trackingParams.get(Intelligent402Algorithm.PARAM_DORMANT_COUNTER);
        if (Commons.notNull(silentCounterObj)) {
            int silentCounter = (Integer) silentCounterObj;
            if (silentCounter > 0) {
                algorithm.setDormantCounter(silentCounter);
            }
        }


        // A restored id keeps FenceTracker from posting NEW_FENCE_ENTERED again for the fence it
        // already recorded.
        Object lastEnteredFenceObj = trackingParams.get(FenceTracker.PARAM_LAST_ENTERED_FENCE);
        if (Commons.notNull(lastEnteredFenceObj)) {
            int lastEnteredFenceId = (Integer) lastEnteredFenceObj;
            if (lastEnteredFenceId > -1) {
                mFenceTracker.setLastEnteredFenceId(lastEnteredFenceId);
            }
        }
    }

    /**
     * Returns early while the client is connecting or connected, so a request cycle under way is
     * not disturbed; calculateRequestInterval calls this only after processLocation has
     * disconnected, so its reschedule passes the check.
     */
    void scheduleRepeatableLocationRequest() {
        if (mContext == null) {
            return;
        }
        if (mLocationClient != null &&
                (mLocationClient.isConnected() || mLocationClient.isConnecting())) {
            Logger.i("ALREADY in progress", null);
            return;
        }

        // First trigger is one full interval from now on the elapsed-realtime clock, which keeps
        // counting during sleep, and the WAKEUP type wakes the device to deliver the broadcast.
        // Example: an interval of 600000 first fires about 600000 ms later, then every 600000 ms.
        long triggerAtMillis = SystemClock.elapsedRealtime() + mRequestInterval;
        long repeatPeriod = mRequestInterval;

        Logger.i(null, Logger.createParams("Request Interval>" +
                Time.millisToMinutes(mRequestInterval)));

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = getLocationRequestPendingIntent();
        // Cancelling the matching PendingIntent first replaces any earlier repeating alarm instead
        // of leaving two schedules running.
        am.cancel(intent);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, repeatPeriod, intent);

        Logger.i(null, null);
    }

    /**
     * FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this action and code when there is
     * one, so cancel calls match the scheduled alarm.
     */
    private PendingIntent getLocationRequestPendingIntent() {
        Intent intent = new Intent(LocationWakefulReceiver.ACTION_REQUEST_LOCATION);
        return PendingIntent.getBroadcast(mContext,
                REQUEST_CODE_REQUEST_LOCATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getLocationChangedPendingIntent() {
        Intent intent = new Intent(LocationWakefulReceiver.ACTION_LOCATION_CHANGED);
        return PendingIntent.getBroadcast(mContext,
                REQUEST_CODE_LOCATION_CHANGED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Connection is started by startLocationRequest; the request itself is only made once the
     * client reports connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        requestLocation();
    }

    /**
     * Provides to the Fused Location Provider API the pending intent to call back later
     * when the location request is completed.
     */
    private void requestLocation() {
        // Asks for exactly one update at balanced power; the result comes back as an
        // ACTION_LOCATION_CHANGED broadcast through the PendingIntent rather than a callback, so
        // it reaches LocationService as a new intent.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            Logger.i(null, null);
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // minimum time interval between location updates, in milliseconds
            locationRequest.setFastestInterval(mRequestFastestInterval);
            locationRequest.setNumUpdates(1);
            PendingIntent intent = getLocationChangedPendingIntent();
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                    locationRequest, intent);
            Logger.i("Location Request Started", Logger.createParams("Time>" +
                    DateFormatUtils.format(DateTime.now(), DateFormatUtils.ISO_DATETIME_FORMAT.getPattern())));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.i(null, null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.i(null, null);
    }

    /**
     * Runs on the handler's thread. Disconnecting happens before the null check, so the
     * connecting/connected guard in scheduleRepeatableLocationRequest no longer blocks
     * rescheduling.
     */
    private void processLocation(Location location) {
        // disconnect
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.disconnect();
        }
        if (Commons.isNull(location)) {
            return;
        }

        Logger.i(null, Logger.createParams(
                "GEOlatitude>" + location.getLatitude(),
                "GEOlongitude>" + location.getLongitude(),
                "Accuracy>" + location.getAccuracy()));

        // Every non-null fix is posted on the bus before the interval and fence logic runs.
        BusProvider.getBus().post(
                new Events.StateMachineEvent(Events.StateMachineEvent.Type.LOCATION_CHANGED, location));

        applyLocation(location);
    }

    /**
     * Order matters: apply() inside calculateRequestInterval sets the nearest-fence distance and
     * id that trackNearestFence then reads.
     */
    private void applyLocation(Location location) {
        calculateRequestInterval(location);
        trackNearestFence();
    }

    private void trackNearestFence() {
        if (!Commons.notNullInstanceOf(Intelligent402Algorithm.class, mTrackingAlgorithm)) {
            return;
        }
        Intelligent402Algorithm algorithm = (Intelligent402Algorithm) mTrackingAlgorithm;
        // Uses the values from the latest apply call; while no fences are loaded, apply never sets
        // the nearest fence, so the id is -1 and FenceTracker logs INVALID_ID.
        mFenceTracker.trackFence(algorithm.getDistanceToNearestFence(), algorithm.getNearestFenceId());
    }


    /**
     * Example: NoneAlgorithm returns CALCULATION_FAILED_VALUE (-1), so nothing changes. If the
     * algorithm returns the value mRequestInterval already holds, the alarm is left alone; only a
     * different positive value replaces the interval, reschedules the alarm and posts
     * REQUEST_INTERVAL_CHANGED.
     */
    private void calculateRequestInterval(Location location) {
        int requestInterval = mTrackingAlgorithm.apply(location);
        if (requestInterval == TrackingAlgorithm.CALCULATION_FAILED_VALUE) {
            return;
        }
        if (requestInterval == mRequestInterval || requestInterval < 1) {
            return;
        }

        mRequestInterval = requestInterval;
        Logger.i("New Request Interval",
                Logger.createParams("Request Interval>" + requestInterval));

        scheduleRepeatableLocationRequest();

        BusProvider.getBus().post(
                new Events.StateMachineEvent(Events.StateMachineEvent.Type.REQUEST_INTERVAL_CHANGED,
                        mRequestInterval));
    }

    /**
     * Called by LocationService on its worker thread; connect() returns at once and onConnected
     * continues the flow.
     */
    private void startLocationRequest() {
        if (Commons.notNull(mLocationClient)) {
            Logger.i(null, null);
            mLocationClient.connect();
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Stops future location alarms; a connection or request already under way is not touched here.
     */
    void utilize() {
        if (Commons.notNull(mContext)) {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent intent = getLocationRequestPendingIntent();
            am.cancel(intent);
        }
    }

    /**
     * Remembers the last fence the device was inside so that NEW_FENCE_ENTERED is posted once per
     * entry rather than on every fix inside it.
     */
    static class FenceTracker {
        static final String PARAM_LAST_ENTERED_FENCE = "param_nearest_fence";
        public static final int URGENT_DISTANCE = 100;  // meters

        private int mLastEnteredFenceId = -1;

        public void setLastEnteredFenceId(int lastEnteredFenceId) {
            mLastEnteredFenceId = lastEnteredFenceId;
        }

        /**
         * distanceToFence is measured to the fence border, so 0 or less means inside; the event
         * fires only when inside and Commons.Num.notValue(fenceId, mLastEnteredFenceId) holds, and
         * the new id is stored before posting.
         */
        private void trackFence(int distanceToFence, int fenceId) {
            if (fenceId == -1) {
                Logger.e("INVALID_ID", null);
            } else if (distanceToFence <= 0 && Commons.Num.notValue(fenceId, mLastEnteredFenceId)) {
                Logger.i("Last Entered Fence", Logger.createParams("fenceId>" + fenceId));
                mLastEnteredFenceId = fenceId;
                BusProvider.getBus().post(
                        new Events.StateMachineEvent(Events.StateMachineEvent.Type.NEW_FENCE_ENTERED,
                                mLastEnteredFenceId));
            }
        }
    }

    /**
     * Makes calculateRequestInterval keep the current interval on every fix.
     */
    static class NoneAlgorithm implements TrackingAlgorithm {
        @Override
        public int apply(Location location) {
            return CALCULATION_FAILED_VALUE;
        }
    }

    /**
     * Keeps state between fixes: the fence list, the previous fix for dormancy, the interval used
     * as the doubling base, the dormant streak and the nearest fence found by the last apply.
     */
    static class Intelligent402Algorithm implements TrackingAlgorithm {
        static final String PARAM_FENCES = "param_fences";
        static final String PARAM_LAST_LOCATION = "param_last_location";
        static final String PARAM_DORMANT_COUNTER = "param_silent_counter";
        static final int REQUEST_INTERVAL_MULTIPLIER = 2;
        /**
         * Divisor base in apply, where the distance to the fence edge is divided by twice this
         * value.
         */
        static final int SPEED = 14;

        /**
         * meters. If the user doesn't leave this radius between location requests
         * his movement is counted as dormant and the request interval is increased
         */
        static final int DORMANT_RADIUS = 200;

        /*
         * number of consecutive dormant checks after which the request interval is doubled
         */
        static final int DORMANT_COUNTER_MAX = 2;

        /*
         * Doubled Request Interval in dormant mode can't be more than
         */
        static final int REQUEST_INTERVAL_DORMANT_MAX = 30;  // minutes

        /*
         * Request Interval within a fence
         */
        static final int REQUEST_INTERVAL_IN = 1;  // minutes

        /*
         * Request Interval out of fences can't be less than
         */
        static final int REQUEST_INTERVAL_OUT_MIN = 10;  // minutes

        /**
         * Replaced, not copied, by setFences, which never stores a null or empty list.
         */
        private List<DataManager.ModelFence_402> mFences = new ArrayList<>();
        /**
         * Previous fix used by checkDormant; apply updates it only on fixes outside every fence
         * while fences are loaded.
         */
        private Location mCurrentLocation;
        /**
         * Interval from the last outside-fence fix; the inside-fence value is returned without
         * being stored, so doubling resumes from the last outside value.
         */
        private int mCurrentRequestInterval;
        private int mDistanceToNearestFence;
        private int mDormantCounter = 0;
        private DataManager.ModelFence_402 mNearestFence;

        public Intelligent402Algorithm(int currentRequestInterval) {
            mCurrentRequestInterval = currentRequestInterval;

            Logger.i("i402 Constants",
                    Logger.createParams("Request Interval Default>" + REQUEST_INTERVAL_DEFAULT,
                            "Fence Radius Default>" + FENCE_RADIUS_DEFAULT,
                            "Dormancy Radius>" + DORMANT_RADIUS,
                            "Dormancy Counter Threshold>" + DORMANT_COUNTER_MAX,
                            "Request Interval Out of Fence Min>" + REQUEST_INTERVAL_OUT_MIN,
                            "Request Interval Within Fence>" + REQUEST_INTERVAL_IN));
        }

        /**
         * With no fences the stored interval is returned unchanged, which calculateRequestInterval
         * treats as no change.
         */
        @Override
        public int apply(Location location) {
            if (mFences == null || mFences.size() == 0) {
                return mCurrentRequestInterval;
            }

            // nearest fence
            Map.Entry<Integer, DataManager.ModelFence_402> nearestFenceEntry = getNearestFence(location);
            int distance = nearestFenceEntry.getKey();
            mDistanceToNearestFence = distance;
            mNearestFence = nearestFenceEntry.getValue();

            Logger.i(null, Logger.createParams("Distance to Nearest Fence>" + distance));

            // checks interval
            if (distance <= 0) {
                return Time.minutesToMillis(REQUEST_INTERVAL_IN);
            }

            // if out of fences area: half the time needed to reach the fence at SPEED
            int requestInterval = Time.secondsToMillis(Math.round(distance / (SPEED * 2)));
            requestInterval = Math.max(requestInterval, Time.minutesToMillis(REQUEST_INTERVAL_OUT_MIN));

            // Checked before mCurrentLocation is overwritten, so the comparison is with the
            // previous fix.
            boolean isDormant = checkDormant(location);

            mCurrentLocation = location;
            if (isDormant) {
                mDormantCounter++;
                // Example: the first fix within 200 m of the previous one sets the counter to 1
                // and returns the distance-based value; the second sets it to 2 and doubles the
                // stored interval, capped at the 30-minute value, unless the distance-based value
                // already reaches that cap and is used instead. The counter keeps growing, so each
                // later dormant fix doubles again up to the cap.
                if (mDormantCounter >= DORMANT_COUNTER_MAX) {
                    int requestIntervalDoubled = mCurrentRequestInterval * REQUEST_INTERVAL_MULTIPLIER;
                    int maxDormantIntervalInMillis = Time.minutesToMillis(REQUEST_INTERVAL_DORMANT_MAX);
                    if (requestInterval < maxDormantIntervalInMillis) {
                        mCurrentRequestInterval = Math.min(requestIntervalDoubled, maxDormantIntervalInMillis);
                    } else {
                        mCurrentRequestInterval = requestInterval;
                    }
                    Logger.i("Dormant Counter > Max, mCurrentRequestInterval in Minutes",
                            Logger.createParams("Request Interval>" + Time.millisToMinutes(mCurrentRequestInterval),
                                    "Dormant Counter>" + mDormantCounter));
                    return mCurrentRequestInterval;
                } else {
                    mCurrentRequestInterval = requestInterval;
                    Logger.i("Dormant Counter < Max, mCurrentRequestInterval in Minutes",
                            Logger.createParams("Request Interval>" + Time.millisToMinutes(mCurrentRequestInterval),
                                    "Dormant Counter>" + mDormantCounter));
                    return mCurrentRequestInterval;
                }
            } else {
                // Any fix outside DORMANT_RADIUS resets the streak.
                mDormantCounter = 0;
                mCurrentRequestInterval = requestInterval;
                Logger.i("Not Dormant, mCurrentRequestInterval in Minutes",
                        Logger.createParams("Request Interval>" + Time.millisToMinutes(mCurrentRequestInterval),
                                "Dormant Counter>" + mDormantCounter));
                return mCurrentRequestInterval;
            }
        }

        /**
         * False on the first fix, when there is no previous location; distanceTo gives meters,
         * truncated to an int before comparing with DORMANT_RADIUS.
         */
        private boolean checkDormant(Location myLoc) {
            return mCurrentLocation != null
                    && ((int) myLoc.distanceTo(mCurrentLocation) <= DORMANT_RADIUS);
        }

        /**
         * finds the fence whose circle border is nearest to the point, keyed by that distance
         */
        Map.Entry<Integer, DataManager.ModelFence_402> getNearestFence(Location myLoc) {
            Location loc;
            SortedMap<Integer, DataManager.ModelFence_402> sortedByDistanceGeofences = new TreeMap<>();
            int distance;
            DataManager.ModelFence_402 fence;

            for (int i = 0; i < mFences.size(); i++) {
                fence = mFences.get(i);
                loc = Locations.newInstance(fence.latitude, fence.longitude);
                // Subtracting the radius gives the distance to the circle's edge, negative inside.
                // Example: 650 m from a center with radius 500 gives 150; 300 m gives -200.
                distance = (int) myLoc.distanceTo(loc) - (int) fence.radius;
                // Fences at the same truncated distance share a key, so the later one in the list
                // replaces the earlier.
                sortedByDistanceGeofences.put(distance, fence);
            }

            // TreeMap keeps keys ascending, so the first entry holds the smallest distance; with
            // an empty list next() throws NoSuchElementException, which apply avoids by checking
            // for fences first.
            return sortedByDistanceGeofences.entrySet().iterator().next();
        }

        void setFences(List<DataManager.ModelFence_402> fences) {
            if (Commons.Collection.notNullOrEmpty(fences)) {
                mFences = fences;
            }
        }

        void setCurrentLocation(Location currentLocation) {
            mCurrentLocation = currentLocation;
        }

        int getCurrentRequestInterval() {
            return mCurrentRequestInterval;
        }

        void setCurrentRequestInterval(int currentRequestInterval) {
            mCurrentRequestInterval = currentRequestInterval;
        }

        void setDormantCounter(int silentCounter) {
            mDormantCounter = silentCounter;
        }

        int getDistanceToNearestFence() {
            return mDistanceToNearestFence;
        }

        /**
         * -1 until apply has found a nearest fence; FenceTracker treats -1 as invalid.
         */
        int getNearestFenceId() {
            return Commons.notNull(mNearestFence) ? mNearestFence.fenceId : -1;
        }
    }

    /**
     * CALCULATION_FAILED_VALUE tells calculateRequestInterval to keep the current interval.
     */
    interface TrackingAlgorithm {
        int CALCULATION_FAILED_VALUE = -1;

        int apply(Location location);
    }

    /**
     * Receives both the alarm and the fused-location broadcasts and starts LocationService while
     * holding a wake lock, so the device stays awake until completeWakefulIntent is called.
     */
    public static class LocationWakefulReceiver extends WakefulBroadcastReceiver {
        static final String ACTION_REQUEST_LOCATION = "com.dranevik.sdk.ACTION_REQUEST_LOCATION";
        static final String ACTION_LOCATION_CHANGED = "com.dranevik.sdk.ACTION_LOCATION_CHANGED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is kept, so LocationService can branch on it.
            intent.setClass(context, LocationService.class);
            startWakefulService(context, intent);
        }
    }

    /**
     * Handles intents one at a time on a worker thread; the request branch connects the client and
     * the location branch forwards the fix to the handler.
     */
    public static class LocationService extends IntentService {

        public static final String LOCATION_SERVICE = "Location Service";
        private LocationManager locationManager;
        /**
         * Created with the service object; Android constructs services on the main thread, so this
         * no-argument Handler posts to the main looper.
         */
        private LocationCallbackHandler callbackHandler = new LocationCallbackHandler();

        public LocationService() {
            super(LOCATION_SERVICE);
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // The handler needs the manager before any message is sent to it.
            locationManager = getInstance(getApplicationContext());
            callbackHandler.setLocationManager(locationManager);

            String action = intent.getAction();
            if (Strings.equals(action, LocationWakefulReceiver.ACTION_REQUEST_LOCATION)) {
                Logger.i("ACTION_REQUEST_LOCATION", null);
                // Outside the allowed hours no connection is made; the repeating alarm fires again
                // after the next interval.
                if (!timeAllowedForLocationRequest()) {
                    Logger.i("Time NOT approved",
                            Logger.createParams("Time Hours>" + DateTime.nowHours()));
                    return;
                }
                locationManager.startLocationRequest();
            } else if (Strings.equals(action, LocationWakefulReceiver.ACTION_LOCATION_CHANGED)) {
                Location location = null;
                if (LocationResult.hasResult(intent)) {
                    Logger.i("hasResult(intent)", null);
                    LocationResult result = LocationResult.extractResult(intent);
                    location = result.getLastLocation();
                }
                if (Commons.notNull(location)) {
                    Logger.i("notNull(location)", null);
                }
                // Without a fix too, processLocation disconnects the client, so that the next
                // alarm connects and asks again.
                processLocationOnMainThread(location);
            }
            // Reached for both actions and for unknown ones; the release is delayed so the
            // connection and the main-thread processing can run while the wake lock is held.
            completeIntent(intent);
        }

        /**
         * Example: hours 10 and 22 pass, 9 and 23 do not.
         */
        private boolean timeAllowedForLocationRequest() {
            int now = DateTime.nowHours();
            return Commons.trueAll(
                    now >= ALLOWED_TIME_PERIOD_DOWN, now <= ALLOWED_TIME_PERIOD_UP);
        }

        private void processLocationOnMainThread(Location location) {
            // The fix is handled on the handler's thread, and queued messages reach
            // processLocation in the order they were sent.
            Message msg = Message.obtain(callbackHandler, LocationCallbackHandler.MSG_PROCESS_LOCATION);
            msg.obj = location;
            msg.sendToTarget();
        }

        /**
         * Releases the wake lock taken by LocationWakefulReceiver after WAKELOCK_TIMEOUT milliseconds.
         */
        private void completeIntent(Intent intent) {
            Message msgCompleteIntent = Message.obtain();
            msgCompleteIntent.what = LocationCallbackHandler.MSG_COMPLETE_INTENT;
            msgCompleteIntent.obj = intent;
            callbackHandler.sendMessageDelayed(msgCompleteIntent, WAKELOCK_TIMEOUT);
        }

        /**
         * 15000 ms; the wake lock is released this long after each intent finishes here, whether
         * or not a fix has arrived.
         */
        private static final int WAKELOCK_TIMEOUT = 15 * 1000;

        private static class LocationCallbackHandler extends Handler {
            static final int MSG_PROCESS_LOCATION = 256;
            static final int MSG_COMPLETE_INTENT = 512;

            private LocationManager locationManager;

            public void setLocationManager(LocationManager locationManager) {
                this.locationManager = locationManager;
            }

            /**
             * Runs on the looper the handler was built on; MSG_PROCESS_LOCATION relies on
             * setLocationManager having been called, which onHandleIntent does before sending.
             */
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROCESS_LOCATION:
                        Logger.i("MSG_PROCESS_LOCATION", null);
                        Location location = (Location) msg.obj;
                        locationManager.processLocation(location);
                        break;
                    case MSG_COMPLETE_INTENT:
                        Logger.i("MSG_COMPLETE_INTENT", null);
                        Intent intent = (Intent) msg.obj;
                        if (Commons.notNull(intent)) {
                            LocationWakefulReceiver.completeWakefulIntent(intent);
                        }
                        break;
                }
            }
        }


    }
}
