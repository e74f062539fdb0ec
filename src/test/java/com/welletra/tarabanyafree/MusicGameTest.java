/*
 * Plays a short round of the music mini-game from the description screen, then checks the dancing,
 * the hit scoring, the score screen, and an early exit with Back. Round state lives in static
 * members of MusicGame (COUNT, btn_array, isStartMusic, the score), which the game changes while
 * the test polls. Button lookups therefore copy the list and retry when it changes underneath
 * them. Each ButtonAction's type indexes LANES to find the on-screen button to press.
 */
package com.welletra.tarabanyafree;

import static com.welletra.tarabanyafree.AppTestSupport.waitUntil;
import static com.welletra.tarabanyafree.BackgroundsTest.later;
import static com.welletra.tarabanyafree.BackgroundsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welletra.tarabanyafree.fragments.SPFragment;
import com.welletra.tarabanyafree.utils.FragmentEnum;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welletra.engine2d.ButtonAction;
import org.welletra.engine2d.GameObject;
import org.welletra.engine2d.MusicGame;

@RunWith(RobolectricTestRunner.class)
public class MusicGameTest {

    /**
     * Index i is the screen button that hits a falling button of type i.
     */
    private static final int[] LANES = {
            R.id.btn_music_1, R.id.btn_music_2, R.id.btn_music_3, R.id.btn_music_4};

    /** Opens the description (behind the paid gate) and presses Play; returns once message 7 ran. */
    private static void play(TarabanyaActivity activity) throws Exception {
        activity.openActivity(FragmentEnum.Description, null, true, false);
        final SPFragment description = (SPFragment) fragment(activity, FragmentEnum.Description);
        description.getView().findViewById(R.id.btn_description_play).performClick();
        // the description closes once the textures are loaded, then message 7 starts the game
        waitUntil(() -> description.isAnimate() || !description.isAdded());
        later();
        assertTrue(MusicGame.isStartMusic);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_music).getVisibility());
    }

    private static Fragment fragment(TarabanyaActivity activity, FragmentEnum page) {
        return activity.getSupportFragmentManager().findFragmentByTag(page.getStageId());
    }

    /** A button still to be hit, inside the hit window. */
    private static ButtonAction dueButton() {
        try {
            for (ButtonAction button : new ArrayList<ButtonAction>(MusicGame.btn_array)) {
                if (button.getCondition() == ButtonAction.CONDITION_BTN_1
                        && button.getY() >= 0 && button.getY() <= 30) {
                    return button;
                }
            }
        } catch (ConcurrentModificationException e) {
            // the game thread added or dropped a button: look again
        }
        return null;
    }

    @Test
    public void playDancesScoresHitsAndEndsOnTheScoreScreenOrOnBack() throws Exception {
        ActivityController<TarabanyaActivity> controller = AppTestSupport.startApp();
        final TarabanyaActivity activity = controller.get();
        // The player object comes from the engine registry so the test can read which dance action
        // plays.
        final GameObject pet = BackgroundsTest.registry().gameObjectManager.getPlayer();
        // a short game of two buttons; both hit score 1 + 2 = 3, enough for a new level
        MusicGame.COUNT = 2;
        // init(0) runs after COUNT is set to 2, so the round starts with the shortened count.
        MusicGame.getInstance().init(0);

        play(activity);
        // Waits for a dance clip other than TANEC_START, so the round is really under way before
        // any button is pressed.
        waitUntil(() -> pet.getCurrentAction().name().startsWith("TANEC_")
                && pet.getCurrentAction() != GameObject.ActionType.TANEC_START);
        for (int hit = 1; hit <= 2; hit++) {
            // A one-element array lets the lambda keep the button it found for use once waitUntil
            // returns.
            final ButtonAction[] due = new ButtonAction[1];
            waitUntil(() -> (due[0] = dueButton()) != null);
            tap(activity.findViewById(LANES[due[0].getType()]), 0, 0);
            // A press while the button is in the hit window moves it to CONDITION_BTN_3.
            assertEquals(ButtonAction.CONDITION_BTN_3, due[0].getCondition());
        }
        assertEquals(3, MusicGame.getIntScore());

        // the last button leaves the screen: message 13 opens the score
        waitUntil(() -> fragment(activity, FragmentEnum.Score) != null);
        Bundle result = fragment(activity, FragmentEnum.Score).getArguments();
        assertEquals(3, result.getInt("score"));
        assertTrue(result.getBoolean("best") && result.getBoolean("new_level"));
        assertEquals(3, TarabanyaActivity.getSharedSystem().getBest_score());
        // Reaching the new level raises COUNT from 2 to 4.
        assertEquals(4, MusicGame.COUNT);
        TextView victory = fragment(activity, FragmentEnum.Score).getView().findViewById(R.id.text_victory);
        assertTrue(victory.getText().toString().endsWith(activity.getString(R.string.str_new_level)));
        assertFalse(MusicGame.isStartMusic);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_music).getVisibility());

        // Back closes the score; in a new game Back ends it at once with no score
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later();
        assertEquals(null, fragment(activity, FragmentEnum.Score));
        play(activity);
        // Back during play stops the music at once; the score screen still opens, with 0 and no
        // best flag.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MusicGame.isStartMusic);
        waitUntil(() -> fragment(activity, FragmentEnum.Score) != null);
        result = fragment(activity, FragmentEnum.Score).getArguments();
        assertEquals(0, result.getInt("score"));
        assertFalse(result.getBoolean("best"));
        controller.pause().stop().destroy();
    }
}
