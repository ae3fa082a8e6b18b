/*
 * Runs a single-player game applet inside the aapeli framework, whose lifecycle callbacks fill one
 * shared GameContext with the parameters, panel size, text, sound and image managers, and a server
 * session. connectToServer opens a SingleClient session and turns its connect result into an end
 * state. appletReady then starts a small state machine in setState that logs in with a registered
 * session or as a guest, loads the saved profile, and installs a GameSelectPanel. Each state
 * change is refused unless isHostAllowed, run once in initApplet, accepted both the code-base host
 * and the document-base host. Constant strings are built at class load by a position-keyed XOR in
 * decodeString.
 */
import com.aapeli.applet.AApplet;
import com.aapeli.bigtext.BigText;
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;
import com.aapeli.singleclient.SingleClient;
import com.aapeli.singleclient.SingleGame;

import java.awt.Color;
import java.awt.Font;

public class GameApplet extends AApplet implements SingleGame {
	/**
	 * Set once in initApplet; while it is false, setState and GameSelectPanel.showLobby return at
	 * once, so no login or lobby ever happens.
	 */
	public boolean hostAllowed = false;

	/**
	 * Shared palette written as 0xRRGGBB, public so other classes draw with the same colors.
	 */
	public static final Color backgroundColor = new Color(0x000000);
	public static final Color foregroundColor = new Color(0xe0e0e0);
	public static final Color shadowColor = new Color(0x000000);
	public static final Color mossColor = new Color(0x669966);
	public static final Color redColor = new Color(0xc00000);
	public static final Color blueColor = new Color(0x8080d0);
	public static final Color greenColor = new Color(0x80d080);
	public static final Color pinkColor = new Color(0xd08080);
	public static final Color brightRedColor = new Color(0xe83030);
	public static final Color grayColor = new Color(0xb0b0b0);

