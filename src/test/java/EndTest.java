/*
 * Drives whole games to their end through the real applet. The tests cover the option boxes, pause
 * and continue, play again and back, the score, badge and saved data kept at game over, and the
 * saved-game offer with its credit purchase. buildTwoGuns places two towers on the first level and
 * playToEnd fast-forwards until the end text appears. The end is detected by counting pixels of
 * the end text's colour in the back image.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EndTest {

    private GameHarness game;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void optionsSwitchTheGamePausesAndIsPlayedAgainOrLeftForTheLobby() throws InterruptedException {
        game = new GameHarness().start();
        GameContext context = game.contextOf();
        Controller board = game.enterLevel(0);
        synchronized (context.soundManager) { // a sound device that hangs 3 s: the drawing falls behind
            GameHarness.click(game.button("action_start_now"));
            Thread.sleep(3000);
        }
        AntialiasedCheckbox quality = box("options_quality");
        // Nothing clicks the quality box here; the test only waits for the game to clear both the
        // box and the setting after the drawing stalled.
        GameHarness.waitFor("quality off by itself", () -> !quality.getState() && !context.settings.qualityEnabled);
        GameHarness.click(box("options_sound"));
        GameHarness.click(box("options_grid"));
        GameHarness.click(box("options_health_bars"));
        // One click each leaves sound and grid off and health bars on.
        assertFalse(context.settings.audioEnabled || context.settings.gridEnabled);
        assertTrue(context.settings.healthBarsEnabled);
        GameHarness.click(game.button("options_pause"));
        GameHarness.waitFor("paused", () -> shown("options_continue"));
        // While paused, the board refuses tower placement, and continuing restores it.
        assertFalse(board.canPlacePiece());
        GameHarness.click(game.button("options_continue"));
        GameHarness.waitFor("continued", () -> shown("options_pause") && board.canPlacePiece());
        // A guest game ends with the red end text, the colour the second test expects when no
        // record is beaten.
        assertEquals(Color.red, playToEnd(board));
        GamePanel ended = game.find(GamePanel.class);
        GameHarness.click(game.button("options_play_again"));
        // Play again builds a new GamePanel, so the old one must not be the one found once the new
        // Controller is initialized.
        assertNotSame(ended, started());
        // A fresh game starts at wave 1, score 0, 10 lives, 500 gold and 0 in the last slot.
        assertArrayEquals(new int[] {1, 0, 10, 500, 0}, started().getStatistics());
        GameHarness.click(game.button("options_back"));
        assertTrue(GameHarness.findAll(game.applet, GamePanel.class).isEmpty());
        game.find(LobbyPanel.class);
    }

    @Test
    void theGameEndsWhenTheLivesAreGoneAndKeepsItsScoreBadgesAndProgress() {
        String nick = "tend-end-" + System.nanoTime();
        game = new GameHarness("session", nick).start();
        GameContext context = game.contextOf();
        // The all-time list, period start 0, limited to one row, is read before playing, so it
        // holds the record to beat.
        String[][] record = context.session.getScoreList("Meadow", 0, 1);
        Color shown = playToEnd(buildTwoGuns(game));
        int[] end = game.find(GamePanel.class).getStatistics();
        assertEquals(0, end[2]);
        assertTrue(end[0] >= 3 && end[1] > 0, Arrays.toString(end));
        // Green only if a record existed and the new score beats its score column, index 2. For
        // example, a record of 5000 against a score of 6000 gives green, while an empty list or a
        // lower score gives red.
        assertEquals(record.length > 0 && end[1] > Integer.parseInt(record[0][2]) ? Color.green : Color.red, shown);
        // The without_rockets badge holds the wave reached.
        assertEquals(end[0], context.session.getBadge("without_rockets"));
        assertNotNull(context.session.getPlayerData(GameApplet.keys[0]));
        GameHarness.click(game.button("options_back"));
        // The first four columns of a list row are nick, wave reached, score and gold.
        List<String> row = List.of(nick, "" + end[0], "" + end[1], "" + end[3]);
        // The score is only sent after leaving the game, so the test polls; up to 1000 rows are
        // asked for, so the row is found at any rank.
        GameHarness.waitFor("the score in the list", () -> Arrays.stream(context.session.getScoreList("Meadow", 0, 1000))
                .anyMatch(r -> Arrays.asList(r).subList(0, 4).equals(row)));
    }

    @Test
    void aSavedGameIsOfferedForCreditsOrLeadsToTheCreditPageANewGameOrTheMenu() {
        game = new GameHarness("session", "tend-saved-" + System.nanoTime(), "creditpage", "credits.html").start();
        GameContext context = game.contextOf();
        playToEnd(buildTwoGuns(game));
        // The save resumes at half the reached wave, rounded up: wave 5 gives (5 + 1) / 2 = 3 and
        // wave 4 gives 2.
        int saved = (game.find(GamePanel.class).getStatistics()[0] + 1) / 2;
        GameHarness.click(game.button("options_back"));
        assertEquals(List.of(game.text("offer_buy_credits"), game.text("offer_new_game"), game.text("offer_menu")),
                offer().stream().map(RoundedButton::getLabel).toList());
        GameHarness.click(game.button("offer_menu"));
        game.find(LobbyPanel.class);
        // Returning to the menu keeps the save: level 0 still opens the offer.
        offer();
        GameHarness.click(game.button("offer_new_game"));
        assertArrayEquals(new int[] {1, 0, 10, 500, 0}, started().getStatistics());
        GameHarness.click(game.button("options_back"));
        // With 10 credits the first offer button changes to the continue label showing the saved
        // wave and the 10-credit cost; buying spends all of them.
        context.session.setCredits(10);
        RoundedButton buy = offer().get(0);
        assertEquals(game.text("offer_continue", saved, 10), buy.getLabel());
        GameHarness.click(buy);
        GamePanel continued = game.find(GamePanel.class);
        assertEquals(saved, continued.getStatistics()[0]);
        assertEquals(2, continued.getStatistics()[4]);
        assertEquals(0, context.session.getCredits());
        GameHarness.click(game.button("options_back"));
        offer();
        GameHarness.click(game.button("offer_buy_credits"));
        // The credit page parameter is resolved against the harness's code base.
        assertEquals(List.of("http://localhost/defence/credits.html"), game.shownPages.stream().map(Object::toString).toList());
    }

    private List<RoundedButton> offer() {
        // Clicks every visible level-0 button, then fails through find if no purchase panel
        // appeared.
        for (LevelButton b : GameHarness.findAll(game.applet, LevelButton.class)) {
            if (b.getLevel() == 0) {
                GameHarness.click(b);
            }
        }
        return GameHarness.findAll(game.find(ProductPurchasePanel.class), RoundedButton.class);
    }

    private GamePanel started() {
        // Waits on the Controller's private initialized flag, then returns the panel of the
        // running game.
        GameHarness.waitFor("the game", () -> Boolean.TRUE.equals(GameHarness.field(game.find(Controller.class), "initialized")));
        return game.find(GamePanel.class);
    }

    private AntialiasedCheckbox box(String key) {
        return GameHarness.findAll(game.applet, AntialiasedCheckbox.class).stream()
                .filter(b -> b.getLabel().equals(game.text(key))).findFirst().orElseThrow();
    }

    private boolean shown(String key) {
        return GameHarness.findAll(game.applet, RoundedButton.class).stream().anyMatch(b -> b.getLabel().equals(game.text(key)));
    }

    /** Meadow with two gun towers beside its path: the game lasts a few waves and scores. */
    static Controller buildTwoGuns(GameHarness game) {
        Controller board = game.enterLevel(0);
        for (int tower = 1; tower <= 2; tower++) {
            int count = tower;
            GameHarness.click(game.button("tower_1_name"));
            GameHarness.clickAt(board, tower == 1 ? 110 : 330, tower == 1 ? 264 : 154);
            GameHarness.waitFor("tower " + tower, () -> board.getPieceCount() == count && !GameHarness.findAll(game.applet, ChoicePanel.class).isEmpty());
        }
        return board;
    }

    /** Runs the game's ticks without drawing (as "start now" does) until it ends; the colour of its big end text. */
    static Color playToEnd(Controller board) {
        board.setLockCount(10000000);
        Color[] shown = new Color[1];
        // The one-element array lets the lambda store the colour it found so it can be returned
        // after the wait.
        GameHarness.waitFor("the game's end", () -> (shown[0] = endText((BufferedImage) board.getBackImage())) != null);
        return shown[0];
    }

    /**
     * Checks the 400 × 40 box x 27..426, y 185..224, which is 16,000 pixels. A pixel counts toward
     * a colour when the sum of its RGB differences from that colour is under 60. Green, then
     * yellow, then red are tried, and the first with more than 1000 matching pixels wins. For
     * example, a pixel of (0, 250, 0) is 5 from green but 260 from yellow.
     */
    private static Color endText(BufferedImage image) {
        if (image == null) {
            return null;
        }
        for (Color c : new Color[] {Color.green, Color.yellow, Color.red}) {
            int count = 0;
            for (int x = 27; x < 427; x++) {
                for (int y = 185; y < 225; y++) {
                    Color p = new Color(image.getRGB(x, y));
                    if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 60) {
                        count++;
                    }
                }
            }
            if (count > 1000) {
                return c;
            }
        }
        return null;
    }
}
