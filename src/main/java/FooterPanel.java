/*
 * Animates creeps that walk across the lobby's score board on a daemon thread, which starts on
 * show() and stops after hide(). Every 50 ms the thread may add a sprite, moves each sprite, drops
 * the ones that report reaching an edge, and asks the score panel to repaint. The panel's painting
 * then calls draw(). Both the mover and draw() lock the sprite Vector, so a sprite is never
 * removed while it is being drawn.
 */
import com.aapeli.tools.Tools;

import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * Creeps walking across the score board of the lobby.
 */
class FooterPanel implements Runnable {

    private GameContext context;
    private ScorePanel scorePanel;
    private Vector<FloatingSprite> sprites;
    private Thread thread;

    protected FooterPanel(GameContext context, ScorePanel scorePanel) {
        this.context = context;
        this.scorePanel = scorePanel;
        sprites = new Vector<FloatingSprite>();
    }

    /**
     * A second show() while a thread is set does nothing, so only one mover runs at a time.
     */
    protected synchronized void show() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Clearing the field ends the loop, because isRunning() only holds for the thread that show()
     * last stored. A quick hide() followed by show() therefore leaves the old thread to exit on
     * its next check.
     */
    protected synchronized void hide() {
        thread = null;
        sprites.removeAllElements();
    }

    public void run() {
        while (isRunning()) {
            // now and then a new creep comes in at the top
            if (Math.random() < 0.03) {
                sprites.addElement(new FloatingSprite(context, scorePanel));
            }
            synchronized (sprites) {
                // Walking backwards means that removing index i leaves the indexes still to visit
                // unchanged.
                for (int i = sprites.size() - 1; i >= 0; i--) {
                    if (sprites.elementAt(i).moveAndCheckEdge()) {
                        sprites.removeElementAt(i);
                    }
                }
            }
            scorePanel.repaint();
            Tools.sleep(50L);
        }
    }

    protected void draw(Graphics g, ImageObserver observer) {
        synchronized (sprites) {
            for (int i = 0; i < sprites.size(); i++) {
                sprites.elementAt(i).draw(g, observer);
            }
        }
    }

    private synchronized boolean isRunning() {
        return thread == Thread.currentThread();
    }

}
