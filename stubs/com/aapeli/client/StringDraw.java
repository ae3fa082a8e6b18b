// Replacement of the framework's text drawing: aligned text (align -1 left, 0 centre, 1 right of x),
// text wrapped at word breaks into lines no wider than maxWidth, and outlined text.
package com.aapeli.client;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class StringDraw {

    // Returns the width of the text.
    public static int drawString(Graphics g, String s, int x, int y, int align) {
        int width = g.getFontMetrics().stringWidth(s);
        g.drawString(s, align < 0 ? x : align == 0 ? x - width / 2 : x - width, y);
        return width;
    }

    // Returns the number of lines.
    public static int drawStringWithMaxWidth(Graphics g, String s, int x, int y, int align, int maxWidth) {
        return drawOutlinedStringWithMaxWidth(g, null, s, x, y, align, maxWidth);
    }

    public static int drawOutlinedStringWithMaxWidth(Graphics g, Color outline, String s, int x, int y, int align,
                                                     int maxWidth) {
        FontMetrics fm = g.getFontMetrics();
        List<String> lines = wrap(fm, s, maxWidth);
        Color colour = g.getColor();
        for (int i = 0; i < lines.size(); i++) {
            int lineY = y + i * fm.getHeight();
            if (outline != null) {
                g.setColor(outline);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        drawString(g, lines.get(i), x + dx, lineY + dy, align);
                    }
                }
                g.setColor(colour);
            }
            drawString(g, lines.get(i), x, lineY, align);
        }
        return lines.size();
    }

    private static List<String> wrap(FontMetrics fm, String s, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : s.split("\n")) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && fm.stringWidth(longer) > maxWidth) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
