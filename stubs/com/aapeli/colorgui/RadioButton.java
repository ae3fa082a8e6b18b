// Replacement of the framework's radio button: a drawn choice with a label and a mark (an icon when one is set,
// else a circle); a click chooses it within its group and sends an ActionEvent.
package com.aapeli.colorgui;

import java.awt.AWTEventMulticaster;
import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RadioButton extends DrawnComponent {
    private static final int MARK = 12;

    private final RadioButtonGroup group;
    private boolean state;
    private boolean boldSelected;
    private ActionListener listeners;

    public RadioButton(String label, RadioButtonGroup group) {
        super(label);
        this.group = group;
        group.add(this);
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
        if (state) {
            group.chosen(this);
        }
        repaint();
    }

    // Whether the chosen button's label is bold.
    public void boldSelected(boolean bold) {
        boldSelected = bold;
        repaint();
    }

    public synchronized void addActionListener(ActionListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    @Override
    void clicked() {
        if (state && !group.canDeselect()) {
            return;
        }
        setState(!state);
        ActionListener l = listeners;
        if (l != null) {
            l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel() == null ? "" : getLabel()));
        }
    }

    @Override
    void drawFace(Graphics g, int w, int h) {
        if (isBackgroundSet()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }
        g.setColor(textColour());
        int x = 4;
        if (hasIcon()) {
            drawIcon(g, x, h);
        } else {
            g.drawOval(x, (h - MARK) / 2, MARK - 1, MARK - 1);
            if (state) {
                g.fillOval(x + 3, (h - MARK) / 2 + 3, MARK - 6, MARK - 6);
            }
        }
        x += Math.max(MARK + 4, iconWidth());
        if (state && boldSelected) {
            g.setFont(g.getFont().deriveFont(Font.BOLD));
        }
        FontMetrics fm = g.getFontMetrics();
        drawText(g, getLabel() == null ? "" : getLabel(), x, (h + fm.getAscent() - fm.getDescent()) / 2);
    }
}
