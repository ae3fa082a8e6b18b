// Replacement of the framework's drawn-component base (not used by the game directly): the buffered painting
// of ColorButton, ColorCheckbox and RadioButton, with the hooks the game's subclasses override.
package com.aapeli.colorgui;

import com.aapeli.client.IPanel;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

abstract class DrawnComponent extends Canvas {
    private String label;
    private Image icon;
    private int iconWidth;
    private int iconHeight;
    private Image buffer;
    boolean pressed;
    boolean hover;

    DrawnComponent(String label) {
        this.label = label;
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    // Hooks, in the order paint calls them.
    public Image createBuffer(int width, int height) {
        return createImage(width, height);
    }

    public void graphicsCreated(Graphics g) {
    }

    public void baseBackgroundDrawn(Graphics g) {
    }

    public void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        repaint();
    }

    public void setIconImage(Image icon) {
        setIconImage(icon, icon == null ? 0 : icon.getWidth(null), icon == null ? 0 : icon.getHeight(null));
    }

    public void setIconImage(Image icon, int width, int height) {
        this.icon = icon;
        iconWidth = width;
        iconHeight = height;
        repaint();
    }

    @Override
    public void update(Graphics g) {
        paint(g);
    }

    // The parent's look (its IPanel background, or its colour), then the face drawn by the subclass.
    @Override
    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h) {
            buffer = createBuffer(w, h);
        }
        Graphics bg = buffer.getGraphics();
        graphicsCreated(bg);
        Container parent = getParent();
        if (parent instanceof IPanel) {
            Graphics pg = bg.create();
            pg.translate(-getX(), -getY());
            ((IPanel) parent).drawBackground(pg);
            pg.dispose();
        } else {
            bg.setColor(parent != null ? parent.getBackground() : Color.lightGray);
            bg.fillRect(0, 0, w, h);
        }
        baseBackgroundDrawn(bg);
        Font font = getFont();
        bg.setFont(font != null ? font : new Font("Dialog", Font.PLAIN, 12));
        drawFace(bg, w, h);
        bg.dispose();
        g.drawImage(buffer, 0, 0, this);
    }

    abstract void drawFace(Graphics g, int w, int h);

    abstract void clicked();

    // The icon (if any) at x, vertically centred; returns the x after it.
    int drawIcon(Graphics g, int x, int h) {
        if (icon == null) {
            return x;
        }
        g.drawImage(icon, x, (h - iconHeight) / 2, iconWidth, iconHeight, this);
        return x + iconWidth + 4;
    }

    boolean hasIcon() {
        return icon != null;
    }

    int iconWidth() {
        return icon == null ? 0 : iconWidth + 4;
    }

    Color textColour() {
        return isForegroundSet() ? getForeground() : Color.black;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                pressed = true;
                break;
            case MouseEvent.MOUSE_RELEASED:
                boolean click = pressed && contains(e.getPoint());
                pressed = false;
                if (click) {
                    clicked();
                }
                break;
            case MouseEvent.MOUSE_ENTERED:
                hover = true;
                break;
            case MouseEvent.MOUSE_EXITED:
                hover = false;
                pressed = false;
                break;
            default:
                return;
        }
        repaint();
    }
}
