/*
 * Lobby tests through the real applet. Hovering over a level loads its best score of each period
 * into the board while creeps walk across it, and a level button or its picture enters that level.
 * Exit and a tournament's quit open the quit page, and a registered player's option and tutorial
 * flags survive a new login. Scores are fetched on a background thread, so the checks wait for
 * them.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LobbyTest {

    private GameHarness game;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void pointingAtALevelShowsItsBestOfEachPeriodWhileCreepsWalkTheBoard() {
        game = new GameHarness().start();
        GameContext context = game.contextOf();
        long now = System.currentTimeMillis();
        // The old score is 400 × 86,400,000 ms, that is 400 days, in the past, before any month,
        // week or day start. Rank 0, all time, therefore shows 9000000, and ranks 1 to 3 show only
        // the new 5000000.
        context.session.sendScore("Glacier", now - 400L * 86400000L, 9000000, new String[] {"31", "9000000", "5"}, "", "");
        context.session.sendScore("Glacier", now, 5000000, new String[] {"20", "5000000", "7"}, "", "");
        LevelButton glacier = GameHarness.findAll(game.applet, LevelButton.class).get(3);
        // An enter event alone selects the level on the board and starts the fetch of its lists.
        glacier.dispatchEvent(new MouseEvent(glacier, MouseEvent.MOUSE_ENTERED, now, 0, 5, 5, 0, false));
        ScorePanel board = game.find(ScorePanel.class);
        assertEquals(3, GameHarness.field(board, "selectedIndex"));
        // The lists arrive from the score controller's thread, so the test polls until rank 0 is
        // there.
        GameHarness.waitFor("Glacier's lists", () -> context.screens.getScoreRow(3, 0) != null);
        for (int rank = 0; rank < ScorePanel.rankCount; rank++) {
            String[] row = context.screens.getScoreRow(3, rank);
            assertEquals(context.session.getNick(), row[0]);
            assertEquals(rank == 0 ? "9000000" : "5000000", row[2], "rank " + rank);
        }
        FooterPanel creeps = (FooterPanel) GameHarness.field(board, "footer");
        // The first frame may already hold creeps; the test only needs a later frame that has a
        // creep and one that differs.
        int[] first = drawn(creeps);
        GameHarness.waitFor("a creep on the board", () -> Arrays.stream(drawn(creeps)).anyMatch(p -> p != 0));
        GameHarness.waitFor("creeps walking", () -> !Arrays.equals(first, drawn(creeps)));
    }

    @Test
    void aLevelButtonOrItsPictureEntersThatLevelAndExitLeavesForTheQuitPage() throws Exception {
        game = new GameHarness("quitpage", "bye.html").start();
        SelectionPanel tray = game.find(SelectionPanel.class);
        BufferedImage shown = new BufferedImage(tray.getWidth(), tray.getHeight(), BufferedImage.TYPE_INT_RGB);
        List<LevelButton> buttons = GameHarness.findAll(tray, LevelButton.class);
        assertEquals(4, buttons.size());
        for (int i = 0; i < 4; i++) {
            LevelButton b = buttons.get(i);
            assertEquals(game.text("level." + GameSelectPanel.gameNames[i]), b.getLabel());
            int picture = ((BufferedImage) game.contextOf().gameSelect.getGameImage(i)).getRGB(227, 205);
            // The tray is painted into the offscreen image on the event thread, and invokeAndWait
            // returns only after it is painted.
            java.awt.EventQueue.invokeAndWait(() -> tray.update(shown.getGraphics()));
            // Pixel (227, 205) of each level's picture must show at 40 px right of and 46 px above
            // its button, so the picture sits over the button.
            assertEquals(picture, shown.getRGB(b.getX() + 40, b.getY() - 46), "picture " + i);
        }
        GameHarness.click(buttons.get(0));
        assertEquals(0, game.find(GamePanel.class).getLevel());
        GameHarness.click(game.button("options_back"));
        // A click 40 px above the third button, on its picture, also enters level 2.
        GameHarness.clickAt(game.find(SelectionPanel.class), buttons.get(2).getX() + 40, buttons.get(2).getY() - 40);
        assertEquals(2, game.find(GamePanel.class).getLevel());
        GameHarness.click(game.button("options_back"));
        GameHarness.click(game.button("lobby_exit"));
        assertEquals("[http://localhost/defence/bye.html]", game.shownPages.toString());
    }

    @Test
    void aRegisteredPlayersOptionAndTutorialSettingsComeBackOnTheNextLogin() {
        String nick = "settings-" + System.nanoTime();
        game = new GameHarness("session", nick).start();
        game.enterLevel(0);
        // Entering level 0 must mark the first hint as shown before the sound box is toggled.
        GameHarness.waitFor("the first hint", () -> game.contextOf().settings.level1TipShown);
        AntialiasedCheckbox sound = GameHarness.findAll(game.applet, AntialiasedCheckbox.class).get(0);
        assertEquals(game.text("options_sound"), sound.getLabel());
        GameHarness.click(sound);
        GameHarness.click(game.button("options_back"));
        GameHarness.click(game.button("lobby_exit"));
        game.stop();
        game = new GameHarness("session", nick).start();
        game.enterLevel(0);
        // After the new login the first checkbox, sound, starts unchecked, and the tip flag is
        // still set.
        assertFalse(GameHarness.findAll(game.applet, AntialiasedCheckbox.class).get(0).getState());
        assertTrue(game.contextOf().settings.level1TipShown, "the hint is not shown again");
    }

    @Test
    void aTournamentLevelOpensStraightAfterLoginAndItsQuitLeavesTheApplet() {
        // The tournament parameter Desert opens level 1 straight away, with no lobby.
        game = new GameHarness("tournament", "Desert", "quitpage", "bye.html").start();
        assertEquals(1, game.find(GamePanel.class).getLevel());
        assertTrue(GameHarness.findAll(game.applet, LobbyPanel.class).isEmpty());
        GameHarness.click(game.button("quit"));
        assertEquals("[http://localhost/defence/bye.html]", game.shownPages.toString());
    }

    private static int[] drawn(FooterPanel creeps) {
        // A new RGB image starts all black, so any nonzero pixel was drawn by a creep. The pixels
        // come back row by row with a scan width of 585.
        BufferedImage image = new BufferedImage(585, 255, BufferedImage.TYPE_INT_RGB);
        creeps.draw(image.getGraphics(), null);
        return image.getRGB(0, 0, 585, 255, null, 0, 585);
    }
}
