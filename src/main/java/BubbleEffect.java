/*
 * Drifting cloud effect spawned at a grid sprite. Each advance moves it by a small random per-tick
 * velocity, touches nearby enemies through the controller on some ticks, and counts down a
 * lifetime; advance returns false once that lifetime runs out. draw renders one main image plus
 * three jittering spark images, each with a glow. The sprite's flags, read once in the
 * constructor, decide whether the effect is boosted (stronger enemy call, wider and faster spark
 * jitter) and whether it lasts longer.
 */
import com.aapeli.client.ImageManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

class BubbleEffect {

    private Controller controller;
    private Slot boost;
    private Counter lifeTimer;
    private Image frameImage;
    private double posX, posY;
    private double velX, velY;
    private Image[] sparkFrames;
    private double[] offsetX, offsetY;
    private int frameCounter;
    private int frameLimit;

    protected BubbleEffect(ImageManager manager, Controller controller, GridSprite sprite) {
        this.controller = controller;
        this.boost = new Slot(sprite.hasStrongerShots());
        // Lifetime is a random 115 to 165 ticks, multiplied by 1.75 for longer clouds; for
        // example, 140 becomes 245.
        this.lifeTimer = new Counter((115 + Math.random() * 50) * (sprite.hasLongerClouds() ? 1.75 : 1.0));
        // Takes row 4 of the sheet split 3 by 7; the main image and each spark pick randomly among
        // its three frames.
        Image[] cloudImages = manager.separateImages(sheetName, 3, 7)[4];
        this.frameImage = cloudImages[(int) (Math.random() * 3)];
        int[] topLeft = sprite.getTopLeft();
        this.posX = topLeft[0] + 11.0;
        this.posY = topLeft[1] + 11.0;
        // Each velocity component is uniform in [-0.175, 0.175) pixels per tick.
        this.velX = Math.random() * 0.175 * 2 - 0.175;
        this.velY = Math.random() * 0.175 * 2 - 0.175;
        this.sparkFrames = new Image[3];
        for (int i = 0; i < 3; i++) {
            this.sparkFrames[i] = cloudImages[(int) (Math.random() * 3)];
        }
        this.offsetX = new double[3];
        this.offsetY = new double[3];
        resetOffsets();
        // Sparks re-jitter every 2 draws when boosted, otherwise every 3.
        this.frameLimit = this.boost.isFlag() ? 2 : 3;
    }

    protected boolean advance() {
        this.posX += this.velX;
        this.posY += this.velY;
        // Fires on roughly 60% of ticks; the final argument is 3 when boosted and 2 otherwise.
        if (Math.random() < 0.6) this.controller.applyEffectToEnemies(2, this.posX, this.posY, 17, this.boost.isFlag() ? 3 : 2);
        // The effect stays alive while the decremented timer is still positive.
        return this.lifeTimer.decrement() > 0;
    }

    protected void draw(Graphics2D canvas, ImageObserver observer) {
        drawFrame(canvas, observer, this.frameImage, this.posX, this.posY);
        // resetOffsets zeroes the counter, so the jitter repeats on a fixed frame cycle.
        this.frameCounter++;
        if (this.frameCounter >= this.frameLimit) resetOffsets();
        for (int i = 0; i < 3; i++) {
            drawFrame(canvas, observer, this.sparkFrames[i], this.posX + this.offsetX[i], this.posY + this.offsetY[i]);
        }
    }

    private void resetOffsets() {
        // Spark offsets are uniform in [-spread, spread): 3 pixels when boosted, 1.5 otherwise.
        double spread = this.boost.isFlag() ? 3 : 1.5;
        for (int i = 0; i < 3; i++) {
            this.offsetX[i] = Math.random() * spread * 2 - spread;
            this.offsetY[i] = Math.random() * spread * 2 - spread;
        }
        this.frameCounter = 0;
    }

    private void drawFrame(Graphics2D canvas, ImageObserver observer, Image image, double drawX, double drawY) {
        // Adding 0.5 before the int cast rounds positive coordinates; for example, posX 20.3 puts
        // the image at 22 and the glow at 27.
        canvas.drawImage(image, (int) (7.0 + drawX - 5.5 + 0.5), (int) (7.0 + drawY - 5.5 + 0.5), observer);
        this.controller.drawGlow((int) (7.0 + drawX + 0.5), (int) (7.0 + drawY + 0.5), 15, 0.30, 0, 0, 128, 0);
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        // One-character inputs get an extra XOR with 123 before the cyclic pass.
        if (chars.length < 2) {
            chars[0] ^= 123;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] cArray = chars;
        for (int i = 0, l = cArray.length; i < l; i++) {
            // XORs each character in place with a key chosen by its index mod 5, then interns the
            // result.
            cArray[i] ^= i % 5 == 0 ? 35 : (i % 5 == 1 ? 92 : (i % 5 == 2 ? 8 : (i % 5 == 3 ? 38 : 123)));
        }
        return new String(cArray).intern();
    }

    // Encoded data:
    private static final String sheetName =
            decodeString(decodeChars("P4gR\010"));
}
