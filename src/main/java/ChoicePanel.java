/*
 * Shows eight build slots as two-column buttons, with details of the slot under the mouse drawn
 * below them. Mouse entry sets the hovered index, which update reads to draw build time and cost
 * into an offscreen image, or a notice when the Inventory reports the slot as not done. A button
 * click either calls Inventory.select or starts a FadeTextThread saying why not. refreshSlots
 * recolours the buttons by done and affordable state, and addNotify clears the hover and runs it
 * when the panel joins a container. The costs and times arrays are indexed by slot 0 to 7.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

/**
 * Small panel for tower selection.
 * Update, actionPerformed and several other methods check if
 * the current tower is unlocked.
 */
class ChoicePanel extends IPanel implements MouseListener, ActionListener {

	private GameContext context;
	private Inventory inventory;
	private int width;
	private int height;
	private RoundedButton[] slots;
	/**
	 * Index 0 to 7 of the button under the pointer, or -1 when none; reset on exit and in
	 * addNotify.
	 */
	private int hovered;
	/**
	 * Offscreen buffer created on the first update at the panel size and reused afterwards;
	 * graphics draws into it.
	 */
	private BufferedImage image;
	private Graphics2D graphics;
	
	// cost and build seconds per slot
	private static final int[] costs = new int[]{50, 75, 120, 100, 100, 150, 250, 600};
	/**
	 * times[slot] goes through the text manager's time formatter; e.g. slot 2 shows 30.
	 */
	private static final int[] times = new int[]{10, 15, 30, 45, 40, 35, 50, 60};
	
	// text keys
	private static final String[] labels = {
		decodeString(decode("\004\012\"'U/")),
		decodeString(decode("/\0134/B")),
		decodeString(decode("\004\012\"'U/\0130'C\003:''T\025\004'!O")),
		decodeString(decode("\004\012\"'U/\006:1S")),
		decodeString(decode("\004\012\"'U/\007 +K\024:!+S\034\000")),
		decodeString(decode("\004\012\"'U/\02701B\021\0276*N\036\002")),
		decodeString(decode("\004\012\"'U/\007 +K\024:!+J\025"))
	};

	/**
	 * width must be set before buildSlots runs, since the button width is derived from it.
	 */
	protected ChoicePanel(GameContext context, Inventory inventory, int width, int height) {
		this.context = context;
		this.inventory = inventory;
		this.width = width;
		this.height = height;
		setSize(width, height);
		hovered = -1;
		buildSlots();
	}
	
	@Override
	public void addNotify() {
	    super.addNotify();
	    hovered = -1;
	    refreshSlots();
	}

	// double-buffered drawing of the hovered slot's info
	@Override
	public void update(Graphics screen) {
        boolean tamper = GamePanel.tamperFlag;
        
		// The buffer is allocated only once, so later size changes are not reflected in it.
		if (image == null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			graphics = image.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		
		drawBackground(graphics);
		graphics.setColor(GameApplet.shadowColor);
		graphics.setFont(GameApplet.smallFont);
		// The labels[4] heading is drawn on every repaint, whether or not a slot is hovered.
		graphics.drawString(context.textManager.get(labels[4]), 1, 12);
		// hovered is read once, so the check and the later array lookups use the same index.
		int slot = hovered;
		if (slot >= 0) {
            graphics.setFont(GameApplet.tinyFont);
            
            // slots that cannot be shown get a notice only
			if (!inventory.isSlotDone(slot)) {
				// Not done and not active shows the labels[2] notice; not done but active shows
				// labels[5]. Each case copies the buffer and returns before time and cost are
				// drawn.
				if (inventory.getActiveSlot() != slot) {
					StringDraw.drawStringWithMaxWidth(graphics, context.textManager.get(labels[2]), 1, 120, -1, width - 2);
					if (!tamper) {
					    screen.drawImage(image, 0, 0, this);
					    return;
					}
				}
				StringDraw.drawStringWithMaxWidth(graphics, context.textManager.get(labels[5]), 1, 120, -1, width - 2);
				if (!tamper) {
				    screen.drawImage(image, 0, 0, this);
				    return;
				}
			}
            // The build time is drawn at y 135, below the cost at y 120.
            graphics.drawString(context.textManager.get(labels[6], context.textManager.getTime(times[slot])), 1, 135);
            // Gold marks a cost the inventory cannot afford; the colour goes back to shadowColor
            // at the start of each update.
            if (!inventory.canAfford(costs[slot])) {
                graphics.setColor(GamePanel.goldColor);
            }
            graphics.drawString(context.textManager.get(labels[3], costs[slot]), 1, 120);
        }
        screen.drawImage(image, 0, 0, this);
    }
 
    // selects the button under the mouse pointer
    public void mouseEntered(MouseEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        Object source = e.getSource();
        // The event source is compared to each button by identity; the first match sets hovered
        // and repaints.
        for (int index = 0; index < 8; index++) {
            if (source == slots[index]) {
                hovered = index;
                repaint();
                return;
            }
            if (tamper) {
                break;
            }
          }
    }
 
    public void mouseExited(MouseEvent e) {
        hovered = -1;
        repaint();
    }
 
    // empty overrides
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent e) {
    }
 
