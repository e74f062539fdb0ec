/*
 * Shows the current hot proposal as overlay views added through the WindowManager: an animated
 * button, a window-filling offer description, then a details panel with address, sale point and
 * barcode. Callers store the proposal and location in the shared single instance before showing
 * anything. All three views share one LayoutParams object, which is reset or reconfigured before
 * each addView. Taps go through onClick to handlers that remove views, open maps or a web page,
 * set a reminder alarm, and post status and event messages on the bus. Without an Activity context
 * a system notification is shown instead, and the reminder receiver later reads the shared
 * instance to post a reminder notification.
 */
package com.dranevik.sdk.main;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.dranevik.sdk.R;
import com.dranevik.sdk.util.Barcodes;
import com.dranevik.sdk.util.Commons;
import com.dranevik.sdk.util.DateTime;
import com.dranevik.sdk.util.Device;
import com.dranevik.sdk.util.Locations;
import com.dranevik.sdk.util.Notifications;
import com.dranevik.sdk.util.Pixels;
import com.dranevik.sdk.util.Strings;
import com.dranevik.sdk.util.Time;
import com.dranevik.sdk.util.Widgets;

import java.util.UnknownFormatConversionException;

import org.apache.commons.lang3.time.DateFormatUtils;

class UIManager implements View.OnClickListener {

    /**
     * Offsets of the button in dp from the top-left corner (gravity is TOP|LEFT). initIntegers
     * converts them to pixels.
     */
    private static final int HOT_ICON_X = 24, HOT_ICON_Y = 64;
    /**
     * Reminder delay in minutes. setupReminder converts it to millis.
     */
    private static final int REMINDER_DELAY = 10;
    /**
     * Fixed request code for the reminder PendingIntent, so each new reminder replaces the earlier
     * one instead of adding another.
     */
    private static final int REQUEST_CODE_SHOW_REMINDER = 0x100;
    /**
     * Barcode bitmap size in dp, converted to pixels before encoding.
     */
    private static final int BARCODE_WIDTH = 260, BARCODE_HEIGHT = 100;
    private static final int DESC_X = 0, DESC_Y = 0;
    /**
     * Created by the first getInstance call, which fixes the context for good.
     * ReminderBroadcastReceiver also reads it directly.
     */
    private static UIManager sInstance;
    /**
     * Blocks only the notification fallback in showHotButton. The overlay path ignores it.
     */
    private boolean mForbidNotifications;
    /**
     * Set by callers and read when views are filled. The sale point and need-help handlers
     * dereference it without a null check.
     */
    private DataManager.ModelHotProposal mCurrentHot;
    private Location mCurrentLocation;
    private int mHotIconX;
    private int mHotIconY;
    private WindowManager mWindowManager;
    private Context mContext;
    private ImageView imgHotButton;
    private View layoutHotOffer;
    private ImageView imgHotButtonUrgent;
    private View vHotAccept;
    private View vSalePointMap;
    private int mBarcodeWidth;
    private int mBarcodeHeight;
    private AnimatorSet mHotAnimation;
    /**
     * One params object shared by the button, description and details windows, so each show method
     * reconfigures it before addView.
     */
    private WindowManager.LayoutParams mWindowParams;
    private int mDescX;
    private int mDescY;

    /**
     * configureWindowParams runs first because it converts the dp constants the window params
     * need. A ClassCastException from the casts in initHotButton skips the remaining inits and
     * leaves those views null, which the show methods check before use.
     */
    private UIManager(Context ctx) {
        mContext = ctx;
        mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        configureWindowParams();

        try {
            initHotButton(ctx);
            initHotOffer(ctx);
            initHotAccept(ctx);
        } catch (ClassCastException e) {
            //layout root is not of the expected type
        }
    }

