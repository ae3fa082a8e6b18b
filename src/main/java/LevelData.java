/*
 * Side panel for the selected grid sprite, showing controls that depend on its phase. Phase 0
 * offers a cancel button, phase 1 a progress bar and cancel-build button, and phase 2 a main view
 * plus upgrade-list and targeting sub-stages. Phase 3 shows an upgrade bar and cancel button.
 * buildControls creates every child once, and showStage swaps which ones are added only when the
 * phase or sub-stage differs from its cached values. refreshProgress is called repeatedly so phase
 * changes rebuild the panel and the bars follow getProgress. update paints text into an offscreen
 * buffer, and actionPerformed routes events to the Inventory or the sprite by phase and sub-stage.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.StringDraw;
import com.aapeli.colorgui.ProgressBar;
import com.aapeli.colorgui.RadioButton;
import com.aapeli.colorgui.RadioButtonGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

class LevelData extends IPanel implements MouseListener, ActionListener {

    /**
     * Indexed by getKind() across eight kinds; when true, the phase 2 main view adds reloadBar and
     * a status line that depends on whether progress has reached 1.0.
     */
    private static final boolean[] progressEnabled = new boolean[]{
            false, true, true, false,
            false, false, true, false};

    /**
     * Indexed by kind; when true, the phase 2 main view includes the targeting button.
     */
    private static final boolean[] targetingEnabled = new boolean[]{
            true, true, true, false,
            false, true, true, true};

    /**
     * Each suffix is appended to labelKeys[4] to form one upgrade button's text key; the array
     * length also fixes upgradeCount.
     */
    private static final String[] upgradeSuffixes = new String[]{
            decodeString(decodeChars(" Yh \021\015")),
            decodeString(decodeChars(" Kk6\007\013")),
            decodeString(decodeChars(" Zw2\021\033")),
            decodeString(decodeChars(" [f9\023\032")),
            decodeString(decodeChars(" Mr%\025\013@h9")),
            decodeString(decodeChars(" Zk8\003"))};

    /**
     * One row per sprite kind and one column per upgrade slot; each entry is run through
     * Integer.parseInt whenever its slot is coloured, hovered or clicked.
     */
    protected static final String[][] upgradeCosts = new String[][]{
            {decodeString(decodeChars("K\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars("I\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("I\031"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("J\031"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("N\0317"))
                    , decodeString(decodeChars("G\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars("G\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars("H\031")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("N\0317"))},
            {decodeString(decodeChars("N\0337")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("G\031"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("N\0347"))
                    , decodeString(decodeChars("N\0347")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars("L\0317")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))}};

    /**
     * Same shape as upgradeCosts; the hovered entry is parsed and passed to getTime for the
     * duration text.
     */
    protected static final String[][] upgradeSeconds = new String[][]{
            {"20", decodeString(decodeChars(";"))
                    , "25", decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("M\034"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("M\031"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("L\031"))
                    , decodeString(decodeChars("L\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars("L\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars("L\031")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("K\031"))},
            {decodeString(decodeChars("L\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars("M\034"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars(";")), decodeString(decodeChars("K\031"))
                    , decodeString(decodeChars("K\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))},
            {decodeString(decodeChars("I\031")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))
                    , decodeString(decodeChars(";")), decodeString(decodeChars(";"))}};

    /**
     * Six, the length of upgradeSuffixes; it bounds every loop over upgradeButtons.
     */
    protected static final int upgradeCount = upgradeSuffixes.length;

    private GameContext context;
    private Inventory inventory;
    private int width, height;
    private GridSprite selected;
    /**
     * Phase and sub-stage that showStage last built for; -1 forces the next showStage to rebuild.
     */
    private int lastPhase, subStage;

    private RoundedButton cancelButton, closeButton, backButton, cancelBuildButton;
    private RoundedButton upgradesButton, targetingButton, sellButton, cancelUpgradeButton;
    private RoundedButton[] upgradeButtons;
    private ProgressBar buildBar, reloadBar, upgradeBar;
    private AntialiasedRadioButton firstTargetRadio, nearestTargetRadio, weakestTargetRadio, strongestTargetRadio;

    /**
     * Index of the upgrade button under the mouse, or -1 when none is hovered.
     */
    private int hoverIndex;
    /**
     * Created lazily on the first update that has a selection, then reused for every later
     * repaint.
     */
    private BufferedImage buffer;
    private Graphics2D bufferGraphics;

    /**
     * All child controls are created here once; later changes only add or remove them.
     */
    protected LevelData(GameContext context, Inventory inventory, int width, int height) {
        this.context = context;
        this.inventory = inventory;
        this.width = width;
        this.height = height;
        setSize(width, height);
        setBackground(context.imageManager.get(labelKeys[24]), -10, -5);
        buildControls();
    }

    /**
     * Repaints the whole panel from the offscreen buffer, and draws nothing while no sprite is
     * selected.
     */
    public void update(Graphics g) {
        GridSprite selection = this.selected;
        if (selection == null) return;
        if (this.buffer == null) {
            this.buffer = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
            this.bufferGraphics = this.buffer.createGraphics();
            this.bufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        drawBackground(this.bufferGraphics);
        // The icon sheet is split 6 by 8; the row is the sprite kind and the column is
        // computeFrame().
        Image[][] iconImages = this.context.imageManager.separateImages(labelKeys[16], 6, 8);
        Image headerIcon = iconImages[selection.getKind()][selection.computeFrame()];
        this.bufferGraphics.drawImage(headerIcon, 0, 0, this);
        // The colour is reset here on every repaint, which undoes the gold colour left over from
        // an earlier unaffordable hover.
        this.bufferGraphics.setColor(GameApplet.shadowColor);
        this.bufferGraphics.setFont(GameApplet.subheadingFont);
        // Title key is labelKeys[17] + (kind + 1) + labelKeys[23], so kind 2 uses the number 3 in
        // the middle.
        this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[17] + (selection.getKind() + 1) + labelKeys[23])
                , 31, 22);
        int phase = selection.getPhase();
        this.bufferGraphics.setFont(GameApplet.smallFont);
        // Phase 0 switches to the tiny font only for the wrapped description, then goes back to
        // the small font.
        if (phase == 0) {
            this.bufferGraphics.setFont(GameApplet.tinyFont);
            StringDraw.drawStringWithMaxWidth(this.bufferGraphics, this.context.textManager.get(labelKeys[17] + (selection.getKind() + 1) + labelKeys[22])
                    , 1, 55, -1, this.width - 2);
            this.bufferGraphics.setFont(GameApplet.smallFont);
            this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[12]), 1, 105);
        }
        if (phase == 1) {
            this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[19]), 1, 75);
        }
        if (phase == 2) {
            if (this.subStage == 0) {
                // Only kinds with progressEnabled get a status line, and its text depends on
                // whether getProgress() is below 1.0.
                if (progressEnabled[selection.getKind()]) {
                    if (selection.getProgress() < 1.0) {
                        this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[21]), 1, 63);
                    } else {
                        this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[10]), 1, 63);
                    }
                }
            }
            if (this.subStage == 1) {
                if (selection.isFullyUpgraded()) {
                    StringDraw.drawStringWithMaxWidth(this.bufferGraphics
                            , this.context.textManager.get(labelKeys[11]), 1, 65, -1, this.width - 2);
                } else {
                    this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[20]), 1, 65);
                    // With an upgrade hovered, shows its time at height - 10 and its cost at
                    // height - 30, drawing the cost in goldColor when the inventory can't afford
                    // it.
                    if (this.hoverIndex >= 0) {
                        this.bufferGraphics.drawString(this.context.textManager.get(
                                labelKeys[18], this.context.textManager.getTime(Integer.parseInt(upgradeSeconds[selection.getKind()][this.hoverIndex])))
                                , 1, this.height - 10);
                        if (!this.inventory.canAfford(Integer.parseInt(upgradeCosts[selection.getKind()][this.hoverIndex]))) {
                            this.bufferGraphics.setColor(GamePanel.goldColor);
                        }
                        this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[13], upgradeCosts[selection.getKind()][this.hoverIndex])
                                , 1, this.height - 30);
                    }
                }
            }
            if (this.subStage == 2) {
                this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[14]), 1, 65);
            }
        }
        if (phase == 3) {
            this.bufferGraphics.drawString(this.context.textManager.get(labelKeys[15]), 1, 75);
        }
        g.drawImage(this.buffer, 0, 0, this);
    }

    /**
     * Only upgrade buttons register this listener, so the loop finds which slot the pointer
     * entered; setHoverIndex then repaints.
     */
    public void mouseEntered(MouseEvent event) {
        Object source = event.getSource();
        for (int i = 0; i < upgradeCount; i++) {
            if (source == this.upgradeButtons[i]) {
                setHoverIndex(i);
                break;
            }
        }
    }

    /**
     * Leaving any upgrade button clears the hover state.
     */
    public void mouseExited(MouseEvent event) {
        setHoverIndex(-1);
    }

    public void mousePressed(MouseEvent event) {}

    public void mouseReleased(MouseEvent event) {}

    public void mouseClicked(MouseEvent event) {}

    /**
     * Events are ignored while the inventory is unavailable or nothing is selected. Phase 0
     * handles only cancel, and close and back are checked before any later phase-specific branch.
     */
    public void actionPerformed(ActionEvent event) {
        if (!this.inventory.isAvailable()) return;
        GridSprite current = this.selected;
        if (current == null) return;
        Object source = event.getSource();
        int phase = current.getPhase();
        if (phase == 0) {
            if (source == this.cancelButton) this.inventory.clearSelection();
            return;
        }
        if (source == this.closeButton) {
            this.inventory.showFirstView();
            return;
        }
        if (source == this.backButton) {
            showStage(0);
            return;
        }
        if (phase == 1) {
            // Cancelling a build goes through the same sell call as the sell button.
            if (source == this.cancelBuildButton) this.inventory.sell(current);
            return;
        }
        if (phase == 2) {
            if (this.subStage == 0) {
                if (source == this.upgradesButton) showStage(1);
                if (source == this.targetingButton) showStage(2);
                if (source == this.sellButton) this.inventory.sell(current);
                return;
            }
            if (this.subStage == 1) {
                for (int i = 0; i < upgradeCount; i++) {
                    if (source == this.upgradeButtons[i]) {
                        // Cost is parsed from the table for this kind and slot. If it can't be
                        // afforded, a FadeTextThread shows the cost message where the hover cost
                        // is drawn, and no upgrade starts.
                        int cost = Integer.parseInt(upgradeCosts[current.getKind()][i]);
                        if (!this.inventory.canAfford(cost)) {
                            new FadeTextThread(this, getGraphics(), 1, this.height - 30
                                    , GameApplet.smallFont
                                    , this.context.textManager.get(labelKeys[13], cost)
                                    , Color.black, GamePanel.goldColor);
                            return;
                        }
                        this.inventory.startUpgrade(current, i);
                        return;
                    }
                }
                return;
            }
            if (this.subStage == 2) {
                // Modes 0 to 3 map to the four radios; updateRadios then refreshes the state and
                // icon of all four.
                if (source == this.firstTargetRadio) {
                    current.setTargetMode(0);
                    updateRadios(current);
                }
                if (source == this.nearestTargetRadio) {
                    current.setTargetMode(1);
                    updateRadios(current);
                }
                if (source == this.weakestTargetRadio) {
                    current.setTargetMode(2);
                    updateRadios(current);
                }
                if (source == this.strongestTargetRadio) {
                    current.setTargetMode(3);
                    updateRadios(current);
                }
                return;
            }
            return;
        }
        // In phase 3, close was already handled above, so the only remaining source is
        // cancelUpgradeButton.
        if (phase == 3) {
            this.inventory.cancelUpgrade(current);
            return;
        }
    }

    /**
     * Moves the selected flag from the old sprite to the new one. Resetting lastPhase and subStage
     * to -1 makes showStage(0) rebuild even when the new sprite is in the same phase.
     */
    protected void setSelection(GridSprite sprite) {
        if (this.selected != null) this.selected.setSelected(false);
        this.selected = sprite;
        if (this.selected != null) this.selected.setSelected(true);
        this.lastPhase = -1;
        this.subStage = -1;
        showStage(0);
    }

    protected GridSprite getSelected() {
        return this.selected;
    }

    /**
     * Only slots whose getUpgrade is 0 are coloured: mint when affordable, sand otherwise.
     * upgradesButton turns mint if at least one such slot is affordable; for example, costs 50 and
     * 200 with 100 in hand colour it mint.
     */
    protected void refreshButtonColors() {
        GridSprite current = this.selected;
        if (current == null) return;
        boolean anyAffordable = false;
        for (int i = 0; i < upgradeCount; i++) {
            if (current.getUpgrade(i) == 0) {
                if (!this.inventory.canAfford(Integer.parseInt(upgradeCosts[current.getKind()][i]))) {
                    this.upgradeButtons[i].setBackground(GamePanel.sandColor);
                } else {
                    anyAffordable = true;
                    this.upgradeButtons[i].setBackground(GamePanel.mintGreen);
                }
            }
        }
        this.upgradesButton.setBackground(anyAffordable ? GamePanel.mintGreen : GamePanel.sandColor);
    }

    /**
     * showStage(subStage) rebuilds only if the phase changed since the last build, so calling this
     * every tick is cheap.
     */
    protected void refreshProgress() {
        GridSprite current = this.selected;
        if (current == null) return;
        showStage(this.subStage);
        int phase = current.getPhase();
        if (phase == 1) {
            this.buildBar.setProgress(current.getProgress());
        }
        if (phase == 2) {
            if (!progressEnabled[current.getKind()]) return;
            double before = this.reloadBar.getProgress();
            double now = current.getProgress();
            if (now != before) {
                this.reloadBar.setProgress(now);
                // Repaints only when progress crosses the 1.0 boundary, because that switches the
                // status text; 0.98 to 1.0 repaints, but 0.5 to 0.6 only moves the bar.
                if (before < 1.0 && now == 1.0 || (before == 1.0 && now < 1.0)) repaint();
            }
        }
        if (phase == 3) {
            this.upgradeBar.setProgress(current.getProgress());
        }
    }

    /**
     * Uses a null layout with absolute bounds. Several buttons share the bottom 20-pixel strip,
     * but showStage adds at most one of them for any phase.
     */
    private void buildControls() {
        setLayout(null);
        this.cancelButton = new RoundedButton(this.context.textManager.get(labelKeys[5]));
        this.cancelButton.setBounds(0, this.height - 20, this.width, 20);
        this.cancelButton.setBackground(GamePanel.rustColor);
        this.cancelButton.addActionListener(this);
        this.closeButton = new RoundedButton();
        this.closeButton.setIconImage(this.inventory.getImage(4), 15, 15);
        this.closeButton.setBounds(this.width - 20, 5, 20, 20);
        this.closeButton.setBackground(GameApplet.grayColor);
        this.closeButton.addActionListener(this);
        this.backButton = new RoundedButton();
        this.backButton.setIconImage(this.inventory.getImage(5), 15, 15);
        // Placed left of the close button with a 2-pixel gap.
        this.backButton.setBounds(this.width - 20 - 2 - 20, 5, 20, 20);
        this.backButton.setBackground(GameApplet.grayColor);
        this.backButton.addActionListener(this);
        this.buildBar = createBar(2, 0, 85, this.width, 20);
        this.cancelBuildButton = new RoundedButton();
        this.cancelBuildButton.setIconImage(this.inventory.getImage(3), 15, 15);
        this.cancelBuildButton.setBounds(0, this.height - 20, this.width, 20);
        this.cancelBuildButton.setBackground(GamePanel.rustColor);
        this.cancelBuildButton.addActionListener(this);
        // Fills the right two thirds beside the status text; for example, width 150 gives x 60 and
        // width 90.
        this.reloadBar = createBar(1, this.width / 3 + 10, 51, this.width * 2 / 3 - 10, 15);
        this.upgradesButton = new RoundedButton(this.context.textManager.get(labelKeys[4]));
        this.upgradesButton.setIconImage(this.inventory.getImage(0), 15, 15);
        this.upgradesButton.setBounds(0, 80, this.width, 25);
        this.upgradesButton.addActionListener(this);
        this.targetingButton = new RoundedButton(this.context.textManager.get(labelKeys[7]));
        this.targetingButton.setIconImage(this.inventory.getImage(2), 15, 15);
        this.targetingButton.setBounds(0, 110, this.width, 25);
        this.targetingButton.setBackground(GamePanel.creamColor);
        this.targetingButton.addActionListener(this);
        this.sellButton = new RoundedButton();
        this.sellButton.setIconImage(this.inventory.getImage(3), 15, 15);
        this.sellButton.setBounds(0, this.height - 20, this.width, 20);
        this.sellButton.setBackground(GamePanel.rustColor);
        this.sellButton.addActionListener(this);
        this.upgradeButtons = new RoundedButton[upgradeCount];
        for (int i = 0; i < upgradeCount; i++) {
            this.upgradeButtons[i] = new RoundedButton(this.context.textManager.get(labelKeys[4] + upgradeSuffixes[i]));
            // Only sized here; showStage sets each location when it lays out the available slots.
            this.upgradeButtons[i].setSize(this.width, 22);
            this.upgradeButtons[i].addMouseListener(this);
            this.upgradeButtons[i].addActionListener(this);
        }
        RadioButtonGroup radioGroup = new RadioButtonGroup(false);
        this.firstTargetRadio = createRadio(labelKeys[8], radioGroup, 80);
        this.nearestTargetRadio = createRadio(labelKeys[9], radioGroup, 105);
        this.weakestTargetRadio = createRadio(labelKeys[6], radioGroup, 130);
        this.strongestTargetRadio = createRadio(labelKeys[3], radioGroup, 155);
        // Same bounds as buildBar; the two are never added in the same phase.
        this.upgradeBar = createBar(2, 0, 85, this.width, 20);
        this.cancelUpgradeButton = new RoundedButton();
        this.cancelUpgradeButton.setIconImage(this.inventory.getImage(3), 15, 15);
        this.cancelUpgradeButton.setBounds(0, this.height - 20, this.width, 20);
        this.cancelUpgradeButton.setBackground(GamePanel.rustColor);
        this.cancelUpgradeButton.addActionListener(this);
    }

    private ProgressBar createBar(int orientation, int x, int y, int w, int h) {
        ProgressBar bar = new ProgressBar(orientation);
        bar.setBounds(x, y, w, h);
        bar.setBorderColor(Color.white);
        bar.setBackgroundColor(Color.black);
        bar.setBarColor(GamePanel.lightBlue);
        return bar;
    }

    private AntialiasedRadioButton createRadio(String key, RadioButtonGroup group, int y) {
        // The radio's text key is labelKeys[7] followed by the given key.
        AntialiasedRadioButton radio = new AntialiasedRadioButton(this.context.textManager.get(labelKeys[7] + key), group);
        radio.setBounds(0, y, this.width, 20);
        radio.setBackground(GamePanel.creamColor);
        radio.boldSelected(true);
        radio.addActionListener(this);
        return radio;
    }

    // Rebuilds the visible controls for the current phase and sub-stage
    private void showStage(int subStage) {
        GridSprite current = this.selected;
        if (current == null) return;
        int phase = current.getPhase();
        // Returning early when nothing changed keeps the children in place during repeated
        // refreshProgress calls.
        if (phase == this.lastPhase && subStage == this.subStage) return;
        this.lastPhase = phase;
        this.subStage = subStage;
        // The panel stays hidden while children are removed and re-added, and is shown again at
        // the end.
        setVisible(false);
        removeAll();
        if (phase == 0) add(this.cancelButton);
        if (phase != 0) add(this.closeButton);
        if (phase == 1) {
            add(this.buildBar);
            this.cancelBuildButton.setLabel(this.context.textManager.get(labelKeys[2], current.getRefund()));
            add(this.cancelBuildButton);
        }
        if (phase == 2) {
            if (subStage == 0) {
                if (progressEnabled[current.getKind()]) add(this.reloadBar);
                if (!current.isFullyUpgraded()) add(this.upgradesButton);
                if (targetingEnabled[current.getKind()]) add(this.targetingButton);
                add(this.sellButton);
                this.sellButton.setLabel(this.context.textManager.get(labelKeys[1], current.getSellValue()));
                refreshButtonColors();
            } else {
                add(this.backButton);
                if (subStage == 1) {
                    // Negative slot states are skipped without taking space, state 0 gets a
                    // button, and other states leave a 25-pixel gap. For example, states
                    // [0,1,0,-1,0,0] place buttons at y 80, 130, 155 and 180.
                    int yPos = 80;
                    for (int i = 0; i < upgradeCount; i++) {
                        int state = current.getUpgrade(i);
                        if (state < 0) continue;
                        if (state == 0) {
                            this.upgradeButtons[i].setLocation(0, yPos);
                            add(this.upgradeButtons[i]);
                        }
                        yPos += 25;
                    }
                    refreshButtonColors();
                } else {
                    updateRadios(current);
                    add(this.firstTargetRadio);
                    add(this.nearestTargetRadio);
                    add(this.weakestTargetRadio);
                    add(this.strongestTargetRadio);
                }
            }
        }
        if (phase == 3) {
            add(this.upgradeBar);
            this.cancelUpgradeButton.setLabel(this.context.textManager.get(labelKeys[0], current.getRefund()));
            add(this.cancelUpgradeButton);
        }
        setVisible(true);
        // Clears hover after a rebuild, which also clears the sprite's boosted flag and repaints.
        setHoverIndex(-1);
    }

    /**
     * Exactly one radio is set, the one matching getTargetMode(); any other mode value leaves all
     * four unset.
     */
    private void updateRadios(GridSprite sprite) {
        int level = sprite.getTargetMode();
        setRadioState(this.firstTargetRadio, level == 0);
        setRadioState(this.nearestTargetRadio, level == 1);
        setRadioState(this.weakestTargetRadio, level == 2);
        setRadioState(this.strongestTargetRadio, level == 3);
    }

    /**
     * The active radio shows inventory image 6 as its icon, and inactive ones have it cleared.
     */
    private void setRadioState(RadioButton button, boolean active) {
        button.setState(active);
        if (active) {
            button.setIconImage(this.inventory.getImage(6), 15, 15);
        } else {
            button.setIconImage(null);
        }
    }

    /**
     * The sprite is marked boosted only while upgrade slot 3 is hovered; any other index,
     * including -1, clears it.
     */
    private void setHoverIndex(int index) {
        this.hoverIndex = index;
        GridSprite current = this.selected;
        if (current != null) current.setBoosted(index == 3);
        repaint();
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        // One-character inputs get an extra XOR with 116 before the cyclic pass.
        if (chars.length < 2) {
            chars[0] ^= 116;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] cArray = chars;
        for (int i = 0, l = cArray.length; i < l; i++) {
            // Same in-place XOR scheme as the other decoder, but with this class's five keys
            // cycling by index mod 5.
            cArray[i] ^= i % 5 == 0 ? 127 : (i % 5 == 1 ? 41 : (i % 5 == 2 ? 7 : (i % 5 == 3 ? 87 : 116)));
        }
        return new String(cArray).intern();
    }

    // Encoded data:
    private static final String[] labelKeys = new String[]{
            decodeString(decodeChars("\013Fp2\006 Jf9\027\032EX\"\004\030[f3\021")), decodeString(decodeChars("\013Fp2\006 Zb;\030")), decodeString(decodeChars("\013Fp2\006 Jf9\027\032EX5\001\026Ec")), decodeString(decodeChars(" Zs%\033\021Nb$\000"))
            , decodeString(decodeChars("\013Fp2\006 \\w0\006\036Mb")), decodeString(decodeChars("\013Fp2\006 Jf9\027\032E")), decodeString(decodeChars(" ^b6\037\032Zs")), decodeString(decodeChars("\013Fp2\006 ]f%\023\032]"))
            , decodeString(decodeChars(" On%\007\013")), decodeString(decodeChars(" Gb6\006\032Zs")), decodeString(decodeChars("\013Fp2\006 Eh6\020\032M")), decodeString(decodeChars("\013Fp2\006 Hk;+\012Y`%\025\033Lt"))
            , decodeString(decodeChars("\013Fp2\006 Yk6\027\032")), decodeString(decodeChars("\013Fp2\006 Jh$\000")), decodeString(decodeChars("\013Fp2\006 ]f%\023\032]X#\035\013Eb")), decodeString(decodeChars("\013Fp2\006 \\w0\006\036Mn9\023"))
            , decodeString(decodeChars("\013Fp2\006\014")), decodeString(decodeChars("\013Fp2\006 ")), decodeString(decodeChars("\013Fp2\006 ]n:\021")), decodeString(decodeChars("\013Fp2\006 Kr>\030\033@i0"))
            , decodeString(decodeChars("\013Fp2\006 \\w0\006\036Mb\010\000\026]k2")), decodeString(decodeChars("\013Fp2\006 [b;\033\036Mn9\023")), decodeString(decodeChars(" @i1\033")), decodeString(decodeChars(" Gf:\021"))
            , decodeString(decodeChars("\017Hi2\030"))};
}
