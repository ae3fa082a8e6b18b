// Replacement of the framework's image panel: a panel with a background image that its IPanel children
// draw at their own offset, so that they look see-through.
package com.aapeli.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class IPanel extends Panel {
    private Image background;
    private int backgroundX;
    private int backgroundY;

    public void setBackground(Image image) {
        setBackground(image, 0, 0);
    }

    // The image is drawn with its top left corner at (dx, dy) of this panel.
    public void setBackground(Image image, int dx, int dy) {
        background = image;
        backgroundX = dx;
        backgroundY = dy;
        repaint();
    }

    // Draws the nearest background image of this panel or its IPanel parents, at this panel's offset.
    public void drawBackground(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int offsetX = 0;
        int offsetY = 0;
        for (Component c = this; c instanceof IPanel; c = c.getParent()) {
            IPanel panel = (IPanel) c;
            if (panel.background != null) {
                g.drawImage(panel.background, panel.backgroundX - offsetX, panel.backgroundY - offsetY, this);
                return;
            }
            offsetX += c.getX();
            offsetY += c.getY();
        }
    }

    @Override
    public void paint(Graphics g) {
        update(g);
    }

    @Override
    public void update(Graphics g) {
        drawBackground(g);
    }
}
