/*
 * Hosts the app: it shows the menu fragment, swaps in the game fragment on request with a
 * back-stack entry so that back or home returns to the menu, and answers both fragments' listener
 * callbacks. At start it reads the stored sound flag from the settings database into
 * DataHolderClass. It also asks Play Games whether the player is signed in; that answer arrives
 * later and gates the achievements and leaderboards screens. Scores reported by the game unlock
 * achievements by threshold and go to the leaderboard of the current mode.
 */
package com.milaza.simplemath;

import android.app.Activity;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class MainActivity extends Activity implements MainMenu.Listener, GamePlay.Listener {

    GamePlay frGamePlay;
    MainMenu frMainmenu;
    private DatabaseControl myDb;
    enum GameType { ENDLESS, TIME_TRIAl };
    /**
     * Static so GamePlay can read the mode chosen in the menu; set in onStartGameRequested before
     * the game fragment's view is created.
     */
    public static GameType gametype;
    private boolean gamePlayActive = false;
    final String TAG = "Math";
    /**
     * Starts false and is set by the asynchronous sign-in check or by onSignInButtonClicked when
     * their tasks complete.
     */
    private boolean isGooglePlaySignedIn = false;

    // Request codes for the Play Games screens.
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check whether the player is signed in to Play Games.
        PlayGamesSdk.initialize(this);
        PlayGames.getGamesSignInClient(this).isAuthenticated()
                .addOnCompleteListener(task -> {
                    // A failed task counts as signed out; the result is mirrored into
                    // DataHolderClass.
                    isGooglePlaySignedIn = task.isSuccessful() && task.getResult().isAuthenticated();
                    DataHolderClass.getInstance().setGooglePlay(isGooglePlaySignedIn);
                });

        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        myDb = new DatabaseControl(this);

        // Sound.
        getDbData();

        // Create an object of fragments.
        frMainmenu = new MainMenu();
        // One GamePlay instance is kept and reused for every game, so its fields carry over
        // between games until onViewCreated resets them.
        frGamePlay = new GamePlay();

        // Set listeners for fragments.
        frMainmenu.setListener(this);
        frGamePlay.setListener(this);

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frMainmenu).commit();
    }

    @Override
    public void onBackPressed() {
        // Stops the game's tick loop before super pops the back stack and leaves the game screen.
        if (gamePlayActive) {
            frGamePlay.backPressed();
            gamePlayActive = false;
        }
        super.onBackPressed();
    }

    private void getDbData() {
        Cursor data = myDb.getAllData();
        // On first run there is no row, so one with sound on is written; in the fresh table it
        // gets ID 1, which onSoundButtonClicked updates.
        if (data.getCount() == 0) {
            myDb.insertData("1");
        } else {
            data.move(1);       // Move to the first row; column 1 holds the sound flag.
            // SOUND is stored as the text 0 or 1 and read back as an integer.
            if (data.getInt(1) > 0)
                DataHolderClass.getInstance().setSoundEnabled(true);
            else
                DataHolderClass.getInstance().setSoundEnabled(false);
        }
        data.close();
    }

    @Override
    public void onSoundButtonClicked() {
        Cursor data = myDb.getAllData();
        // With no row yet, the click only creates one with sound on, leaving the flag and the menu
        // icon as they are.
        if (data.getCount() == 0) {
            myDb.insertData("1");
        } else {
            data.move(1);       // Move to the first row; column 1 holds the sound flag.
            if (data.getInt(1) > 0) {
                myDb.updateData("1", "0");      // Turn sound off & change volume image.
                DataHolderClass.getInstance().setSoundEnabled(false);
                frMainmenu.toggleAudio();
            } else {
                myDb.updateData("1", "1");      // Turn sound on & change volume image.
                DataHolderClass.getInstance().setSoundEnabled(true);
                frMainmenu.toggleAudio();
            }
        }
        data.close();
    }

    @Override
    public void onExitGamePlay() {
        // Go to Main menu.
            getFragmentManager().popBackStack();
            gamePlayActive = false;
    }

    @Override
    public void onStartGameRequested(GameType gameType) {
        // The transaction below commits asynchronously, so the mode is set first and
        // GamePlay.gameTypeSetup reads the new value.
        MainActivity.gametype = gameType;
        // Starts the game.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frGamePlay).addToBackStack(null).commit();
        gamePlayActive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSignInButtonClicked() {
        PlayGames.getGamesSignInClient(this).signIn()
                .addOnCompleteListener(task -> {
                    isGooglePlaySignedIn = task.isSuccessful() && task.getResult().isAuthenticated();
                    DataHolderClass.getInstance().setGooglePlay(isGooglePlaySignedIn);
                });
    }

    @Override
    public void onShowAchievementsRequested() {
        // Uses the last known sign-in state. The screen opens only after the intent task succeeds;
        // when signed out, a toast is shown instead.
        if (isGooglePlaySignedIn) {
            PlayGames.getAchievementsClient(this).getAchievementsIntent()
                    .addOnSuccessListener(intent ->
                            startActivityForResult(intent, RC_ACHIEVEMENT_UI));
        } else {
            Toast.makeText(this, R.string.achievements_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onShowLeaderboardsRequested() {
        if (isGooglePlaySignedIn) {
            PlayGames.getLeaderboardsClient(this).getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> startActivityForResult(intent, RC_LEADERBOARD_UI));
        } else {
            Toast.makeText(this, R.string.leaderboards_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onExit() {
        // finish closes the activity, and System.exit then ends the whole process.
        finish();
        System.exit(0);
    }

    @Override
    public void onSubmitScore(int score) {
        // Achievements are checked before the leaderboard submission for the mode the game ran in.
        checkAchievements(score);
        switch (gametype) {
            case ENDLESS:
                PlayGames.getLeaderboardsClient(this).submitScore(getString(R.string.leaderboard_endless), score);
                break;
            case TIME_TRIAl:
                PlayGames.getLeaderboardsClient(this).submitScore(getString(R.string.leaderboard_time_trial), score);
                break;
        }
    }

    private void checkAchievements(int score) {
        // Thresholds are checked independently, so a score of 35 unlocks beginner, intermediate
        // and expert in one call.
        if (score >= 10) {
            unlockAchievement(getString(R.string.achievement_math_beginner));
        }

        if (score >= 20) {
            unlockAchievement(getString(R.string.achievement_math_intermediate));
        }

        if (score >= 30) {
            unlockAchievement(getString(R.string.achievement_math_expert));
        }

        if (score >= 40) {
            unlockAchievement(getString(R.string.achievement_math_master));
        }

        if (score >= 50) {
            unlockAchievement(getString(R.string.achievement_math_grandmaster));
        }
    }

    public void unlockAchievement(String achievementId) {
        PlayGames.getAchievementsClient(this).unlock(achievementId);
    }

}
