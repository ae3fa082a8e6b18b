import com.aapeli.client.IPanel;
import com.aapeli.client.StringDraw;
import com.aapeli.colorgui.ProgressBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

/**
 * The panel where the player starts productions, and which shows the
 * progress of the running one.
 *
 * @see	com.aapeli.client.IPanel
 */
class ProductionPanel extends IPanel implements MouseListener, ActionListener {

    // Cost of starting each production.
    private static final int[] costs;
    // Time each production takes.
    private static final int[] durations;

    // Texts and level information.
    private GameContext context;
    private GamePanel gamePanel;
    private Inventory inventory;
    // The size of this panel.
    private int width, height;
    private RoundedButton[] buttons;
    // Shows the progress of the running production.
    private ProgressBar progressBar;
    // Used to cancel the running production.
    private RoundedButton cancelButton;

    // Which slots are done.
    private Slot[] slots;
    // The slot requested by a click, and the slot in production; -1 for none.
    private Counter selected, active;
    // Ticks elapsed in the running production, and the ticks it needs.
    private Counter elapsed, duration;
    // Amount refunded if the running production is cancelled.
    private Counter refund;
    // Set when the cancel button has been clicked.
    private boolean interrupted;
    // The button under the mouse, whose cost and time are drawn. -1 means
    // don't draw anything.
    private int hovered;

    // Used for double-buffered drawing.
    private BufferedImage buffer;
    private Graphics2D bufferGraphics;
    private static final String[] strings = new String[]{
            decode(toXorChars("h\012\010k>")),
            decode(toXorChars("E\001\032c:E\007\001Y")), decode(toXorChars("E\001\032c:E\007\001Y8V\012\012c7")),
            decode(toXorChars("E\001\032c:E\007\001+?X\012\014")), decode(toXorChars("E\001\032c:E\007\001Y8X\027\035"))
            , decode(toXorChars("E\001\032c:E\007\001Y/^\011\014")), decode(toXorChars("E\001\032c:E\007\001Y:[\0106b4Y\001")),
            decode(toXorChars("E\001\032c:E\007\001Y:T\020\000p>")), decode(toXorChars("E\001\032c:E\007\001Y/^\020\005c")),
            decode(toXorChars("E\001\032c:E\007\001&(C\005\035c{_\005\032&>O\020\033g{S\005\035g"))};

    // Costs and durations of the productions.
    static {
        costs = new int[]{-1, -1, -1, -1, 225, 250, 375, 500};
        durations = new int[]{-1, -1, -1, -1, 60, 90, 100, 120};
    }

    /**
     * Constructor. Build the layout of the panel.
     *
     * @param	context	Texts and level information.
     * @param	gamePanel		Message broadcasting etc.
     * @param	inventory		The panel that holds this one.
     * @param	width			The width of the panel.
     * @param	height			The height of the panel.
     */
    protected ProductionPanel(GameContext context, GamePanel gamePanel, Inventory inventory,
                              int width, int height) {
        super();
        boolean tampered = GamePanel.tamperFlag;

        // Set parameters and objects.
        this.context = context;
        this.gamePanel = gamePanel;
        this.inventory = inventory;
        this.width = width;
        this.height = height;

        // Set some common GUI properties.
        setSize(width, height);

        // A slot with a negative cost or duration counts as done.
        slots = new Slot[8];
        init: {
            for (int i = 0; i < 8; i++) {
                if (tampered) {
                    break init;
                }
                slots[i] = new Slot(context.levelTable.getValue(3, i) < 0 ||
                        context.levelTable.getValue(4, i) < 0);
            }
            selected = new Counter(-1);
            active = new Counter(-1);
            elapsed = new Counter();
            duration = new Counter();
            refund = new Counter();
            // Not drawing initially.
            hovered = -1;
        }

        // Build the layout.
        buildLayout();
    }

