// Replacement of the framework's colour check box: a drawn box with a tick and a label; a click (or click())
// turns it and sends an ItemEvent; setState() does not.
package com.aapeli.colorgui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ColorCheckbox extends DrawnComponent implements ItemSelectable {
    private static final int BOX = 13;

    private boolean state;
    private Color boxBackground = Color.white;
    private Color boxForeground = Color.black;
    private ItemListener listeners;

    public ColorCheckbox(String label, boolean state) {
        super(label);
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        repaint();
    }

    // As a user's click: turns the box and tells the listeners.
    public void click() {
        clicked();
    }

    public void setBoxBackground(Color colour) {
        boxBackground = colour;
        repaint();
    }

    public void setBoxForeground(Color colour) {
        boxForeground = colour;
        repaint();
    }

    @Override
    public synchronized void addItemListener(ItemListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    @Override
    public synchronized void removeItemListener(ItemListener listener) {
        listeners = AWTEventMulticaster.remove(listeners, listener);
    }

    @Override
    public Object[] getSelectedObjects() {
        return state ? new Object[] {getLabel()} : null;
    }

    @Override
    void clicked() {
        setState(!state);
        ItemListener l = listeners;
        if (l != null) {
            l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getLabel(),
                    state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    @Override
    void drawFace(Graphics g, int w, int h) {
        if (isBackgroundSet()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }
        int y = (h - BOX) / 2;
        g.setColor(boxBackground);
        g.fillRect(0, y, BOX, BOX);
        g.setColor(boxForeground);
        g.drawRect(0, y, BOX - 1, BOX - 1);
        if (state) {
            g.drawLine(3, y + 6, 5, y + 9);
            g.drawLine(5, y + 9, 9, y + 3);
            g.drawLine(3, y + 7, 5, y + 10);
            g.drawLine(5, y + 10, 9, y + 4);
        }
        FontMetrics fm = g.getFontMetrics();
        g.setColor(textColour());
        drawText(g, getLabel() == null ? "" : getLabel(), BOX + 5, (h + fm.getAscent() - fm.getDescent()) / 2);
    }
}
