/*
 * Plays a four-frame animation at a fixed point, using one row of a sprite sheet cut into 4 by 6
 * images, with the row chosen by type. The caller calls advance each tick until it returns false,
 * and calls paint to draw the current frame; types 4 and 3 also draw glows, stronger after
 * markBoosted.
 */
import com.aapeli.client.ImageManager;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

class FrameAnimation {

    private Controller controller;
    private int type, posX, posY, frameTick, frameDuration;
    private boolean boosted;
    private Image[] frames;

    private static final String spriteSheet = xorString(xorChars("C,,T\034U=3V\000"));
    /**
     * Ticks each frame stays on screen, indexed by type.
     */
    private static final int[] frameDelays = new int[]{2, 3, 2, 3, 3, 2};

    protected FrameAnimation(ImageManager imageManager, Controller controller, int type, double[] position) {
        this.controller = controller;
        this.type = type;

        if (position != null) {
            posX = (int) (0.5 + position[0]);
            posY = (int) (0.5 + position[1]);
        }

		frames = imageManager.separateImages(spriteSheet, 4, 6)[type];
        frameTick = 0;
        frameDuration = frameDelays[type];
        boosted = false;
	}

    protected void markBoosted() {
        boosted = true;
    }

    protected boolean advance() {
        frameTick++;
        // Four frames of frameDuration ticks each: with a duration of 3 the animation ends on tick
        // 12, and the reset keeps the frame index below 4.
        if (frameTick == 4 * frameDuration) {
            frameTick = 0;
            return false;
        }
        // An unboosted type 0 ends after two frames, e.g. on tick 4 for a duration of 2.
        if (type == 0 && !boosted) {
            if (frameTick == 2 * frameDuration) {
                return false;
            }
        }
        return true;
    }

    protected void paint(Graphics graphics, ImageObserver observer) {
        // The 7 offsets cancel, so the frame's corner is drawn at the stored point while the glows
        // are centred 7 pixels further in.
        int drawX = 7 + posX - 7, drawY = 7 + posY - 7;
        graphics.drawImage(frames[frameTick / frameDuration], drawX, drawY, observer);
        // Progress runs from 0 toward 1; it grows the glow's third argument and fades its fourth.
        double frameFraction = 1.0 * frameTick / (4 * frameDuration);
        if (type == 4) {
            controller.drawGlow(7 + posX, 7 + posY, (int) (10 + 100 * frameFraction), 1.0 - frameFraction, 0, 255, 255, 255);
            if (boosted) {
                controller.drawGlow(7 + posX, 7 + posY, (int) (10 + 40 * frameFraction), 1.0 - frameFraction, 0, 255, 0, 0);
            }
        }
        if (type == 3 && boosted) {
            controller.drawGlow(7 + posX, 7 + posY, 10, (1.0 - frameFraction) * 0.75, 0, 240, 64, 0);
        }
    }

    protected void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    // STRING OBFUSCATOR

    private static String xorString(char[] chars) {
        // Each char is XORed with a key that cycles every five positions, and interning shares one
        // String per result.
        for (int i=0, l=chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 38 : (i % 5 == 1) ? 84 : (i % 5 == 2) ? 92 : (i % 5 == 3) ? 56 : 115;
        }
        return (new String(chars)).intern();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 115;
        return chars;
    }
}
