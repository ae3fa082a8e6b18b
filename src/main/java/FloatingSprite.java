/*
 * Drives one decorative sprite that drifts across a fixed area, starting just above it, until it
 * leaves. The constructor picks a random frame set, start column, speed and turning rate. Each
 * call to moveAndCheckEdge advances the position along the current heading, may rotate it by 45
 * degrees, steps the animation frame and reports whether the sprite has left the area; draw then
 * paints the current rotated frame centred on that position.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

class FloatingSprite {

  private static final String spriteSheetName = decodeString(decodeChars("P\022Z\0136@"));

  private Image[] sourceFrames;
  private Image[] rotatedFrames;
  private double posX;
  private double posY;
  /**
   * Heading in degrees, kept in [0, 360) and only ever changed in steps of 45; 0 points straight
   * down the screen.
   */
  private int angle;
  private double speed;
  private double turnChance;
  private int frameIndex;


  // first step of the string decoding: single characters get an extra XOR
  private static char[] decodeChars(String decode) {
    char key;
    char[] s = decode.toCharArray();
    if (s.length < 2) { key = (char) (s[0] ^ 0x46); s[0] = key; }
    return s;
  }

  // second step: XOR each character with a five-value rolling key
  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char ch = s[i];
      int code;
      switch (i % 5) {
      case  0: code = 51; break;
      case  1: code = 96; break;
      case  2: code = 63; break;
      case  3: code = 110; break;
      default: code = 70;
      }
      s[i] = (char) (ch ^ code);
    }
    return new String(s).intern();
  }


  protected FloatingSprite(GameContext context, ScorePanel scorePanel) {
    int type = (int) (Math.random() * 10.0);
    sourceFrames = context.imageManager.separateImages(spriteSheetName, 5, 10)[type];
    posX = (int) (1.0 + Math.random() * 583.0);
    posY = -12.5;
    speed = 2.0 + Math.random() * 2.0;
    turnChance = 0.01;
    // The two draws are independent, so the 0.1 chance overrides the 0.001 one when both succeed,
    // leaving about a 9% chance of 0.001 overall.
    if (Math.random() < 0.1) turnChance = 0.001;
    if (Math.random() < 0.1) turnChance = 0.1;
    angle = 0;
    rotatedFrames = Creep.rotateImages(sourceFrames, 0);
    frameIndex = 0;
  }


  protected boolean moveAndCheckEdge() {
    boolean flag = LobbyPanel.dirty;
    // Adding 90 degrees makes heading 0 move along +y: cos 90 = 0 and sin 90 = 1, so at speed 3
    // one call adds 3 to posY and nothing to posX.
    double dx = Math.cos(Math.toRadians(angle + 90)) * speed;
    double dy = Math.sin(Math.toRadians(angle + 90)) * speed;
    posX = posX + dx;
    posY = posY + dy;

    if (Math.random() < turnChance) {
      angle += Math.random() < 0.5 ? 45 : -45;
      if (angle < 0) angle += 360;
      else if (angle >= 360) angle -= 360;
      rotatedFrames = Creep.rotateImages(sourceFrames, angle);
    }

    frameIndex++;
    if (frameIndex == 5) frameIndex = 0;

    // A sprite counts as gone only when it is past a bound and not moving back inward; a new
    // sprite at y = -12.5 moving down reaches about -10.5 after one call and so is not reported.
    boolean hitX = (posX < -12.5 && dx <= 0.0)
            || (posX > 597.5 && dx >= 0.0);
    boolean hitY = (posY < -12.5 && dy <= 0.0)
            || (posY > 267.5 && dy >= 0.0);

    boolean result = hitX || hitY;
    if (GameContext.blinkPhase) LobbyPanel.dirty = !flag;
    return result;
  }

  protected void draw(Graphics g, ImageObserver observer) {
    int x = (int) (posX - 13 + 0.5);
    int y = (int) (posY - 13 + 0.5);
    g.drawImage(rotatedFrames[frameIndex], x, y, observer);
  }

}
