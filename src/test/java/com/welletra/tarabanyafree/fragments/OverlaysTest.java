/*
 * Opens the achievement pop-up and list, the settings slider and the pay screen through MenuTest's
 * helpers, and checks their contents and effects. view finds a page's fragment by stage tag and
 * returns its root view, so each test reads widgets inside the page it opened. The achievement
 * test unlocks one entry and partly fills another. The settings test moves the sensitivity to both
 * ends and checks that it is saved and restored. The pay test checks that OK opens the
 * full-version link online and shows the error offline.
 */
package com.welletra.tarabanyafree.fragments;

import static com.welletra.tarabanyafree.fragments.MenuTest.choose;
import static com.welletra.tarabanyafree.fragments.MenuTest.settle;
import static com.welletra.tarabanyafree.fragments.MenuTest.shown;
import static com.welletra.tarabanyafree.fragments.MenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welletra.tarabanyafree.AppTestSupport;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.Achievements;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.SharedSystem;
import com.welletra.tarabanyafree.views.StartPointSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Achievements, settings and pay screens. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    private static View view(TarabanyaActivity activity, FragmentEnum page) {
        // The page must be present; otherwise getView is called on null and throws.
        return activity.getSupportFragmentManager().findFragmentByTag(page.getStageId()).getView();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeLast();
    }

    @Test
    public void unlockPopupClosesOnTapAndTheListShowsLockedAndUnlockedRows() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        Achievements achievements = activity.getAchievements();
        // Raising counter 4 by its maximum reaches that achievement, and 7 on counter 1 shows as
        // progress in the list.
        achievements.increaseCounter(4, achievements.getMax(4));
        achievements.increaseCounter(1, 7);

        // back to idle after the menu closes: the pop-up names the reached achievement
        choose(activity, R.id.btn_dialog_main_continue, false);
        assertTrue(shown(activity, FragmentEnum.GetAchieve));
        TextView name = (TextView) view(activity, FragmentEnum.GetAchieve).findViewById(R.id.txt_get_achieve_name);
        assertEquals(achievements.getTitle(4), name.getText().toString());
        // A click on the pop-up's layout closes it.
        activity.findViewById(R.id.layout_get_achieve).performClick();
        settle();
        assertFalse(shown(activity, FragmentEnum.GetAchieve));

        choose(activity, R.id.btn_dialog_main_achieve, false);
        ListView list = (ListView) view(activity, FragmentEnum.Achieve).findViewById(R.id.listview);
        // The list has one row per achievement state.
        assertEquals(achievements.getState().length, list.getAdapter().getCount());
        // A reached row shows its title with the condition bonus in percent and the open icon; an
        // unreached row shows count over maximum and the closed icon.
        assertRow(list, 4, achievements.getTitle(4) + " (+" + achievements.getConditionValue(4) + "%)", R.drawable.ach_open);
        assertRow(list, 1, achievements.getTitle(1) + " (7/" + achievements.getMax(1) + ")", R.drawable.ach_close);
    }

    private static void assertRow(ListView list, int i, String title, int image) {
        // A null convertView makes the adapter build a fresh row, apart from what the ListView has
        // laid out.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.listitem_title)).getText().toString());
        // getCreatedFromResId gives the drawable resource the image was loaded from.
        assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.listitem_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sensitivitySliderSetsLpAroundSeventyThreeAndSavesIt() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        // 73 is the sensitivity when nothing is stored.
        assertEquals(73, activity.getLP());
        choose(activity, R.id.btn_dialog_main_settings, false);
        ViewGroup scroller = (ViewGroup) view(activity, FragmentEnum.Settings).findViewById(R.id.scroller);
        StartPointSeekBar<?> bar = (StartPointSeekBar<?>) scroller.getChildAt(0);

        // A tap at the right edge sets the top of the range, 78, and a tap at x 0 sets the bottom,
        // 68, so the slider spans 5 on either side of 73.
        tap(bar, bar.getWidth());
        assertEquals(78, activity.getLP());
        tap(bar, 0);
        assertEquals(68, activity.getLP());
        // saved at once
        assertEquals(68, activity.getSharedPreferences(SharedSystem.PREF_NAME, 0).getInt(SharedSystem.PREF_KEY_SETTINGS, 0));

        // a tap beside the panel closes it; reopened, the thumb stands at the saved level
        activity.findViewById(R.id.layout_setting).performClick();
        settle();
        assertFalse(shown(activity, FragmentEnum.Settings));
        choose(activity, R.id.btn_dialog_main_settings, false);
        scroller = (ViewGroup) view(activity, FragmentEnum.Settings).findViewById(R.id.scroller);
        // The thumb's value is relative: a stored 68 gives 68 - 73 = -5.
        assertEquals(-5, ((StartPointSeekBar<?>) scroller.getChildAt(0)).getValue().intValue());
    }

    @Test
    public void payListsTheFeaturesAndOkOpensTheFullVersionOnlineOrTheErrorOffline() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        String[] features = activity.getResources().getStringArray(R.array.paid_array);
        String[] links = activity.getResources().getStringArray(R.array.array_paid);

        // While the full version is unpaid, the music button opens Pay.
        tap(activity.findViewById(R.id.btn_music));
        assertTrue(shown(activity, FragmentEnum.Pay));
        ListView list = (ListView) view(activity, FragmentEnum.Pay).findViewById(R.id.listview_pay);
        assertEquals(features.length, list.getAdapter().getCount());
        // The list shows the paid_array entries, checked by count and by its first item.
        assertEquals(features[0], list.getAdapter().getItem(0));
        activity.findViewById(R.id.btn_pay_ok).performClick();
        settle();
        assertFalse(shown(activity, FragmentEnum.Pay));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Constants.typeMarket is Other in this build
        assertEquals(links[4], open.getDataString());

        // still unpaid: the music button leads to Pay again; offline OK shows the error instead
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(activity.findViewById(R.id.btn_music));
        assertTrue(shown(activity, FragmentEnum.Pay));
        activity.findViewById(R.id.btn_pay_ok).performClick();
        settle();
        // The earlier intent was taken off the queue at the first check, so null means the offline
        // OK started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_msg_internet_error), ShadowToast.getTextOfLatestToast());
    }
}
