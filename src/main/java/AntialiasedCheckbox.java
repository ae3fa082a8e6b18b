/*
 * Checkbox whose label is drawn with text antialiasing into an RGB BufferedImage buffer, and which
 * bumps a shared counter on RoundedButton while GameContext.blinkPhase is set.
 */
import com.aapeli.colorgui.ColorCheckbox;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class AntialiasedCheckbox extends ColorCheckbox
{
    public AntialiasedCheckbox(String label, boolean selected)
    {
	super(label, selected);
    }

    public Image createBuffer(int width, int height)
    {
	return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public void drawText(Graphics g, String text, int x, int y)
    {
	// The counter is read before drawing and written back plus one only when blinkPhase is true.
	int tampered = RoundedButton.antiTamperFlag;
	Graphics2D graphics = (Graphics2D)g;
	graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	graphics.drawString(text, x, y);
	if (GameContext.blinkPhase)
	    RoundedButton.antiTamperFlag = tampered + 1;
    }
}
