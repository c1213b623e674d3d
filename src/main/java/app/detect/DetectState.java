package app.detect;

import app.util.StringUtils;

import android.util.Log;

public class DetectState {

    /**
     * Starts at 1, the same value used when the state changes.
     */
    public int repeatCount = 1;

    public int previousState = 0;

    public int state = 0;

    public boolean showFailTip = false;

    // Records a state change and counts how often the same state repeats in a row
    public void changeState(int newState) {
        this.previousState = this.state;
        this.state = newState;
        // Calling changeState(2) three times from state 0 gives repeatCount 1, 2 and 3.
        if (this.previousState == this.state) {
            this.repeatCount++;
        } else {
            this.repeatCount = 1;
        }
        Log.i("DetectState", StringUtils.startBuilder("change state from ").append(this.previousState).append(" to ").append(this.state).append(" repeat: ").append(this.repeatCount).toString());
    }

}
