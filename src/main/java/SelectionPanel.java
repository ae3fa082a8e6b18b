/*
 * Builds one LevelButton per game, each with an 80 by 72 level image 10 pixels above it, plus an
 * exit button. update paints the images into an offscreen buffer. slotAt maps a panel point to the
 * image above a button, so hovering an image selects its level on the LobbyPanel and pressing it
 * goes through choose, like the button itself. choose enters a level only if its button is
 * unlocked and the applet's hostAllowed is set. The exit button calls LobbyPanel.leaveGame. The
 * constructor builds buttons before any listener is added, since update, slotAt and isSlotEnabled
 * index that array.
 */
import com.aapeli.client.IPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

/** 
 * Lobby panel with a row of level buttons and an image above each of them.
 * Clicking an unlocked button or its image passes the level to the lobby panel.
 * Drawing is double-buffered.
 */
class SelectionPanel extends IPanel implements ActionListener, MouseListener, MouseMotionListener {

    private GameContext context;
    private LobbyPanel panel;
    private int width;
    private int height;
    private LevelButton[] buttons;
    private RoundedButton exitButton;
    /**
     * Created on the first update at the panel size and reused afterwards; graphics draws into it.
     */
    private BufferedImage image;
    private Graphics2D graphics;
    
    // text key of the exit button
    private static final String exitButtonKey = decodeString(decode("t)qi1G#kb<"));

    protected SelectionPanel(GameContext context, LobbyPanel panel, int width, int height) {
        this.context = context;
        this.panel = panel;
        this.width = width;
        this.height = height;
        setSize(width, height);
        buildControls();
        // The panel's own listeners cover the image areas, while each button gets this panel as
        // its mouse listener for mouseEntered.
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    // draws the level images above the buttons
    @Override
    public void update(Graphics screen) {
        boolean tamper = LobbyPanel.dirty;
        
        // lazy-load image (first run)
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        
        drawBackground(graphics);
        graphics.setColor(GameApplet.shadowColor);
        
        for (int i = 0; i < GameSelectPanel.gameCount; ) {
            Point point = buttons[i].getLocation();
            int x = point.x;
            // The image spans from the button top minus 82 to the button top minus 10; e.g. a
            // button at y 100 gets rows 18 to 90.
            int y = point.y - 10 - 72;
            Image levelImage = context.gameSelect.getGameImage(i);
            // The whole source image is scaled into the 80 by 72 destination, whatever its own
            // size.
            graphics.drawImage(levelImage, x, y, x + 80, point.y - 10, 0, 0, context.imageManager.getWidth(levelImage), context.imageManager.getHeight(levelImage), this);
            i++;
            if (tamper) {
                return;
            }
            if (tamper) {
                break;
            }
        }
        
        screen.drawImage(image, 0, 0, this);
    }

    // listens for button click
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The exit button is checked first; any other source is mapped to a level button, and
        // unknown sources are ignored.
        if (source == exitButton) {
            panel.leaveGame();
            return;
        }

        LevelButton button = findButton(source);
        if (button == null) {
            return;
        }
        choose(button);
    }

    // finds the level image under the pointer
    public void mousePressed(MouseEvent e) {
        // Pressing on an image chooses that level just as clicking its button would.
        int i = slotAt(e.getX(), e.getY());
        if (i >= 0) {
            choose(buttons[i]);
        }
    }
 
