import com.aapeli.singleclient.SingleClient;
import org.junit.jupiter.api.Test;

import java.applet.Applet;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RulesLobbyTest {

    @Test
    void todaysScoreIsBestOfEveryPeriodAndLastMonthsOnlyOfAllTime() {
        GameContext context = new GameContext();
        context.session = new SingleClient(new Applet() {
            public String getParameter(String name) {
                return null;
            }
        }, null, "periods-" + System.nanoTime(), 2, GameApplet.keys);
        context.session.autoLoginAsGuest();
        context.session.sendScore("Swamp", System.currentTimeMillis(), 300, new String[] {"5", "300", "20"}, "", "");
        assertEquals("[300, 300, 300, 300]", bestScores(context));
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long lastMonth = day.getTimeInMillis() - (day.get(Calendar.DAY_OF_MONTH) + 7) * 86400000L;
        context.session.sendScore("Swamp", lastMonth, 900, new String[] {"14", "900", "60"}, "", "");
        context.session.sendScore("Swamp", day.getTimeInMillis() - 3600000L, 600, new String[] {"9", "600", "40"}, "", "");
        String month = day.get(Calendar.DAY_OF_MONTH) != 1 ? "600" : "300";
        String week = day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek() ? "600" : "300";
        assertEquals("[900, " + month + ", " + week + ", 300]", bestScores(context), "yesterday's 600 in month and week");
    }

    private static String bestScores(GameContext context) {
        ScreenController screens = new ScreenController(context);
        screens.select(2);
        GameHarness.waitFor("the lists", () -> screens.getScoreRow(2, 0) != null);
        String[] scores = new String[ScorePanel.rankCount];
        for (int rank = 0; rank < scores.length; rank++) {
            scores[rank] = screens.getScoreRow(2, rank)[2];
        }
        screens.reset();
        return Arrays.toString(scores);
    }

    @Test
    void aScoreIsAboveTheRecordOrPersonalBestOnlyWhenHigherAndItsGameEndCountsTheOldLists() {
        GameHarness game = new GameHarness().start();
        try {
            GameContext context = game.contextOf();
            GameSelectPanel levels = context.gameSelect;
            context.session.sendScore("Meadow", System.currentTimeMillis(), 2000000000, new String[] {"31", "2000000000", "1"}, "", "");
            context.screens.select(0);
            GameHarness.waitFor("Meadow's lists", () -> context.screens.getScoreRow(0, 0) != null);
            assertFalse(levels.isAboveRecord(0, 2000000000));
            assertTrue(levels.isAboveRecord(0, 2000000001));
            context.session.sendScore("Desert", System.currentTimeMillis(), 700, new String[] {"9", "700", "55"}, "", "");
            assertFalse(levels.isAbovePersonalBest(1, 700));
            assertTrue(levels.isAbovePersonalBest(1, 701));
            context.screens.submit(new Counter(0), 2000000100, new String[] {"31", "2000000100", "3"}, "r", "c");
            assertTrue(levels.isAboveRecord(0, 2000000050), "the game's own score is not yet in the lists");
            context.screens.finish();
            GameHarness.waitFor("the new record", () -> context.screens.getScoreRow(0, 0) != null
                    && "[31, 2000000100, 3]".equals(Arrays.toString(Arrays.copyOfRange(context.screens.getScoreRow(0, 0), 1, 4))));
        } finally {
            game.stop();
        }
    }

    @Test
    void profileFlagsSurviveTheirRoundTripAndAnUnknownVersionChangesNothing() {
        PlayerProfile saved = new PlayerProfile();
        saved.audioEnabled = false;
        saved.healthBarsEnabled = true;
        saved.level2TipShown = true;
        saved.badgeTipShown = true;
        PlayerProfile loaded = new PlayerProfile();
        loaded.load(saved.takeChanges());
        assertEquals(flags(saved), flags(loaded));
        assertTrue(loaded.qualityChosen);
        assertNull(saved.takeChanges(), "nothing changed since");
        assertNull(loaded.takeChanges(), "nothing changed since the load");
        PlayerProfile unknown = new PlayerProfile();
        unknown.load("3:0,0,0,1,1,1,1,1,1,1");
        assertEquals(flags(new PlayerProfile()), flags(unknown));
        assertFalse(unknown.qualityChosen);
        PlayerProfile first = new PlayerProfile();
        first.load("1:0,1,0,1");
        assertEquals("0101000000", flags(first));
    }

    private static String flags(PlayerProfile p) {
        boolean[] all = {p.audioEnabled, p.qualityEnabled, p.gridEnabled, p.healthBarsEnabled, p.level1TipShown,
                p.level2TipShown, p.level3TipShown, p.level4TipShown, p.guestTipShown, p.badgeTipShown};
        StringBuilder s = new StringBuilder();
        for (boolean b : all) {
            s.append(b ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    void countersSlotsClocksAndRecordsGiveBackWhatTheyHold() {
        int[] ints = {0, 1, -1, 99999, -123456789, Integer.MAX_VALUE, Integer.MIN_VALUE};
        long[] longs = {0L, -1L, 1082998L, 1082999L, 1061403300000L, System.currentTimeMillis(), -System.currentTimeMillis(),
                Long.MAX_VALUE, Long.MIN_VALUE};
        String[] texts = {"", "a", "ab", "2:1A1C0;2,2Ecj,b;9A0D0,0C1NbGj,1zGi,8d", "\u00e4\u20ac\uffff\u0000"};
        for (int round = 0; round < 100; round++) {
            for (int v : ints) {
                Counter counter = new Counter(v);
                assertEquals(v, counter.getValue());
                assertEquals(v, counter.copy().getValue());
                assertEquals(v - 5, new Counter(v - 2).add(-3));
            }
            for (long v : longs) {
                assertEquals(v, new Clock(v).getValue());
            }
            for (String s : texts) {
                assertEquals(s, new PlayerRecord(s).decode());
            }
            assertTrue(new Slot(true).isFlag());
            assertFalse(new Slot().isFlag());
        }
    }
}
