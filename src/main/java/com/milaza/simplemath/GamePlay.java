/*
 * Runs one math round on screen: each question shows a sum of two random numbers and four answer
 * buttons, while a progress bar fills on a Handler loop until it reaches 1000 and the round ends.
 * onViewCreated finds the views, posts the loop, draws the first question and sets the tick delay
 * from MainActivity.gametype. onClick checks a tap against the stored sum, scores it and schedules
 * the next question. The flags miss, gameRunning, alreadyTap and dialogRunning are shared between
 * the loop, the taps and the lifecycle callbacks. endGame reports the score through the Listener
 * before showing the home and restart buttons.
 */
package com.milaza.simplemath;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GamePlay extends Fragment implements View.OnClickListener {

    RandomNumberGenerator rndn;
    private static final String TAG = "Bojan";

    private Button numL, tAnsw1, tAnsw2, tAnsw3, tAnsw4, goHome, goRestart;
    private TextView textScore, textSummary;
    private ProgressBar progressBar;
    private MediaPlayer correct, incorrect;

    /**
     * Sum of the two shown operands; a tapped button is correct only when its text parses to this
     * value.
     */
    private int result;
    private int currentScore;
    /**
     * Fill of the progress bar on a 0 to 1000 scale; each tick adds 10, and reaching 1000 ends the
     * round.
     */
    private int progressStatus;
    /**
     * Milliseconds between ticks, set by gameTypeSetup. At 100 in endless mode an untouched bar
     * fills in 100 ticks, or 10 s; at 400 in time trial it takes 40 s.
     */
    private int DELAY;
    /**
     * Set on a correct tap and cleared 100 ms later by delay(), so taps made before the next
     * question is drawn are ignored.
     */
    private boolean alreadyTap;
    private boolean miss;
    /**
     * Set by each normal tick of the loop; taps are scored only while it is true.
     */
    private boolean gameRunning;
    private boolean dialogRunning;
    private boolean isTablet;

    Listener mListener = null;

    /**
     * handler drives the progress loop and handler2 the short pause before a new question; both
     * are created with the fragment and post to the thread that created it.
     */
    final Handler handler = new Handler();
    final Handler handler2 = new Handler();

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // miss is set by a wrong endless tap, by time's up or by onStop. Returning here skips the
            // re-post, which ends the loop; gameReset restarts it only when miss is set.
            if (miss || dialogRunning) {
                gameRunning = false;
                return;
            }
            // The round ends here only if gameRunning or dialogRunning is set; gameRunning is set
            // by every tick of the else branch.
            if (progressStatus >= 1000) {
                progressBar.setProgress(1000);
                if (gameRunning || dialogRunning) {
                    gameRunning = false;
                    incorrect.seekTo(1);
                    incorrect.start();
                    endGame("Time's up!");
                    showAnswer();
                    // Ends the loop like a wrong endless tap, so gameReset posts it again.
                    miss = true;
                    return;
                }
            } else {
                gameRunning = true;
                progressStatus += 10;
                textSummary.setText("LEVEL: " + rndn.getCurrentLevel());
                // The bar animates over 500 ms to 20 ahead of the counter, e.g. at progressStatus
                // 300 it eases toward 320.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressStatus + 20);
                animation.setDuration(500);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }
            // Re-posts itself, so the loop runs until a branch above returns or a caller removes
            // the callback.
            handler.postDelayed(this, DELAY);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gameplay, container, false);

        int[] answerIds = {R.id.tAnsw1, R.id.tAnsw2, R.id.tAnsw3, R.id.tAnsw4};
        for (int id : answerIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Restart reuses this fragment's current state through gameReset rather than rebuilding
        // the view.
        view.findViewById(R.id.buttonRestart).setOnClickListener(view1 -> gameReset());
        view.findViewById(R.id.buttonHome).setOnClickListener(view1 -> {
            // mListener must be set before the view is shown; MainActivity does so in onCreate.
            mListener.onExitGamePlay();
            handler.removeCallbacks(runnable);
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The device counts as a tablet when the activity layout contains the gamePlayLarge view;
        // this changes text sizing in positionUI and getNumbers.
        isTablet = getActivity().findViewById(R.id.gamePlayLarge) != null;
        // Order matters: initialize finds the views that the later calls use. The loop posted in
        // postInitialize first runs after this method returns, so DELAY is already set by
        // gameTypeSetup when the loop re-posts.
        initialize();
        postInitialize();
        getNumbers();
        setStyles();
        gameTypeSetup();
    }

    private void positionUI() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // Sizes come from the screen in pixels. For a 1080 x 1920 screen an answer button is 465 x
        // 295 and the home and restart buttons are 256 square; on tablets the text size is
        // int(0.47 * 295) = 138 px.
        int answerHeight = (int) (height / 6.5);
        int answerWidth = (int) (width / 2.32);
        int goBtnSize = (int) (height / 7.5);

        int textSize = (int) (0.47 * answerHeight);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tAnsw1.getLayoutParams();
        lp.height = answerHeight;
        lp.width = answerWidth;
        tAnsw1.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) tAnsw2.getLayoutParams();
        lp.height = answerHeight;
        lp.width = answerWidth;
        tAnsw2.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) tAnsw3.getLayoutParams();
        lp.height = answerHeight;
        lp.width = answerWidth;
        tAnsw3.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) tAnsw4.getLayoutParams();
        lp.height = answerHeight;
        lp.width = answerWidth;
        tAnsw4.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) numL.getLayoutParams();
        // The task line is 10% taller than an answer button and keeps its layout width.
        lp.height = (int) (answerHeight * 1.1);
        numL.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) goHome.getLayoutParams();
        lp.height = goBtnSize;
        lp.width = goBtnSize;
        goHome.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) goRestart.getLayoutParams();
        lp.height = goBtnSize;
        lp.width = goBtnSize;
        goRestart.setLayoutParams(lp);

        if(isTablet) {
            // The size comes from screen pixels, so it is applied in pixels.
            numL.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tAnsw1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tAnsw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tAnsw3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tAnsw4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Score and level text take a third of the answer text size, 46 px in the example
            // above.
            textScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize/3);
            textSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize/3);

            lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            lp.height = 70;
            progressBar.setLayoutParams(lp);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A visible restart button means the round already ended, so there is nothing to stop.
        if(goRestart.getVisibility() == View.VISIBLE)
            return;

        progressStatus = 0;
        miss = true;        // Stops updating progress bar.
        gameRunning = false;        // No answer is correct.
        showAnswer();
        // endGame submits the current score, so leaving the screen mid-round counts as a finished
        // round.
        endGame("Screen locked");
        handler.removeCallbacks(runnable);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initialize creates both players again when the screen is next shown.
        correct.release();
        incorrect.release();
    }

    /**
     * findViewById on the activity searches its whole layout and returns the first view with each
     * id. Each call creates a fresh generator and new sound players.
     */
    private void initialize() {

        rndn = new RandomNumberGenerator();
        numL = getActivity().findViewById(R.id.numTask);
        tAnsw1 = getActivity().findViewById(R.id.tAnsw1);
        tAnsw2 = getActivity().findViewById(R.id.tAnsw2);
        tAnsw3 = getActivity().findViewById(R.id.tAnsw3);
        tAnsw4 = getActivity().findViewById(R.id.tAnsw4);
        progressBar = getActivity().findViewById(R.id.myProgressBar);
        textScore = getActivity().findViewById(R.id.textScore);
        textSummary = getActivity().findViewById(R.id.textviewSummary);
        correct = MediaPlayer.create(getActivity(), R.raw.correct);
        incorrect = MediaPlayer.create(getActivity(), R.raw.incorrect);

        goRestart = getActivity().findViewById(R.id.buttonRestart);
        goHome = getActivity().findViewById(R.id.buttonHome);
    }

    /**
     * Resets the round state for a fresh view and starts the tick loop 1 ms later. It must follow
     * initialize, because setSoundVolume and positionUI use the players and views found there.
     */
    private void postInitialize() {
        currentScore = 0;
        progressStatus = 0;
        alreadyTap = false;
        miss = false;
        gameRunning = false;
        dialogRunning = false;
        handler.postDelayed(runnable, 1);
        setSoundVolume();
        positionUI();
    }

    public void setSoundVolume() {
        // The players stay allocated when sound is off; volume 0 on both channels mutes them, so
        // the start calls elsewhere need no check.
        if (!DataHolderClass.getInstance().isSoundEnabled()) {
            correct.setVolume(0, 0);
            incorrect.setVolume(0, 0);
        } else {
            correct.setVolume(1, 1);
            incorrect.setVolume(1, 1);
        }
    }

    public void gameTypeSetup() {
        // gametype must be set before this fragment's view is created; MainActivity sets it in
        // onStartGameRequested before the transaction.
        switch (MainActivity.gametype) {
            case ENDLESS:
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar_endless));
                DELAY = 100;
                break;
            case TIME_TRIAl:
                DELAY = 400;
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar_time_trial));
                break;
        }
    }

    private void setStyles() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/BalooBhai-Regular.ttf");
        numL.setTypeface(tf);
        tAnsw1.setTypeface(tf);
        tAnsw2.setTypeface(tf);
        tAnsw3.setTypeface(tf);
        tAnsw4.setTypeface(tf);

        numL.setTextColor(Color.WHITE);
        tAnsw1.setTextColor(Color.WHITE);
        tAnsw2.setTextColor(Color.WHITE);
        tAnsw3.setTextColor(Color.WHITE);
        tAnsw4.setTextColor(Color.WHITE);

        tAnsw1.setBackgroundResource(R.drawable.ans_default);
        tAnsw2.setBackgroundResource(R.drawable.ans_default);
        tAnsw3.setBackgroundResource(R.drawable.ans_default);
        tAnsw4.setBackgroundResource(R.drawable.ans_default);

        textScore.setTypeface(tf);
        textScore.setTextScaleX(0.8f);
        textSummary.setTypeface(tf);

        tAnsw1.setGravity(Gravity.CENTER);
    }

    private void getNumbers() {
        // Indices 0 and 1 hold the two operands, and indices 2 to 5 fill answer buttons 1 to 4 in
        // order.
        int[] cmpTask = rndn.getRandomNumbers();

        numL.setText(String.valueOf(cmpTask[0]));
        tAnsw1.setText(String.valueOf(cmpTask[2]));
        tAnsw2.setText(String.valueOf(cmpTask[3]));
        tAnsw3.setText(String.valueOf(cmpTask[4]));
        tAnsw4.setText(String.valueOf(cmpTask[5]));

        result = cmpTask[0] + cmpTask[1];
        // Replaces the single number set above with the full task, e.g. 7 + 5, whose answer 12 is
        // stored in result.
        numL.setText(cmpTask[0] + " + " + cmpTask[1]);

        // From level 6 on phones the task text is narrowed to 80% width; getCurrentLevel returns a
        // string, so it must hold an integer or parseInt throws.
        if (Integer.parseInt(rndn.getCurrentLevel()) >= 6 && !isTablet) {
            numL.setTextScaleX(0.8f);
        } else {
            numL.setTextScaleX(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps count only while the loop is running and before the current question has been
        // answered.
        if (gameRunning) {
            if (!alreadyTap) {
                Button clickedButton = getActivity().findViewById(v.getId());
                if (Integer.parseInt(clickedButton.getText().toString()) == result) {
                    alreadyTap = true;
                    clickedButton.setBackgroundResource(R.drawable.ans_correct);
                    // delay() draws the next question after 100 ms, while the score, level count
                    // and sound below update at once.
                    delay();
                    currentScore++;
                    rndn.addCorrectCount();

                    textScore.setText("SCORE: " + currentScore);
                    // Only endless mode pushes the bar back; see progressLess.
                    progressLess();
                    correct.seekTo(1);
                    correct.start();
                } else {
                    incorrect.seekTo(1);
                    incorrect.start();
                    clickedButton.setBackgroundResource(R.drawable.ans_wrong);

                    if (MainActivity.gametype == MainActivity.GameType.ENDLESS) {
                        miss = true;        // Stops updating progress bar.
                        gameRunning = false;        // No answer is correct.
                        endGame("Wrong Answer!");
                        showAnswer();
                    } else {
                        // Time trial keeps the round going: the wrong button is disabled until the
                        // next question, and the score drops by 2 but not below 0, e.g. 5 becomes
                        // 3 and 1 becomes 0.
                        clickedButton.setEnabled(false);
                        if (currentScore >= 2)
                            currentScore -= 2;
                        else
                            currentScore = 0;
                        textScore.setText("SCORE: " + currentScore);
                    }
                }
            }
        }
    }

    /**
     * Stops the tick loop when the activity's back handling leaves the game; the round is not
     * ended or scored.
     */
    public void backPressed() {
        handler.removeCallbacks(runnable);
    }

    private void endGame(String text) {

        if (dialogRunning) return;

        // Reports the score first; MainActivity checks achievements and submits it to the
        // leaderboard for the current mode.
        mListener.onSubmitScore(currentScore);
        dialogRunning = true;
        // The visible restart button also tells onStop that the round is over.
        goHome.setVisibility(View.VISIBLE);
        goRestart.setVisibility(View.VISIBLE);
        dialogRunning = false;
    }

    /**
     * Waits 100 ms so the correct highlight stays visible briefly. It then draws a new question,
     * re-enables taps and resets every button's background and enabled state, which undoes the
     * time-trial disabling.
     */
    private void delay() {

        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNumbers();
                alreadyTap = false;
                tAnsw1.setBackgroundResource(R.drawable.ans_default);
                tAnsw2.setBackgroundResource(R.drawable.ans_default);
                tAnsw3.setBackgroundResource(R.drawable.ans_default);
                tAnsw4.setBackgroundResource(R.drawable.ans_default);
                tAnsw1.setEnabled(true);
                tAnsw2.setEnabled(true);
                tAnsw3.setEnabled(true);
                tAnsw4.setEnabled(true);
            }
        }, 100);
    }

    /**
     * A correct endless answer takes 100 off the bar, which is 10 ticks or 1 s at the endless
     * delay; below 10 the bar is set to 0. Time trial is left unchanged.
     */
    public void progressLess() {
        if (MainActivity.gametype == MainActivity.GameType.ENDLESS && progressStatus >= 10) {
            progressStatus -= 100;
        } else if (MainActivity.gametype == MainActivity.GameType.ENDLESS && progressStatus < 10) {
            progressStatus = 0;
        }
    }

    public void gameReset() {
        // The loop is re-posted only when miss shows it has stopped; posting while it still runs
        // would start a second chain ticking alongside the first.
        if (miss) {
            handler.postDelayed(runnable, 1);
        }
        progressBar.setProgress(0);
        textScore.setText("SCORE: " + 0);
        textSummary.setText("LEVEL " + 0);
        progressStatus = 0;
        // The posted tick runs only after this method returns, so it sees miss already cleared.
        miss = false;
        goHome.setVisibility(View.INVISIBLE);
        goRestart.setVisibility(View.INVISIBLE);
        currentScore = 0;
        tAnsw1.setBackgroundResource(R.drawable.ans_default);
        tAnsw2.setBackgroundResource(R.drawable.ans_default);
        tAnsw3.setBackgroundResource(R.drawable.ans_default);
        tAnsw4.setBackgroundResource(R.drawable.ans_default);
        tAnsw1.setEnabled(true);
        tAnsw2.setEnabled(true);
        tAnsw3.setEnabled(true);
        tAnsw4.setEnabled(true);
        // The generator is restarted before drawing, so the first question comes from its reset
        // state.
        rndn.gameRestart();
        getNumbers();
    }

    private void showAnswer() {
        // Stop update.
        handler.removeCallbacks(runnable);

        // getCorrectAnswer gives the 1-based button holding the sum; any other value highlights
        // nothing.
        switch (rndn.getCorrectAnswer()) {
            case 1:
                tAnsw1.setBackgroundResource(R.drawable.ans_correct);
                break;
            case 2:
                tAnsw2.setBackgroundResource(R.drawable.ans_correct);
                break;
            case 3:
                tAnsw3.setBackgroundResource(R.drawable.ans_correct);
                break;
            case 4:
                tAnsw4.setBackgroundResource(R.drawable.ans_correct);
                break;
        }
    }

    /**
     * Implemented by MainActivity, which returns to the menu on exit and handles achievements and
     * leaderboards when a score is submitted.
     */
    public interface Listener {
        void onExitGamePlay();

        void onSubmitScore(int score);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