    // selects the clicked slot or shows a fading notice why it cannot be selected
    public void actionPerformed(ActionEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        // Clicks are ignored entirely while the inventory is not available.
        if (!inventory.isAvailable()) {
            return;
        }
        
        Object source = e.getSource();
        for (int index = 0; index < 8; index++) {
            if (source == slots[index]) {
                
                if (!inventory.isSlotDone(index)) {
                    if (inventory.getActiveSlot() != index) {
                        // Drawn straight onto the panel's graphics, at the same spot update uses
                        // for its notices.
                        new FadeTextThread(this, getGraphics(), 1, 120, GameApplet.tinyFont, context.textManager.get(labels[2]), Color.black, GameApplet.shadowColor, width - 2);
                        return;
                    }
                } else if (!inventory.canAfford(context.levelTable.getValue(1, index))) {  
                    
                    // cost not affordable
                    new FadeTextThread(this, getGraphics(), 1, 120, GameApplet.tinyFont, context.textManager.get(labels[3], costs[index]), Color.black, GamePanel.goldColor);
                    return;
                }
                // Reached for done slots that pass the affordability check and for the active slot
                // that is not done, which skips that check.
                inventory.select(index);
            }
            if (tamper) {
                break;
            }
        }
    }
 
    // update slot colours
    protected void refreshSlots() {
        boolean tamper = GamePanel.tamperFlag;
        
        for (int index = 0; index < 8; ) {
            if (tamper) {
                break;
            }
            // slots that cannot be shown
            if (!inventory.isSlotDone(index)) {
                // Slots that are not done keep this colour whatever their cost.
                slots[index].setBackground(GamePanel.tanGreen);
                if (!tamper) {
                    index++;
                    continue;
                }
            }
            
            // cost not affordable
            if (!inventory.canAfford(costs[index])) {
                // Done but unaffordable slots get sandColor; affordable ones get mintGreen.
                slots[index].setBackground(GamePanel.sandColor);
                if (tamper) {
                    slots[index].setBackground(GamePanel.mintGreen);
                }
            } else {
                slots[index].setBackground(GamePanel.mintGreen);
            }
 
            index++;
            if (!tamper) {
                continue;
            }
            break;
        }
        
        // Repaints so the hover text reflects the new affordability.
        repaint();
    }
 
    // builds a grid of two columns of selection buttons
    private void buildSlots() {
        boolean tamper = GamePanel.tamperFlag;
        
        // A null layout keeps the setBounds positions below.
        setLayout(null);
        
        // constants for grid
        int buttonWidth = (width - 4) / 2;
        int buttonHeight = 18;
        int spacingX = buttonWidth + 4;
        int spacingY = 22;
        int startY = 20;
        
        slots = new RoundedButton[8];
        for (int i = 0; i < 8; ) {
            slots[i] = new RoundedButton(context.textManager.get(labels[0] + (i + 1) + labels[1]));
            // i % 2 picks the column and i / 2 the row; e.g. slot 5 lands in column 1 at y 20 + 22
            // * 2 = 64.
            slots[i].setBounds((i % 2) * spacingX, startY + spacingY * (i / 2), buttonWidth, buttonHeight);
            // roseColor stays until refreshSlots recolours the button.
            slots[i].setBackground(GamePanel.roseColor);
            slots[i].addMouseListener(this);
            slots[i].addActionListener(this);
            add(slots[i]);
            
            i++;
            if (tamper) {
                return;
            }
        }
        
     }
    
    // char array decoding
    private static char[] decode(String s) {
        // Only strings shorter than two characters are changed here; longer ones pass through
        // unchanged to decodeString.
        char[] a = s.toCharArray();
        if (a.length < 2)
            a[0] ^= 0x27;
        return a;
    }

    // string decoding
    private static String decodeString(char[] a) {
        int i1 = a.length;
        char a1[] = a;
        // Each character is XORed in place with one of five constants chosen by index mod 5;
        // intern returns the canonical instance, so equal keys share one String.
        for (int j = 0; i1 > j; j++) {
            a1[j] ^= switch (j % 5) {
                 case 0 -> 0x70;
                 case 1 -> 0x65;
                 case 2 -> 0x55;
                 case 3 -> 0x42;
                 default -> 0x27;
             };
        }
        return new String(a1).intern();
    }
    
}
