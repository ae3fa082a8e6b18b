import java.util.Calendar;
import java.util.Vector;

/**
 * Keeps the score lists of the lobby and sends the scores of finished games.
 * Both go through the server in a background thread. A score waits until its game
 * is left, so the game's end still compares it with the lists from before.
 */
class ScreenController implements Runnable {

    // lists older than this are fetched again
    private static final long maxAge = 5 * 60 * 1000L;

    private GameContext context;
    private LobbyPanel panel;
    private int game;
    private String[][][] rows;
    private long[] fetchTimes;
    private boolean[] wanted;
    private Vector<Counter> sendLevels;
    private Vector<GameState> sendStates;
    private int sendCount;
    private boolean running;

    protected ScreenController(GameContext context) {
        this.context = context;
        game = -1;
        rows = new String[GameSelectPanel.gameCount][][];
        fetchTimes = new long[GameSelectPanel.gameCount];
        wanted = new boolean[GameSelectPanel.gameCount];
        sendLevels = new Vector<Counter>();
        sendStates = new Vector<GameState>();
        running = true;
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    // the lobby on screen, or null; on return from a game it shows that game's level
    protected void setPanel(LobbyPanel panel) {
        synchronized (this) {
            this.panel = panel;
        }
        if (panel == null) {
            return;
        }
        release();
        if (game >= 0) {
            panel.selectLevel(game);
            game = -1;
        }
    }

    // makes sure the lists of the level are there
    protected synchronized void select(int level) {
        if (wanted[level]) {
            return;
        }
        // A time of 0 means never fetched. maxAge is 5 * 60 * 1000 = 300000 ms.
        if (fetchTimes[level] != 0 && System.currentTimeMillis() - fetchTimes[level] < maxAge) {
            return;
        }
        wanted[level] = true;
        notifyAll();
    }

    // {nick, level reached, score, gold, time in ms} of the best of the period, or null
    protected synchronized String[] getScoreRow(int level, int rank) {
        if (rows[level] == null) {
            return null;
        }
        return rows[level][rank];
    }

    protected void submit(Counter level, int score, String[] stats, String replay, String check) {
        GameState state = new GameState(this, score, System.currentTimeMillis(), stats, replay, check);
        synchronized (this) {
            sendLevels.addElement(level.copy());
            sendStates.addElement(state);
        }
    }

    protected void setGame(int level) {
        // Releases earlier games' scores before this game starts; this game's score waits until it
        // is left.
        game = level;
        release();
        select(level);
    }

    // leaving: what is still to be sent goes now
    protected void finish() {
        game = -1;
        release();
        // Sends on the caller's thread while the background thread may send too; each send takes
        // its own head entry under the lock, so no score goes twice.
        while (sendNext()) {
        }
    }

    protected void reset() {
        finish();
        synchronized (this) {
            running = false;
            panel = null;
            notifyAll();
        }
    }

    public void run() {
        while (true) {
            int level = -1;
            synchronized (this) {
                // Released scores go before wanted lists: takeWanted() is only asked, and clears a
                // flag, when no score is waiting.
                while (running && sendCount == 0 && (level = takeWanted()) < 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
            }
            if (level >= 0) {
                fetch(level);
            } else {
                sendNext();
            }
        }
    }

    // the scores of the games left so far may go
    private synchronized void release() {
        // Counts only the scores queued so far. A score submitted later waits for the next
        // release, so a running game's score is not sent before that game is left.
        sendCount = sendStates.size();
        notifyAll();
    }

    // sends the oldest released score, false when none is
    private boolean sendNext() {
        Counter level;
        GameState state;
        synchronized (this) {
            if (sendCount == 0) {
                return false;
            }
            // The count and both queues change together under the lock, so a level and its state
            // stay at the same index.
            sendCount--;
            level = sendLevels.remove(0);
            state = sendStates.remove(0);
        }
        int l = level.getValue();
        // The server call is made without the lock, so select() and getScoreRow() do not wait on
        // it.
        context.session.sendScore(GameSelectPanel.gameNames[l], state.getTime(), state.getScore(),
                state.getStats(), state.getReplay(), state.getCheck());
        synchronized (this) {
            // The level's lists are dropped and asked for again, so the new score can show up in
            // them.
            rows[l] = null;
            fetchTimes[l] = 0;
            wanted[l] = true;
            notifyAll();
        }
        return true;
    }

    private int takeWanted() {
        for (int i = 0; i < GameSelectPanel.gameCount; i++) {
            if (wanted[i]) {
                wanted[i] = false;
                return i;
            }
        }
        return -1;
    }

    private void fetch(int level) {
        String[][] lists = new String[ScorePanel.rankCount][];
        for (int rank = 0; rank < ScorePanel.rankCount; rank++) {
            String[][] list = context.session.getScoreList(GameSelectPanel.gameNames[level], getPeriodStart(rank), 1);
            // A failed call keeps the old rows, but the fetch time is still set, so the level is
            // not asked for again for maxAge.
            if (list == null) {
                lists = null;
                break;
            }
            // An empty list leaves that rank's row null.
            if (list.length > 0) {
                lists[rank] = list[0];
            }
        }
        LobbyPanel lobby;
        synchronized (this) {
            if (lists != null) {
                rows[level] = lists;
            }
            fetchTimes[level] = System.currentTimeMillis();
            // After reset() no lobby is repainted.
            lobby = running ? panel : null;
        }
        if (lobby != null) {
            lobby.repaintBoard();
        }
    }

    // rank 0 all time, 1 this month, 2 this week, 3 today (local time)
    private static long getPeriodStart(int rank) {
        if (rank == 0) {
            return 0L;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (rank == 1) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (rank == 2) {
            // Steps back to the locale's first weekday. For example, on a Thursday with Monday
            // first, that is 3 days.
            while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return calendar.getTimeInMillis();
    }

}
