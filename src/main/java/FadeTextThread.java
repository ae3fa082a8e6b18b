import com.aapeli.client.StringDraw;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Fades a text from one colour to another in a background thread, then
 * repaints the panel.
 */
class FadeTextThread implements Runnable {

    // Components and Graphics object.
    private Panel panel;
    private Graphics graphics;

    // String information.
    private int startX, startY, maxWidth;
    private Font font;
    private String text;
    private Color fromColor, toColor;

    /**
     * Constructor.
     *
     * @param	panel		Panel which will be repainted when the fade is
     *						done.
     * @param	graphics	Graphics to draw the string on.
     * @param	startX		X coordinate of the text.
     * @param	startY		Y coordinate of the text baseline.
     * @param	font		Font used to draw with.
     * @param	text		The string to be drawn.
     * @param	fromColor	Color before beginning fading.
     * @param	toColor		Color after end fading.
     */
    protected FadeTextThread(Panel panel, Graphics graphics, int startX,
                             int startY, Font font, String text, Color fromColor, Color toColor) {
        this(panel, graphics, startX, startY, font, text, fromColor, toColor, -1);
    }

    /**
     * Constructor. A variant with max width information added.
     *
     * @param	panel		Panel which will be repainted when the fade is
     *						done.
     * @param	graphics	Graphics to draw the string on.
     * @param	startX		X coordinate of the text.
     * @param	startY		Y coordinate of the text baseline.
     * @param	font		Font used to draw with.
     * @param	text		The string to be drawn.
     * @param	fromColor	Color before beginning fading.
     * @param	toColor		Color after end of fading.
     * @param	maxWidth	The max. width in pixels; not positive for none.
     */
    protected FadeTextThread(Panel panel, Graphics graphics, int startX,
                             int startY, Font font, String text, Color fromColor, Color toColor,
                             int maxWidth) {
        this.panel = panel;
        this.graphics = graphics;
        this.startX = startX;
        this.startY = startY;
        this.font = font;
        this.text = text;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.maxWidth = maxWidth;
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        // Fade from fromColor to toColor, by taking them as a vector,
        // and drawing at each fraction of that vector.
        boolean tampered = GamePanel.tamperFlag;
        int fromRed, fromGreen, fromBlue;
        fromRed = fromColor.getRed();
        fromGreen = fromColor.getGreen();
        fromBlue = fromColor.getBlue();
        int toRed, toGreen, toBlue;
        toRed = toColor.getRed();
        toGreen = toColor.getGreen();
        toBlue = toColor.getBlue();
        int dRed, dGreen, dBlue;
        dRed = toRed - fromRed;
        dGreen = toGreen - fromGreen;
        dBlue = toBlue - fromBlue;

        // Draw it.
        for (int i = 0; i <= 9; i++) {
            // Set the color.
            graphics.setColor(new Color(fromRed + (int) (dRed * i / 10.0),
                    fromGreen + (int) (dGreen * i / 10.0),
                    fromBlue + (int) (dBlue * i / 10.0)));
            // Draw the string.
            graphics.setFont(font);
            if (tampered) {
                break;
            }
            if (maxWidth <= 0) {
                graphics.drawString(text, startX, startY);
                if (tampered) {
                    StringDraw.drawStringWithMaxWidth(graphics, text, startX, startY, -1, maxWidth);
                }
            } else {
                StringDraw.drawStringWithMaxWidth(graphics, text, startX, startY, -1, maxWidth);
            }

            // Sleep 50 ms between drawings.
            if (i < 9) {
                Tools.sleep(50);
            }
        }

        // Finally, repaint the panel.
        panel.repaint();
    }

}
