import java.util.StringTokenizer;

public class PlayerProfile
{
    public boolean musicEnabled;
    public boolean soundEnabled;
    public boolean chatEnabled;
    public boolean notificationsEnabled;
    public boolean loaded;
    public boolean showRankings;
    public boolean showTimes;
    public boolean showAvatars;
    public boolean showScores;
    public boolean showNames;
    public boolean showBadges;
    private String settingsData;
    private static final String strings = decodeString(toXorChars("^~"));

    protected PlayerProfile()
    {
	loaded = false;
	musicEnabled = soundEnabled = chatEnabled = true;
	notificationsEnabled = false;
	showBadges = false;
	showNames = showScores = showAvatars = showTimes = showRankings = false;
    }

    protected void load(String string)
    {
	settingsData = string;
	try {
	    int i = string.indexOf(':');
	    int version = Integer.parseInt(string.substring(0, i));

	    if (version != 1 && version != 2)
		return;

	    StringTokenizer tokens = new StringTokenizer(string.substring(i + 1), ",");
	    musicEnabled = stringToFlag(tokens.nextToken());
	    soundEnabled = stringToFlag(tokens.nextToken());
	    chatEnabled = stringToFlag(tokens.nextToken());
	    notificationsEnabled = stringToFlag(tokens.nextToken());
	    loaded = true;

	    if (version == 2) {
		showRankings = stringToFlag(tokens.nextToken());
		showTimes = stringToFlag(tokens.nextToken());
		showAvatars = stringToFlag(tokens.nextToken());
		showScores = stringToFlag(tokens.nextToken());
		showNames = stringToFlag(tokens.nextToken());
		showBadges = stringToFlag(tokens.nextToken());
	    }
	} catch (Exception exception) {
	}
    }

    // Returns the serialized settings if they changed since the last call, otherwise null
    protected String takeChanges()
    {
	String serialized = serialize();
	if (serialized.equals(settingsData))
	    return null;

	settingsData = serialized;
	return serialized;
    }

    private String serialize()
    {
	return strings +
		flagToString(musicEnabled) +
		"," +
		flagToString(soundEnabled) +
		"," +
		flagToString(chatEnabled) +
		"," +
		flagToString(notificationsEnabled) +
		"," +
		flagToString(showRankings) +
		"," +
		flagToString(showTimes) +
		"," +
		flagToString(showAvatars) +
		"," +
		flagToString(showScores) +
		"," +
		flagToString(showNames) +
		"," +
		flagToString(showBadges);
    }

    private String flagToString(boolean enabled)
    {
	return enabled ? "1" : "0";
    }

    private boolean stringToFlag(String value)
    {
	return value.equals("1");
    }

    // First step of decoding an embedded string literal
    private static char[] toXorChars(String string)
    {
	char[] chars = string.toCharArray();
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
