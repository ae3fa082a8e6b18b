/*
 * Checks end-of-game rules on a running GameHarness: a paused game's encoded state restores into a
 * new GamePanel, and an altered save is refused by its checksum. It also checks the end-screen
 * colour for a score above the personal best against one above the record, and that a refused
 * purchase leaves the game blocked until cancelled. Each test keeps its harness in the game field,
 * which close stops afterwards.
 */
import com.aapeli.credit.PurchaseFrame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RulesEndTest {

    /**
     * The record test stops one harness and starts a second midway, so close stops only the one
     * held last.
     */
    private GameHarness game;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void aSavedStateRestoresTheSameGameAndItsChecksumRefusesAChange() throws Exception {
        game = new GameHarness().start();
        Controller board = EndTest.buildTwoGuns(game);
        GameHarness.click(game.button("options_pause"));
        // The board refusing a placement is the sign that the pause took effect, so the encoded
        // state is read from a game that no longer moves.
        GameHarness.waitFor("paused", () -> !board.canPlacePiece());
        GamePanel played = game.find(GamePanel.class);
        String saved = encode(played);
        GamePanel restored = new GamePanel(game.contextOf(), 0);
        assertTrue(restored.restoreState(saved));
        // These are the exact figures the two-gun setup leaves, and the restored panel must report
        // the same ones as the played panel.
        assertArrayEquals(new int[] {1, 0, 10, 400, 2}, restored.getStatistics());
        assertArrayEquals(played.getStatistics(), restored.getStatistics());
        // Encoding the restored panel must give the saved text back character for character, so
        // the restore leaves out nothing the encoding covers.
        assertEquals(saved, encode(restored));
        // Swaps the first base-36 text of 401 for that of 402, so the checksum must no longer
        // match and restoreState must return false.
        String moreGold = saved.replaceFirst(Integer.toString(401, 36), Integer.toString(402, 36));
        assertFalse(new GamePanel(game.contextOf(), 0).restoreState(moreGold));
    }

    @Test
    void theEndShowsANewRecordAbovePersonalBestAboveGameOverAgainstTheListsFromBefore() {
        // A session name made from nanoTime keeps scores from earlier runs out of this player's
        // personal list.
        game = new GameHarness("session", "tend-rival-" + System.nanoTime()).start();
        String[][] top = game.contextOf().session.getScoreList("Glacier", 0, 1);
        // If the list's top score is 100, the rival sends 105 as the record and the player's best
        // becomes 102, so 103 lands between them.
        int record = (top.length > 0 ? Integer.parseInt(top[0][2]) : 0) + 5;
        int best = record - 3;
        game.contextOf().session.sendScore("Glacier", 0, record, new String[] {"1", "" + record, "0"}, "", "");
        game.stop();
        game = new GameHarness("session", "tend-record-" + System.nanoTime()).start();
        GameContext context = game.contextOf();
        context.session.sendScore("Glacier", 0, best, new String[] {"1", "" + best, "99999"}, "", "");
        Controller board = game.enterLevel(3);
        // The lists must be loaded before play, so the end compares against the lists from before
        // this game's own score.
        GameHarness.waitFor("the lists", () -> context.screens.getScoreRow(3, 0) != null);
        game.find(ActionPanel.class).addScore(best + 1);
        // Yellow marks a score above the personal best but not above the record.
        assertEquals(Color.yellow, EndTest.playToEnd(board));
        // At the end screen the personal best is still the old one; the new score is only awaited
        // after play again is clicked.
        assertEquals("" + best, context.session.getPersonalScore("Glacier").getClientData().split(",")[1]);
        GameHarness.click(game.button("options_play_again"));
        GameHarness.waitFor("the score sent", () -> context.session.getPersonalScore("Glacier").getClientData().startsWith("1," + (best + 1) + ","));
        GameHarness.waitFor("the lists", () -> context.screens.getScoreRow(3, 0) != null);
        board = game.find(Controller.class);
        game.find(ActionPanel.class).addScore(record + 1);
        // Above the rival's record, the end turns green.
        assertEquals(Color.green, EndTest.playToEnd(board));
    }

    @Test
    void aPurchaseRefusedByTheBillingLeavesThePlayerUnpaidAndTheGameWaiting() {
        game = new GameHarness().start();
        Controller board = game.enterLevel(0);
        GamePanel panel = game.find(GamePanel.class);
        panel.openPurchaseFrame();
        PurchaseFrame frame = (PurchaseFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof PurchaseFrame && f.isVisible()).findFirst().orElseThrow();
        Button buy = GameHarness.findAll(frame, Button.class).stream()
                .filter(b -> b.getLabel().equals(game.text("purchase_button"))).findFirst().orElseThrow();
        // dispatchEvent delivers the action to the button's listeners on this thread, so the
        // billing reply is already known at the next line.
        buy.dispatchEvent(new ActionEvent(buy, ActionEvent.ACTION_PERFORMED, buy.getLabel()));
        assertTrue(panel.isPurchaseOpen() && frame.isVisible());
        assertFalse(panel.hasVipAccess() || board.canPlacePiece());
        assertEquals(0, game.contextOf().session.getCredits());
        // Cancelling must dispose the frame and let the board accept pieces again.
        panel.userCanceled();
        assertFalse(frame.isDisplayable());
        assertTrue(board.canPlacePiece());
    }

    private static String encode(GamePanel panel) throws Exception {
        // getDeclaredMethod finds encodeState on GamePanel whatever its access, and setAccessible
        // lets invoke call it from this test class.
        Method encode = GamePanel.class.getDeclaredMethod("encodeState");
        encode.setAccessible(true);
        return (String) encode.invoke(panel);
    }
}
