/*
 * Presses back through MenuTest.back and checks what each press closes or opens, in the order the
 * class comment gives. The rate counter in SharedSystem decides the last step: the value after a
 * plain start and -1 lead to Exit, while 3 leads to Rate. The tests also check what Exit's and
 * Rate's buttons store or open, and whether the activity finishes.
 */
package com.welletra.tarabanyafree.fragments;

import static com.welletra.tarabanyafree.fragments.MenuTest.back;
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
import android.support.v4.app.FragmentManager;

import com.welletra.tarabanyafree.AppTestSupport;
import com.welletra.tarabanyafree.R;
import com.welletra.tarabanyafree.TarabanyaActivity;
import com.welletra.tarabanyafree.utils.FragmentEnum;
import com.welletra.tarabanyafree.utils.SharedSystem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welletra.engine2d.MusicGame;

/** Back: overlay, else back stack, else music game, else Exit or (after three starts) Rate. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    @After
    public void tearDown() {
        // isStartMusic is static, so it is cleared here for any test that set it.
        AppTestSupport.closeLast();
        MusicGame.isStartMusic = false;
    }

    @Test
    public void backClosesOverlayThenPopsThenEndsMusicThenOpensExit() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        FragmentManager fm = activity.getSupportFragmentManager();

        tap(activity.findViewById(R.id.btn_menu));
        // With the menu open, back closes only the menu and leaves the back stack empty.
        back(activity);
        assertFalse(shown(activity, FragmentEnum.Menu));
        assertEquals(0, fm.getBackStackEntryCount());

        // an entry with no overlay is popped, nothing opens
        fm.beginTransaction().addToBackStack(null).commit();
        fm.executePendingTransactions();
        back(activity);
        assertEquals(0, fm.getBackStackEntryCount());

        // a running music game ends with its score screen
        MusicGame.isStartMusic = true;
        back(activity);
        assertFalse(MusicGame.isStartMusic);
        assertTrue(shown(activity, FragmentEnum.Score));
        back(activity);
        assertFalse(shown(activity, FragmentEnum.Score));

        // With nothing left to close, back opens Exit; a second back closes it without finishing
        // the activity.
        back(activity);
        assertTrue(shown(activity, FragmentEnum.Exit));
        back(activity);
        assertFalse(shown(activity, FragmentEnum.Exit));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitCancelClosesAndOkFinishes() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        // Rate -1 keeps the last back on Exit, and OK leaves it at -1.
        TarabanyaActivity.getSharedSystem().setRate(-1);
        back(activity);
        assertTrue(shown(activity, FragmentEnum.Exit));
        activity.findViewById(R.id.btn_exit_cancel).performClick();
        settle();
        assertFalse(shown(activity, FragmentEnum.Exit));
        assertFalse(activity.isFinishing());

        back(activity);
        activity.findViewById(R.id.btn_exit_ok).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(-1, TarabanyaActivity.getSharedSystem().getRate());
    }

    @Test
    public void thirdStartLeadsBackToRateWhoseOkRatesOpensTheLinkAndFinishes() throws Exception {
        // A stored 2 becomes 3 as the app starts, as the next assertion checks, and 3 makes back
        // open Rate.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedSystem.PREF_NAME, 0)
                .edit().putInt(SharedSystem.PREF_KEY_RATE, 2).commit();
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        assertEquals(3, TarabanyaActivity.getSharedSystem().getRate());

        back(activity);
        assertTrue(shown(activity, FragmentEnum.Rate));
        assertFalse(shown(activity, FragmentEnum.Exit));
        tap(activity.findViewById(R.id.btn_rate_ok));
        settle();
        // Read from preferences, so OK has saved -1 to storage.
        assertEquals(-1, activity.getSharedPreferences(SharedSystem.PREF_NAME, 0).getInt(SharedSystem.PREF_KEY_RATE, 0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String[] links = activity.getResources().getStringArray(R.array.array_rate);
        // The link opened is the entry at index 4 of array_rate.
        assertEquals(links[4], open.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOtherGamesGoesToTheListAndCancelFinishes() throws Exception {
        TarabanyaActivity activity = AppTestSupport.startApp().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the other-games button shows the internet-error toast.
        shadowOf(cm).setActiveNetworkInfo(null);

        TarabanyaActivity.getSharedSystem().setRate(3);
        back(activity);
        tap(activity.findViewById(R.id.btn_rate_other_game));
        settle();
        assertFalse(shown(activity, FragmentEnum.Rate));
        assertEquals(activity.getString(R.string.error_msg_internet_error), ShadowToast.getTextOfLatestToast());
        // Rate closes, the counter is set to 0 and the activity stays open.
        assertEquals(0, TarabanyaActivity.getSharedSystem().getRate());
        assertFalse(activity.isFinishing());

        // The counter is set to 3 again so back reopens Rate, and cancel then finishes the
        // activity.
        TarabanyaActivity.getSharedSystem().setRate(3);
        back(activity);
        tap(activity.findViewById(R.id.btn_rate_cancel));
        settle();
        assertTrue(activity.isFinishing());
    }
}