    /**
     * Clears the hovered button when the panel is added.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        hovered = -1;
        repaint();
    }

    /**
     * Draws the panel.
     *
     * @param	graphics	The graphics to draw on.
     * @see	java.awt.Component
     */
    @Override
    public void update(Graphics graphics) {
        boolean tampered = GamePanel.tamperFlag;

        // Common start up for all info panels.
        if (buffer == null) {
            // Create drawing related objects.
            buffer = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_RGB);
            bufferGraphics = buffer.createGraphics();
            // Make text anti-aliased.
            bufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        // Use bufferGraphics instead of graphics, and draw background.
        drawBackground(bufferGraphics);

        // Draw title.
        bufferGraphics.setColor(GameApplet.shadowColor);
        if (active.getValue() == -1) {
            bufferGraphics.setFont(GameApplet.smallFont);
            // Everything done: show only a message.
            if (allSlotsDone()) {
                StringDraw.drawStringWithMaxWidth(bufferGraphics, context.textManager.get(strings[6]), 1, 30, -1, width - 2);
                if (!tampered) {
                    graphics.drawImage(buffer, 0, 0, this);
                    return;
                }
            }
            bufferGraphics.drawString(context.textManager.get(strings[8]), 1, 22);
            if (hovered >= 0) {
                // Draw the duration.
                bufferGraphics.drawString(context.textManager.get(strings
                        [5], context.textManager.getTime(durations[hovered])), 1, 120);
                // Draw the cost in another colour if the player can't afford it.
                if (!inventory.canAfford(costs[hovered])) {
                    bufferGraphics.setColor(GamePanel.goldColor);
                }
                bufferGraphics.drawString(context.textManager.get(strings
                        [4], costs[hovered]), 1, 100);
            }
            if (!tampered) {
                graphics.drawImage(buffer, 0, 0, this);
                return;
            }
        }
        bufferGraphics.setFont(GameApplet.smallFont);
        bufferGraphics.drawString(context.textManager.get(strings
                [7]), 1, 25);
        // Draw name of the production in process.
        bufferGraphics.setFont(GameApplet.subheadingFont);
        bufferGraphics.drawString(context.textManager.get(strings[1] + (active.getValue() + 1) + strings[0]), 1, 45);

        // Finally, draw everything!
        graphics.drawImage(buffer, 0, 0, this);
    }

    // ################################################################
    // From MouseListener interface
    // ################################################################

    /**
     * Listener on mouse enter event. Shows the cost of the hovered button.
     */
    public void mouseEntered(MouseEvent event) {
        boolean tampered = GamePanel.tamperFlag;

        Object source = event.getSource();
        for (int i = 4; i < 8; i++) {
            if (source == buttons[i]) {
                hovered = i;
                repaint();
                return;
            }
            if (tampered) {
                break;
            }
        }
    }

    /**
     * Listener on mouse exit event. Deactivate cost indicator and repaint.
     */
    public void mouseExited(MouseEvent event) {
        hovered = -1;
        repaint();
    }

    /**
     * Not used.
     */
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Not used.
     */
    public void mousePressed(MouseEvent event) {
    }

    /**
     * Not used.
     */
    public void mouseReleased(MouseEvent event) {
    }

    // ################################################################
    // From ActionListener interface.
    // ################################################################

    /**
     * Listens to the buttons. A production button requests that production
     * if the player can afford it; the cancel button cancels the running one.
     *
     * @param	event	Carries useful information on the triggered action.
     */
    public void actionPerformed(ActionEvent event) {
        // Tamper flag used through this method.
        boolean tampered = GamePanel.tamperFlag;

        if (!inventory.isAvailable()) {
            return;
        }

        Object source = event.getSource();
        int i = 4;
        Object item;
        RoundedButton button;
        while (true) {
            if (i < 8) {
                item = source;
                button = buttons[i];
                if (tampered) {
                    break;
                }
                if (item == button) {
                    // Fade in the cost if the player can't afford it.
                    if (!inventory.canAfford(context.levelTable.getValue(3, i))) {
                        new FadeTextThread(this, getGraphics(), 1, 100, GameApplet.smallFont, context.textManager.get(strings[4], costs[i]), Color.black, GamePanel.goldColor);
                        return;
                    }
                    // Request this production; tick() starts it.
                    selected.setValue(i);
                    return;
                }
                if (!tampered) {
                    i++;
                } else {
                    item = source;
                    button = cancelButton;
                    break;
                }
            } else {
                item = source;
                button = cancelButton;
                break;
            }
        }

        // Cancel the production.
        if (item == button) {
            interrupted = true;
        }
    }

    // ################################################################
    // Actions, to be called from outside the class.
    // ################################################################

