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

    private static final boolean[] progressEnabled = new boolean[]{
            false, true, true, false,
            false, false, true, false};

    private static final boolean[] extraEnabled = new boolean[]{
            true, true, true, false,
            false, true, true, true};

    private static final String[] itemSuffixes = new String[]{
            decodeString(decodeChars(" Yh \021\015")),
            decodeString(decodeChars(" Kk6\007\013")),
            decodeString(decodeChars(" Zw2\021\033")),
            decodeString(decodeChars(" [f9\023\032")),
            decodeString(decodeChars(" Mr%\025\013@h9")),
            decodeString(decodeChars(" Zk8\003"))};

    protected static final String[][] itemIds = new String[][]{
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

    protected static final String[][] itemTimes = new String[][]{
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

    protected static final int itemCount = itemSuffixes.length;

    private GameContext gameContext;
    private Inventory controller;
    private int width, height;
    private GridSprite selected;
    private int lastStage, subState;

    private RoundedButton actionButton, closeButton, backButton, nextButton;
    private RoundedButton firstButton, secondButton, thirdButton, stageButton;
    private RoundedButton[] itemButtons;
    private ProgressBar topBar, levelBar, lowerBar;
    private AntialiasedRadioButton radioOption0, radioOption1, radioOption2, radioOption3;

    private int hoverIndex;
    private BufferedImage buffer;
    private Graphics2D bufferGraphics;

    protected LevelData(GameContext gameContext, Inventory controller, int width, int height) {
        this.gameContext = gameContext;
        this.controller = controller;
        this.width = width;
        this.height = height;
        setSize(width, height);
        setBackground(gameContext.imageManager.get(labelKeys[24]), -10, -5);
        buildControls();
    }

    public void update(Graphics g) {
        GridSprite selection = this.selected;
        if (selection == null) return;
        if (this.buffer == null) {
            this.buffer = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
            this.bufferGraphics = this.buffer.createGraphics();
            this.bufferGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        drawBackground(this.bufferGraphics);
        Image[][] iconImages = this.gameContext.imageManager.separateImages(labelKeys[16], 6, 8);
        Image headerIcon = iconImages[selection.getKind()][selection.computeFrame()];
        this.bufferGraphics.drawImage(headerIcon, 0, 0, this);
        this.bufferGraphics.setColor(GameApplet.shadowColor);
        this.bufferGraphics.setFont(GameApplet.subheadingFont);
        this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[17] + (selection.getKind() + 1) + labelKeys[23])
                , 31, 22);
        int phase = selection.getPhase();
        this.bufferGraphics.setFont(GameApplet.smallFont);
        if (phase == 0) {
            this.bufferGraphics.setFont(GameApplet.tinyFont);
            StringDraw.drawStringWithMaxWidth(this.bufferGraphics, this.gameContext.textManager.get(labelKeys[17] + (selection.getKind() + 1) + labelKeys[22])
                    , 1, 55, -1, this.width - 2);
            this.bufferGraphics.setFont(GameApplet.smallFont);
            this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[12]), 1, 105);
        }
        if (phase == 1) {
            this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[19]), 1, 75);
        }
        if (phase == 2) {
            if (this.subState == 0) {
                if (progressEnabled[selection.getKind()]) {
                    if (selection.getProgress() < 1.0) {
                        this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[21]), 1, 63);
                    } else {
                        this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[10]), 1, 63);
                    }
                }
            }
            if (this.subState == 1) {
                if (selection.isReady()) {
                    StringDraw.drawStringWithMaxWidth(this.bufferGraphics
                            , this.gameContext.textManager.get(labelKeys[11]), 1, 65, -1, this.width - 2);
                } else {
                    this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[20]), 1, 65);
                    if (this.hoverIndex >= 0) {
                        this.bufferGraphics.drawString(this.gameContext.textManager.get(
                                labelKeys[18], this.gameContext.textManager.getTime(Integer.parseInt(itemTimes[selection.getKind()][this.hoverIndex])))
                                , 1, this.height - 10);
                        if (!this.controller.isUnlocked(Integer.parseInt(itemIds[selection.getKind()][this.hoverIndex]))) {
                            this.bufferGraphics.setColor(GamePanel.goldColor);
                        }
                        this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[13], itemIds[selection.getKind()][this.hoverIndex])
                                , 1, this.height - 30);
                    }
                }
            }
            if (this.subState == 2) {
                this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[14]), 1, 65);
            }
        }
        if (phase == 3) {
            this.bufferGraphics.drawString(this.gameContext.textManager.get(labelKeys[15]), 1, 75);
        }
        g.drawImage(this.buffer, 0, 0, this);
    }

    public void mouseEntered(MouseEvent event) {
        Object source = event.getSource();
        for (int i = 0; i < itemCount; i++) {
            if (source == this.itemButtons[i]) {
                setHoverIndex(i);
                break;
            }
        }
    }

    public void mouseExited(MouseEvent event) {
        setHoverIndex(-1);
    }

    public void mousePressed(MouseEvent event) {}

    public void mouseReleased(MouseEvent event) {}

    public void mouseClicked(MouseEvent event) {}

    public void actionPerformed(ActionEvent event) {
        if (!this.controller.isAvailable()) return;
        GridSprite current = this.selected;
        if (current == null) return;
        Object source = event.getSource();
        int phase = current.getPhase();
        if (phase == 0) {
            if (source == this.actionButton) this.controller.exit();
            return;
        }
        if (source == this.closeButton) {
            this.controller.showFirstView();
            return;
        }
        if (source == this.backButton) {
            showStage(0);
            return;
        }
        if (phase == 1) {
            if (source == this.nextButton) this.controller.selectItem(current);
            return;
        }
        if (phase == 2) {
            if (this.subState == 0) {
                if (source == this.firstButton) showStage(1);
                if (source == this.secondButton) showStage(2);
                if (source == this.thirdButton) this.controller.selectItem(current);
                return;
            }
            if (this.subState == 1) {
                for (int i = 0; i < itemCount; i++) {
                    if (source == this.itemButtons[i]) {
                        int itemId = Integer.parseInt(itemIds[current.getKind()][i]);
                        if (!this.controller.isUnlocked(itemId)) {
                            new FadeTextThread(this, getGraphics(), 1, this.height - 30
                                    , GameApplet.smallFont
                                    , this.gameContext.textManager.get(labelKeys[13], itemId)
                                    , Color.black, GamePanel.goldColor);
                            return;
                        }
                        this.controller.unlockItem(current, i);
                        return;
                    }
                }
                return;
            }
            if (this.subState == 2) {
                if (source == this.radioOption0) {
                    current.setLevel(0);
                    updateRadios(current);
                }
                if (source == this.radioOption1) {
                    current.setLevel(1);
                    updateRadios(current);
                }
                if (source == this.radioOption2) {
                    current.setLevel(2);
                    updateRadios(current);
                }
                if (source == this.radioOption3) {
                    current.setLevel(3);
                    updateRadios(current);
                }
                return;
            }
            return;
        }
        if (phase == 3) {
            this.controller.useItem(current);
            return;
        }
    }

    protected void setSelection(GridSprite sprite) {
        if (this.selected != null) this.selected.setSelected(false);
        this.selected = sprite;
        if (this.selected != null) this.selected.setSelected(true);
        this.lastStage = -1;
        this.subState = -1;
        showStage(0);
    }

    protected GridSprite getSelected() {
        return this.selected;
    }

    protected void refreshButtonColors() {
        GridSprite current = this.selected;
        if (current == null) return;
        boolean changed = false;
        for (int i = 0; i < itemCount; i++) {
            if (current.getFlag(i) == 0) {
                if (!this.controller.isUnlocked(Integer.parseInt(itemIds[current.getKind()][i]))) {
                    this.itemButtons[i].setBackground(GamePanel.sandColor);
                } else {
                    changed = true;
                    this.itemButtons[i].setBackground(GamePanel.mintGreen);
                }
            }
        }
        this.firstButton.setBackground(changed ? GamePanel.mintGreen : GamePanel.sandColor);
    }

    protected void refreshProgress() {
        GridSprite current = this.selected;
        if (current == null) return;
        showStage(this.subState);
        int phase = current.getPhase();
        if (phase == 1) {
            this.topBar.setProgress(current.getProgress());
        }
        if (phase == 2) {
            if (!progressEnabled[current.getKind()]) return;
            double before = this.levelBar.getProgress();
            double now = current.getProgress();
            if (now != before) {
                this.levelBar.setProgress(now);
                if (before < 1.0 && now == 1.0 || (before == 1.0 && now < 1.0)) repaint();
            }
        }
        if (phase == 3) {
            this.lowerBar.setProgress(current.getProgress());
        }
    }

    private void buildControls() {
        setLayout(null);
        this.actionButton = new RoundedButton(this.gameContext.textManager.get(labelKeys[5]));
        this.actionButton.setBounds(0, this.height - 20, this.width, 20);
        this.actionButton.setBackground(GamePanel.rustColor);
        this.actionButton.addActionListener(this);
        this.closeButton = new RoundedButton();
        this.closeButton.setIconImage(this.controller.getImage(4), 15, 15);
        this.closeButton.setBounds(this.width - 20, 5, 20, 20);
        this.closeButton.setBackground(GameApplet.grayColor);
        this.closeButton.addActionListener(this);
        this.backButton = new RoundedButton();
        this.backButton.setIconImage(this.controller.getImage(5), 15, 15);
        this.backButton.setBounds(this.width - 20 - 2 - 20, 5, 20, 20);
        this.backButton.setBackground(GameApplet.grayColor);
        this.backButton.addActionListener(this);
        this.topBar = createBar(2, 0, 85, this.width, 20);
        this.nextButton = new RoundedButton();
        this.nextButton.setIconImage(this.controller.getImage(3), 15, 15);
        this.nextButton.setBounds(0, this.height - 20, this.width, 20);
        this.nextButton.setBackground(GamePanel.rustColor);
        this.nextButton.addActionListener(this);
        this.levelBar = createBar(1, this.width / 3 + 10, 51, this.width * 2 / 3 - 10, 15);
        this.firstButton = new RoundedButton(this.gameContext.textManager.get(labelKeys[4]));
        this.firstButton.setIconImage(this.controller.getImage(0), 15, 15);
        this.firstButton.setBounds(0, 80, this.width, 25);
        this.firstButton.addActionListener(this);
        this.secondButton = new RoundedButton(this.gameContext.textManager.get(labelKeys[7]));
        this.secondButton.setIconImage(this.controller.getImage(2), 15, 15);
        this.secondButton.setBounds(0, 110, this.width, 25);
        this.secondButton.setBackground(GamePanel.creamColor);
        this.secondButton.addActionListener(this);
        this.thirdButton = new RoundedButton();
        this.thirdButton.setIconImage(this.controller.getImage(3), 15, 15);
        this.thirdButton.setBounds(0, this.height - 20, this.width, 20);
        this.thirdButton.setBackground(GamePanel.rustColor);
        this.thirdButton.addActionListener(this);
        this.itemButtons = new RoundedButton[itemCount];
        for (int i = 0; i < itemCount; i++) {
            this.itemButtons[i] = new RoundedButton(this.gameContext.textManager.get(labelKeys[4] + itemSuffixes[i]));
            this.itemButtons[i].setSize(this.width, 22);
            this.itemButtons[i].addMouseListener(this);
            this.itemButtons[i].addActionListener(this);
        }
        RadioButtonGroup radioGroup = new RadioButtonGroup(false);
        this.radioOption0 = createRadio(labelKeys[8], radioGroup, 80);
        this.radioOption1 = createRadio(labelKeys[9], radioGroup, 105);
        this.radioOption2 = createRadio(labelKeys[6], radioGroup, 130);
        this.radioOption3 = createRadio(labelKeys[3], radioGroup, 155);
        this.lowerBar = createBar(2, 0, 85, this.width, 20);
        this.stageButton = new RoundedButton();
        this.stageButton.setIconImage(this.controller.getImage(3), 15, 15);
        this.stageButton.setBounds(0, this.height - 20, this.width, 20);
        this.stageButton.setBackground(GamePanel.rustColor);
        this.stageButton.addActionListener(this);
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
        AntialiasedRadioButton radio = new AntialiasedRadioButton(this.gameContext.textManager.get(labelKeys[7] + key), group);
        radio.setBounds(0, y, this.width, 20);
        radio.setBackground(GamePanel.creamColor);
        radio.boldSelected(true);
        radio.addActionListener(this);
        return radio;
    }

    // Rebuilds the visible controls for the current phase and sub-stage
    private void showStage(int subStage) {
        if (this.selected == null) return;
        int phase = this.selected.getPhase();
        if (phase == this.lastStage && subStage == this.subState) return;
        this.lastStage = phase;
        this.subState = subStage;
        setVisible(false);
        removeAll();
        if (phase == 0) add(this.actionButton);
        if (phase != 0) add(this.closeButton);
        if (phase == 1) {
            add(this.topBar);
            this.nextButton.setLabel(this.gameContext.textManager.get(labelKeys[2], this.selected.getCharge()));
            add(this.nextButton);
        }
        if (phase == 2) {
            if (subStage == 0) {
                if (progressEnabled[this.selected.getKind()]) add(this.levelBar);
                if (!this.selected.isReady()) add(this.firstButton);
                if (extraEnabled[this.selected.getKind()]) add(this.secondButton);
                add(this.thirdButton);
                this.thirdButton.setLabel(this.gameContext.textManager.get(labelKeys[1], this.selected.getCount()));
                refreshButtonColors();
            } else {
                add(this.backButton);
                if (subStage == 1) {
                    int yPos = 80;
                    for (int i = 0; i < itemCount; i++) {
                        int state = this.selected.getFlag(i);
                        if (state < 0) continue;
                        if (state == 0) {
                            this.itemButtons[i].setLocation(0, yPos);
                            add(this.itemButtons[i]);
                        }
                        yPos += 25;
                    }
                    refreshButtonColors();
                } else {
                    updateRadios(this.selected);
                    add(this.radioOption0);
                    add(this.radioOption1);
                    add(this.radioOption2);
                    add(this.radioOption3);
                }
            }
        }
        if (phase == 3) {
            add(this.lowerBar);
            this.stageButton.setLabel(this.gameContext.textManager.get(labelKeys[0], this.selected.getCharge()));
            add(this.stageButton);
        }
        setVisible(true);
        setHoverIndex(-1);
    }

    private void updateRadios(GridSprite sprite) {
        int level = sprite.getLevel();
        setRadioState(this.radioOption0, level == 0);
        setRadioState(this.radioOption1, level == 1);
        setRadioState(this.radioOption2, level == 2);
        setRadioState(this.radioOption3, level == 3);
    }

    private void setRadioState(RadioButton button, boolean active) {
        button.setState(active);
        if (active) {
            button.setIconImage(this.controller.getImage(6), 15, 15);
        } else {
            button.setIconImage(null);
        }
    }

    private void setHoverIndex(int index) {
        this.hoverIndex = index;
        if (this.selected != null) this.selected.setBoosted(index == 3);
        repaint();
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 116;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] cArray = chars;
        for (int i = 0, l = cArray.length; i < l; i++) {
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
