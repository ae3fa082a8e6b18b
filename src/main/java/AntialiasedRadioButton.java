/*
 * A radio button that paints into an opaque RGB off-screen buffer and turns on text antialiasing
 * for each Graphics handed to graphicsCreated, so its label is drawn with smoothed glyphs.
 */
import com.aapeli.colorgui.RadioButton;
import com.aapeli.colorgui.RadioButtonGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class AntialiasedRadioButton extends RadioButton {

    public AntialiasedRadioButton(String label, RadioButtonGroup group) {
        super(label, group);
    }

    public Image createBuffer(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public void graphicsCreated(Graphics graphics) {
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
