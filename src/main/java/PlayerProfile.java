/*
 * Holds player options and one-time tip flags and stores them as a versioned, comma-separated
 * string of "1" and "0" tokens. load keeps the raw input, then parses version 1 (four option
 * flags) or version 2 (those plus six tip flags). takeChanges serializes the current fields and
 * returns the text only when it differs from the last loaded or returned string. qualityChosen is
 * not serialized; it only records that a load got past the four common flags.
 */
import java.util.StringTokenizer;

public class PlayerProfile
{
    public boolean audioEnabled;
    public boolean qualityEnabled;
    public boolean gridEnabled;
    public boolean healthBarsEnabled;
    public boolean qualityChosen;
    public boolean level1TipShown;
    public boolean level2TipShown;
    public boolean level3TipShown;
    public boolean level4TipShown;
    public boolean guestTipShown;
    public boolean badgeTipShown;
    private String settingsData;
    private static final String versionPrefix = decodeString(toXorChars("^~"));

    protected PlayerProfile()
    {
	// These defaults stay in effect until load succeeds, and qualityChosen stays false if no valid
	// data arrives.
	qualityChosen = false;
	audioEnabled = qualityEnabled = gridEnabled = true;
	healthBarsEnabled = false;
	badgeTipShown = false;
	guestTipShown = level4TipShown = level3TipShown = level2TipShown = level1TipShown = false;
    }

    protected void load(String data)
    {
	settingsData = data;
	// A parse failure stops at the failing token, and fields assigned before it keep their new
	// values.
	try {
	    // The layout is version, colon, then flags; with no colon, indexOf returns -1, substring
	    // throws and the fields stay unchanged.
	    int i = data.indexOf(':');
	    int version = Integer.parseInt(data.substring(0, i));

	    // Other versions are ignored, but settingsData already holds the input, so takeChanges
	    // compares against it.
	    if (version != 1 && version != 2)
		return;

	    StringTokenizer tokens = new StringTokenizer(data.substring(i + 1), ",");
	    audioEnabled = stringToFlag(tokens.nextToken());
	    qualityEnabled = stringToFlag(tokens.nextToken());
	    gridEnabled = stringToFlag(tokens.nextToken());
	    healthBarsEnabled = stringToFlag(tokens.nextToken());
	    // Set as soon as the four common flags parse, even if version 2 tokens are missing later.
	    qualityChosen = true;

	    if (version == 2) {
		level1TipShown = stringToFlag(tokens.nextToken());
		level2TipShown = stringToFlag(tokens.nextToken());
		level3TipShown = stringToFlag(tokens.nextToken());
		level4TipShown = stringToFlag(tokens.nextToken());
		guestTipShown = stringToFlag(tokens.nextToken());
		badgeTipShown = stringToFlag(tokens.nextToken());
	    }
	} catch (Exception exception) {
	}
    }

    // Returns the serialized settings if they changed since the last call, otherwise null
    protected String takeChanges()
    {
	String serialized = serialize();
	// When the fields match the last loaded or returned text, the strings are equal and null is
	// returned.
	if (serialized.equals(settingsData))
	    return null;

	settingsData = serialized;
	return serialized;
    }

    private String serialize()
    {
	// All ten flags are written after versionPrefix, in the same order load reads them for version
	// 2.
	return versionPrefix +
		flagToString(audioEnabled) +
		"," +
		flagToString(qualityEnabled) +
		"," +
		flagToString(gridEnabled) +
		"," +
		flagToString(healthBarsEnabled) +
		"," +
		flagToString(level1TipShown) +
		"," +
		flagToString(level2TipShown) +
		"," +
		flagToString(level3TipShown) +
		"," +
		flagToString(level4TipShown) +
		"," +
		flagToString(guestTipShown) +
		"," +
		flagToString(badgeTipShown);
    }

    private String flagToString(boolean enabled)
    {
	return enabled ? "1" : "0";
    }

    private boolean stringToFlag(String value)
    {
	// Any token other than exactly "1" counts as false, including "true" or " 1".
	return value.equals("1");
    }

    // First step of decoding an embedded string literal
    private static char[] toXorChars(String string)
    {
	char[] chars = string.toCharArray();
	// Only one-character literals get this extra XOR.
	if (chars.length < 2)
	    chars[0] = (char) (chars[0] ^ 0x21);
	return chars;
    }

    // XORs each character with a five-byte repeating key
    private static String decodeString(char[] data)
    {
	for (int i = 0, length = data.length; i < length; i++) {
	    data[i] = (char) (data[i] ^ switch (i % 5) {
		    case 0 -> (char) 0x6c;
		    case 1 -> (char) 0x44;
		    case 2 -> (char) 0x3d;
		    case 3 -> (char) 0x58;
		    default -> (char) 0x21;
		    });
	}
	return new String(data).intern();
    }
}
