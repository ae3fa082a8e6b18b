import com.aapeli.client.IPanel;
import com.aapeli.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

class ActionPanel extends IPanel implements ActionListener {

    // Shared game objects, and the button that starts the next level at once.
    private GameContext context;
    private GamePanel gamePanel;
    private Controller controller;
    private RoundedButton actionButton;
    // Round state: 0 not started, 1 counting down to the next level,
    // 2 countdown over, 3 aborted, 4 won.
    private Counter phase;
    // The current level.
    private Counter level;
    // Seconds left in the countdown to the next level.
    private Counter timer;
    // Ticks within the current countdown second; 30 ticks make one second.
    private Counter tick;
    // Player score and gold.
    private Counter score, gold;
    // Score and gold as currently shown; they move towards the real values.
    private int shownScore, shownGold;
    // Player lives.
    private Counter lives;
    // Whether the lives indicator is currently flashing, if positive (then
    // the brightness of red will be 8 * flash).
    private int flash;
    // Used for double-buffered drawing.
    private BufferedImage buffer;
    private Graphics2D bufferGraphics;
    // Used for locking gold.
    private Object lock;
    private static final String[] strings = new String[] {
            decode(toXorChars("\001x")), decode(toXorChars("\002x")),
            decode(toXorChars("\004q\027")), decode(toXorChars("\006x\027")),
            decode(toXorChars("R+So(]\027Tr&A<xh(D")), decode(toXorChars("v0St&\023,Fr&\023!I&4R>Bbg_-Qc+\023;Sg3V")),
            decode(toXorChars("P'Rh3W'Ph")), decode(toXorChars("R+So(]\027Dt\"V8xe(F&S")),
            decode(toXorChars("P:Bc7l&Fk\"l")), decode(toXorChars("R+So(]\027Te(A-")),
            decode(toXorChars("R+So(]\027Pg1V")), decode(toXorChars("U)Tr")),
            decode(toXorChars("R+So(]\027@i+W")), decode(toXorChars("\037h")),
            decode(toXorChars("R+So(]\027Di2]<Ci0]")), decode(toXorChars("R+So(]\027Ko1V;")),
            decode(toXorChars("R+So(]\027Tv\"V,x")), decode(toXorChars("\023`")),
            decode(toXorChars("@$Hq"))};

    /**
     * Constructor.
     *
     * @param	context	Texts and level information.
     * @param	gamePanel	Utility methods etc.
     * @param	controller	Used for level selection.
     */
    protected ActionPanel(GameContext context, GamePanel gamePanel,
            Controller controller) {
        this.context = context;
        this.gamePanel = gamePanel;
        this.controller = controller;

        // Set common properties.
        setSize(230, 115);
        setLayout(null);

        // Create and locate the button, which starts the next level at once.
        // Hidden until a countdown runs.
        actionButton = new RoundedButton(context.textManager.get(strings[4]));
        actionButton.setBounds(124, 11, 95, 15);
        actionButton.setBackground(GamePanel.buttonColor);
        actionButton.addActionListener(this);
        actionButton.setVisible(false);
        add(actionButton);

        // Create objects which will be used.
        phase = new Counter(0);
        level = new Counter();
        timer = new Counter();
        tick = new Counter();
        score = new Counter("0");
        gold = new Counter(strings[3]);
        lives = new Counter(strings[1]);
        flash = 0;
        lock = new Object();
    }

