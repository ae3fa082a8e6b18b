// Stand-in for a tournament of the game's server: the level it is played on; the stand-in's tournament
// does not end while the applet runs.
package com.aapeli.client;

public class Tournament {
    private final int subGameId;
    private final boolean active;

    public Tournament(int subGameId, boolean active) {
        this.subGameId = subGameId;
        this.active = active;
    }

    public int getSubGameId() {
        return subGameId;
    }

    public boolean isActive() {
        return active;
    }
}
