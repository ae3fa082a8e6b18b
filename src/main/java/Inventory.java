import com.aapeli.client.IPanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Inventory extends IPanel implements ActionListener
{
    private GameContext clientContext;

    private GamePanel panelController;
    private Controller sessionController;

    private int mode;

    private RoundedButton firstButton;
    private RoundedButton secondButton;

    private ChoicePanel listPanel;
    private ProductionPanel textPanel;
    private LevelData detailPanel;

    private Image offscreenImage;
    private Graphics offscreenGraphics;

    private static final String[] strings = {
	    decodeString(toXorChars("y8^\022\011x0P[")),
	    decodeString(toXorChars("y8^\022\031h*Y^\031n1")),
	    decodeString(toXorChars("d7JZ\005y6NF4o,US\017")),
	    decodeString(toXorChars("d7JZ\005y6NF4\177<OZ\012\177:T")),
	    decodeString(toXorChars("}8RZ\007")),
	    decodeString(toXorChars("d7JZ\005y6NF4\177<OZ\012\177:T`\033\1776[M\016~*"))
    };
	
    protected Inventory(GameContext clientContext, GamePanel panelController, Controller sessionController)
    {
	this.clientContext = clientContext;
	this.panelController = panelController;
	this.sessionController = sessionController;
		
	setSize(230, 195);
	this.mode = 0;
	initComponents();
    }

    public void update(Graphics graphics)
    {
	if (offscreenImage == null) {
	    offscreenImage = createImage(230, 195);
	    offscreenGraphics = offscreenImage.getGraphics();
	}

	if (mode != 3) {
	    drawBackground(offscreenGraphics);
	    if (GamePanel.tamperFlag)
		offscreenGraphics.drawImage(
			clientContext.imageManager.get(strings[4]),
			0, 0, this);
	} else
	    offscreenGraphics.drawImage(clientContext.imageManager.get(strings[4]), 0, 0, this);

	graphics.drawImage(offscreenImage, 0, 0, this);
    }	

    public void actionPerformed(ActionEvent event)
    {
	if (!isAvailable())
	    return;

	Object source = event.getSource();

	if (source == firstButton) {
	    if (mode == 1)
		return;
	    panelController.playSound(strings[0]);
	    mode = 1;
	    refresh();
	    if (!GamePanel.tamperFlag)
		return;
	}

	if (source == secondButton) {
	    if (mode != 2) {
		panelController.playSound(strings[1]);
		mode = 2;
		refresh();	
	    }
	}
    }

    protected void restart()
    {
	showFirstView();
	textPanel.resetSelection();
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
	if (mode == 3 && detailPanel.getSelected() == target)
	    return;
	mode = 3;
	showView(target);
    }

    protected void updateLabel(StringBuffer state)
    {
	int progress = textPanel.tick(state);
	if (progress == 0)
	    progress = 1;
	if (progress == 100)
	    progress = 99;

	secondButton.setSecondaryLabel(
		progress >= 0
		    ? clientContext.textManager.get(strings[5], progress)
		    : null);

	if (mode == 3)
	    detailPanel.refreshProgress();
    }

    protected void clearPanels()
    {
	listPanel.refreshSlots();
	textPanel.refreshButtons();
	detailPanel.refreshButtonColors();
    }

    protected void deactivate()
    {
	mode = 0;
	setVisible(false);
	removeAll();
    }

    protected boolean isAvailable()
    {
	return sessionController.canPlacePiece();
    }

    protected Image getImage(int id)
    {
	return panelController.getImage(id);
    }

    protected boolean canShow(int index)
    {
	return textPanel.isSlotDone(index);
    }

    protected int getCount()
    {
	return textPanel.getActiveSlot();
    }

    protected boolean isUnlocked(int id)
    {
	return panelController.canUseItem(id);
    }

    protected void select(int id)
    {
	if (canShow(id) && panelController.canUseItem(clientContext.levelTable.getValue(1, id)))
	    sessionController.buildBoard(id);
    }

    protected boolean isEnabled(int id)
    {
	return panelController.useItem(id);
    }

    protected void setLevel(int level)
    {
	panelController.applyItem(level);
    }

    protected void exit()
    {
	sessionController.clearSelection();
    }

    protected void selectItem(GridSprite target)
    {
	sessionController.setSelectedPiece(target);
	showFirstView();
    }

    protected void unlockItem(GridSprite target, int id)
    {
	if (panelController.useItem(Integer.parseInt(LevelData.upgradeCosts[target.getKind()][id])))
	    target.startAction_(id);
    }

    protected void useItem(GridSprite target)
    {
	int value = target.collect();
	if (value > 0)
	    panelController.applyItem(value);
    }

    protected void appendText(StringBuffer out)
    {
	textPanel.saveState(out);
    }

    protected void loadText(String string) throws Exception
    {
	textPanel.loadState(string);
    }

    private void initComponents()
    {
	setLayout(null);

	firstButton = new RoundedButton(clientContext.textManager.get(strings[2]));
	firstButton.setIconImage(panelController.getImage(0), 15, 15);
	int width = 100;
	firstButton.setBounds(10, 10, width, 25);
	firstButton.setBackground(GamePanel.defaultColor);
	firstButton.addActionListener(this);

	secondButton = new RoundedButton(clientContext.textManager.get(strings[3]));
	secondButton.setIconImage(panelController.getImage(1), 15, 15);
	secondButton.setBounds(230 - 10 - width, 10, width, 25);
	secondButton.setBackground(GamePanel.defaultColor);
	secondButton.addActionListener(this);

	listPanel = new ChoicePanel(clientContext, this, 210, 140);
	listPanel.setLocation(10, 45);

	textPanel = new ProductionPanel(clientContext, panelController, this, 210, 140);
	textPanel.setLocation(10, 45);

	detailPanel = new LevelData(clientContext, this, 210, 180);
	detailPanel.setLocation(10, 5);
    }

    private void refresh()
    {
	showView(null);
    }

    private void showView(GridSprite target)
    {
	boolean flag = GamePanel.tamperFlag;

	setVisible(false);
	removeAll();

	if (mode == 1) {
	    firstButton.setBackground(GamePanel.khaki);
	    secondButton.setBackground(GamePanel.defaultColor);
	    if (!textPanel.allSlotsDone()) {
		add(firstButton);
		add(secondButton);
	    }
	    add(listPanel);
	    detailPanel.setSelection(null);
	    if (!flag) {
		setVisible(true);
		repaint();
		return;
	    }
	}

	if (mode == 2) {
	    firstButton.setBackground(GamePanel.defaultColor);
	    secondButton.setBackground(GamePanel.khaki);
	    add(firstButton);
	    add(secondButton);
	    add(textPanel);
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
