// Replacement of the framework's progress bar: a border of the given width around a bar that fills from the
// left by the progress (0 .. 1).
package com.aapeli.colorgui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class ProgressBar extends Canvas {
    private final int borderWidth;
    private double progress;
    private Color borderColour = Color.black;
    private Color backgroundColour = Color.white;
    private Color barColour = Color.blue;

    public ProgressBar(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0.0, Math.min(1.0, progress));
        repaint();
    }

    public void setBorderColor(Color colour) {
        borderColour = colour;
        repaint();
    }

    public void setBackgroundColor(Color colour) {
        backgroundColour = colour;
        repaint();
    }

    public void setBarColor(Color colour) {
        barColour = colour;
        repaint();
    }

    @Override
    public void update(Graphics g) {
        paint(g);
    }

    @Override
    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int b = borderWidth;
        g.setColor(borderColour);
        g.fillRect(0, 0, w, h);
        g.setColor(backgroundColour);
        g.fillRect(b, b, w - 2 * b, h - 2 * b);
        g.setColor(barColour);
        g.fillRect(b, b, (int) ((w - 2 * b) * progress + 0.5), h - 2 * b);
    }
}
