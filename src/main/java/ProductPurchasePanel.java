/*
 * Shows the screen that offers to buy a product to continue a saved game or to start that level
 * afresh. The constructor reads the saved game's statistics and sets the state from the player's
 * credits compared with the product price, then lays out buttons for that state. update paints a
 * double-buffered view: the saved board and stats on the left, a new game's board and starting
 * stats on the right, or a single status line while buying or after failure. Buttons and clicks on
 * either board image lead to buyProduct, startNewGame or leaving the screen.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.StringDraw;
import com.aapeli.credit.Product;
import com.aapeli.tools.Tools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

public class ProductPurchasePanel extends IPanel implements ActionListener, MouseListener {

  private static final String[] labels = {
    decodeString(decodeChars("\004\021,\037,4\031%%=\031\022.\023*\030")),
    decodeString(decodeChars("\004\021,\037,4\003/\002*")),
    decodeString(decodeChars("\004\021,\037,4\021+\0232\016\023")),
    decodeString(decodeChars("\004\021,\037,4\025?\0037\005\020")),
    decodeString(decodeChars("\004\021,\037,4\003#\0162\016")),
    decodeString(decodeChars("\004\021,\037,4\031/\015\001\014\026'\037")),
    decodeString(decodeChars("\004\021,\037,4\024%\024*\002\031?\037")),
    decodeString(decodeChars("\004\021,\037,4\025?\003\001\010\005/\0367\037\004")),
    decodeString(decodeChars("\004\021,\037,4\032/\024+")),
    decodeString(decodeChars("\007\030(\030'")),
    decodeString(decodeChars("\004\021,\037,4\004)\025,\016")),
    decodeString(decodeChars("\004\021,\037,4\020%\026:")),
    decodeString(decodeChars("\004\021,\037,4\003%\015;\031\004")),
    decodeString(decodeChars("\004\021,\037,4\033#\014;\030")),
  };

  private GameContext context;
  private GamePanel savedGame;
  private Product product;
  /**
   * Screen state: 1 is too few credits, 2 is able to buy, 3 is purchase in progress, 4 is purchase
   * not completed.
   */
  private int state;
  private int leftColumnX;
  private int rightColumnX;
  private RoundedButton buyButton;
  private RoundedButton newGameButton;
  private RoundedButton buyCreditsButton;
  private RoundedButton menuButton;
  private int wave;
  private int score;
  private int lives;
  private int gold;
  private int towers;
  private BufferedImage background;
  private BufferedImage backBuffer;
  private Graphics2D bufferGraphics;
  public static boolean toggleState = false;

  // first step of the string decoding: single characters get an extra XOR
  private static char[] decodeChars(String decode) {
    char key;
    char[] s = decode.toCharArray();
    if (s.length < 2) { key = (char) (s[0] ^ 0x5E); s[0] = key; }
    return s;
  }

  // second step: XOR each character with a five-value rolling key
  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char ch = s[i];
      int code;
      switch (i % 5) {
      case  0: code = 107; break;
      case  1: code = 119; break;
      case  2: code = 74;  break;
      case  3: code = 122; break;
      default: code = 94;
      }
      s[i] = (char) (ch ^ code);
    }
    return new String(s).intern();
  }

  public ProductPurchasePanel(GameContext context, GamePanel savedGame, Product product) {
    this.context = context;
    this.savedGame = savedGame;
    this.product = product;

    setSize(context.width, context.height);
    setBackground(context.imageManager.get(labels[9]));
    // The statistics array is read in the order wave, score, lives, gold, towers.
    int[] stats = savedGame.getStatistics();
    wave = stats[0];
    score = stats[1];
    lives = stats[2];
    gold = stats[3];
    towers = stats[4];

    // A balance exactly equal to the price counts as enough and gives state 2.
    state = context.session.getCredits() >= product.getProductPrice()
        ? 2 : 1;
    // Column centres at one quarter and three quarters of the width, shifted left; with a width of
    // 800 they are 180 and 480.
    leftColumnX = context.width / 4 - 20;
    rightColumnX = (context.width * 3) / 4 - 120;

    layoutButtons();
    addMouseListener(this);

    if (toggleState) GameContext.blinkPhase = !GameContext.blinkPhase;
  }

  @Override
  public void update(Graphics g) {
    boolean flag = toggleState;
    // The off-screen buffer and its graphics are made on first paint and reused, with text
    // anti-aliasing set once.
    if (backBuffer == null) {
      backBuffer = new BufferedImage(context.width, context.height, BufferedImage.TYPE_INT_RGB);
      bufferGraphics = backBuffer.createGraphics();
      bufferGraphics.setRenderingHint(
          RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    drawBackground(bufferGraphics);
    // A single semi-transparent black pixel, with alpha 0xA8 out of 0xFF, is stretched over the
    // whole panel to darken the background drawn beneath it.
    if (background == null) {
      background = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      background.setRGB(0, 0, 0xA8000000);
    }
    bufferGraphics.drawImage(background, 0, 0, context.width, context.height, this);
    bufferGraphics.setColor(GameApplet.foregroundColor);

    // Both offer states share the layout; only state 1 adds the note under the left column.
    if (state == 1 || state == 2) {
      bufferGraphics.setFont(GameApplet.headingFont);
      bufferGraphics.drawString(context.textManager.get(labels[4], wave), 35, 55);
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawStringWithMaxWidth(
        bufferGraphics,
        context.textManager.get(labels[1], product.getProductPrice(), wave),
        35, 90, -1, (context.width - 30) - 30);
      Image board = savedGame.getBoardImage();
      // The board image is drawn 150 by 136 centred on the column x, matching the click area in
      // mouseReleased.
      bufferGraphics.drawImage(board, leftColumnX - 75, 135, 150, 136, this);
      drawStats(bufferGraphics, leftColumnX, score, lives, gold, towers);
      if (state == 1) {
        bufferGraphics.setFont(GameApplet.tinyFont);
        StringDraw.drawString(bufferGraphics, context.textManager.get(labels[0]),
          leftColumnX, context.height - 25 - 20 - 5, 0);
      }
      board = context.gameSelect.getGameImage(savedGame.getLevel());
      bufferGraphics.drawImage(board, rightColumnX - 75, 135, 150, 136, this);
      // A fresh game is shown with score 0, 10 lives, 500 gold and no towers.
      drawStats(bufferGraphics, rightColumnX, 0, 10, 500, 0);
    }

    // States 3 and 4 draw only a centred message plus whatever buttons are still added.
    if (state == 3) {
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawString(bufferGraphics, context.textManager.get(labels[3], wave),
        context.width / 2, 200, 0);
    }

    if (state == 4) {
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawString(bufferGraphics, context.textManager.get(labels[2], wave),
        context.width / 2, 200, 0);
    }

    g.drawImage(backBuffer, 0, 0, this);
    if (GameContext.blinkPhase) toggleState = !flag;
  }

  /**
   * Draws four label and value rows at y 295, 315, 335 and 355; each label is drawn at x with
   * alignment 1 and each value starts 5 pixels to its right.
   */
  private void drawStats(Graphics g, int x, int score, int lives, int gold, int towers) {
    g.setFont(GameApplet.smallFont);
    StringDraw.drawString(g, context.textManager.get(labels[10]), x, 295, 1);
    g.drawString(context.textManager.getNumber(score), x + 5, 295);
    StringDraw.drawString(g, context.textManager.get(labels[13]), x, 315, 1);
    g.drawString(lives + "", x + 5, 315);
    StringDraw.drawString(g, context.textManager.get(labels[11]), x, 335, 1);
    g.drawString(context.textManager.getNumber(gold), x + 5, 335);
    StringDraw.drawString(g, context.textManager.get(labels[12]), x, 355, 1);
    g.drawString(towers + "", x + 5, 355);
  }

  /**
   * Dispatches on the button that fired; every handler removes the panel's components before it
   * leaves this screen.
   */
  public void actionPerformed(ActionEvent e) {
    boolean flag = toggleState;
    Object source = e.getSource();
    if (source == buyButton) {
      buyProduct();
      if (!flag) return;
    }
    if (source == newGameButton) {
      startNewGame();
      if (!flag) return;
    }
    if (source == buyCreditsButton) {
      removeAll();
      context.gameSelect.leaveGame(true);
      if (!flag) return;
    }
    if (source == menuButton) {
      removeAll();
      context.gameSelect.showLobby();
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (state == 1 || state == 2) {
      int x = e.getX();
      int y = e.getY();

      // Clicks inside the board images act as shortcuts: the left image buys, but only in state 2,
      // and the right image starts a new game. The vertical range 135 to 270 matches where update
      // draws both images.
      if (y >= 135 && y < 135 + 136) {
        if (state == 2 && x >= leftColumnX - 75 && x < leftColumnX + 75) {
          buyProduct();
          if (!toggleState) return;
        }
        if (x >= rightColumnX - 75 && x < rightColumnX + 75) {
          startNewGame();
        }
      }
    }
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}

  private void layoutButtons() {
    // A null layout lets every button be placed with absolute bounds.
    setLayout(null);

    // With too few credits a button to buy more credits takes the place of the buy button under
    // the left column.
    if (state == 1) {
      buyCreditsButton = new RoundedButton(context.textManager.get(labels[7]));
      buyCreditsButton.setBackground(GameApplet.greenColor);
      buyCreditsButton.setBounds(leftColumnX - 85, context.height - 25 - 20, 170, 20);
      buyCreditsButton.addActionListener(this);
      add(buyCreditsButton);
    }

    if (state != 1 || toggleState) {
      buyButton = new RoundedButton(
          context.textManager.get(labels[6], wave, product.getProductPrice()));
      buyButton.setBackground(GameApplet.greenColor);
      buyButton.setBounds(leftColumnX - 85, context.height - 25 - 25, 170, 25);
      buyButton.addActionListener(this);
      add(buyButton);
    }

    // The new game and menu buttons are added in every state, so buyProduct can re-add them after
    // removeAll.
    newGameButton = new RoundedButton(context.textManager.get(labels[5]));
    newGameButton.setBackground(GameApplet.greenColor);
    newGameButton.setBounds(rightColumnX - 85, context.height - 25 - 25, 170, 25);
    newGameButton.addActionListener(this);
    add(newGameButton);

    menuButton = new RoundedButton(context.textManager.get(labels[8]));
    menuButton.setBackground(GameApplet.blueColor);
    menuButton.setBounds(context.width - 20 - 115, context.height - 15 - 20, 115, 20);
    menuButton.addActionListener(this);
    add(menuButton);
  }

  private void buyProduct() {
    // Components are removed and the state set to 3 first, then a forced repaint is requested, so
    // the in-progress message is on screen before the purchase call is made.
    removeAll();
    state = 3;
    Tools.forcedRepaint(this);
    // A result of 1 resumes the saved game; any other result falls through to state 4.
    if (context.session.buyProduct(product) == 1) {
      context.gameSelect.showGameScreen(savedGame, true);
      if (!toggleState) return;
    }
    // After a purchase that did not complete, only the new game button, moved to the centre, and
    // the menu button are offered.
    state = 4;
    newGameButton.setLocation(context.width / 2 - 85, context.height - 30 - 25);
    add(newGameButton);
    add(menuButton);
    repaint();
  }

  /**
   * Starts a fresh game on the same level as the saved one.
   */
  private void startNewGame() {
    removeAll();
    context.gameSelect.openGame(savedGame.getLevel());
  }

}
