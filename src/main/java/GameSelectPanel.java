import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class GameSelectPanel extends Panel {
	public static final String[] gameNames = new String[] {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};
	public static final int gameCount = gameNames.length;

	private static final String[] resourceKeys = new String[] {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
	};

	private GameContext context;
	private LobbyPanel lobby;
	private GamePanel gameScreen;

	protected GameSelectPanel(GameContext context) {
		this.context = context;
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
		update(g);
	}

	@Override
	public void update(Graphics g) {
		g.drawImage(context.images.get(resourceKeys[1]), 0, 0, this);
	}

	public void showLobby() {
		if (!context.applet.hostAllowed) {
			return;
		}
		setVisible(false);
		removeAll();
		clearGameScreen();
		add(lobby);
		setVisible(true);
		context.screens.setPanel(lobby);
		lobby.refresh();
	}

	public void enterGame(int game) {
		String sp = context.client.getPlayerData(GameApplet.keys[game]);
		if (sp != null) {
			GamePanel panel = createGameScreen(game, sp);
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

	private GamePanel createGameScreen(int game, String sp) {
		context.screens.setPanel(null);
		context.screens.setGame(game);
		setVisible(false);
		removeAll();
		lobby.reset();
		clearGameScreen();

		gameScreen = new GamePanel(context, game);
		gameScreen.setLocation(0, 0);

		if (sp != null) {
			Product product = context.client.getProduct(resourceKeys[2]);
			if (product == null) {
				return null;
			}
			if (!gameScreen.restoreState(sp)) {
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
		context.client.gameStarted();
		if (destroyOld) {
			setVisible(false);
			removeAll();
		}
		add(panel);
		setVisible(true);
		panel.startGame();
	}

	protected void openTournamentGame() {
		Tournament tour = context.client.getTournament();
		if (tour == null) {
			return;
		}
		openGame(tour.getSubGameId());
	}

	public Image getGameImage(int game) {
		return context.images.get(resourceKeys[0] + gameNames[game].toLowerCase());
	}

	public boolean isGameListed(int game) {
		return lobby.isListed(game);
	}

	public void leaveGame(boolean exitAfterBuy) {
		context.screens.setPanel(null);
		setVisible(false);
		lobby.reset();
		clearGameScreen();
		if (context.client.isRegistered()) {
			String profileData = context.profile.getData();
			if (profileData != null) {
				context.client.setUserData(profileData);
			}
		}
		context.screens.finish();

		if (!exitAfterBuy) {
			context.applet.quitGame();
		} else {
			context.applet.buyCredits();
		}
	}

	public boolean isAboveRecord(int game, int score) {
		try {
			String[] rec = context.screens.getRecord(game, 0);
			int maxScore = Integer.parseInt(rec[2]);
			return score > maxScore;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isAbovePersonalBest(int game, int score) {
		try {
			String clientData = context.client.getPersonalScore(gameNames[game]).getClientData();
			int comma1 = clientData.indexOf(',');
			int count = Integer.parseInt(clientData.substring(comma1 + 1, clientData.indexOf(',', comma1 + 1)));
			return score > count;
		} catch (Exception e) {
		}
		return false;
	}

	protected void resetGame() {
		context.screens.reset();
		lobby.reset();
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
		char[] chars = str.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3a;
		}
		return chars;
	}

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
