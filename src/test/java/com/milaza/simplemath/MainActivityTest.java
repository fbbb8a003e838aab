package com.milaza.simplemath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshProcess() {
        // DataHolderClass is static and outlives each test; a new process starts with sound on.
        DataHolderClass.getInstance().setSoundEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static String storedSound(MainActivity activity) {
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
        assertEquals("1", storedSound(activity));
        assertEquals(R.drawable.speaker_style, background(activity.findViewById(R.id.buttonSound)));
    }
}