    /**
     * Clears the slots unless the game was restored, then refreshes the
     * buttons.
     */
    protected void resetSlots() {
        boolean tampered = GamePanel.tamperFlag;
        if (!gamePanel.isRestored()) {
            active.setValue(-1);
            for (int i = 4; i < 8; i++) {
                slots[i].setFlag(false);
                if (tampered) {
                    return;
                }
                if (tampered) {
                    break;
                }
            }
        }

        refreshButtons();
    }

    /**
     * Shows the buttons of slots not yet done, coloured by whether the
     * player can afford them.
     */
    protected void refreshButtons() {
        boolean tampered = GamePanel.tamperFlag;
        int i = 4;
        ProductionPanel item;
        while (true) {
            if (i < 8) {
                item = this;
                if (tampered) {
                    break;
                }
                // Hide the button if slot is already done.
                buttons[i].setVisible(!slots[i].isFlag());
                // Colour the button by whether the player can afford it.
                if (!inventory.canAfford(costs[i])) {
                    buttons[i].setBackground(GamePanel.sandColor);
                    if (tampered) {
                        buttons[i].setBackground(GamePanel.mintGreen);
                    }
                } else {
                    buttons[i].setBackground(GamePanel.mintGreen);
                }
                if (!tampered) {
                    i++;
                } else {
                    item = this;
                    break;
                }
            } else {
                item = this;
                break;
            }
        }

        item.repaint();
    }