    /**
     * Lazy and unsynchronized. Any context passed after the first call is ignored.
     */
    static UIManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new UIManager(ctx);
        }
        return sInstance;
    }

    /**
     * All four children route their taps to onClick on this instance.
     */
    private void initHotAccept(Context ctx) {
        vHotAccept = Widgets.inflate(ctx, R.layout.layout_hot_accept);

        vHotAccept.findViewById(R.id.layout_sale_point).setOnClickListener(this);
        vHotAccept.findViewById(R.id.layout_barcode).setOnClickListener(this);
        vHotAccept.findViewById(R.id.txt_hot_used).setOnClickListener(this);
        vHotAccept.findViewById(R.id.txt_need_help).setOnClickListener(this);
    }

    /**
     * The description's four actions also route through onClick.
     */
    private void initHotOffer(Context ctx) {
        layoutHotOffer = Widgets.inflate(ctx, R.layout.layout_hot_offer);

        layoutHotOffer.findViewById(R.id.layout_full_proposal).setOnClickListener(this);
        layoutHotOffer.findViewById(R.id.layout_reminder).setOnClickListener(this);
        layoutHotOffer.findViewById(R.id.txt_not_interesting).setOnClickListener(this);
        layoutHotOffer.findViewById(R.id.txt_disable_such_proposals).setOnClickListener(this);
    }

    /**
     * Posts the same Rejected status as "not interesting" but a different event type, so the two
     * choices can be told apart downstream.
     */
    private void handleDisableSuchProposalsClick() {
        hideHotDescription();
        sendHotStatus(DataManager.ModelHotStatus.Status.Rejected);
        sendHotEvent(DataManager.ModelEvent.Type.NeverEverPress);
    }

    private void handleNotInterestingClick() {
        hideHotDescription();
        sendHotStatus(DataManager.ModelHotStatus.Status.Rejected);
        sendHotEvent(DataManager.ModelEvent.Type.RejectPress);
    }

    /**
     * Only an event is posted here, and the status stays unchanged; the alarm later leads to a
     * reminder notification.
     */
    private void handleRemindMeClick() {
        hideHotDescription();
        setupReminder();
        sendHotEvent(DataManager.ModelEvent.Type.RemindPress);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over both the description and the details actions. Ids not listed
        // here are ignored.
        int id = v.getId();

        if (id == R.id.layout_full_proposal)
            handleFullProposalClick();
        else if (id == R.id.layout_reminder)
            handleRemindMeClick();
        else if (id == R.id.txt_not_interesting)
            handleNotInterestingClick();
        else if (id == R.id.txt_disable_such_proposals)
            handleDisableSuchProposalsClick();

        else if (id == R.id.layout_sale_point)
            handleSalePointClick();
        else if (id == R.id.layout_barcode)
            handleBarcodeClick();
        else if (id == R.id.txt_hot_used)
            handleHotUsedClick();
        else if (id == R.id.txt_need_help)
            handleNeedHelpClick();
    }

    /**
     * Swaps the description for the details panel. showHotDetails depends on the window params
     * this description left behind.
     */
    private void handleFullProposalClick() {
        hideHotDescription();
        showHotDetails();
    }

    /**
     * Opens the hot page for the current code in a viewer activity, if one exists.
     */
    private void handleNeedHelpClick() {
        hideHotAccept();
        showHotPage(buildUrl(mContext, mCurrentHot.code));
    }

    /**
     * Posts Used before closing the panel.
     */
    private void handleHotUsedClick() {
        sendHotStatus(DataManager.ModelHotStatus.Status.Used);
        hideHotAccept();

    }

    /**
     * Tapping the barcode only closes the panel.
     */
    private void handleBarcodeClick() {
        hideHotAccept();
    }

    private void handleSalePointClick() {
        hideHotAccept();
        showSalePoint();
    }

    /**
     * Builds a geo URI with the name as a label. For example, latitude 55.75, longitude 37.61 and
     * name Cafe give geo:0,0?q=55.75,37.61(Cafe).
     */
    private void showSalePoint() {
        DataManager.ModelFence_402 fence = mCurrentHot.proposalFence;

        // Create a Uri from an intent string. Use the result to create an Intent.
        String geoUri = "geo:0,0?q=" + fence.latitude + "," + fence.longitude + "(" + mCurrentHot.publicName + ")";

        Uri intentUri = Uri.parse(geoUri);

        // Create an Intent from intentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);

        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Started from mContext, the same context the SDK was created with.
            mContext.startActivity(mapIntent);
        } else {
            // A short toast is shown when no maps app can handle the intent.
            Toast.makeText(mContext, R.string.msg_error_gmaps_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Events carry the numeric id boxed as an Integer, while statuses carry the enum value itself.
     */
    private void sendHotEvent(DataManager.ModelEvent.Type eventType) {
        BusProvider.getBus().post(new Events.StateMachineEvent(Events.StateMachineEvent.Type.HOT_EVENT, Integer.valueOf(eventType.id())));
    }

    private void sendHotStatus(DataManager.ModelHotStatus.Status status) {
        BusProvider.getBus().post(new Events.StateMachineEvent(Events.StateMachineEvent.Type.HOT_STATUS, status));
    }

    private void initHotButton(Context ctx) {
        // The layout root must be an ImageView, or the cast throws into the constructor's catch.
        imgHotButton = (ImageView) Widgets.inflate(ctx, R.layout.layout_hot_button);
        mHotAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(ctx, R.animator.fade_in_fade_out);
    }

    /**
     * Not focusable, so key input stays with the app underneath. Keep-screen-on holds while a view
     * is attached, and the translucent format lets the layout's transparency show through.
     */
    private void configureWindowParams() {
        initIntegers();

        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowParams.x = mHotIconX;
        mWindowParams.y = mHotIconY;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * Converts every dp constant to pixels once, using this context's display.
     */
    private void initIntegers() {
        mHotIconY = Pixels.dpToPx(mContext, HOT_ICON_Y);
        mHotIconX = Pixels.dpToPx(mContext, HOT_ICON_X);
        mBarcodeWidth = Pixels.dpToPx(mContext, BARCODE_WIDTH);
        mBarcodeHeight = Pixels.dpToPx(mContext, BARCODE_HEIGHT);
        mDescX = Pixels.dpToPx(mContext, DESC_X);
        mDescY = Pixels.dpToPx(mContext, DESC_Y);
    }

    /**
     * Undoes what configureWindowParamsForHotDescription set, so the button goes back to its
     * corner at wrap size.
     */
    private void resetWindowParams() {
        if (!Commons.isNull(mWindowParams)) {
            mWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindowParams.x = mHotIconX;
            mWindowParams.y = mHotIconY;
            // Pixels become a fraction of screen height; for example, 100 px on a 2000 px screen
            // gives 0.05.
            mWindowParams.verticalMargin = (float) mDescY / mContext.getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * Appends hot button to the main application window.
     *
     */
    void showHotButton() {
        // Returns silently when setup failed, for example after the constructor's
        // ClassCastException.
        if (Commons.isNullSome(mWindowManager, mWindowParams, imgHotButton, mHotAnimation))
            return;

        // Set only when one of the two paths reached the user, so Notified is posted at most once
        // per call.
        boolean notified = false;

        // Overlays are added only with an Activity context. Any other context falls through to the
        // notification branch.
        if (Commons.notNullInstanceOf(Activity.class, mContext)) {
            // An attached button is removed first, so the same view is never added twice.
            if (imgHotButton != null && imgHotButton.isShown()) {
                hideHotButton();
            }

            try {
                // Needed because the description or details may have left the shared params at
                // MATCH_PARENT.
                resetWindowParams();

                mHotAnimation.setTarget(imgHotButton);
                mHotAnimation.start();

                mWindowManager.addView(imgHotButton, mWindowParams);

                // The listener is replaced on every show. A tap swaps the button for the
                // description.
                imgHotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideHotButton();
                        showHotDescription();
                    }
                });

                notified = true;

            } catch (WindowManager.BadTokenException e) {
                //the activity window is not available for adding views
            }
        } else if (Commons.notNull(mCurrentHot) && !mForbidNotifications) {
            // Skipped when there is no current hot or notifications are forbidden. In that case
            // nothing is shown and no status is posted.
            showHotNotification(mContext, mCurrentHot, mCurrentLocation, false);
            notified = true;
        }

        if (notified) sendHotStatus(DataManager.ModelHotStatus.Status.Notified);
    }

    /**
     * Removes hot button from the main application window.
     *
     */
    void hideHotButton() {
        // A button already removed, by its own tap, is not removed again.
        if (mWindowManager != null && imgHotButton != null && imgHotButton.isShown()) {
            imgHotButton.clearAnimation();
            // Removed synchronously, so a following addView sees the window already gone.
            mWindowManager.removeViewImmediate(imgHotButton);
        }
    }

    /**
     * Appends hot description window to the main application window.
     *
     */
    void showHotDescription() {
        // Removes any attached copy, sets fill-window params, fills the texts, then attaches.
        // Viewed is posted every time this runs.
        if (mWindowManager != null && layoutHotOffer != null) {
            if (layoutHotOffer != null && layoutHotOffer.isShown()) {
                hideHotDescription();
            }

            configureWindowParamsForHotDescription();
            fillHotOfferData();

            mWindowManager.addView(layoutHotOffer, mWindowParams);

            sendHotStatus(DataManager.ModelHotStatus.Status.Viewed);
        }
    }

    /**
     * Same remove, configure, fill and attach order as the description, but no status is posted.
     */
    private void showHotDetails() {
        if (mWindowManager != null && vHotAccept != null) {
            if (vHotAccept != null && vHotAccept.isShown()) {
                hideHotAccept();
            }

            configureWindowParamsForHotDetails();
            fillHotAcceptData();

            mWindowManager.addView(vHotAccept, mWindowParams);
        }
    }

    private void configureWindowParamsForHotDetails() {
        // Only verticalMargin changes here; size and position stay as the description set them.
        // For example, mDescY 0 and a 48 px status bar on a 1920 px screen give 0.025, which keeps
        // the panel below the status bar.
        int statusBarHeight = Device.getStatusBarHeight(mContext);
        // verticalMargin is a fraction of the screen height, so the pixels are divided by it.
        mWindowParams.verticalMargin = (float) (mDescY + statusBarHeight)
                / mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Each text is set only when its value is present, so a missing value leaves the layout's own
     * text.
     */
    private void fillHotAcceptData() {
        if (Commons.isNull(mCurrentHot)) {
            hideHotAccept();
        } else {
            TextView txtShortProposal = (TextView) vHotAccept.findViewById(R.id.txt_short_proposal);
            String publicName = mCurrentHot.publicName;

            String shortProposal = mContext.getString(R.string.hot_accept_hot_owner);

            if (Commons.notNull(publicName)) {
                // The template is formatted only when a public name exists.
                shortProposal = String.format(shortProposal, publicName);
                if (Commons.notNull(shortProposal))
                    txtShortProposal.setText(shortProposal);
            }

            TextView txtExpirationTime = (TextView) vHotAccept.findViewById(R.id.txt_hot_duration);

            String expirationTime = mContext.getString(R.string.hot_accept_hot_duration_params);

            String discountValue = mCurrentHot.text;

            long finalTime = mCurrentHot.finalTime;

            // Uses the same DateTime clock as finalTime. The result is negative once the proposal
            // has expired.
            long leftDuration = (finalTime - DateTime.now());

            leftDuration = Time.millisToMinutes(leftDuration);

            String tillTime = calculateTillTime(finalTime);

            try {
                // If the template has an unknown conversion, the raw template is shown instead.
                expirationTime = String.format(expirationTime, discountValue, leftDuration, tillTime);
            } catch (UnknownFormatConversionException e) {/**/}

            if (Commons.notNull(expirationTime))
                txtExpirationTime.setText(expirationTime);

            TextView txtAddress = (TextView) vHotAccept.findViewById(R.id.txt_sale_point_location);

            // notNullAll tests only for null, so an empty direction is still appended. The
            // fallbacks require non-empty text, and with no route the label keeps its previous
            // text.
            String route = null;
            String direction = mCurrentHot.directionInside;
            String address = mCurrentHot.address;

            if (Commons.notNullAll(direction, address)) {
                route = address + direction; //do not interchange directions in a concatenated string
            } else if (Strings.notEmpty(address)) {
                route = address;
            } else if (Strings.notEmpty(direction)) {
                route = direction;
            }

            if (Strings.notEmpty(route))
                txtAddress.setText(route);

            ImageView imgBarcode = (ImageView) vHotAccept.findViewById(R.id.img_barcode);
            TextView txtBarcode = (TextView) vHotAccept.findViewById(R.id.txt_barcode);

            // The barcode is drawn only when the proposal has a code.
            final String code = mCurrentHot.code;

            if (Commons.notNull(code))
                handleBarcode(imgBarcode, txtBarcode, code);
        }
    }

    /**
     * A barcode_digits value of 0 turns barcodes off. Codes shorter than that value are skipped.
     */
    private void handleBarcode(ImageView imgBarcode, TextView txtBarcode, String code) {
        int barcodeDigits = mContext.getResources().getInteger(R.integer.barcode_digits);

        if (barcodeDigits == 0)
            return;

        final int codeLength = code.length();

        if (codeLength < barcodeDigits)
            return;

        //noinspection deprecation
        Bitmap barcode = Barcodes.encodeBarcodeAsBitmap(code, BarcodeFormat.EAN_13, mBarcodeWidth, mBarcodeHeight);

        // Inserts two spaces at index 6, then at index 14 of the already widened string. For
        // example, 4601234567890 becomes 460123  456789  0. A code shorter than 12 characters
        // throws, and the unspaced code is kept.
        try {
            StringBuilder codeBuilder = new StringBuilder(code);

            final String doubleSpace = "  ";
            int offset_first = 6;
            codeBuilder.insert(offset_first, doubleSpace);

            int offset_second = 14;
            codeBuilder.insert(offset_second, doubleSpace);

            code = codeBuilder.toString();
        } catch (IndexOutOfBoundsException e) {
            //skip, code too short for spacing
        }

        // The image and text are set together, only when encoding returned a bitmap.
        if (Commons.notNull(barcode)) {
            imgBarcode.setImageBitmap(barcode);
            txtBarcode.setText(code);
        }
    }

    private void hideHotAccept() {
        // The details view is not attached yet when its offer is found gone before it is shown.
        if (mWindowManager != null && vHotAccept != null && vHotAccept.isShown()) {
            mWindowManager.removeViewImmediate(vHotAccept);
        }
    }

    /**
     * Fills name and distance, bonus, duration with end time, and compensation. The compensation
     * text is set with no presence check.
     */
    private void fillHotOfferData() {
        if (Commons.isNull(mCurrentHot)) {
            hideHotButton();
        } else {
            TextView txtShortProposal = (TextView) layoutHotOffer.findViewById(R.id.txt_short_proposal);
            String publicName = mCurrentHot.publicName;
            // Distance in whole metres from the user's location, or the default when no location
            // is known.
            final int distance = calculateDistance(mContext, mCurrentHot, mCurrentLocation); //metres

            String shortProposal = mContext.getString(R.string.hot_offer_discount_short);
            shortProposal = String.format(shortProposal, publicName, distance);

            if (Commons.notNull(shortProposal))
                txtShortProposal.setText(shortProposal);

            TextView txtDiscountAmount = (TextView) layoutHotOffer.findViewById(R.id.txt_discount_amount);
            String offer = mContext.getString(R.string.hot_offer_text);

            final int discountAmount = mCurrentHot.bonus;

            offer = String.format(offer, discountAmount);

            if (Commons.notNull(offer))
                txtDiscountAmount.setText(offer);

            TextView txtExpirationTime = (TextView) layoutHotOffer.findViewById(R.id.txt_expiration_time);
            final String expirationTime = mContext.getString(R.string.hot_offer_duration);

            final int duration = mCurrentHot.duration;
            final long finalTime = mCurrentHot.finalTime;

            String tillTime = calculateTillTime(finalTime);
            String durationMessage = String.format(expirationTime, duration, tillTime);

            if (Commons.notNull(durationMessage))
                txtExpirationTime.setText(durationMessage);

            TextView txtCompensation = (TextView) layoutHotOffer.findViewById(R.id.txt_compensation);
            String compensation = mContext.getString(R.string.hot_offer_compensation);
            compensation = String.format(compensation, mCurrentHot.dosPayoffAmount);

            txtCompensation.setText(compensation);
        }
    }

    /**
     * distanceTo gives metres as a float, and the cast truncates it; for example, 152.8 becomes
     * 152.
     */
    private static int calculateDistance(Context ctx, DataManager.ModelHotProposal currentHot, Location currentLocation) {
        DataManager.ModelFence_402 hotFence = currentHot.proposalFence;

        Location hotLocation = Locations.newInstance(hotFence.latitude, hotFence.longitude);

        float distance;
        if (Commons.notNull(currentLocation)) {
            distance = currentLocation.distanceTo(hotLocation);
        } else {
            //no known location: fall back to the configured default distance
            distance = ctx.getResources().getInteger(R.integer.distance_to_sales_point_default);
        }
        // A missing location uses the distance_to_sales_point_default resource instead.
        return (int) distance;
    }

    private static String calculateTillTime(long finalTime) {
        // finalTime is the SDK zone's wall-clock time in millis, as DateTime.now() gives it, so it
        // is formatted in UTC as HH:mm:ss. For example, finalTime = 3600000 shows as 01:00:00.
        return DateFormatUtils.formatUTC(finalTime, DateFormatUtils.ISO_TIME_NO_T_FORMAT.getPattern());
    }

    /**
     * Fills the window from the description offset. resetWindowParams undoes this for the button.
     */
    private void configureWindowParamsForHotDescription() {
        mWindowParams.x = mDescX;
        mWindowParams.y = mDescY;
        mWindowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Removes hot description window from the main application window.
     *
     */
    void hideHotDescription() {
        // Removes the description synchronously. Each description handler calls this before
        // showing or scheduling anything else.
        if (mWindowManager != null && layoutHotOffer != null)
            mWindowManager.removeViewImmediate(layoutHotOffer);
    }

    /**
     * Uses elapsed time since boot, which counts sleep and wakes the device. cancel before set
     * keeps at most one reminder pending, firing REMINDER_DELAY minutes from now.
     */
    private void setupReminder() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = getReminderPendingIntent();

        long triggerAtMillis = SystemClock.elapsedRealtime() + Time.minutesToMillis(REMINDER_DELAY);

        am.cancel(intent);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, intent);
    }

    private PendingIntent getReminderPendingIntent() {
        Intent intent = new Intent(mContext, ReminderBroadcastReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier reminder intent that uses the same request
        // code.
        return PendingIntent.getBroadcast(mContext, REQUEST_CODE_SHOW_REMINDER, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    DataManager.ModelHotProposal getCurrentHot() {
        return mCurrentHot;
    }

    /**
     * Must be set before showHotButton; the fill methods and the reminder receiver read it later.
     */
    void setCurrentHot(DataManager.ModelHotProposal currentHot) {
        mCurrentHot = currentHot;
    }

    Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * May stay null, in which case distances use the default value.
     */
    void setCurrentLocation(Location location) {
        mCurrentLocation = location;
    }

    void setForbidNotifications(boolean forbidNotifications) {
        mForbidNotifications = forbidNotifications;
    }

    /**
     * Gives the same body text the hot notification uses.
     */
    String getHotOfferText() {
        return getDetailsForHotNotification(mContext, mCurrentHot, mCurrentLocation);
    }

    /**
     * Static so the reminder receiver can call it with its own context. A reminder's title shows
     * the minutes left, and tapping opens the hot page URL.
     */
    private static void showHotNotification(Context context, DataManager.ModelHotProposal hot, Location location, boolean isReminder) {
        if (!Commons.notNull(hot)) return;

        String welcome;
        if (isReminder) {
            welcome = getWelcomeForHotRemindNotification(context, hot.finalTime);
        } else {
            welcome = context.getString(R.string.hot_notification_welcome);
        }

        String url = buildUrl(context, hot.code);
        String details = getDetailsForHotNotification(context, hot, location);

        Notifications.showNotification(context,
                welcome,
                details,
                Notifications.getPendingIntentForUrl(context, url));
    }

    /**
     * The code is appended as is; a null code gives the text null.
     */
    private static String buildUrl(Context context, String code) {
        return context.getString(R.string.hot_page_url) + code;
    }

    /**
     * The template must take its arguments in this order: text, public name, distance in metres,
     * code and end time.
     */
    private static String getDetailsForHotNotification(Context context, DataManager.ModelHotProposal hot, Location location) {
        String details = context.getString(R.string.hot_notification_details);
        final int distance = calculateDistance(context, hot, location); //metres
        String tillTime = calculateTillTime(hot.finalTime);
        return String.format(details, hot.text, hot.publicName, distance, hot.code, tillTime);
    }

    private static String getWelcomeForHotRemindNotification(Context context, long finalTime) {
        // Minutes from now until finalTime, negative once it has passed.
        int timeLeft = Time.millisToMinutes((finalTime - DateTime.now()));
        String welcome = context.getString(R.string.hot_notification_remind_welcome);
        return String.format(welcome, timeLeft);
    }

    /**
     * With no activity to handle the URL, nothing happens.
     */
    private void showHotPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    public static class ReminderBroadcastReceiver extends BroadcastReceiver {
        /**
         * This can run long after the reminder was set. It only shows something if the shared
         * instance still holds a current hot proposal. After a process restart there is no
         * instance, and nothing is shown; none is made here, so the receiver's context never
         * becomes the SDK's.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //Defer to uiManager
            UIManager uiManager = sInstance;
            if (Commons.isNull(uiManager)) return;
            DataManager.ModelHotProposal hot = uiManager.getCurrentHot();
            Location location = uiManager.getCurrentLocation();
            if (Commons.notNull(hot)) {
                // Uses the receiver's own context and the reminder title. A null location falls
                // back to the default distance.
                showHotNotification(context, hot, location, true);
            }
        }
    }

}
