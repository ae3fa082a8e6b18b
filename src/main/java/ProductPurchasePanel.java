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

  private GameContext game;
  private GamePanel offer;
  private Product product;
  private int state;
  private int leftColumnX;
  private int rightColumnX;
  private RoundedButton buyButton;
  private RoundedButton returnButton;
  private RoundedButton closeButton;
  private RoundedButton menuButton;
  private int level;
  private int attack;
  private int defense;
  private int speed;
  private int health;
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

  public ProductPurchasePanel(GameContext game, GamePanel offer, Product product) {
    this.game = game;
    this.offer = offer;
    this.product = product;

    setSize(game.width, game.height);
    setBackground(game.imageManager.get(labels[9]));
    int[] stats = offer.getStatistics();
    level = stats[0];
    attack = stats[1];
    defense = stats[2];
    speed = stats[3];
    health = stats[4];

    state = game.session.getCredits() >= product.getProductPrice()
        ? 2 : 1;
    leftColumnX = game.width / 4 - 20;
    rightColumnX = (game.width * 3) / 4 - 120;

    layoutButtons();
    addMouseListener(this);

    if (toggleState) GameContext.blinkPhase = !GameContext.blinkPhase;
  }

  @Override
  public void update(Graphics g) {
    boolean flag = toggleState;
    if (backBuffer == null) {
      backBuffer = new BufferedImage(game.width, game.height, BufferedImage.TYPE_INT_RGB);
      bufferGraphics = backBuffer.createGraphics();
      bufferGraphics.setRenderingHint(
          RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    drawBackground(bufferGraphics);
    if (background == null) {
      background = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      background.setRGB(0, 0, 0xA8000000);
    }
    bufferGraphics.drawImage(background, 0, 0, game.width, game.height, this);
    bufferGraphics.setColor(GameApplet.foregroundColor);

    if (state == 1 || state == 2) {
      bufferGraphics.setFont(GameApplet.headingFont);
      bufferGraphics.drawString(game.textManager.get(labels[4], level), 35, 55);
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawStringWithMaxWidth(
        bufferGraphics,
        game.textManager.get(labels[1], product.getProductPrice(), level),
        35, 90, -1, (game.width - 30) - 30);
      Image board = offer.getBoardImage();
      bufferGraphics.drawImage(board, leftColumnX - 75, 135, 150, 136, this);
      drawStats(bufferGraphics, leftColumnX, attack, defense, speed, health);
      if (state == 1) {
        bufferGraphics.setFont(GameApplet.tinyFont);
        StringDraw.drawString(bufferGraphics, game.textManager.get(labels[0]),
          leftColumnX, game.height - 25 - 20 - 5, 0);
      }
      board = game.gameSelect.getGameImage(offer.getLevel());
      bufferGraphics.drawImage(board, rightColumnX - 75, 135, 150, 136, this);
      drawStats(bufferGraphics, rightColumnX, 0, 10, 500, 0);
    }

    if (state == 3) {
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawString(bufferGraphics, game.textManager.get(labels[3], level),
        game.width / 2, 200, 0);
    }

    if (state == 4) {
      bufferGraphics.setFont(GameApplet.smallFont);
      StringDraw.drawString(bufferGraphics, game.textManager.get(labels[2], level),
        game.width / 2, 200, 0);
    }

    g.drawImage(backBuffer, 0, 0, this);
    if (GameContext.blinkPhase) toggleState = !flag;
  }

  private void drawStats(Graphics g, int x, int ki, int def, int spd, int hp) {
    g.setFont(GameApplet.smallFont);
    StringDraw.drawString(g, game.textManager.get(labels[10]), x, 295, 1);
    g.drawString(game.textManager.getNumber(ki), x + 5, 295);
    StringDraw.drawString(g, game.textManager.get(labels[13]), x, 315, 1);
    g.drawString(def + "", x + 5, 315);
    StringDraw.drawString(g, game.textManager.get(labels[11]), x, 335, 1);
    g.drawString(game.textManager.getNumber(spd), x + 5, 335);
    StringDraw.drawString(g, game.textManager.get(labels[12]), x, 355, 1);
    g.drawString(hp + "", x + 5, 355);
  }

  public void actionPerformed(ActionEvent e) {
    boolean flag = toggleState;
    Object source = e.getSource();
    if (source == buyButton) {
      buyProduct();
      if (!flag) return;
    }
    if (source == returnButton) {
      returnToOffers();
      if (!flag) return;
    }
    if (source == closeButton) {
      removeAll();
      game.gameSelect.leaveGame(true);
      if (!flag) return;
    }
    if (source == menuButton) {
      removeAll();
      game.gameSelect.showLobby();
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (state == 1 || state == 2) {
      int x = e.getX();
      int y = e.getY();

      if (y >= 135 && y < 135 + 136) {
        if (state == 2 && x >= leftColumnX - 75 && x < leftColumnX + 75) {
          buyProduct();
          if (!toggleState) return;
        }
        if (x >= rightColumnX - 75 && x < rightColumnX + 75) {
          returnToOffers();
        }
      }
    }
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}

  private void layoutButtons() {
    setLayout(null);

    if (state == 1) {
      closeButton = new RoundedButton(game.textManager.get(labels[7]));
      closeButton.setBackground(GameApplet.greenColor);
      closeButton.setBounds(leftColumnX - 85, game.height - 25 - 20, 170, 20);
      closeButton.addActionListener(this);
      add(closeButton);
    }

    if (state != 1 || toggleState) {
      buyButton = new RoundedButton(
          game.textManager.get(labels[6], level, product.getProductPrice()));
      buyButton.setBackground(GameApplet.greenColor);
      buyButton.setBounds(leftColumnX - 85, game.height - 25 - 25, 170, 25);
      buyButton.addActionListener(this);
      add(buyButton);
    }

    returnButton = new RoundedButton(game.textManager.get(labels[5]));
    returnButton.setBackground(GameApplet.greenColor);
    returnButton.setBounds(rightColumnX - 85, game.height - 25 - 25, 170, 25);
    returnButton.addActionListener(this);
    add(returnButton);

    menuButton = new RoundedButton(game.textManager.get(labels[8]));
    menuButton.setBackground(GameApplet.blueColor);
    menuButton.setBounds(game.width - 20 - 115, game.height - 15 - 20, 115, 20);
    menuButton.addActionListener(this);
    add(menuButton);
  }

  private void buyProduct() {
    removeAll();
    state = 3;
    Tools.forcedRepaint(this);
    if (game.session.buyProduct(product) == 1) {
      game.gameSelect.showGameScreen(offer, true);
      if (!toggleState) return;
    }
    state = 4;
    returnButton.setLocation(game.width / 2 - 85, game.height - 30 - 25);
    add(returnButton);
    add(menuButton);
    repaint();
  }

  private void returnToOffers() {
    removeAll();
    game.gameSelect.openGame(offer.getLevel());
  }

}
