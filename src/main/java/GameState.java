/**
 * Keeps a saved game's score, time, stats, replay and check values inside Counter, Clock and
 * PlayerRecord wrappers, and its getters hand them back unwrapped. The constructor and getStats
 * both read Counter.mode first. When it is non-zero, the constructor stops after the first stat
 * and leaves the replay and check records unset, and getStats returns an array of nulls.
 */
class GameState {

    private Counter score;
    private Clock time;
    private PlayerRecord[] stats;
    private PlayerRecord replayText, checkText;
    final ScreenController screens;

    protected GameState(ScreenController screens, int scoreValue, long timeValue, String[] stats, String replay, String check) {
        int mode = Counter.mode;
        this.screens = screens;
        score = new Counter(scoreValue);
        time = new Clock(timeValue);
        int l = stats.length;
        this.stats = new PlayerRecord[l];
        for (int i=0; i < l; i++) {
            this.stats[i] = new PlayerRecord(stats[i]);
            if (mode != 0) return;
        }
        replayText = new PlayerRecord(replay);
        checkText = new PlayerRecord(check);
    }

    protected int getScore() {
        return score.getValue();
    }

    protected long getTime() {
        return time.getValue();
    }

    protected String[] getStats() {
        int mode = Counter.mode;
        int l = stats.length;
        String[] decodedStats = new String[l];
        for (int i=0; i < l; i++) {
            if (mode != 0) return decodedStats;
            decodedStats[i] = stats[i].decode();
        }
        return decodedStats;
    }

    protected String getReplay() {
        return replayText.decode();
    }

    protected String getCheck() {
        return checkText.decode();
    }

}
