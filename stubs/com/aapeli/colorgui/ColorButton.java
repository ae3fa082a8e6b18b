// Replacement of the framework's colour button: a drawn button in its background colour with a label, an
// optional icon and an optional second line; a click sends an ActionEvent.
package com.aapeli.colorgui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ColorButton extends DrawnComponent {
    private static final Color DEFAULT_COLOUR = new Color(0xd0d0d0);

    private String secondaryLabel;
    private ActionListener listeners;

    public ColorButton() {
        this(null);
    }

    public ColorButton(String label) {
        super(label);
    }

    // A smaller second line under the label (null: none).
    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
        repaint();
    }

    public synchronized void addActionListener(ActionListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    @Override
    void clicked() {
        ActionListener l = listeners;
        if (l != null) {
            l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel() == null ? "" : getLabel()));
        }
    }

    @Override
    void drawFace(Graphics g, int w, int h) {
        Color face = isBackgroundSet() ? getBackground() : DEFAULT_COLOUR;
        g.setColor(pressed ? face.darker() : hover ? face.brighter() : face);
        g.fillRect(0, 0, w, h);
        g.setColor(face.darker().darker());
        g.drawRect(0, 0, w - 1, h - 1);

        String label = getLabel() == null ? "" : getLabel();
        FontMetrics fm = g.getFontMetrics();
        int x = (w - iconWidth() - fm.stringWidth(label)) / 2;
        x = drawIcon(g, Math.max(2, x), h);
        g.setColor(textColour());
        if (secondaryLabel == null) {
            drawText(g, label, x, (h + fm.getAscent() - fm.getDescent()) / 2);
            return;
        }
        drawText(g, label, x, h / 2 - 1);
        Font font = g.getFont();
        g.setFont(font.deriveFont(font.getSize2D() - 2));
        drawText(g, secondaryLabel, x, h / 2 + g.getFontMetrics().getAscent() - 1);
        g.setFont(font);
    }
}
