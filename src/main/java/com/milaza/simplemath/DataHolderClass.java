/*
 * Holds two process-wide flags in one lazily created shared instance: whether sound is on and
 * whether the player is signed in to Play Games. MainActivity writes them and GamePlay reads the
 * sound flag. Sound starts on and sign-in starts off until set.
 */
package com.milaza.simplemath;

public class DataHolderClass {
    private static DataHolderClass dataObject = null;
    private boolean soundEnabled = true;
    private boolean googlePlay = false;

    private DataHolderClass() {

    }

    public static DataHolderClass getInstance() {
        if (dataObject == null) {
            dataObject = new DataHolderClass();
        }
        return dataObject;
    }

    public boolean isGooglePlay() {
        return googlePlay;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setGooglePlay(boolean googlePlay) {
        this.googlePlay = googlePlay;
    }

    public void setSoundEnabled(boolean flag) {
        this.soundEnabled = flag;
    }
}
