/*
 * Drives MainActivity's game screen through Robolectric, clicking menu and answer buttons and
 * advancing the main looper's clock to check scoring, the progress bar, levels, round endings,
 * score submission and the layout. Helpers read the task "a + b" from numTask, pick a shown answer
 * by comparing button text with the sum, and read the gameplay fragment's private progressStatus
 * by reflection. Each test first starts a round from the menu, since the task and answer views
 * exist only once a round is shown. Looper time is advanced after each tap so posted work runs
 * before anything is asserted.
 */
package com.milaza.simplemath;

import static java.lang.Integer.parseInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * The four answer buttons, scanned in this order when picking a right or wrong choice.
     */
    private static final int[] ANSWERS = {R.id.tAnsw1, R.id.tAnsw2, R.id.tAnsw3, R.id.tAnsw4};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // DataHolderClass is a process-wide singleton, so an earlier test may have turned sound
        // off; each test starts with it on.
        DataHolderClass.getInstance().setSoundEnabled(true);
        // Every media source reports a 100 ms duration with no preparation delay, so the game's
        // MediaPlayers can be created and prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Bar animations end at once; running ones would keep advancing the clock while idling.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // setup() runs create, start and resume, leaving the menu on screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling 100 ms after the click lets handler posts, fragment transactions and the answer
        // feedback the click schedules run before the caller asserts.
        idle(100);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due within
     * that span; the progress bar only moves through this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int[] operands() {
        // The task text has the form "a + b" and the regex escapes the plus sign, so "7 + 5"
        // yields {7, 5}.
        String[] task = text(R.id.numTask).split(" \\+ ");
        return new int[]{parseInt(task[0]), parseInt(task[1])};
    }

    /**
     * Returns the first enabled button whose value equals the sum when right is true, or differs
     * from it when false. Disabled buttons are skipped, so a choice already tapped wrong is not
     * picked again. Throws when no such button is shown.
     */
    private Button answer(boolean right) {
        int sum = operands()[0] + operands()[1];
        for (int id : ANSWERS) {
            Button button = activity.findViewById(id);
            if (button.isEnabled() && (parseInt(button.getText().toString()) == sum) == right) return button;
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer shown");
    }

    private void tapRight(int times) {
        for (int i = 0; i < times; i++) {
            answer(true).performClick();
            // Waiting 100 ms lets the next task appear before answer() reads it again.
            idle(100);
        }
    }

    private int progress() {
        // Reads the fragment's private progressStatus field, the value the bar shows.
        return ReflectionHelpers.getField(activity.frGamePlay, "progressStatus");
    }

    private boolean roundOver() {
        // A round counts as over only when both the home and the restart button are visible.
        return activity.findViewById(R.id.buttonHome).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.buttonRestart).getVisibility() == View.VISIBLE;
    }

    private Intent openedScreen(int menuButton) {
        click(menuButton);
        // getNextStartedActivityForResult consumes the recorded start, so each call returns the
        // intent of the screen that this click opened.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void endlessRightTapScoresAndWrongTapEndsTheRound() {
        click(R.id.buttonEndless);
        int start = progress();
        // In endless mode one second of idling moves the bar by exactly 100.
        idle(1000);
        assertEquals(start + 100, progress());

        Button right = answer(true);
        // A right tap raises the score, gives the button the ans_correct background and sets the
        // bar back to its starting value; 100 ms later the default background returns.
        right.performClick();
        assertEquals("SCORE: 1", text(R.id.textScore));
        assertEquals(R.drawable.ans_correct, MainActivityTest.background(right));
        assertEquals(start, progress());
        idle(100);
        assertEquals(R.drawable.ans_default, MainActivityTest.background(right));

        // Both buttons are found before the wrong tap, because afterwards the round is over and
        // the right one must be the one highlighted.
        Button wrong = answer(false);
        right = answer(true);
        wrong.performClick();
        assertEquals(R.drawable.ans_wrong, MainActivityTest.background(wrong));
        assertEquals(R.drawable.ans_correct, MainActivityTest.background(right));
        assertTrue(roundOver());
        int end = progress();
        // Once the round has ended, another second leaves the bar unchanged, so its timer has
        // stopped.
        idle(1000);
        assertEquals(end, progress());
    }

    @Test
    public void timeTrialWrongTapCostsTwoAndAFullBarEndsTheRoundThatRestarts() {
        click(R.id.buttonTrial);
        int start = progress();
        // In a time trial the bar moves 100 every 4000 ms, a quarter of the endless speed.
        idle(4000);
        assertEquals(start + 100, progress());
        tapRight(3);
        Button wrong = answer(false);
        // From a score of 3, a wrong tap costs two, leaving 1, and disables that button without
        // ending the round; a second wrong tap from 1 shows 0, not -1.
        wrong.performClick();
        assertFalse(wrong.isEnabled());
        assertEquals("SCORE: 1", text(R.id.textScore));
        answer(false).performClick();
        assertEquals("SCORE: 0", text(R.id.textScore));
        assertFalse(roundOver());

        // Forty seconds is ten times the span that moved the bar by 100; by then the bar has ended
        // the round and the right answer is highlighted.
        idle(40_000);
        assertTrue(roundOver());
        assertEquals(R.drawable.ans_correct, MainActivityTest.background(answer(true)));

        click(R.id.buttonRestart);
        assertFalse(roundOver());
        // After restart the bar runs again and a right tap scores from zero.
        idle(400);
        tapRight(1);
        assertEquals("SCORE: 1", text(R.id.textScore));
    }

    @Test
    public void tenRightAnswersRaiseTheLevelAndRestartStartsOver() {
        click(R.id.buttonEndless);
        // Nine right answers keep level 1; the tenth moves to level 2, whose operands are both at
        // least 10, and the extra idle lets the level text update.
        tapRight(9);
        assertEquals("LEVEL: 1", text(R.id.textviewSummary));
        tapRight(1);
        idle(100);
        assertEquals("LEVEL: 2", text(R.id.textviewSummary));
        assertTrue(operands()[0] >= 10 && operands()[1] >= 10);

        // A wrong tap ends the round; restart must clear the score, return to one-digit operands,
        // re-enable and reset every button, run the bar again and show level 1.
        answer(false).performClick();
        click(R.id.buttonRestart);
        assertEquals("SCORE: 0", text(R.id.textScore));
        assertTrue(operands()[0] < 10 && operands()[1] < 10);
        assertFalse(roundOver());
        for (int id : ANSWERS) {
            assertTrue(activity.findViewById(id).isEnabled());
            assertEquals(R.drawable.ans_default, MainActivityTest.background(activity.findViewById(id)));
        }
        int start = progress();
        idle(1000);
        assertEquals(start + 100, progress());
        assertEquals("LEVEL: 1", text(R.id.textviewSummary));
    }

    @Test
    public void homeAfterARoundShowsTheMenuAndReleasesTheSounds() {
        click(R.id.buttonEndless);
        answer(false).performClick();
        // The fragment's private player is captured before leaving, so its state can still be
        // checked after home.
        MediaPlayer correct = ReflectionHelpers.getField(activity.frGamePlay, "correct");
        // Home removes the gameplay view, so numTask is gone, brings back the menu and releases
        // the player, leaving it in the END state.
        click(R.id.buttonHome);
        assertTrue(activity.findViewById(R.id.buttonEndless).isShown());
        assertNull(activity.findViewById(R.id.numTask));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(correct).getState());
    }

    /** Robolectric's Activity.onBackPressed only finishes; this runs Android's, which pops the back stack first. */
    @Implements(Activity.class)
    public static class ShadowBackKeyActivity extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // @Direct makes the reflector call Activity's own onBackPressed rather than this
            // shadow's, so the call does not loop back here.
            reflector(ActivityBack.class, realActivity).onBackPressed();
        }

        @ForType(Activity.class)
        public interface ActivityBack {
            @Direct
            void onBackPressed();
        }
    }

    @Test
    @Config(shadows = ShadowBackKeyActivity.class)
    public void backDuringARoundStopsItAndSubmitsTheScore() {
        // Signing in first lets the score submitted on leaving reach the leaderboards client,
        // whose intent carries each best score as an extra named by leaderboard id; -1 means
        // nothing arrived.
        click(R.id.sign_in_button);
        click(R.id.buttonEndless);
        tapRight(2);
        // Back pops the game screen instead of finishing the activity, and the bar's runnable must
        // no longer be queued on the handler.
        activity.onBackPressed();
        idle(10);
        assertFalse(activity.frGamePlay.handler.hasCallbacks(activity.frGamePlay.runnable));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.buttonEndless).isShown());
        assertEquals(2, openedScreen(R.id.buttonHighScore).getLongExtra(activity.getString(R.string.leaderboard_endless), -1));
    }

    @Test
    public void stoppingTheActivityEndsTheRoundOnce() {
        List<Integer> submitted = new ArrayList<>();
        // The replacement listener still forwards exit to the activity but records each submitted
        // score instead of passing it on.
        activity.frGamePlay.setListener(new GamePlay.Listener() {
            @Override
            public void onExitGamePlay() {
                activity.onExitGamePlay();
            }

            @Override
            public void onSubmitScore(int score) {
                submitted.add(score);
            }
        });
        click(R.id.buttonEndless);
        tapRight(3);
        // Stopping the activity mid-round ends the round; a second start-to-stop cycle must not
        // submit again, so the list holds only the first score, 3.
        controller.pause().stop();
        assertTrue(roundOver());
        controller.start().resume().pause().stop();
        assertEquals(List.of(3), submitted);
    }

    @Test
    public void roundEndsReachTheirLeaderboardAndUnlockReachedAchievements() {
        click(R.id.sign_in_button);
        click(R.id.buttonEndless);
        // Twelve right answers and then a wrong tap end an endless round at 12; a time trial with
        // one right answer is then left to run out over 41 s.
        tapRight(12);
        answer(false).performClick();
        click(R.id.buttonHome);
        click(R.id.buttonTrial);
        tapRight(1);
        idle(41_000);
        click(R.id.buttonHome);

        // The leaderboards intent holds each board's best score, and the achievements intent lists
        // unlocked ids in its "unlocked" extra; these two rounds unlock only the beginner
        // achievement.
        Intent leaderboards = openedScreen(R.id.buttonHighScore);
        assertEquals(12, leaderboards.getLongExtra(activity.getString(R.string.leaderboard_endless), -1));
        assertEquals(1, leaderboards.getLongExtra(activity.getString(R.string.leaderboard_time_trial), -1));
        assertEquals(List.of(activity.getString(R.string.achievement_math_beginner)),
                openedScreen(R.id.buttonAchivements).getStringArrayListExtra("unlocked"));
    }

    @Test
    @Config(qualifiers = "large-xhdpi")
    public void largeScreensUseTheTabletLayoutWithTextSizedInPixels() {
        // The large-xhdpi qualifier selects the layout that contains gamePlayLarge, with a 70 px
        // bar.
        click(R.id.buttonEndless);
        assertNotNull(activity.findViewById(R.id.gamePlayLarge));
        assertEquals(70, activity.findViewById(R.id.myProgressBar).getLayoutParams().height);
        Button answer = activity.findViewById(R.id.tAnsw1);
        // Text size is 0.47 of the button's layout height in pixels, truncated, so a 100 px tall
        // button would get 47 px text; getTextSize reports pixels, so the comparison is exact.
        assertEquals((int) (0.47 * answer.getLayoutParams().height), answer.getTextSize(), 0);
    }
}
