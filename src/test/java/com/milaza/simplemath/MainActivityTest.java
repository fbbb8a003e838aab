/*
 * Checks MainActivity's menu and the settings it keeps across launches: which buttons show, the
 * sound flag stored in the database and mirrored in DataHolderClass, how a muted flag silences a
 * round's players, exiting the process, and opening the leaderboards and achievements screens
 * before and after signing in. Each test builds its own activity with Robolectric. The static
 * helpers are also used by GamePlayTest.
 */
package com.milaza.simplemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshProcess() {
        // DataHolderClass is static and outlives each test; a new process starts with sound on.
        DataHolderClass.getInstance().setSoundEnabled(true);
        // Gives every media source a 100 ms duration and no preparation delay, so the game's
        // players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Returns the drawable resource id the view's background was inflated from, so tests can
     * compare it with R.drawable constants.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static String storedSound(MainActivity activity) {
        // Reads column 1 of the first row of the app's table, where the sound flag is kept as "1"
        // or "0"; a row must already exist.
        Cursor data = new DatabaseControl(activity).getAllData();
        data.moveToFirst();
        return data.getString(1);
    }

    @Test
    public void startShowsTheMenuAndStoresSoundOnAtFirstLaunch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[]{R.id.buttonEndless, R.id.buttonTrial, R.id.buttonHighScore, R.id.buttonAchivements,
                R.id.sign_in_button, R.id.buttonSound, R.id.buttonExit}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // A first launch stores "1" and shows the speaker_style icon.
        assertEquals("1", storedSound(activity));
        assertEquals(R.drawable.speaker_style, background(activity.findViewById(R.id.buttonSound)));
    }

    @Test
    public void soundButtonFlipsTheStoredFlagThatANewLaunchReadsAndThatMutesARound() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // One click turns sound off in the database, in DataHolderClass and on the button's icon.
        first.get().findViewById(R.id.buttonSound).performClick();
        assertEquals("0", storedSound(first.get()));
        assertFalse(DataHolderClass.getInstance().isSoundEnabled());
        assertEquals(R.drawable.speaker_off_style, background(first.get().findViewById(R.id.buttonSound)));
        first.pause().stop().destroy();

        DataHolderClass.getInstance().setSoundEnabled(true);   // a new process
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = second.get();
        // The singleton was reset to true, yet the new launch reads the stored "0" back into it,
        // so the flag comes from the database.
        assertFalse(DataHolderClass.getInstance().isSoundEnabled());
        assertEquals(R.drawable.speaker_off_style, background(activity.findViewById(R.id.buttonSound)));
        // An endless round started under this setting must create both players at zero volume.
        activity.findViewById(R.id.buttonEndless).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer correct = ReflectionHelpers.getField(activity.frGamePlay, "correct");
        MediaPlayer incorrect = ReflectionHelpers.getField(activity.frGamePlay, "incorrect");
        assertEquals(0f, shadowOf(correct).getLeftVolume(), 0);
        assertEquals(0f, shadowOf(incorrect).getRightVolume(), 0);
        second.pause().stop().destroy();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A third launch starts with sound off, and one click turns it back on everywhere.
        activity.findViewById(R.id.buttonSound).performClick();
        assertEquals("1", storedSound(activity));
        assertTrue(DataHolderClass.getInstance().isSoundEnabled());
        assertEquals(R.drawable.speaker_style, background(activity.findViewById(R.id.buttonSound)));

        DatabaseControl db = new DatabaseControl(activity);
        // Upgrading the schema from version 1 to 2 leaves the table with no rows.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getAllData().getCount());
    }

    @Test
    public void exitFinishesAndEndsTheProcessWithZero() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets every permission check pass but turns System.exit into a SecurityException whose
        // message holds the exit status, so the test outlives the exit call and can read that
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.buttonExit).performClick();
            // Reached only when the click returned without calling System.exit.
            throw new AssertionError("the process did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removes the manager in every case so later tests run normally.
            System.setSecurityManager(null);
        }
        // Checked after the exit, showing finish() was called before System.exit(0).
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaderboardsAndAchievementsToastSignedOutAndOpenAfterSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While signed out, each button shows its "not available" toast and starts no activity.
        activity.findViewById(R.id.buttonHighScore).performClick();
        assertEquals(activity.getString(R.string.leaderboards_not_available), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.buttonAchivements).performClick();
        assertEquals(activity.getString(R.string.achievements_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.sign_in_button).performClick();
        // Idling lets the sign-in task's result reach the activity before isGooglePlay is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataHolderClass.getInstance().isGooglePlay());
        activity.findViewById(R.id.buttonHighScore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once signed in, each screen is started for a result with its own request code.
        assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.buttonAchivements).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
