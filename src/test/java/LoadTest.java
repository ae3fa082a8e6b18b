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
    void theSiteCheckStopsAfterLoadingOffTheStudiosHosts() {
        game = new GameHarness().start(false);
        assertFalse(game.applet.hostAllowed);
        assertTrue(GameHarness.findAll(game.applet, LobbyPanel.class).isEmpty());
    }
}
