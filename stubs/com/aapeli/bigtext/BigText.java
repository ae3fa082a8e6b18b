// Replacement of the framework's big text: a line of big bold text with a dark outline, drawn with a font,
// in a colour with an alpha (0 clear .. 255 solid).
package com.aapeli.bigtext;

import com.aapeli.client.ImageManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class BigText {
    private static final Font FONT = new Font("Dialog", Font.BOLD, 40);

    private final String text;
    private final Color colour;
    private int alpha;

    // Drawn with a font, the text needs no letter images.
    public static void initialize(ImageManager images) {
    }

    public BigText(String text, Color colour) {
        this(text, colour, 255);
    }

    public BigText(String text, Color colour, int alpha) {
        this.text = text;
        this.colour = colour;
        this.alpha = alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    // ax, ay: where (x, y) is on the text: -1 left / top, 0 centre, 1 right / bottom.
    public void drawText(Graphics g, int x, int y, int ax, int ay) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(FONT);
        FontMetrics fm = g2.getFontMetrics();
        int left = x - (ax + 1) * fm.stringWidth(text) / 2;
        int baseline = y - (ay + 1) * fm.getAscent() / 2 + fm.getAscent();
        g2.setColor(new Color(0, 0, 0, alpha));
        for (int d = -2; d <= 2; d += 4) {
            g2.drawString(text, left + d, baseline);
            g2.drawString(text, left, baseline + d);
        }
        g2.setColor(new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), alpha));
        g2.drawString(text, left, baseline);
        g2.dispose();
    }
}