    // empty overrides
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent e) {
    }

    // passes the level of the entered button to the lobby panel
    public void mouseEntered(MouseEvent e) {
        // Entering the panel itself gives this panel as source, so findButton returns null; only
        // entering a button selects a level.
        LevelButton choiceButton = findButton(e.getSource());
        if (choiceButton == null) {
            return;
        }
        
        panel.selectLevel(choiceButton.getLevel());
    }

    public void mouseExited(MouseEvent e) {
        repaint();
    }

    // passes the level of the image under the pointer to the lobby panel
    public void mouseMoved(MouseEvent e) {
        int i = slotAt(e.getX(), e.getY());

        if (i >= 0) {
            // Off-image positions leave the last selection unchanged.
            panel.selectLevel(i);
        }
    }

    // forwards call
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }
 
    protected boolean isSlotEnabled(int level) {
        // level must be between 0 and gameCount - 1.
        return buttons[level].isUnlocked();
    }

    // builds the level buttons and the exit button
    private void buildControls() {
        boolean tamper = LobbyPanel.dirty;
        
        setLayout(null);
        
        // button size and gap
        int buttonWidth = 80;
        int buttonHeight = 25;
        int gap = 45;
        // With 80-pixel buttons and 45-pixel gaps, offset = width / 2 - 287; e.g. width 760 places
        // buttons at x 93, 218, 343 and so on.
        int offset = width / 2 - gap / 2 - buttonWidth - gap - buttonWidth - 60;
        // Works out to height - 45; e.g. height 200 puts the buttons at y 155.
        int startY = height - 7 - 10 - 5 - buttonHeight + 2;
        
        buttons = new LevelButton[GameSelectPanel.gameCount];
        for (int level = 0; level < GameSelectPanel.gameCount; ) {
            buttons[level] = new LevelButton(context, this, level);
            buttons[level].setBounds(offset + level * (buttonWidth + gap), startY, buttonWidth, buttonHeight);
            buttons[level].addActionListener(this);
            buttons[level].addMouseListener(this);
            add(buttons[level]);
            level++;
            if (tamper) {
                return;
            }
            if (tamper) {
                break;
            }
        }
        
        exitButton = new RoundedButton(context.textManager.get(exitButtonKey));
        // Sits at x width - 122 and y height - 27, 100 by 20.
        exitButton.setBounds(width - 2 - buttonWidth - 40, height - 2 - 20 - 5, 100, 20);
        exitButton.setBackground(GameApplet.brightRedColor);
        exitButton.addActionListener(this);
        add(exitButton);
    }

    // maps an event source to its level button
    private LevelButton findButton(Object source) {
        boolean tamper = LobbyPanel.dirty;
        
        // Matches by identity and returns null for any source that is not a level button.
        for (int i = 0; i < GameSelectPanel.gameCount; ) {
            if (source == buttons[i]) {
                return buttons[i];
            }
            if (tamper) {
                break;
            }
            i++;
        }
        return null;
    }

    // index of the level image at the given point, or -1
    private int slotAt(int x, int y) {
        boolean tamper = LobbyPanel.dirty;
        
        // image size
        int imageWidth = 80;
        int imageHeight = 72;
        
        // The bounds are half-open, so x from offsetX to offsetX + 79 hits and offsetX + 80 does
        // not.
        for (int level = 0; level < GameSelectPanel.gameCount; ) {
            Point point = buttons[level].getLocation();
            int offsetX = point.x;
            int offsetY = point.y - 10 - imageHeight;
            if (tamper) {
                return x;
            }
            if (x >= offsetX && x < offsetX + imageWidth && y >= offsetY && y < offsetY + imageHeight) {
                return level;
            }
            if (tamper) {
                break;
            }
            level++;
        }
        return -1;
    }
 
    // starts the level of an unlocked button
    private void choose(LevelButton button) {
        if (!button.isUnlocked()) {
            return;
        }
        // Even an unlocked level is not entered while the applet's hostAllowed is false.
        if (context.applet.hostAllowed) {
            panel.enterGame(button.getLevel());
        }
    }

    // char array decoding
    private static char[] decode(String s) {
        // Only strings shorter than two characters are changed here; longer ones go to
        // decodeString unchanged.
        char[] a = s.toCharArray();
        if (a.length < 2) {
            a[0] ^= 0x48;
        }
        return a;
    }
    
    // string decoding
    private static String decodeString(char[] a) {
        int i1 = a.length;
        char a1[] = a;
        for (int j = 0; i1 > j; j++) {
            // XORs each character in place with one of five constants picked by index mod 5, then
            // interns the result.
            a1[j] ^= switch (j % 5) {
                 case 0 -> 0x18;
                 case 1 -> 0x46;
                 case 2 -> 0x13;
                 case 3 -> 0x0b;
                 default -> 0x48;
             };
        }
        return new String(a1).intern();
    }
    
}