	/**
	 * Every font uses the same family name built by decodeString and differs only in style and
	 * point size, from 22 down to 9.
	 */
	public static final Font titleFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.BOLD, 22);
	public static final Font headingFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.BOLD, 20);
	public static final Font subheadingFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.BOLD, 17);
	public static final Font boldSmallFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.BOLD, 12);
	public static final Font smallFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.PLAIN, 12);
	public static final Font tinyFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.PLAIN, 11);
	public static final Font microFont = new Font(decodeString(xorChars("F\034H|Oe")), Font.PLAIN, 9);

	/**
	 * Game identifier passed to the SingleClient constructor in connectToServer.
	 */
	private static final String gameName = decodeString(xorChars("f\020OuNa\020"));

	/**
	 * One key per game number: GameSelectPanel.enterGame reads keys[game], and the whole array
	 * goes to SingleClient and requestPlayerData. Because the same index also selects
	 * GameSelectPanel.gameNames, both arrays must keep the same order and length.
	 */
	public static final String[] keys;

	static {
		keys = new String[4];
		keys[0] = decodeString(xorChars("q\024_u\015o\020HtOu"));
		keys[1] = decodeString(xorChars("q\024_u\015f\020ZuRv"));
		keys[2] = decodeString(xorChars("q\024_u\015q\002H}P"));
		keys[3] = decodeString(xorChars("q\024_u\015e\031HsIg\007"));
	}

	/**
	 * NO_GAME is never requested through setState; it is assigned directly so that the next
	 * setState(CONTENT_LOADING) is not dropped as a repeat of the current state.
	 */
	private static final int NO_GAME				= 0;
	private static final int CONTENT_LOADING		= 1;
	private static final int CONTENT_READY			= 2;
	private static final int REDIRECT_TO_MAIN		= 3;

	private int state;
	private GameContext context;
	/**
	 * False on the first loading pass; on any later pass setState removes the stored session from
	 * the parameters before reading it again.
	 */
	private boolean loginTried;

	public GameApplet() {
	}

	@Override
	public void initApplet(Parameters param) {
		// Cached before anything else because setState and GameSelectPanel consult this flag
		// instead of recomputing it.
		hostAllowed = isHostAllowed();

		setBackground(GameApplet.backgroundColor);
		setForeground(GameApplet.foregroundColor);
		setTextLocation(2);

		context = new GameContext();
		context.applet = this;
		context.parameters = param;
		// GameSelectPanel later sizes itself from these two values.
		context.width = sx;
		context.height = sy;
		context.settings = new PlayerProfile();

	}

	@Override
	public void textsLoadedNotify(TextManager texts) {
		context.textManager = texts;
	}

	@Override
	public void defineSounds(SoundManager sounds) {
		context.soundManager = sounds;
		sounds.defineSound(strings[77]);
		sounds.defineSound(strings[64]);
		sounds.defineSound(strings[69]);
		sounds.defineSound(strings[76]);

		sounds.defineSound(strings[73]);
		sounds.defineSound(strings[60]);
		sounds.defineSound(strings[63]);
		// Seven weapon slots; a null entry in either SlotNames array skips that sound, and launch
		// and impact names share the prefix strings[75] but take different suffixes.
		for (int i = 0; i < 7; i++) {
			if (SlotNames.launchSounds[i] != null) {
				sounds.defineSound(strings[75] + SlotNames.launchSounds[i] + strings[66]);
			}
			if (SlotNames.impactSounds[i] != null) {
				sounds.defineSound(strings[75] + SlotNames.impactSounds[i] + strings[68]);
			}
		}
		sounds.defineSound(strings[71]);
		sounds.defineSound(strings[62]);
		sounds.defineSound(strings[74]);
		sounds.defineSound(strings[65]);

		sounds.defineSound(strings[58]);
		// One sound per death index from 0 to DEATH_SOUND_COUNT - 1, each named prefix + index +
		// suffix; with a count of 3 that gives three names ending in 0, 1 and 2.
		for (int i = 0; i < Creep.DEATH_SOUND_COUNT; i++) {
			sounds.defineSound(strings[61] + i + strings[67]);
		}
		sounds.defineSound(strings[59]);
		sounds.defineSound(strings[78]);
		sounds.defineSound(strings[70]);
		sounds.defineSound(strings[72]);
	}

	@Override
	public void defineImages(ImageManager images, String dummyLang) {
		context.imageManager = images;
		images.defineImage(strings[52]);
		images.defineImage(strings[56]);
		// One image per game, named by the game's lower-cased name between strings[53] and
		// strings[54].
		for (int i = 0; i < GameSelectPanel.gameCount; i++) {
			images.defineImage(strings[53] + GameSelectPanel.gameNames[i].toLowerCase() + strings[54]);
		}
		images.defineImage(strings[55]);
	}

	@Override
	public void createImages() {
		setBackground(strings[57]);
		BigText.initialize(im);
	}

	@Override
	public void defineSecImages(ImageManager images, String dummyLang) {
		images.defineImage(strings[80]);
		images.defineImage(strings[82]);
		images.defineImage(strings[79]);
		images.defineImage(strings[84]);
		images.defineImage(strings[81]);
		images.defineImage(strings[83]);
	}

	@Override
	public void connectToServer() {
		// The applet serves as both of the first two arguments, the applet and the SingleGame
		// callback.
		context.session = new SingleClient(this, this, gameName, 2, keys);
		// The connect flag is true only when the page parameters carry a session. Result 1 returns
		// normally, 20 ends with state 3, 21 with state 4, and any other value, for example 5,
		// with state 2.
		int err = context.session.connect(param.getSession() != null);
		if (err == 1) {
			return;
		}
		if (err == 20) {
			setEndState(3);
			return;
		}
		if (err == 21) {
			setEndState(4);
			return;
		}
		setEndState(2);
		return;
	}

	@Override
	public void appletReady() {
		// Resetting to NO_GAME guarantees that CONTENT_LOADING differs from the current state and
		// is not skipped.
		loginTried = false;
		state = NO_GAME;
		setState(CONTENT_LOADING);
	}

	@Override
	public void destroyApplet() {
		// Both checks are needed because gameSelect is created only in CONTENT_READY, which a
		// refused host never reaches, and the session exists only after connectToServer.
		if (context.gameSelect != null) {
			context.gameSelect.resetGame();
		}
		if (context.session != null) {
			context.session.quit();
		}
	}


	// -----------------------------------------------------------------------


	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}


	// -----------------------------------------------------------------------


	@Override
	public void connectionError() {
		// Same end state as an unrecognized connect result.
		setEndState(2);
	}


	// -----------------------------------------------------------------------


	protected void showMainPanel() {
		// Called from inside setState while loading; the nested call proceeds because
		// CONTENT_READY differs from the state just set.
		setState(CONTENT_READY);
	}

	/**
	 * Records end state 5 and closes the session before REDIRECT_TO_MAIN shows the quit page.
	 */
	protected void quitGame() {
		setEndState(5);
		context.session.quit();
		setState(REDIRECT_TO_MAIN);
	}

	/**
	 * Unlike quitGame this skips setState, so the state stays CONTENT_READY while the credit
	 * purchase page opens.
	 */
	protected void buyCredits() {
		setEndState(8);
		context.session.quit();
		param.showCreditPurchasePage(false);
	}


	// -----------------------------------------------------------------------


	private boolean isHostAllowed() {
		// Three prefixes, each paired with its own list of allowed suffixes. A host passes when it
		// equals prefix + entry or ends with it: with prefix P and entry E, both "PE" and "xPE"
		// pass.
		final String ePrefix = strings[10];
		final String dPrefix = strings[9];
		final String cPrefix = strings[29];

		final String[] eAllowed = {
			strings[41],
			strings[1],
			strings[39],
		};

		final String[] dAllowed = {
			strings[41],
			strings[1],
			strings[20],
			strings[39],
			strings[44],
			strings[38],
			strings[14],
			strings[3],
			strings[4],
			strings[22],
			strings[48],
			strings[12],
			strings[42],
			strings[46],
			strings[13],
			strings[16],
			strings[28],
			strings[7],
			strings[30],
			strings[37],
			strings[4],
			strings[21],
			strings[49],
			strings[40],
			strings[32],
			strings[51],
			strings[0],
			strings[15],
			strings[23],
			strings[27],
			strings[50],
			strings[8],
			strings[36],
			strings[45],
			strings[35],
			strings[2],
			strings[27],
			strings[17],
			strings[24],
			strings[25],
			strings[31],
			strings[18],
			strings[43],
			strings[19],
			strings[6],
			strings[33],
			strings[11],
			strings[47],
			strings[5],
			strings[34],
			strings[26],
		};

		final String[] cAllowed = {
			strings[41],
			strings[1],
		};

		// Only the hosts are lower-cased; list entries are compared exactly as decodeString
		// returns them.
		String codeHost = getCodeBase().getHost().toLowerCase();
		String docHost = getDocumentBase().getHost().toLowerCase();

		// The two hosts are judged separately, and each later group is skipped for a host that has
		// already matched.
		boolean codeOk = false;
		boolean docOk = false;

		if (!codeOk) {
			for (int i = 0; i < eAllowed.length; ++i) {
				if (codeHost.equals("" + ePrefix + "" + eAllowed[i])
					|| codeHost.endsWith("" + ePrefix + "" + eAllowed[i])) {
					codeOk = true;
					break;
				}
			}
		}
		if (!docOk) {
			for (int i = 0; i < eAllowed.length; ++i) {
				if (docHost.equals("" + ePrefix + "" + eAllowed[i])
					|| docHost.endsWith("" + ePrefix + "" + eAllowed[i])) {
					docOk = true;
					break;
				}
			}
		}

		if (!codeOk) {
			for (int i = 0; i < dAllowed.length; ++i) {
				if (codeHost.equals("" + dPrefix + "" + dAllowed[i])
					|| codeHost.endsWith("" + dPrefix + "" + dAllowed[i])) {
					codeOk = true;
					break;
				}
			}
		}
		if (!docOk) {
			for (int i = 0; i < dAllowed.length; ++i) {
				if (docHost.equals("" + dPrefix + "" + dAllowed[i])
					|| docHost.endsWith("" + dPrefix + "" + dAllowed[i])) {
					docOk = true;
					break;
				}
			}
		}

		if (!codeOk) {
			for (int i = 0; i < cAllowed.length; ++i) {
				if (codeHost.equals("" + cPrefix + "" + cAllowed[i])
					|| codeHost.endsWith("" + cPrefix + "" + cAllowed[i])) {
					codeOk = true;
					break;
				}
			}
		}
		if (!docOk) {
			for (int i = 0; i < cAllowed.length; ++i) {
				if (docHost.equals("" + cPrefix + "" + cAllowed[i])
					|| docHost.endsWith("" + cPrefix + "" + cAllowed[i])) {
					docOk = true;
					break;
				}
			}
		}

		// Both must match; a matching code host with a non-matching page host gives false.
		return codeOk && docOk;
	}

	private void setState(int newState) {
		// Repeat requests and every request on a refused host are ignored; otherwise the old
		// content is cleared before the new state is built.
		if (newState == state || !hostAllowed) {
			return;
		}
		state = newState;
		clearContent();
		if (state == CONTENT_LOADING) {
			// The first loading pass only marks the attempt; a retry, such as the one after error
			// 30, drops the stored session first.
			if (loginTried) {
				param.removeSession();
			} else {
				loginTried = true;
			}
			String session = param.getSession();
			if (session != null) {
				// Repaints so the cleared content is drawn before the login call.
				repaint();
				int err = context.session.loginAsRegistered(session);
				// On success the saved profile, if any, goes into settings, per-game player data
				// is requested for every key, and the state moves on to CONTENT_READY.
				if (err == 1) {
					String profileData = context.session.getUserData();
					if (profileData != null) {
						context.settings.load(profileData);
					}
					context.session.requestPlayerData(keys);
					showMainPanel();
					return;
				}
				// The state is forced back to NO_GAME so the recursive call is not ignored; guest
				// auto-login is disabled first, and the retry sees loginTried set.
				if (err == 30) {
					state = NO_GAME;
					param.noGuestAutoLogin();
					setState(CONTENT_LOADING);
					return;
				}
				// 21 maps to end state 4, as in connectToServer; every other code maps to 2.
				if (err == 21) {
					setEndState(4);
					return;
				}
				setEndState(2);
				return;
			}

			// With no session, a guest login result other than 1 ends the applet with state 2.
			if (context.session.autoLoginAsGuest() != 1) {
				setEndState(2);
				return;
			}
			showMainPanel();
			return;
		}

		if (state == CONTENT_READY) {
			// Building the panel also creates context.screens. If the session reports a
			// tournament, that game opens at once over the lobby before the content is marked
			// ready.
			context.gameSelect = new GameSelectPanel(context);
			context.gameSelect.setLocation(0, 0);
			context.gameSelect.showLobby();
			addToContent(context.gameSelect);

			context.gameSelect.openTournamentGame();
			contentReady();
			return;
		}

		// Only shows the quit page; contentReady is not called for this state.
		if (state == REDIRECT_TO_MAIN) {
			param.showQuitPage();
			return;
		}

		// Reached only for a state value other than the three handled above.
		contentReady();
	}


	// -----------------------------------------------------------------------


	private static final String[] strings = new String[] {
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("\014")),
		decodeString(xorChars("u\002^>")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("e\024DuS,")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("q\001\\tIm[LhAo\005Eu")),
		decodeString(xorChars("`\024J{Gp\032\\~D,\005Gw")),
		decodeString(xorChars("n\020_uL/")),
		decodeString(xorChars(",\005Gw")),
		decodeString(xorChars("a\007LuPq[Y~G")),
		decodeString(xorChars("n\032KrY,\005Gw")),
		decodeString(xorChars("`\024J{Gp\032\\~D")),
		decodeString(xorChars("n\034Ou\015n\032Zd\016c\000")),
		decodeString(xorChars("q\031FgEf[He")),
		decodeString(xorChars("p\020ZuAp\026A=Dm\033L>Aw")),
		decodeString(xorChars("f\034L")),
		decodeString(xorChars("p\024YyD/\006]qRv[He")),
		decodeString(xorChars("q\020EuCv[He")),
		decodeString(xorChars("v\024K=Bw\034Et\016c\000")),
		decodeString(xorChars("p\024YyD/\031F\177P,\024\\")),
		decodeString(xorChars("/\031HeNa\035\007qU")),
		decodeString(xorChars(",\024\\")),
		decodeString(xorChars("/\034D`Aa\001\007qU")),
		decodeString(xorChars("v\024K=Rg\006LqRa\035\007qU")),
		decodeString(xorChars("e\024Du\015m\003Lb\016c\000")),
		decodeString(xorChars("r\031HsE,\024\\")),
		decodeString(xorChars("`\020H}\015n\032F`\016c\000")),
		decodeString(xorChars("w\005NbAf\020\004tOl\020\007qU")),
		decodeString(xorChars("`\020H}\015q\001HbT,\024\\")),
		decodeString(xorChars("q\035Fd\015")),
		decodeString(xorChars("`\000@|D/\021F~E,\024\\")),
		decodeString(xorChars("a\032\\~Tf\032^~\016c\000")),
		decodeString(xorChars("p\020J\177Rf[He")),
		decodeString(xorChars("e\024Du\016r\033N")),
		decodeString(xorChars("r\024GuL,\005Gw")),
		decodeString(xorChars("v\032^uRq[Y~G")),
		decodeString(xorChars("k\026F~S,\005Gw")),
		decodeString(xorChars("q\035FdS,\005Gw")),
		decodeString(xorChars("g\015Y|Oq\034F~S,\005Gw")),
	};

	/**
	 * Changes only single-character input, flipping that character with 0x20; combined with
	 * decodeString's 0x02 at index 0, a one-character input c ends as c ^ 0x22. Longer input
	 * passes through unchanged.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x20;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by position mod 5 (0x02, 0x75, 0x29, 0x10,
	 * 0x20); for example index 7 gives 7 % 5 = 2 and uses 0x29. The result is interned, so equal
	 * results share one String instance.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x02;
					break;
				case 1:
					chars[i] ^= 0x75;
					break;
				case 2:
					chars[i] ^= 0x29;
					break;
				case 3:
					chars[i] ^= 0x10;
					break;
				default:
					chars[i] ^= 0x20;
			}
		}
		return new String(chars).intern();
	}


}
