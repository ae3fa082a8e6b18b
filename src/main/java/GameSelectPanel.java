/*
 * Hosts the game chooser: it keeps one LobbyPanel and at most one live GamePanel, swaps them in as
 * its children, and keeps context.screens informed of the current panel and game. enterGame
 * resumes a game from saved player data by restoring a GamePanel behind a ProductPurchasePanel,
 * and falls back to a fresh openGame when no product is found or the restore fails. leaveGame
 * saves profile changes for registered players and then hands control back to GameApplet to quit
 * or to buy credits. It also compares scores against the top score row and the player's personal
 * best. Strings are built by the same position-keyed XOR as GameApplet, with different keys.
 */
import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class GameSelectPanel extends Panel {
	/**
	 * The array index is the game number, shared with GameApplet.keys and with the tournament
	 * sub-game id.
	 */
	public static final String[] gameNames = new String[] {
		decodeString(xorChars("\004\004M\005U>")),
		decodeString(xorChars("\015\004_\004H=")),
		decodeString(xorChars("\032\026M\014J")),
		decodeString(xorChars("\016\015M\002S,\023")),
	};
	/**
	 * GameApplet.defineImages loops up to this count.
	 */
	public static final int gameCount = gameNames.length;

	/**
	 * Entry 0 prefixes per-game image names, entry 1 is the background image drawn in update, and
	 * entry 2 is the product id needed to resume a saved game.
	 */
	private static final String[] resourceKeys = new String[] {
		decodeString(xorChars("%\004Z\004Vd")),
		decodeString(xorChars("+\000O\012];\016Y\017^")),
		decodeString(xorChars("*\016B\025S'\024IL](\014I")),
	};

	private GameContext context;
	/**
	 * Created once in the constructor and reused each time the lobby is shown.
	 */
	private LobbyPanel lobby;
	/**
	 * Null whenever no game panel is alive; clearGameScreen releases it before it is replaced.
	 */
	private GamePanel gameScreen;

	protected GameSelectPanel(GameContext context) {
		this.context = context;
		// The ScreenController is stored in the shared context before the lobby is built. A null
		// layout lets each child be placed at (0, 0) by hand.
		setSize(context.width, context.height);
		context.screens = new ScreenController(context);

		setLayout(null);
		lobby = new LobbyPanel(context);
		lobby.setLocation(0, 0);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		// Painting goes through update, which draws only the background image at the origin
		// without clearing first.
		update(g);
	}

	@Override
	public void update(Graphics g) {
		g.drawImage(context.imageManager.get(resourceKeys[1]), 0, 0, this);
	}

	public void showLobby() {
		if (!context.applet.hostAllowed) {
			return;
		}
		// The panel is hidden while its children are swapped; any game panel is released, and
		// screens is told the lobby is current.
		setVisible(false);
		removeAll();
		clearGameScreen();
		add(lobby);
		setVisible(true);
		context.screens.setPanel(lobby);
		lobby.showFooter();
	}

	public void enterGame(int game) {
		// With saved data the resumed screen waits behind the purchase panel, and a null result
		// starts a fresh game instead. With no saved data a fresh game opens.
		String savedState = context.session.getPlayerData(GameApplet.keys[game]);
		if (savedState != null) {
			GamePanel panel = createGameScreen(game, savedState);
			if (panel == null) {
				openGame(game);
			}
			return;
		}
		openGame(game);
	}

	public void openGame(int game) {
		GamePanel panel = createGameScreen(game, null);
		showGameScreen(panel, false);
	}

	private GamePanel createGameScreen(int game, String savedState) {
		// On a null return the new GamePanel stays in gameScreen and the panel stays hidden; the
		// openGame fallback releases it through clearGameScreen.
		context.screens.setPanel(null);
		context.screens.setGame(game);
		setVisible(false);
		removeAll();
		lobby.hideFooter();
		clearGameScreen();

		gameScreen = new GamePanel(context, game);
		gameScreen.setLocation(0, 0);

		// Without saved state the panel stays hidden until showGameScreen adds the game.
		if (savedState != null) {
			Product product = context.session.getProduct(resourceKeys[2]);
			if (product == null) {
				return null;
			}
			if (!gameScreen.restoreState(savedState)) {
				return null;
			}
			ProductPurchasePanel panel = new ProductPurchasePanel(context, gameScreen, product);
			panel.setLocation(0, 0);
			add(panel);
			setVisible(true);
		}

		return gameScreen;
	}

	public void showGameScreen(GamePanel panel, boolean destroyOld) {
		// destroyOld removes the current children, such as the purchase panel, before the game is
		// added and started.
		context.session.gameStarted();
		if (destroyOld) {
			setVisible(false);
			removeAll();
		}
		add(panel);
		setVisible(true);
		panel.startGame();
	}

	protected void openTournamentGame() {
		Tournament tour = context.session.getTournament();
		if (tour == null) {
			return;
		}
		openGame(tour.getSubGameId());
	}

	public Image getGameImage(int game) {
		return context.imageManager.get(resourceKeys[0] + gameNames[game].toLowerCase());
	}

	public boolean isGameListed(int game) {
		return lobby.isTrayEnabled(game);
	}

	public void leaveGame(boolean buyCredits) {
		// Order matters: the game is released, profile changes are saved only for registered
		// players and only when takeChanges returns data, screens finishes, and only then does the
		// applet quit or open the credit page.
		context.screens.setPanel(null);
		setVisible(false);
		lobby.hideFooter();
		clearGameScreen();
		if (context.session.isRegistered()) {
			String profileData = context.settings.takeChanges();
			if (profileData != null) {
				context.session.setUserData(profileData);
			}
		}
		context.screens.finish();

		if (!buyCredits) {
			context.applet.quitGame();
		} else {
			context.applet.buyCredits();
		}
	}

	/**
	 * Reads column 2 of the first score row; a score of 1600 against 1500 gives true, an equal
	 * score gives false, and any failure, such as a missing row or non-numeric text, gives false.
	 */
	public boolean isAboveRecord(int game, int score) {
		try {
			String[] rec = context.screens.getScoreRow(game, 0);
			int maxScore = Integer.parseInt(rec[2]);
			return score > maxScore;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Takes the field between the first and second commas, so "a,1200,b" gives 1200 and a score of
	 * 1300 is above it. Without a second comma, substring throws and the result is false.
	 */
	public boolean isAbovePersonalBest(int game, int score) {
		try {
			String clientData = context.session.getPersonalScore(gameNames[game]).getClientData();
			int comma1 = clientData.indexOf(',');
			int best = Integer.parseInt(clientData.substring(comma1 + 1, clientData.indexOf(',', comma1 + 1)));
			return score > best;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Called from GameApplet.destroyApplet to release the live game and reset the screens.
	 */
	protected void resetGame() {
		context.screens.reset();
		lobby.hideFooter();
		clearGameScreen();
	}

	private void clearGameScreen() {
		if (gameScreen == null) {
			return;
		}
		gameScreen.release();
		gameScreen = null;
	}


	// -----------------------------------------------------------------------


	private static char[] xorChars(String str) {
		// Only single-character input is flipped, here with 0x3a.
		char[] chars = str.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3a;
		}
		return chars;
	}

	/**
	 * Same position-mod-5 scheme as GameApplet, with keys 0x49, 0x61, 0x2c, 0x61 and 0x3a.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x49;
					break;
				case 1:
					chars[i] ^= 0x61;
					break;
				case 2:
					chars[i] ^= 0x2c;
					break;
				case 3:
					chars[i] ^= 0x61;
					break;
				default:
					chars[i] ^= 0x3a;
			}
		}
		return new String(chars).intern();
	}


}