    /**
     * Draws the panel.
     *
     * @param	graphics	The graphics to draw on.
     * @see	java.awt.Component
     */
    @Override
    public void update(Graphics graphics) {
        // Common start up for all info panels.
        if (buffer == null) {
            // Create drawing related objects.
            buffer = new BufferedImage(230, 115, BufferedImage.TYPE_INT_RGB);
            bufferGraphics = buffer.createGraphics();
            // Set anti-aliased text for drawing areas.
            bufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        // Draw the background.
        drawBackground(bufferGraphics);

        // Draw level info once the game has started.
        if (phase.getValue() != 0) {
            // Draw the level name.
            bufferGraphics.setColor(GameApplet.shadowColor);
            bufferGraphics.setFont(GameApplet.subheadingFont);
            int titleWidth = StringDraw.drawString(bufferGraphics,
                    context.textManager.get(strings[10],
                            level.getValue()), 14, 23, -1);
            // Show the countdown while it runs.
            if (timer.getValue() > 0) {
                bufferGraphics.setFont(GameApplet.smallFont);
                StringDraw.drawString(bufferGraphics, context.textManager.get
                        (strings[14], context.textManager.getTime(timer.getValue
                                ())), 14 + titleWidth + 10, 23, -1);
            }
            // Draw information on the creeps.
            String creepName = context.textManager.get(strings
                    [8] + (Creep.getImageIndex(level.getValue()) + 1));
            String creepDescription = context.textManager.get(strings
                    [7], Creep.getCreepCount(level.getValue()));
            // Possibly add speed information.
            int adjustment = Creep.getSpeedBonus(level.getValue());
            if (adjustment != 0) {
                creepDescription = creepDescription + strings[13] +
                        context.textManager.get(strings[16] +
                                (adjustment < 0 ? strings[18] : strings[11]));
            }
            bufferGraphics.setFont(GameApplet.microFont);
            StringDraw.drawStringWithMaxWidth(bufferGraphics, creepName +
                            strings[17] + creepDescription + ")", 14, 43,
                    -1, 200);

            // Draw the score.
            bufferGraphics.setFont(GameApplet.smallFont);
            StringDraw.drawString(bufferGraphics, context.textManager.get
                    (strings[9]), 14, 83, -1);
            bufferGraphics.setFont(GameApplet.subheadingFont);
            // Note how shownScore is used, NOT score.
            StringDraw.drawString(bufferGraphics, context.textManager.getNumber
                    (shownScore), 14, 103, -1);

            // Draw player gold.
            bufferGraphics.setFont(GameApplet.smallFont);
            StringDraw.drawString(bufferGraphics, context.textManager.get
                    (strings[12]), 94, 83, -1);
            bufferGraphics.setFont(GameApplet.subheadingFont);
            // Note how shownGold is used, NOT gold.
            StringDraw.drawString(bufferGraphics, context.textManager.getNumber
                    (shownGold), 94, 103, -1);

            // Draw player lives.
            bufferGraphics.setFont(GameApplet.smallFont);
            StringDraw.drawString(bufferGraphics, context.textManager.get
                    (strings[15]), 173, 83, -1);
            bufferGraphics.setFont(GameApplet.subheadingFont);
            // Different colours depending on whether flash > 0.
            bufferGraphics.setColor(new Color(flash * 8, 0, 0));
            StringDraw.drawString(bufferGraphics, context.textManager.getNumber
                    (lives.getValue()), 173, 103, -1);
        }

        // Draw everything to the graphics.
        graphics.drawImage(buffer, 0, 0, this);
    }

    // ################################################################
    // From ActionListener interface.
    // ################################################################

    /**
     * Listens when the button gets pushed. While a countdown runs, passes
     * the remaining delay in ticks to the controller and hides the button.
     */
    public void actionPerformed(ActionEvent event) {
        if (!controller.canPlacePiece()) {
            return;
        }

        if (phase.getValue() == 1) {
            int remaining = timer.getValue();
            if (remaining < 1) {
                return;
            }

            // Remaining countdown in ticks.
            int delay = (remaining - 1) * 30 + (30 - tick.getValue());
            controller.setLockCount(delay);
            actionButton.setVisible(false);
        }
    }

    // ################################################################
    // Actions, to be called from outside the class.
    // ################################################################

    /**
     * Starts the game.
     */
    protected void start() {
        // A restored game resumes its countdown directly.
        if (gamePanel.isRestored()) {
            beginRound();
            return;
        }

        if (phase.getValue() != 0) {
            return;
        }

        // Set initial values.
        phase.setValue(2);
        if (score.getValue() != 0) {
            score.parseValue("0");
        }
        if (gold.getValue() != 500) {
            gold.parseValue(strings[3]);
        }
        if (lives.getValue() != 10) {
            lives.parseValue(strings[1]);
        }
        shownScore = score.getValue();
        shownGold = gold.getValue();

        // Repaint immediately.
        repaint();

        // Begin the first level.
        startLevel(1);
    }

    /**
     * Called once per tick. Animates the shown values and runs the
     * countdown.
     *
     * @return	The level whose countdown ended now, or -1.
     */
    protected int step() {
        // Do not do anything if level is not in play.
        if (phase.getValue() != 1 && phase.getValue() != 2) {
            return -1;
        }

        // If score has been changed, update shownScore, moving by
        // about ten percent of the difference at a time.
        int change = score.getValue() - shownScore;
        if (change != 0) {
            // Take the rest at once when the ten percent rounds to zero.
            int step = (int) (change * 0.1 + 0.5);
            if (step == 0) {
                step = change;
            }
            shownScore += step;
            repaint();
        }

        // Take care of gold.
        change = gold.getValue() - shownGold;
        if (change != 0) {
            int step = (int) (change * 0.1 + 0.5);
            if (step == 0) {
                step = change;
            }
            shownGold += step;
            repaint();
        }

        // Animate lives indicator.
        if (flash > 0) {
            flash--;
            repaint();
        }

        // Do nothing more if no countdown runs.
        if (phase.getValue() != 1) {
            return -1;
        }

        // Every 30 ticks, decrement the countdown by one second.
        if (tick.increment() >= 30) {
            int left = timer.decrement();
            repaint();
            // Play a sound three seconds before the level begins.
            if (left == 3) {
                gamePanel.playSound(strings[6]);
            }
            // Countdown over: the level begins.
            if (left <= 0) {
                timer.setValue(0);
                actionButton.setVisible(false);
                phase.setValue(2);
                return level.getValue();
            }
            tick.setValue(0);
        }
        return -1;
    }

    /**
     * Returns the current level.
     *
     * @return	The current level.
     */
    protected int getLevel() {
        return level.getValue();
    }

    /**
     * Starts the countdown for the next level.
     */
    protected void nextLevel() {
        startLevel(level.getValue() + 1);
    }

    /**
     * Returns true when no countdown runs.
     *
     * @return	<code>true</code> if and only if the phase is 2.
     */
    protected boolean isFinished() {
        return phase.getValue() == 2;
    }

    /**
     * Adds to the score.
     *
     * @param	value	The value to add to the score. This can be a negative
     *					value (in which case the score decreases).
     */
    protected void addScore(int value) {
        if (phase.getValue() != 1 && phase.getValue() != 2) {
            return;
        }

        // Add the new value of score and repaint.
        score.add(value);
        repaint();
    }

    /**
     * Returns the current score.
     *
     * @return	The current score.
     */
    protected int getScore() {
        return score.getValue();
    }

    /**
     * Returns value of player current gold.
     *
     * @return	The current gold value.
     */
    protected int getGold() {
        return gold.getValue();
    }

    /**
     * Returns true if and only if player has enough gold to pay the
     * amount.
     *
     * @param	value	The value to check player can afford.
     * @return	<code>true</code> if and only if player can afford the amount.
     */
    protected boolean canAfford(int value) {
        return gold.getValue() >= value;
    }

    /**
     * Decreases the amount of gold by the given value. If the amount of
     * gold is less than the amount to be subtracted, does nothing and
     * returns false.
     *
     * @param	value	The value to subtract from player gold.
     * @return	true if gold was subtracted, false otherwise.
     */
    protected boolean spendGold(int value) {
        synchronized (lock) {
            // Only while a level is in play.
            if (phase.getValue() != 1 && phase.getValue() != 2) {
                return false;
            }

            // Do not change the amount if the amount would become below zero.
            if (gold.getValue() < value) {
                return false;
            }

            // Now change the amount.
            gold.add(-value);
            repaint();
            return true;
        }
    }

    /**
     * Increases player gold by the given value.
     *
     * @param	value	The value to add to player gold.
     */
    protected void addGold(int value) {
        synchronized (lock) {
            // Only while a level is in play.
            if (phase.getValue() != 1 && phase.getValue() != 2) {
                return;
            }

            // Increase the amount.
            gold.add(value);
            repaint();
        }
    }

    /**
     * Decreases player amount of lives by one and starts the lives
     * indicator flashing.
     *
     * @return	<code>true</code> if and only if player lives are above zero
     *			after the execution of this method.
     */
    protected boolean consumeLife() {
        // Only while a level is in play.
        if (phase.getValue() != 1 && phase.getValue() != 2) {
            return false;
        }

        // No lives left to take.
        if (lives.getValue() == 0) {
            return false;
        }

        // Decrease the amount of lives.
        int value = lives.decrement();

        // Start the lives indicator flashing, and repaint.
        flash = 31;
        repaint();

        return value > 0;
    }

    /**
     * Returns value of player current lives.
     *
     * @return	The current lives value.
     */
    protected int getLives() {
        return lives.getValue();
    }

    /**
     * Aborts the level immediately.
     *
     * @return	true if a level was in play and got aborted now, false
     *			otherwise.
     */
    protected boolean abort() {
        // Do nothing if not in level play.
        if (phase.getValue() != 1 && phase.getValue() != 2) {
            return false;
        }

        actionButton.setVisible(false);
        phase.setValue(3);
        repaint();
        return true;
    }

    /**
     * Marks the game as won.
     */
    protected void win() {
        phase.setValue(4);
    }

    /**
     * Appends the state of the level information to a game state.
     *
     * @param	out	The buffer to write this state in.
     */
    protected void saveState(StringBuffer out) {
        // Write phase/level/score/gold/lives, in that order.
        gamePanel.appendCounter(out, phase, true);
        gamePanel.appendCounter(out, level, true);
        gamePanel.appendCounter(out, score, true);
        gamePanel.appendCounter(out, gold, true);
        gamePanel.appendCounter(out, lives, false);
    }

    /**
     * Loads the level information from a saved game.
     *
     * @param	data	The saved state.
     * @exception	Exception	If data has unexpected tokens left.
     */
    protected void loadState(String data) throws Exception {
        // Read phase/level/score/gold/lives, in that order.
        StringTokenizer st = new StringTokenizer(data, ",");
        phase.setValue(gamePanel.readNumber(st));
        level.setValue(gamePanel.readNumber(st));
        score.setValue(gamePanel.readNumber(st));
        gold.setValue(gamePanel.readNumber(st));
        lives.setValue(gamePanel.readNumber(st));

        if (st.hasMoreTokens()) {
            throw new Exception(strings[5]);
        }
    }

    // ################################################################
    // Private methods
    // ################################################################

    /**
     * Begins the countdown for a level.
     *
     * @param	value	The new level.
     */
    private void startLevel(int value) {
        // Only when no countdown runs.
        if (phase.getValue() != 2) {
            return;
        }

        // Set the level.
        level.setValue(value);

        // Cap score, gold and lives when level 2 begins.
        if (value == 2) {
            if (score.getValue() > 20) {
                score.parseValue(strings[0]);
            }
            if (gold.getValue() > 790) {
                gold.parseValue(strings[2]);
            }
            if (lives.getValue() > 10) {
                lives.parseValue(strings[1]);
            }
        }

        // Start the countdown.
        beginRound();
    }

    /**
     * Starts a 20 second countdown to the level.
     */
    private void beginRound() {
        phase.setValue(1);
        timer.setValue(20);
        tick.setValue(0);
        // Enable level start button, and repaint.
        actionButton.setVisible(true);
        repaint();
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length < 2) {
            arr[0] ^= 71;
        }
        return arr;
    }

    private static String decode(char[] arr) {
        int i = 0, l = arr.length;
        while (i < l) {
            char c = arr[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 51;
                    break;
                case 1:
                    k = 72;
                    break;
                case 2:
                    k = 39;
                    break;
                case 3:
                    k = 6;
                    break;
                default:
                    k = 71;
                    break;
            }
            arr[i++] = (char) (c ^ k);
        }
        return (new String(arr)).intern();
    }

}
