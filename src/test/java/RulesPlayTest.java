/*
 * Checks the rules of play on a started harness: creeps follow every map's path, towers are placed
 * only on allowed cells, towers aim and hit by range, order and creep type, costs match the shown
 * tables, and the wave countdown runs. Most tests call enter to fill the shared game, context,
 * board and panel fields, then use the helpers to build towers and creeps and to drive them tick
 * by tick through update and move. close stops the harness after each test.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RulesPlayTest {

    private GameHarness game;
    private GameContext context;
    private Controller board;
    private GamePanel panel;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void everyMapLeadsCreepsFromBothEntriesDownItsPathAndPathTowersStandOnIt() {
        game = new GameHarness().start();
        context = game.contextOf();
        // Levels 0 to 3 are every map checked here, and each one must pass both the walk check and
        // the coverage check.
        for (int level = 0; level < 4; level++) {
            Path path = new Path(level);
            panel = new GamePanel(context, level);
            List<double[]> walked = new ArrayList<>();
            for (boolean entry : new boolean[] {true, false}) {
                // The creep is built with wave 25 at y -20.5, above the board, and walks until its
                // y passes 423.5.
                Creep creep = new Creep(context, panel, path, 25, -20.5, entry);
                for (int tick = 0; creep.getPosition()[1] <= 423.5; tick++) {
                    // move must keep returning true, and 3000 ticks is the limit before the creep
                    // counts as stuck.
                    assertTrue(tick < 3000 && creep.move(new Vector<>()), "level " + level + " creep stuck");
                    double[] p = creep.getPosition();
                    walked.add(p);
                    for (int corner = 0; corner < 4; corner++) {
                        // Each of the four corners 10 px around the creep is mapped to a 22-px
                        // cell. At y -20.5 the corners fall in rows -2 and -1, so they are skipped
                        // as off the board.
                        int col = (int) Math.floor((p[0] + (corner % 2 == 0 ? -10 : 10)) / 22);
                        int row = (int) Math.floor((p[1] + (corner < 2 ? -10 : 10)) / 22);
                        assertTrue(row < 0 || row > 17 || col >= 0 && col < 20 && !path.isWall(col, row),
                                "level " + level + " off the path at " + p[1]);
                    }
                }
            }
            // Each reachable cell's corner point, (col + 1) * 22 and (row + 1) * 22, must lie
            // within 11 px of some position a creep passed. For col 2 and row 3 that point is (66,
            // 88).
            for (int col = 0; col < 19; col++) {
                for (int row = 0; row < 17; row++) {
                    double x = (col + 1) * 22, y = (row + 1) * 22;
                    assertTrue(!path.isReachable(col, row) || walked.stream().anyMatch(p -> Math.hypot(p[0] - x, p[1] - y) <= 11),
                            "level " + level + " block " + col + "," + row);
                }
            }
        }
        assertTrue(new Path(2).isReachable(8, 0));
        assertFalse(new Path(2).isReachable(9, 0), "'+' cell");
    }

    @Test
    void towersStandOnlyOnFreeCellsOfTheirKind() {
        enter(false);
        place(0, 2, 1, false);
        place(0, 5, 1, true);
        place(0, 5, 2, false);
        place(0, 5, 1, false);
        place(0, 4, 2, true);
        place(3, 9, 1, false);
        place(3, 2, 0, true);
        place(3, 2, 0, false);
        // The pieces vector holds towers in placement order, so only the three allowed placements
        // appear, each once.
        List<String> cells = new ArrayList<>();
        for (Object tower : ((Vector<?>) GameHarness.field(board, "pieces")).toArray()) {
            int[] cell = ((GridSprite) tower).getGridPosition();
            cells.add(cell[0] + "," + cell[1]);
        }
        assertEquals(List.of("5,1", "4,2", "2,0"), cells);
    }

    @Test
    void towersFireOnlyAtCreepsInTheirRangeInTheirTargetOrder() {
        // Pausing first means towers and creeps change only through the update and move calls made
        // by this test.
        enter(true);
        Vector<Creep> creeps = creeps();
        Creep near = creep(1, 33, 0);
        creeps.add(near);
        GridSprite rocket = tower(6, 4, 1);
        // A rocket at cell (4, 1) gets no shot at the creep at y 33, which the message calls
        // inside its least range.
        assertNull(shotAt(rocket), "rocket inside its least range");
        assertNull(shotAt(tower(0, 6, 0)), "gun 80 px away");
        GridSprite gun = tower(0, 4, 1);
        assertSame(near, shotAt(gun));
        Creep far = creep(1, 75, 0);
        creeps.add(far);
        // Once a second creep stands at y 75, the rocket fires at that one.
        assertSame(far, shotAt(rocket));
        creeps.clear();
        // Five creeps at y 80, 60, 40, 20 and 0, with damage 10, 20, 5, 0 and 15. Modes 0 to 3
        // must pick indexes 0, 2, 1 and 3, and the creep at y 0 is never expected.
        Creep[] line = {creep(1, 80, 10), creep(1, 60, 20), creep(1, 40, 5), creep(1, 20, 0), creep(1, 0, 15)};
        creeps.addAll(List.of(line));
        int[] expected = {0, 2, 1, 3};
        for (int order = 0; order < 4; order++) {
            gun.setTargetMode(order);
            assertSame(line[expected[order]], shotAt(gun), "targeting " + order);
        }
    }

    @Test
    void creepsTakeDamageByTypeUnlessImmuneAndSlowNearSlowingTowers() {
        enter(true);
        // Each pair is a shot kind and the wave of a creep immune to it; a wave-1 creep must lose
        // health to the same shot.
        int[][] shotAndImmuneWave = {{0, 8}, {1, 6}, {5, 5}, {6, 21}};
        for (int[] c : shotAndImmuneWave) {
            Creep beetle = creep(1, 40, 0), immune = creep(c[1], 40, 0);
            int full = immune.getHealth();
            for (Creep target : new Creep[] {beetle, immune}) {
                // A shot flies from (66, 0) to (66, 40) at the target and is stepped until step
                // returns false.
                SlotNames shot = new SlotNames(context, board, c[0], false, 66, 0, 66, 40, target);
                while (shot.step()) {
                }
            }
            assertTrue(beetle.getHealth() < 33, "shot " + c[0]);
            assertEquals(full, immune.getHealth(), "shot " + c[0] + " on wave " + c[1]);
        }
        Creep beetle = creep(1, 22, 0), golem = creep(26, 22, 0), lizard = creep(11, 22, 0);
        int golemHealth = golem.getHealth(), lizardHealth = lizard.getHealth();
        // A single tryHit of tower kind 7 on a wave-26 creep must leave its health unchanged.
        new ArrowRenderer(context.imageManager, board, tower(7, 0, 0), golem).tryHit();
        assertEquals(golemHealth, golem.getHealth(), "beam");
        creeps().addAll(List.of(beetle, lizard));
        GridSprite cloudTower = new GridSprite(context, panel, board, 3);
        cloudTower.setGridPosition(2, 0);
        // The cloud of a kind-3 tower at (2, 0) is advanced 40 times, and it hits only creeps
        // already in the board's creeps vector.
        BubbleEffect cloud = new BubbleEffect(context.imageManager, board, cloudTower);
        for (int i = 0; i < 40; i++) {
            cloud.advance();
        }
        assertTrue(beetle.getHealth() < 33, "cloud");
        assertEquals(lizardHealth, lizard.getHealth(), "cloud on lizards");
        GridSprite slowing = new GridSprite(context, panel, board, 4);
        slowing.setGridPosition(2, 0);
        // With a kind-4 tower near, one move must cover 0.75 of a free creep's move, and wave-15
        // creeps must not slow at all.
        assertEquals(0.75, slowedStep(1, slowing), 1e-9);
        assertEquals(1.0, slowedStep(15, slowing), 1e-9, "bats");
        slowing.startUpgrade(5);
        // Update until the tower leaves phase 3, which startUpgrade(5) entered, so the stronger
        // slowing is in force.
        while (slowing.getPhase() == 3) {
            slowing.update();
        }
        assertEquals(0.5, slowedStep(1, slowing), 1e-9);
    }

    @Test
    void buildUpgradeAndSellValuesFollowTheShownCosts() {
        enter(false);
        BufferedImage image = new BufferedImage(454, 410, BufferedImage.TYPE_INT_RGB);
        for (int kind = 0; kind < 8; kind++) {
            // Rows 1 to 4 of the level table must equal the static tables shown by ChoicePanel and
            // ProductionPanel, read by reflection.
            int cost = context.levelTable.getValue(1, kind);
            assertEquals(shown(ChoicePanel.class, "costs", kind), cost);
            assertEquals(shown(ChoicePanel.class, "times", kind), context.levelTable.getValue(2, kind));
            assertEquals(shown(ProductionPanel.class, "costs", kind), context.levelTable.getValue(3, kind));
            assertEquals(shown(ProductionPanel.class, "durations", kind), context.levelTable.getValue(4, kind));
            GridSprite tower = tower(kind, 1, 1);
            int value = third(cost);
            assertEquals(value, tower.getSellValue(), "tower " + kind);
            int upgrades = 0;
            for (int slot = 0; slot < LevelData.upgradeCount; slot++) {
                // A negative upgrade value marks a slot that this kind skips.
                if (tower.getUpgrade(slot) < 0) {
                    continue;
                }
                int price = third(Integer.parseInt(LevelData.upgradeCosts[kind][slot]));
                tower.startUpgrade(slot);
                // Cancelling a started upgrade returns a third of its cost and sets the slot back
                // to 0.
                assertEquals(price, tower.cancelUpgrade(), "cancelled upgrade " + kind + "/" + slot);
                assertEquals(0, tower.getUpgrade(slot));
                tower.startUpgrade(slot);
                // The upgrade's listed seconds times 30 updates must finish it, so the slot then
                // reads 1.
                for (int t = Integer.parseInt(LevelData.upgradeSeconds[kind][slot]) * 30; t > 0; t--) {
                    tower.update();
                }
                assertEquals(1, tower.getUpgrade(slot));
                value += price;
                // Each finished upgrade adds a third of its cost to the sell value, on top of a
                // third of the build cost.
                assertEquals(value, tower.getSellValue(), "sell value " + kind + "/" + slot);
                upgrades++;
            }
            assertTrue(upgrades > 0 && tower.isFullyUpgraded());
            // Each fully upgraded kind is drawn once into an offscreen image, so drawing must work
            // for all eight kinds.
            tower.draw(image.getGraphics(), null);
        }
    }

    @Test
    void theCountdownLastsTwentySecondsAndWaveTwoCapsWhatWaveOneBrought() {
        game = new GameHarness().start();
        context = game.contextOf();
        ActionPanel wave = new ActionPanel(context, new GamePanel(context, 0), null);
        wave.start();
        // Wave 1 starts with level 1, gold 500, lives 10 and score 0.
        assertEquals(List.of(1, 500, 10, 0), List.of(wave.getLevel(), wave.getGold(), wave.getLives(), wave.getScore()));
        // step returns -1 for 599 ticks and the level number on the 600th, so the countdown is 600
        // ticks long.
        for (int tick = 1; tick < 600; tick++) {
            assertEquals(-1, wave.step());
        }
        assertEquals(1, wave.step());
        assertTrue(wave.isFinished());
        // After finishing, the next step returns -1 again.
        assertEquals(-1, wave.step());
        wave.addGold(1000);
        wave.addScore(50);
        assertTrue(wave.consumeLife());
        wave.nextLevel();
        assertFalse(wave.isFinished());
        // After adding 1000 gold and 50 score and losing a life, level 2 must hold gold 790, lives
        // 9 and score 20.
        assertEquals(List.of(2, 790, 9, 20), List.of(wave.getLevel(), wave.getGold(), wave.getLives(), wave.getScore()));
        for (int tick = 1; tick < 600; tick++) {
            wave.step();
        }
        assertEquals(2, wave.step());
    }

    /**
     * Starts a harness on level 0 and stores it in the shared fields. When paused is true, it
     * waits until a continue button shows.
     */
    private void enter(boolean paused) {
        game = new GameHarness().start();
        context = game.contextOf();
        board = game.enterLevel(0);
        panel = game.find(GamePanel.class);
        if (paused) {
            GameHarness.click(game.button("options_pause"));
            GameHarness.waitFor("paused", () -> GameHarness.findAll(game.applet, RoundedButton.class).stream()
                    .anyMatch(b -> game.text("options_continue").equals(b.getLabel())));
        }
    }

    private void place(int kind, int col, int row, boolean allowed) {
        // The count from before the click lets the wait below see that a piece was actually added.
        int towers = board.getPieceCount();
        GameHarness.click(GameHarness.findAll(game.find(ChoicePanel.class), RoundedButton.class).get(kind));
        int centre = GridSprite.isGridAligned(kind) ? 11 : 22;
        // For a kind that is not grid-aligned at col 5, row 1, the click lands at (139, 51), where
        // four cells meet. A grid-aligned kind is clicked at the centre of its cell, (128, 40).
        GameHarness.clickAt(board, 7 + 22 * col + centre, 7 + 22 * row + centre);
        if (allowed) {
            GameHarness.waitFor("placed", () -> board.getPieceCount() > towers
                    && !GameHarness.findAll(game.applet, ChoicePanel.class).isEmpty());
        } else {
            // A refused cell leaves placing mode open, so cancelling it lets the next place start
            // from the choice panel.
            GameHarness.click(game.button("tower_cancel"));
        }
    }

    @SuppressWarnings("unchecked")
    private Vector<Creep> creeps() {
        // This is the board's own creeps vector, read by reflection, so creeps added to it are the
        // ones the towers see.
        return (Vector<Creep>) GameHarness.field(board, "creeps");
    }

    private Creep creep(int wave, double y, int damage) {
        Creep creep = new Creep(context, panel, new Path(0), wave, y, true);
        // Damages the new creep by the given amount with hit type 0 before the test uses it.
        creep.takeHit(0, damage);
        return creep;
    }

    private GridSprite tower(int kind, int col, int row) {
        GridSprite tower = new GridSprite(context, panel, board, kind);
        tower.setGridPosition(col, row);
        tower.startBuilding();
        // Phase 1 is building, so the tower is returned only after it is built.
        while (tower.getPhase() == 1) {
            tower.update();
        }
        return tower;
    }

    private Creep shotAt(GridSprite tower) {
        Vector<?> shots = (Vector<?>) GameHarness.field(board, "shots");
        int before = shots.size();
        // Updates the tower at most 300 times until a new shot appears. It returns the last shot's
        // creep, or null if no shot appeared.
        for (int tick = 0; tick < 300 && shots.size() == before; tick++) {
            tower.update();
        }
        return shots.size() == before ? null : (Creep) GameHarness.field(shots.lastElement(), "creep");
    }

    private double slowedStep(int wave, GridSprite slowing) {
        Creep free = creep(wave, 20, 0), slowed = creep(wave, 20, 0);
        free.move(new Vector<>());
        slowed.move(new Vector<>(List.of(slowing)));
        // Both creeps start at y 20, so the ratio compares one move. A free move to 22 and a
        // slowed one to 21.5 give 0.75.
        return (slowed.getPosition()[1] - 20) / (free.getPosition()[1] - 20);
    }

    private static int shown(Class<?> panel, String table, int kind) {
        return ((int[]) GameHarness.field(panel, table))[kind];
    }

    private static int third(int cost) {
        // Rounds a third of a cost to a multiple of 5: 100 gives round(6.67) * 5 = 35, and 90
        // gives 30.
        return Math.round(cost / 15f) * 5;
    }
}
