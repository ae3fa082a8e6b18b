/*
 * Checks start-up. A guest reaches the lobby with one level button per game, and a registered
 * nick's stored settings and saved game come back on a second start. With the site check left to
 * the applet, no lobby appears.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadTest {

    private GameHarness game;

    @AfterEach
    void close() {
        game.stop();
    }

    @Test
    void guestReachesTheLobbyWithEveryLevelButton() {
        game = new GameHarness().start();
        assertNotNull(game.find(LobbyPanel.class));
        assertEquals(GameSelectPanel.gameCount, GameHarness.findAll(game.applet, LevelButton.class).size());
        assertFalse(game.contextOf().session.isRegistered());
    }

    @Test
    void aRegisteredPlayersSettingsAndSavedGamesComeBackWithTheSession() {
        String nick = "load-" + System.nanoTime();
        game = new GameHarness("session", nick).start();
        // A second start under the same nick must restore what is stored here.
        game.contextOf().session.setUserData("2:0,1,1,0,1,0,0,0,0,0");
        // one gun tower at wave 1, as GamePanel's encodeState wrote it
        game.contextOf().session.setPlayerData(GameApplet.keys[1], "2:1A1C0;2,2Ecj,b;9A0D0,0C1NbGj,1zGi,8d,g,gE7E0,1D0;uq");
        // Restarting with the same session nick means the settings can only come from what the
        // session stored.
        game.stop();
        game = new GameHarness("session", nick).start();
        assertTrue(game.contextOf().session.isRegistered());
        assertEquals(nick, game.contextOf().session.getNick());
        assertFalse(game.contextOf().settings.audioEnabled);
        assertTrue(game.contextOf().settings.level1TipShown);
        GameHarness.click(GameHarness.findAll(game.applet, LevelButton.class).get(1));
        assertNotNull(game.find(ProductPurchasePanel.class), "the saved game is offered");
    }

    @Test
    void theSiteCheckStopsAfterLoadingOffTheStudiosHosts() {
        // start(false) runs the plain init(), so the check itself decides on the localhost code
        // base.
        game = new GameHarness().start(false);
        assertFalse(game.applet.hostAllowed);
        assertTrue(GameHarness.findAll(game.applet, LobbyPanel.class).isEmpty());
    }
}
