/*
 * Builds the main menu screen and forwards every button press to one Listener set through
 * setListener, so this fragment starts no game and shows no screen itself. On start it finds the
 * sound and sign-in buttons through the activity and sets the sound icon from the shared sound
 * setting in DataHolderClass.
 */
package com.milaza.simplemath;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MainMenu extends Fragment {

    private Button buttonSound, buttonGooglePlay;

    public MainMenu() {
        // Required empty public constructor
    }

    /**
     * Receives every menu action. Each click handler calls it without a null check, so setListener
     * must run before the user can tap a button.
     */
    Listener mListener = null;

    public interface Listener {
        void onStartGameRequested(MainActivity.GameType gameType);
        void onShowLeaderboardsRequested();
        void onShowAchievementsRequested();
        void onExit();
        void onSoundButtonClicked();
        void onSignInButtonClicked();
    }

    /**
     * Inflates the layout with attachToRoot false because the framework attaches the returned view
     * itself, then wires seven buttons, each to one Listener method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.main_menu, container, false);

        // set up button click listeners
        view.findViewById(R.id.buttonEndless).setOnClickListener(v -> {
                    mListener.onStartGameRequested(MainActivity.GameType.ENDLESS);
        });

        view.findViewById(R.id.buttonTrial).setOnClickListener(v -> {
            mListener.onStartGameRequested(MainActivity.GameType.TIME_TRIAl);
        });

        view.findViewById(R.id.buttonHighScore).setOnClickListener(v -> {
            mListener.onShowLeaderboardsRequested();
        });


        view.findViewById(R.id.buttonExit).setOnClickListener(v -> {
            mListener.onExit();
        });

        view.findViewById(R.id.buttonAchivements).setOnClickListener(v -> {
            mListener.onShowAchievementsRequested();
        });

        view.findViewById(R.id.sign_in_button).setOnClickListener(v -> {
            mListener.onSignInButtonClicked();
        });

        view.findViewById(R.id.buttonSound).setOnClickListener(v -> {
            mListener.onSoundButtonClicked();
        });

        return view;
    }

    private void setStyles() {

        // Views are looked up through the activity, so this needs an attached activity; when
        // detached it returns and leaves the button fields as they were.
        if (getActivity() == null) return;

        buttonSound = getActivity().findViewById(R.id.buttonSound);
        buttonGooglePlay = getActivity().findViewById(R.id.sign_in_button);

        toggleAudio();
    }

    @Override
    public void onStart() {
        super.onStart();
        setStyles();
    }

    /**
     * Needs buttonSound to have been stored by setStyles first. It reads the current setting
     * rather than flipping it, so calling it twice shows the same icon.
     */
    public void toggleAudio() {
        if (DataHolderClass.getInstance().isSoundEnabled()) {
            buttonSound.setBackgroundResource(R.drawable.speaker_style);
        } else {
            buttonSound.setBackgroundResource(R.drawable.speaker_off_style);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