    /**
     * Whether slots 4 to 7 are all done.
     *
     * @return	true if all of them are done.
     */
    protected boolean allSlotsDone() {
        boolean tampered = GamePanel.tamperFlag;
        int i = 4;
        boolean done;
        while (i < 8) {
            done = slots[i].isFlag();
            if (tampered) {
                return done;
            }
            if (!done) {
                return false;
            }
            if (!tampered) {
                i++;
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Whether the slot at index is done.
     *
     * @return	true if the slot is done.
     */
    protected boolean isSlotDone(int index) {
        return slots[index].isFlag();
    }

    /**
     * Returns the slot in production.
     *
     * @return	The slot index, or -1 if none.
     */
    protected int getActiveSlot() {
        return active.getValue();
    }

    /**
     * Called once per tick. Starts a requested production, or advances the
     * running one.
     *
     * @param	replayLog	Receives the change to be saved.
     * @return	0 when a production started now, its progress in percent
     *			while it runs, or -1 otherwise.
     */
    protected int tick(StringBuffer replayLog) {
        // If a production has been requested, begin it, if possible.
        Counter request = selected.copy();
        if (request.getValue() >= 0) {
            if (active.getValue() == -1 && !slots[request.getValue()].isFlag()) {
                if (inventory.spendGold(context.levelTable.getValue(3, request.getValue()))) {
                    setVisible(false);
                    removeAll();
                    // Set all parameters.
                    interrupted = false;
                    active.setValue(request.getValue());
                    elapsed.setValue(0);
                    duration.setValue(context.levelTable.getValue(4, request.getValue()) * 30);
                    replayLog.append('s').append(active.getValue());
                    // Two thirds of the cost are refunded on cancel.
                    refund.setValue(context.levelTable.getValue(3, request.getValue()) * 2 / 3);
                    GamePanel.roundUpCounter(refund);
                    // Show the progress bar and the cancel button.
                    progressBar.setProgress(0);
                    add(progressBar);
                    updateLabel();
                    add(cancelButton);
                    setVisible(true);
                    selected.setValue(-1);
                    gamePanel.markResearchStarted();
                    repaint();
                    return 0;
                }
            }

            selected.setValue(-1);
            return -1;
        }

        // Advance the running production.
        if (active.getValue() >= 0) {
            elapsed.increment();
            if (elapsed.getValue() >= duration.getValue()) {
                // Production done.
                gamePanel.playSound(strings[3]);
                replayLog.append('r').append(active.getValue());
                slots[active.getValue()].setFlag(true);
                active.setValue(-1);
                showButtons();
                inventory.clearPanels();
                return -1;
            }
            // Cancelled by the player: refund and show the buttons again.
            if (interrupted) {
                inventory.addGold(refund.getValue());
                active.setValue(-1);
                showButtons();
                return -1;
            }

            // Report progress.
            double progress = 1.0 * elapsed.getValue() / duration.getValue();
            progressBar.setProgress(progress);
            return (int) (100 * progress + 0.5);
        }
        return -1;
    }

    /**
     * Appends the current state of the production panel.
     *
     * @param	out	The buffer to write the state in.
     */
    protected void saveState(StringBuffer out) {
        // Write the slot count and the slots.
        boolean tampered = GamePanel.tamperFlag;
        gamePanel.appendNumber(out, slots.length, true);
        for (int i = 0; i < slots.length; i++) {
            gamePanel.appendFlag(out, slots[i], true);
            if (tampered) {
                return;
            }
            if (tampered) {
                break;
            }
        }
        // Write active/elapsed/duration/refund, in that order.
        gamePanel.appendCounter(out, active, true);
        gamePanel.appendCounter(out, elapsed, true);
        gamePanel.appendCounter(out, duration, true);
        gamePanel.appendCounter(out, refund, false);
    }

    /**
     * Sets the current state of the production panel from a saved game.
     *
     * @param	data	The saved state.
     * @exception	Exception	If data has unexpected tokens left.
     */
    protected void loadState(String data) throws Exception {
        boolean tampered = GamePanel.tamperFlag;
        StringTokenizer st = new StringTokenizer(data, ",");
        // Slot information.
        int count = gamePanel.readNumber(st);
        slots = new Slot[count];
        read: {
            for (int i = 0; i < count; i++) {
                slots[i] = new Slot(gamePanel.readFlag(st));
                if (tampered) {
                    break read;
                }
            }
            active.setValue(gamePanel.readNumber(st));
            elapsed.setValue(gamePanel.readNumber(st));
            duration.setValue(gamePanel.readNumber(st));
            refund.setValue(gamePanel.readNumber(st));
        }

        // If a production is in progress, take it back in play.
        if (active.getValue() >= 0) {
            removeAll();
            add(progressBar);
            updateLabel();
            add(cancelButton);
            gamePanel.markResearchStarted();
        }

        if (st.hasMoreTokens()) {
            throw new Exception(strings[9]);
        }
    }

    // ################################################################
    // Private methods
    // ################################################################

    /**
     * Build the layout of the panel.
     */
    private void buildLayout() {
        boolean tampered = GamePanel.tamperFlag;
        setLayout(null);
        int buttonWidth = (width - 5) / 2;
        buttons = new RoundedButton[8];
        for (int i = 0; i < 8; i++) {
            buttons[i] = new RoundedButton(context.textManager.get(strings
                    [1] + (i + 1) + strings[0]));
            if (tampered) {
                return;
            }
            // Only buttons 4 to 7 are placed, two per row.
            if (i < 4) {
                continue;
            }
            int index = i - 4;
            buttons[i].setBounds((buttonWidth + 5) * (index % 2), 33 + 25 *
                    (index / 2), buttonWidth, 20);
            buttons[i].addMouseListener(this);
            buttons[i].addActionListener(this);
            add(buttons[i]);
        }

        // Progress bar of the running production.
        progressBar = new ProgressBar(1);
        progressBar.setBounds(0, 65, width, 20);
        progressBar.setBorderColor(Color.white);
        progressBar.setBackgroundColor(Color.black);
        progressBar.setBarColor(GamePanel.lightBlue);
        // Create the cancel button.
        cancelButton = new RoundedButton();
        cancelButton.setIconImage(inventory.getImage(3), 15, 15);
        cancelButton.setBounds(0, height - 20, width, 20);
        cancelButton.setBackground(GamePanel.rustColor);
        cancelButton.addActionListener(this);
    }

    /**
     * Removes the progress controls and shows the four slot buttons.
     */
    private void showButtons() {
        boolean tampered = GamePanel.tamperFlag;
        setVisible(false);
        removeAll();
        for (int i = 4; i < 8; i++) {
            add(buttons[i]);
            if (tampered) {
                return;
            }
            if (tampered) {
                break;
            }
        }
        setVisible(true);
        repaint();
    }

    /**
     * Sets the label of the cancel button from the refund amount.
     */
    private void updateLabel() {
        cancelButton.setLabel(context.textManager.get(strings[2], refund.getValue()));
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length < 2) {
            arr[0] ^= 91;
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
                    k = 55;
                    break;
                case 1:
                    k = 100;
                    break;
                case 2:
                    k = 105;
                    break;
                case 3:
                    k = 6;
                    break;
                default:
                    k = 91;
                    break;
            }
            arr[i++] = (char) (c ^ k);
        }
        return (new String(arr)).intern();
    }

}
