/*
 * Plays the board's mechanics through real clicks and keys: waves starting and entering the path,
 * placing and cancelling towers, upgrading, targeting and selling, research, and towers firing.
 * setLockCount advances the game by a number of ticks so long waits are skipped. The Controller's
 * private Vectors are read by name to see creeps, towers, shots, clouds and impacts. build() turns
 * a grid cell into the pixel to click. button() waits for a button, by its label, to appear before
 * returning it.
 */
import com.aapeli.colorgui.ColorButton;
import com.aapeli.colorgui.ProgressBar;
import com.aapeli.colorgui.RadioButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayTest {

    private GameHarness game;
    private Controller board;
    private ActionPanel wave;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void aWaveWalksFromTheTopEntriesToTheBottomAfterTheCountdownOrStartNow() {
        game = new GameHarness().start();
        Component startNow = null;
        // Levels are tried from 3 down to 0, each with one gun and start now. Every level but 0 is
        // left again, and level 0 stays for the wave-2 checks.
        for (int level = 3; level >= 0; level--) {
            board = game.enterLevel(level);
            wave = game.find(ActionPanel.class);
            assertEquals(1, wave.getLevel());
            assertFalse(wave.isFinished());
            build(0, 1, 1);
            startNow = button("action_start_now");
            long pressed = System.currentTimeMillis();
            GameHarness.click(startNow);
            Vector<Creep> creeps = vector("creeps");
            GameHarness.waitFor("wave 1", () -> !creeps.isEmpty());
            // Creeps must appear within 5 s of the press, not after a countdown.
            assertTrue(System.currentTimeMillis() - pressed < 5000, "at once");
            assertFalse(startNow.isVisible());
            // The gun goes from phase 1 when placed to 2, because start now runs the countdown's
            // ticks.
            assertEquals(2, ((GridSprite) vector("pieces").get(0)).getPhase(), "start now runs the countdown's ticks");
            Path path = new Path(level);
            for (Creep creep : new ArrayList<>(creeps)) {
                double x = creep.getPosition()[0];
                // Every creep of the first wave starts at one of the path's two entry x values.
                assertTrue(x == path.getEntryX(true) || x == path.getEntryX(false), "level " + level + " entry " + x);
            }
            if (level > 0) {
                GameHarness.click(game.button("options_back"));
            }
        }
        // After 2000 ticks, wave 2 is running with one gun. Some lives are lost but not all, and
        // gold above 450, which is 500 less the gun's 50, shows that kills paid.
        board.setLockCount(2000);
        GameHarness.waitFor("wave 2", () -> wave.getLevel() == 2);
        assertTrue(wave.getLives() > 0 && wave.getLives() < 10, "lives " + wave.getLives());
        assertTrue(wave.getScore() > 0 && wave.getGold() > 450);
        assertTrue(startNow.isVisible());
        // Twenty '+' keys stop the creep size offset at 1 and forty '-' keys at -1; '=' resets it
        // to 0.
        type('+', 20);
        assertEquals(1, GameHarness.field(board, "creepSizeOffset"));
        type('-', 40);
        assertEquals(-1, GameHarness.field(board, "creepSizeOffset"));
        type('=', 1);
        assertEquals(0, GameHarness.field(board, "creepSizeOffset"));
    }

    @Test
    void theBuildTabPlacesAChosenTowerWhereItsGridAllowsAndCancelsItForARefund() {
        enter(0);
        List<RoundedButton> towers = GameHarness.findAll(game.find(ChoicePanel.class), RoundedButton.class);
        assertEquals(8, towers.size());
        for (int i = 0; i < 8; i++) {
            assertEquals(game.text("tower_" + (i + 1) + "_name"), towers.get(i).getLabel());
            // The first four towers use the mint button colour and the other four the tan one, and
            // the fifth tower opens no panel until it is researched.
            assertEquals(i < 4 ? GamePanel.mintGreen : GamePanel.tanGreen, towers.get(i).getBackground());
        }
        GameHarness.click(towers.get(4));
        assertTrue(GameHarness.findAll(game.applet, LevelData.class).isEmpty(), "needs research");
        GameHarness.click(towers.get(0));
        button("tower_cancel");
        BufferedImage shown = (BufferedImage) board.getBackImage();
        // The grid colour shows on a free cell at (29, 29) but not at (51, 29), where the path is.
        GameHarness.waitFor("build grid", () -> (shown.getRGB(29, 29) & 0xffffff) == 0x00c000);
        assertNotEquals(0x00c000, shown.getRGB(51, 29) & 0xffffff, "no gun on the path");
        // (40, 40) is cell (1, 1) as build() computes it, 7 + 22 + 11 = 40. Placing the gun there
        // takes gold from 500 to 450.
        GameHarness.clickAt(board, 40, 40);
        GameHarness.waitFor("placed", () -> wave.getGold() == 450 && board.getPieceCount() == 1 && buildTabShown());
        GameHarness.clickAt(board, 40, 40);
        GameHarness.click(button("tower_cancel_build", 15));
        // Cancelling the unfinished tower refunds the 15 its button shows: 450 + 15 = 465.
        GameHarness.waitFor("refund", () -> wave.getGold() == 465 && board.getPieceCount() == 0);
    }

    @Test
    void aTowersPanelShowsItsBuildingUpgradesTargetingAndSellsIt() {
        enter(0);
        // Cell (0, 17) is clicked at (7 + 11, 7 + 374 + 11) = (18, 392), the point clicked again
        // to select this tower.
        build(0, 0, 17);
        GameHarness.clickAt(board, 18, 392);
        LevelData panel = game.find(LevelData.class);
        GridSprite tower = panel.getSelected();
        assertEquals(1, tower.getPhase());
        assertFalse(GameHarness.findAll(panel, ProgressBar.class).isEmpty());
        button("tower_cancel_build", 15);
        // 310 ticks finish the building, so the upgrade buttons appear.
        board.setLockCount(310);
        GameHarness.click(button("tower_upgrade"));
        GameHarness.click(button("tower_upgrade_power"));
        assertEquals(410, wave.getGold());
        GameHarness.click(button("tower_cancel_upgrade", 15));
        // The upgrade leaves 410 and its cancel returns the 15 shown on the button, giving 425.
        assertEquals(425, wave.getGold());
        GameHarness.click(button("tower_upgrade_power"));
        // 610 ticks complete the second power upgrade: the tower shows phase 2 with upgrade 0 at
        // level 1.
        board.setLockCount(610);
        GameHarness.waitFor("upgraded", () -> tower.getPhase() == 2 && tower.getUpgrade(0) == 1);
        reselect();
        GameHarness.click(button("tower_target"));
        // Targeting starts on first; choosing weakest sets mode 2.
        assertTrue(((RadioButton) button("tower_target_first")).getState());
        GameHarness.click(button("tower_target_weakest"));
        assertEquals(2, tower.getTargetMode());
        reselect();
        GameHarness.click(button("tower_sell", 30));
        // The sale pays the 30 on its button and leaves 415.
        GameHarness.waitFor("sold", () -> wave.getGold() == 415 && board.getPieceCount() == 0);
    }

    @Test
    void researchCostsGoldRefundsTwoThirdsOnCancelAndOpensItsTower() {
        enter(0);
        GameHarness.click(button("inventory_research"));
        ProductionPanel research = game.find(ProductionPanel.class);
        assertEquals(List.of(game.text("research_5_name"), game.text("research_8_name")), List.of(labels(research).get(0), labels(research).get(3)));
        GameHarness.click(button("research_5_name"));
        Component cancel = button("research_cancel", 150);
        // Research costs 225 (500 → 275), and its cancel refunds 150, which is two thirds, giving
        // 425.
        assertEquals(275, wave.getGold());
        GameHarness.click(cancel);
        GameHarness.waitFor("refund", () -> wave.getGold() == 425);
        GameHarness.click(button("research_5_name"));
        button("research_cancel", 150);
        board.setLockCount(1850);
        GameHarness.waitFor("progress", () -> GameHarness.findAll(research, ProgressBar.class).stream().anyMatch(b -> b.getProgress() > 0.1));
        // Finished research leaves the list, so three buttons remain.
        GameHarness.waitFor("research done", () -> labels(research).size() == 3);
        GameHarness.click(button("inventory_build"));
        // The fifth tower now has the mint colour of an available tower, and choosing it shows the
        // placement cancel.
        RoundedButton slowing = GameHarness.findAll(game.find(ChoicePanel.class), RoundedButton.class).get(4);
        assertEquals(GamePanel.mintGreen, slowing.getBackground());
        GameHarness.click(slowing);
        button("tower_cancel");
    }

    @Test
    void towersFireTheirShotsAndCloudsAtCreepsWithImpactsAndKills() {
        enter(0);
        build(0, 8, 12);
        build(1, 12, 16);
        build(2, 10, 16);
        build(3, 6, 13);
        // 1500 ticks bring creeps below y 280, into the towers' reach.
        board.setLockCount(1500);
        GameHarness.waitFor("creeps near", () -> vector("creeps").stream().anyMatch(c -> ((Creep) c).getPosition()[1] > 280));
        Set<Object> seen = new HashSet<>();
        GameHarness.waitFor("every shot", () -> {
            // Each poll advances 3 ticks and collects shot types 0 to 3, a cloud from the auras
            // and an impact from the blasts.
            board.setLockCount(3);
            for (Object shot : vector("shots").toArray()) {
                seen.add(((SlotNames) shot).getType());
            }
            if (!vector("auras").isEmpty()) {
                seen.add("cloud");
            }
            if (!vector("blasts").isEmpty()) {
                seen.add("impact");
            }
            return seen.containsAll(List.of(0, 1, 2, 3, "cloud", "impact"));
        });
        GameHarness.waitFor("a kill", () -> wave.getScore() > 0);
    }

    private void enter(int level) {
        game = new GameHarness().start();
        board = game.enterLevel(level);
        wave = game.find(ActionPanel.class);
    }

    private void build(int kind, int col, int row) {
        int towers = board.getPieceCount();
        GameHarness.click(GameHarness.findAll(game.find(ChoicePanel.class), RoundedButton.class).get(kind));
        // A grid-aligned kind covers one 22 px cell, so its centre is 11 px in; others centre 22
        // px in. For example, col 1, row 1 of kind 0 gives (40, 40).
        int centre = GridSprite.isGridAligned(kind) ? 11 : 22;
        GameHarness.clickAt(board, 7 + 22 * col + centre, 7 + 22 * row + centre);
        GameHarness.waitFor("tower placed", () -> board.getPieceCount() == towers + 1 && buildTabShown());
    }

    private boolean buildTabShown() {
        return !GameHarness.findAll(game.applet, ChoicePanel.class).isEmpty();
    }

    private void reselect() {
        GameHarness.clickAt(board, 200, 40);
        GameHarness.clickAt(board, 18, 392);
    }

    private Component button(String key, Object... args) {
        String label = game.text(key, args);
        List<Component> found = new ArrayList<>();
        // Matches a ColorButton or RadioButton by label, waiting up to 20 s, and returns the first
        // found.
        GameHarness.waitFor(label, () -> {
            for (Component c : GameHarness.findAll(game.applet, Component.class)) {
                if (c instanceof ColorButton && label.equals(((ColorButton) c).getLabel())
                        || c instanceof RadioButton && label.equals(((RadioButton) c).getLabel())) {
                    found.add(c);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static List<String> labels(ProductionPanel research) {
        return GameHarness.findAll(research, RoundedButton.class).stream().map(RoundedButton::getLabel).toList();
    }

    @SuppressWarnings("unchecked")
    private <T> Vector<T> vector(String name) {
        return (Vector<T>) GameHarness.field(board, name);
    }

    private void type(char key, int times) {
        for (int i = 0; i < times; i++) {
            // Typed events carry the character with VK_UNDEFINED as key code, as AWT requires for
            // KEY_TYPED.
            board.dispatchEvent(new KeyEvent(board, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
        }
    }
}
