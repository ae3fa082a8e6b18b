/*
 * Double-buffered 585 by 255 panel that draws a high-score table for the selected game: a title,
 * column headers, one row per entry in rankNames, the current player's personal row, then the
 * footer. Rank rows come from context.screens.getScoreRow, and the personal row is parsed from the
 * session's PersonalScoreUnit client data. setSelected stores the game index, repaints and
 * notifies the screen controller. When LobbyPanel.dirty is set, the table stops after the first
 * rank label, but the personal row and footer are still drawn.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.PersonalScoreUnit;
import com.aapeli.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ScorePanel extends IPanel
{
    /**
     * Filled in the static block; rankCount sets the number of table rows and the height of the
     * gap above the personal row.
     */
    protected static final String[] rankNames;
    public static final int rankCount;
    private GameContext context;
    private FooterPanel footer;
    private int selectedIndex;
    private BufferedImage buffer;
    private Graphics2D bufferGraphics;
    private static final String[] strings = {
	    decodeString(toXorChars("+{ac'+G~}#!}|")),
	    decodeString(toXorChars("+{ac'+Gjp6=")),
	    decodeString(toXorChars("+{ac'+G|p,36")),
	    decodeString(toXorChars("+{ac'+Gzx64}")),
	    decodeString(toXorChars("+{ac'+G`~,=")),
	    decodeString(toXorChars("4}xt.v")),
	    decodeString(toXorChars("+{ac'+Gaf,")),
	    decodeString(toXorChars("+{ac'+Gyp4=")),
	    decodeString(toXorChars("+{ac'+G}r-*}")),
	    decodeString(toXorChars(":"))
    };

    static {
	rankNames = new String[] {
		decodeString(toXorChars("9tbe+5}")),
		decodeString(toXorChars("5w`e*")),
		decodeString(toXorChars("/}kz")),
		decodeString(toXorChars(",wjp;"))
	};
	rankCount = rankNames.length;
    }
	
    protected ScorePanel(GameContext context)
    {
	this.context = context;
	// Starts on game index 1. setSelected also calls context.screens, so that field must already
	// be set.
	int level = 1;
	setSize(585, 255);
	setSelected(level);
	footer = new FooterPanel(context, this);
    }

    public void update(Graphics g)
    {
	// Read once per paint, so the loop and the date handling agree.
	boolean dirty = LobbyPanel.dirty;
	int yOffset;

	// The buffer and its Graphics2D are created on first paint and reused; text antialiasing is
	// set on them once.
	if (buffer == null) {
	    buffer = new BufferedImage(585, 255, BufferedImage.TYPE_INT_RGB);
	    bufferGraphics = buffer.createGraphics();
	    bufferGraphics.setRenderingHint(
		    RenderingHints.KEY_TEXT_ANTIALIASING,
		    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	drawBackground(bufferGraphics);

	// Column x positions: rank 130, name 150, wave 310, score 370, date 400.
	int tableOffset = 160;
	yOffset = 91;
	int rankX = tableOffset - 30;
	int nameX = tableOffset - 10;
	int waveX = tableOffset + 150;
	int scoreX = tableOffset + 210;
	int dateX = tableOffset + 240;
	bufferGraphics.setColor(GameApplet.shadowColor);

	bufferGraphics.setFont(GameApplet.titleFont);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[3]),
		292,
		yOffset - 55,
		0);

	bufferGraphics.setFont(GameApplet.subheadingFont);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[5] + GameSelectPanel.gameNames[selectedIndex]),
		292,
		yOffset - 33 + 1,
		0);

	bufferGraphics.setFont(GameApplet.boldSmallFont);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[0]),
		nameX,
		yOffset + 4,
		-1);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[7]),
		waveX,
		yOffset + 4,
		1);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[8]),
		scoreX,
		yOffset + 4,
		1);
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[1]),
		dateX,
		yOffset + 4,
		-1);
	bufferGraphics.setFont(GameApplet.smallFont);

	int backgroundRed = GameApplet.backgroundColor.getRed();
	int backgroundGreen = GameApplet.backgroundColor.getGreen();
	int backgroundBlue = GameApplet.backgroundColor.getBlue();
	int shadowRed = GameApplet.shadowColor.getRed();
	int shadowGreen = GameApplet.shadowColor.getGreen();
	int shadowBlue = GameApplet.shadowColor.getBlue();
	int mossRed = GameApplet.mossColor.getRed();
	int mossGreen = GameApplet.mossColor.getGreen();
	int mossBlue = GameApplet.mossColor.getBlue();
	int i = 0;
	// The first check guards an empty rankNames; otherwise the loop ends when i reaches rankCount
	// or dirty is set.
	do {
	    if (i >= rankCount)
		break;
	    // Rank label color fades from the shadow color towards the moss color
	    bufferGraphics.setColor(
		    new Color(
			shadowRed + i * (mossRed - shadowRed) / rankCount,
			shadowGreen + i * (mossGreen - shadowGreen) / rankCount,
			shadowBlue + i * (mossBlue - shadowBlue) / rankCount));
	    // The color set above, with rankCount 4, is shadow plus i/4 of the gap to moss, truncated:
	    // shadow 0 and moss 10 give 0, 2, 5, 7.
	    StringDraw.drawString(
		    bufferGraphics,
		    context.textManager.get(strings[2] + rankNames[i]),
		    rankX,
		    yOffset + 35 + i * 22,
		    1);
	    // With dirty set, only the first rank label is drawn; row data and the other ranks are
	    // skipped.
	    if (dirty)
		break;
	    String rowData[] = context.screens.getScoreRow(selectedIndex, i);
	    // A present row reaches continue and skips the placeholder; a null row gets the
	    // placeholder text instead.
	    if (rowData != null) {
		StringDraw.drawString(
			bufferGraphics,
			rowData[0],
			nameX,
			yOffset + 35 + i * 22,
			-1);
		String waveText = rowData[1];
		// Empty fields stay blank; others are parsed as ints and formatted by getNumber, and a
		// non-numeric field throws out of update.
		if (!waveText.equals("")) waveText = context.textManager.getNumber(Integer.parseInt(waveText));
		StringDraw.drawString(bufferGraphics, waveText, waveX, yOffset + 35 + i * 22, 1);
		String scoreText = rowData[2];
		if (!scoreText.equals("")) scoreText = context.textManager.getNumber(Integer.parseInt(scoreText));
		StringDraw.drawString(bufferGraphics, scoreText, scoreX, yOffset + 35 + i * 22, 1);
		String dateText = rowData[4];
		if (!dateText.equals("")) {
		    long timestamp = Long.parseLong(rowData[4]);
		    // Every rank except the last shows the date with today or yesterday wording; the last
		    // rank shows the clock form.
		    if (i < rankCount - 1) {
			dateText = context.textManager.getDateWithTodayYesterday(timestamp);
			if (dirty) {
			    GameContext.blinkPhase = !GameContext.blinkPhase;
			    dateText = context.textManager.getClock(timestamp, true);
			}
		    } else {
			dateText = context.textManager.getClock(timestamp, true);
		    }
		}
		StringDraw.drawString(bufferGraphics, dateText, dateX, yOffset + 35 + i * 22, -1);
		if (!dirty)
		    continue;
	    }
	    // The placeholder color is the per-channel average of background and shadow, so 200 and
	    // 100 give 150.
	    bufferGraphics.setColor(
		    new Color(
			(backgroundRed + shadowRed) / 2,
			(backgroundGreen + shadowGreen) / 2,
			(backgroundBlue + shadowBlue) / 2));
	    StringDraw.drawString(
		    bufferGraphics,
		    context.textManager.get(strings[4]),
		    nameX,
		    yOffset + 35 + i * 22,
		    -1);
	} while (++i < rankCount && !dirty);

	bufferGraphics.setColor(GameApplet.shadowColor);
	// A null score, or client data without two commas, throws; the catch blanks all four personal
	// fields.
	PersonalScoreUnit score = context.session.getPersonalScore(GameSelectPanel.gameNames[selectedIndex]);
	String playerName;
	String playerScore;
	String playerWave;
	String scoreDate;
	try {
	    playerName = context.session.getNick();
	    String clientData = score.getClientData();
	    // Client data "12,3400,x" gives idx 2 and idx2 7, so wave is "12" and the score is 3400
	    // formatted by getNumber.
	    int idx = clientData.indexOf(',');
	    int idx2 = clientData.indexOf(',', idx + 1);
	    playerWave = clientData.substring(0, idx);
	    playerScore = context.textManager.getNumber(Integer.parseInt(clientData.substring(idx + 1, idx2)));
	    long ts = score.getTimeStamp();
	    scoreDate = context.textManager.getDateWithTodayYesterday(ts) + strings[9] + context.textManager.getClock(ts, true);
	} catch (Exception exception) {
	    scoreDate = "";
	    playerScore = "";
	    playerWave = "";
	    playerName = "";
	}
	// The personal row sits below the table at 91 + 40 + 4 * 22 + 2 = 221 when there are four
	// ranks.
	StringDraw.drawString(
		bufferGraphics,
		context.textManager.get(strings[6]),
		tableOffset - 30,
		yOffset + 40 + rankCount * 22 + 2,
		1);
	StringDraw.drawString(bufferGraphics, playerName, nameX, yOffset + 40 + rankCount * 22 + 2, -1);
	StringDraw.drawString(bufferGraphics, playerWave, waveX, yOffset + 40 + rankCount * 22 + 2, 1);
	StringDraw.drawString(bufferGraphics, playerScore, scoreX, yOffset + 40 + rankCount * 22 + 2, 1);
	StringDraw.drawString(bufferGraphics, scoreDate, dateX, yOffset + 40 + rankCount * 22 + 2, -1);

	// The footer is drawn into the buffer after the table, then the whole buffer is copied to the
	// screen.
	footer.draw(bufferGraphics, this);
	g.drawImage(buffer, 0, 0, this);
    }

    protected void setSelected(int level)
    {
	// The index drives the gameNames lookups and getScoreRow; it is stored, the panel repaints,
	// then the index goes to the screen controller.
	selectedIndex = level;
	repaint();
	context.screens.select(level);
    }

    protected void hideFooter()
    {
	footer.hide();
    }

    protected void showFooter()
    {
	footer.show();
    }

    // First step of decoding an embedded string literal
    private static char[] toXorChars(String string)
    {
	char[] chars = string.toCharArray();
	// Only one-character literals get this extra XOR.
	if (chars.length < 2)
	    chars[0] = (char) (chars[0] ^ 0x42);
	return chars;
    }

    // XORs each character with a five-byte repeating key
    private static String decodeString(char[] data)
    {
	for (int i = 0, length = data.length; i < length; i++) {
	    data[i] = (char) (data[i] ^ switch (i % 5) {
		    case 0 -> (char) 0x58;
		    case 1 -> (char) 0x18;
		    case 2 -> (char) 0x0e;
		    case 3 -> (char) 0x11;
		    default -> (char) 0x42;
		    });
	}
	return new String(data).intern();
    }
}
