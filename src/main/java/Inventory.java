/*
 * Side panel, 230 by 195 pixels, that switches views through an integer mode: 1 shows the choice
 * panel, 2 the production panel and 3 the detail panel for one sprite, while 0 is the state after
 * construction and after deactivate. The two buttons, actionPerformed, showFirstView and
 * showDetail set the mode, then showView removes all children and adds the ones that mode needs.
 * Many of the remaining methods forward to GamePanel, Controller or ProductionPanel, and the child
 * panels are constructed with this object. tick advances production each step and turns the
 * returned progress into a label on the production button.
 */
import com.aapeli.client.IPanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Inventory extends IPanel implements ActionListener
{
    private GameContext context;

    private GamePanel gamePanel;
    private Controller controller;

    private int mode;

    private RoundedButton towerButton;
    private RoundedButton productionButton;

    private ChoicePanel choicePanel;
    private ProductionPanel productionPanel;
    private LevelData detailPanel;

    private Image offscreenImage;
    private Graphics offscreenGraphics;

    /**
     * Keys used at lookup time: 0 and 1 are sound names, 2, 3 and 5 are text keys, and 4 is an
     * image key.
     */
    private static final String[] strings = {
	    decodeString(toXorChars("y8^\022\011x0P[")),
	    decodeString(toXorChars("y8^\022\031h*Y^\031n1")),
	    decodeString(toXorChars("d7JZ\005y6NF4o,US\017")),
	    decodeString(toXorChars("d7JZ\005y6NF4\177<OZ\012\177:T")),
	    decodeString(toXorChars("}8RZ\007")),
	    decodeString(toXorChars("d7JZ\005y6NF4\177<OZ\012\177:T`\033\1776[M\016~*"))
    };
	
    protected Inventory(GameContext context, GamePanel gamePanel, Controller controller)
    {
	this.context = context;
	this.gamePanel = gamePanel;
	this.controller = controller;
		
	setSize(230, 195);
	this.mode = 0;
	initComponents();
    }

    public void update(Graphics graphics)
    {
	// The offscreen image is created on first paint, when the component can supply one through
	// createImage, and is reused afterwards.
	if (offscreenImage == null) {
	    offscreenImage = createImage(230, 195);
	    offscreenGraphics = offscreenImage.getGraphics();
	}

	// In detail mode the image is drawn over the previous buffer without drawing the background
	// first; in other modes the background is drawn, and the image only when GamePanel.tamperFlag
	// is set.
	if (mode != 3) {
	    drawBackground(offscreenGraphics);
	    if (GamePanel.tamperFlag)
		offscreenGraphics.drawImage(
			context.imageManager.get(strings[4]),
			0, 0, this);
	} else
	    offscreenGraphics.drawImage(context.imageManager.get(strings[4]), 0, 0, this);

	graphics.drawImage(offscreenImage, 0, 0, this);
    }	

    public void actionPerformed(ActionEvent event)
    {
	// Clicks are ignored while the controller does not allow placing a piece.
	if (!isAvailable())
	    return;

	Object source = event.getSource();

	if (source == towerButton) {
	    // Clicking the tab that is already active does nothing, so the sound does not replay.
	    if (mode == 1)
		return;
	    gamePanel.playSound(strings[0]);
	    mode = 1;
	    refresh();
	    // With the flag set, control falls through to the production check, which fails because
	    // the source is the tower button.
	    if (!GamePanel.tamperFlag)
		return;
	}

	if (source == productionButton) {
	    if (mode != 2) {
		gamePanel.playSound(strings[1]);
		mode = 2;
		refresh();	
	    }
	}
    }

    protected void restart()
    {
	showFirstView();
	productionPanel.resetSlots();
    }

    protected void showFirstView()
    {
	if (mode == 1)
	    return;
	mode = 1;
	refresh();
    }

    protected void showDetail(GridSprite target)
    {
	// Selecting the sprite already shown in detail mode does nothing; a different sprite, or a
	// switch from another mode, rebuilds the view.
	if (mode == 3 && detailPanel.getSelected() == target)
	    return;
	mode = 3;
	showView(target);
    }

    protected void tick(StringBuffer replayLog)
    {
	// A negative progress clears the secondary label. Otherwise 0 is shown as 1 and 100 as 99, so
	// the label never shows either end value.
	int progress = productionPanel.tick(replayLog);
	if (progress == 0)
	    progress = 1;
	if (progress == 100)
	    progress = 99;

	productionButton.setSecondaryLabel(
		progress >= 0
		    ? context.textManager.get(strings[5], progress)
		    : null);

	if (mode == 3)
	    detailPanel.refreshProgress();
    }

    protected void clearPanels()
    {
	choicePanel.refreshSlots();
	productionPanel.refreshButtons();
	detailPanel.refreshButtonColors();
    }

    protected void deactivate()
    {
	// No children remain attached; a later showFirstView or showDetail rebuilds them, because mode
	// 0 matches neither early return.
	mode = 0;
	setVisible(false);
	removeAll();
    }

    protected boolean isAvailable()
    {
	return controller.canPlacePiece();
    }

    protected Image getImage(int id)
    {
	return gamePanel.getImage(id);
    }

    protected boolean isSlotDone(int index)
    {
	return productionPanel.isSlotDone(index);
    }

    protected int getActiveSlot()
    {
	return productionPanel.getActiveSlot();
    }

    protected boolean canAfford(int cost)
    {
	return gamePanel.canAfford(cost);
    }

    protected void select(int kind)
    {
	// Builds only when this kind's slot is done and the value in level table row 1 for this kind
	// is affordable; no gold is spent here.
	if (isSlotDone(kind) && gamePanel.canAfford(context.levelTable.getValue(1, kind)))
	    controller.buildBoard(kind);
    }

    protected boolean spendGold(int cost)
    {
	return gamePanel.spendGold(cost);
    }

    protected void addGold(int gold)
    {
	gamePanel.addGold(gold);
    }

    protected void clearSelection()
    {
	controller.clearSelection();
    }

    protected void sell(GridSprite target)
    {
	controller.sellPiece(target);
	showFirstView();
    }

    protected void startUpgrade(GridSprite target, int upgrade)
    {
	// The cost is parsed from LevelData.upgradeCosts indexed by sprite kind and upgrade, and the
	// upgrade starts only if spendGold returns true.
	if (gamePanel.spendGold(Integer.parseInt(LevelData.upgradeCosts[target.getKind()][upgrade])))
	    target.startUpgrade(upgrade);
    }

    protected void cancelUpgrade(GridSprite target)
    {
	// Only a positive value from cancelUpgrade is credited back.
	int value = target.cancelUpgrade();
	if (value > 0)
	    gamePanel.addGold(value);
    }

    protected void saveState(StringBuffer out)
    {
	productionPanel.saveState(out);
    }

    protected void loadState(String data) throws Exception
    {
	productionPanel.loadState(data);
    }

    private void initComponents()
    {
	setLayout(null);

	towerButton = new RoundedButton(context.textManager.get(strings[2]));
	towerButton.setIconImage(gamePanel.getImage(0), 15, 15);
	int width = 100;
	towerButton.setBounds(10, 10, width, 25);
	towerButton.setBackground(GamePanel.defaultColor);
	towerButton.addActionListener(this);

	productionButton = new RoundedButton(context.textManager.get(strings[3]));
	productionButton.setIconImage(gamePanel.getImage(1), 15, 15);
	// Right-aligned with a 10-pixel margin: 230 - 10 - 100 = 120.
	productionButton.setBounds(230 - 10 - width, 10, width, 25);
	productionButton.setBackground(GamePanel.defaultColor);
	productionButton.addActionListener(this);

	// The choice and production panels share position (10, 45) below the buttons; showView adds
	// only one of them at a time.
	choicePanel = new ChoicePanel(context, this, 210, 140);
	choicePanel.setLocation(10, 45);

	productionPanel = new ProductionPanel(context, gamePanel, this, 210, 140);
	productionPanel.setLocation(10, 45);

	// The detail panel starts at y 5 and covers the button row, since mode 3 adds no buttons.
	detailPanel = new LevelData(context, this, 210, 180);
	detailPanel.setLocation(10, 5);
    }

    private void refresh()
    {
	showView(null);
    }

    private void showView(GridSprite target)
    {
	// Read once, so every branch in this call sees the same value.
	boolean flag = GamePanel.tamperFlag;

	setVisible(false);
	removeAll();

	if (mode == 1) {
	    towerButton.setBackground(GamePanel.khaki);
	    productionButton.setBackground(GamePanel.defaultColor);
	    // Once every production slot is done, the choice view leaves out both buttons.
	    if (!productionPanel.allSlotsDone()) {
		add(towerButton);
		add(productionButton);
	    }
	    add(choicePanel);
	    detailPanel.setSelection(null);
	    // Each mode branch normally shows the panel and returns. With the flag set, control falls
	    // through the later mode checks, which fail, and reaches the final setVisible.
	    if (!flag) {
		setVisible(true);
		repaint();
		return;
	    }
	}

	if (mode == 2) {
	    towerButton.setBackground(GamePanel.defaultColor);
	    productionButton.setBackground(GamePanel.khaki);
	    add(towerButton);
	    add(productionButton);
	    add(productionPanel);
	    detailPanel.setSelection(null);
	    if (!flag) {
		setVisible(true);
		repaint();
		return;
	    }
	}

	if (mode == 3) {
	    detailPanel.setSelection(target);
	    add(detailPanel);
	}

	setVisible(true);
	repaint();
    }

    // First step of decoding an embedded string literal
    private static char[] toXorChars(String string)
    {
	char[] chars = string.toCharArray();
	if (chars.length < 2)
	    chars[0] = (char) (chars[0] ^ 0x6b);
	return chars;
    }

    // XORs each character with a five-byte repeating key
    private static String decodeString(char[] data)
    {
	// The key index is i mod 5, so the character at index 7 uses case 2; interning lets equal
	// results share one instance.
	for (int i = 0, length = data.length; i < length; i++) {
	    data[i] = (char) (data[i] ^ switch (i % 5) {
		    case 0 -> (char) 0x0d;
		    case 1 -> (char) 0x59;
		    case 2 -> (char) 0x3c;
		    case 3 -> (char) 0x3f;
		    default -> (char) 0x6b;
		    });
	}
	return new String(data).intern();
    }
}
