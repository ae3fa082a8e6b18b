/*
 * A ColorButton that draws into an RGB BufferedImage, turns on text antialiasing and clips its
 * background to a rectangle with the corner pixels cut off.
 */
import com.aapeli.colorgui.ColorButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class RoundedButton extends ColorButton {
    private int width;
    private int height;
    public static int antiTamperFlag = 0;

    public RoundedButton() {
    }

    public RoundedButton(String label) {
        super(label);
    }

    /**
     * The stored size is used later by baseBackgroundDrawn to build its clip, so this must run
     * before that.
     */
    public Image createBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public void graphicsCreated(Graphics graphics) {
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void baseBackgroundDrawn(Graphics graphics) {
        byte flag = antiTamperFlag != 0 ? (byte) 1 : 0;
        // The twelve points run from (1,0) to (width-1,0), step out to (width,1), down to
        // (width,height-1) and around the other sides, so each corner pixel lies outside the clip.
        graphics.setClip(new Polygon(
                new int[]{1, width - 1, width - 1, width, width, width - 1, width - 1, 1, 1, 0, 0, 1},
                new int[]{0, 0, 1, 1, height - 1, height - 1, height, height, height - 1, height - 1, 1, 1},
                12));
        if (flag != 0) {
            GameContext.blinkPhase = !GameContext.blinkPhase;
        }
    }
}
