// Replacement of the framework's frame timer: doDelay() waits for the next tick of a fixed period and tells
// whether the caller is on time; the time between startPause() and endPause() is left out.
package com.aapeli.tools;

public class DelayTimer {
    private final long period;
    private final boolean restartWhenLate;
    private long nextTick;
    private long pauseStart;

    // restartWhenLate: a late tick starts the schedule anew instead of letting the caller catch up.
    public DelayTimer(long period, boolean restartWhenLate) {
        this.period = period;
        this.restartWhenLate = restartWhenLate;
        nextTick = System.currentTimeMillis();
    }

    // True when the tick came on time (after waiting for it), false when the caller is behind.
    public boolean doDelay() {
        nextTick += period;
        long now = System.currentTimeMillis();
        if (nextTick >= now) {
            Tools.sleep(nextTick - now);
            return true;
        }
        if (restartWhenLate) {
            nextTick = now;
        }
        return false;
    }

    public void startPause() {
        pauseStart = System.currentTimeMillis();
    }

    public void endPause() {
        nextTick += System.currentTimeMillis() - pauseStart;
    }
}
