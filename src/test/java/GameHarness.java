import com.aapeli.colorgui.ColorButton;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the real applet in a window behind the site check and presses its parts as a user's clicks do. */
class GameHarness {

    final Defence applet = new Defence();
    final Frame frame = new Frame("Defence");
    final Map<String, String> params = new HashMap<>();
    final List<URL> shownPages = new ArrayList<>();

    GameHarness(String... keyValues) {
        // Arguments are read in pairs, and a trailing key without a value is ignored: ("session",
        // "x", "quitpage") sets only session.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
    }

    /** The host's init(), with the test's own step between initApplet and the rest. */
    GameHarness start() {
        return start(true);
    }

    /** passCheck false: the host's plain init(), the site check deciding. */
    GameHarness start(boolean passCheck) {
        // Each AppletContext call returns null; showDocument additionally appends its URL for
        // tests to compare.
        AppletContext context = (AppletContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        shownPages.add((URL) args[0]);
                    }
                    return null;
                });
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return getCodeBase(); }
            public URL getCodeBase() {
                try {
                    return new URL("http://localhost/defence/");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        // With no layout manager, setBounds alone gives the applet its 720 × 430 size inside the
        // frame's insets.
        frame.setLayout(null);
        frame.add(applet);
        frame.setSize(760, 480);
        frame.setVisible(true);
        applet.setBounds(frame.getInsets().left, frame.getInsets().top, 720, 430);
        if (passCheck) {
            // The init is split so hostAllowed can be forced to true between its two halves; the
            // plain path leaves the decision to the applet.
            applet.beginInit();
            applet.hostAllowed = true;
            applet.finishInit();
        } else {
            applet.init();
        }
        applet.start();
        return this;
    }

    void stop() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    <T> T find(Class<T> type) {
        List<T> all = findAll(applet, type);
        if (all.isEmpty()) {
            throw new AssertionError("no " + type.getName() + " on screen");
        }
        return all.get(0);
    }

    /**
     * Depth first, with a parent before its children. Hidden containers are not entered, so their
     * children are skipped even if they are themselves visible.
     */
    static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isVisible()) {
                found.add(type.cast(c));
            }
            if (c instanceof Container && c.isVisible()) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /** The visible button whose label is the text of the texts key. */
    ColorButton button(String textKey) {
        // The key is turned into its on-screen text first, and an exact label match decides; the
        // first match in tree order is returned.
        String label = text(textKey);
        for (ColorButton b : findAll(applet, ColorButton.class)) {
            if (label.equals(b.getLabel())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    String text(String key, Object... args) {
        return contextOf().textManager.get(key, args);
    }

    GameContext contextOf() {
        try {
            // The field is looked up on GameApplet itself, since getDeclaredField does not search
            // superclasses.
            java.lang.reflect.Field f = GameApplet.class.getDeclaredField("context");
            f.setAccessible(true);
            return (GameContext) f.get(applet);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the lobby's button of the level; returns the board once its game runs. */
    Controller enterLevel(int level) {
        // Every visible button of that level is clicked, then the wait covers both the Controller
        // appearing and its initialized flag turning true.
        for (LevelButton b : findAll(applet, LevelButton.class)) {
            if (b.getLevel() == level) {
                click(b);
            }
        }
        waitFor("level " + level, () -> !findAll(applet, Controller.class).isEmpty()
                && Boolean.TRUE.equals(field(find(Controller.class), "initialized")));
        return find(Controller.class);
    }

    /** A private field (of a Class: a static one); only where nothing else reads what the player sees. */
    static Object field(Object owner, String name) {
        try {
            // For a Class the field is static and read with a null receiver. Otherwise it must be
            // declared on the object's exact class, else the NoSuchFieldException is wrapped in a
            // RuntimeException.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void click(Component c) {
        // The click lands in the middle: a 100 × 30 button is clicked at (50, 15).
        clickAt(c, c.getWidth() / 2, c.getHeight() / 2);
    }

    static void clickAt(Component c, int x, int y) {
        long now = System.currentTimeMillis();
        // The full move, press, release and click sequence runs on the calling thread through
        // dispatchEvent, with one timestamp and a click count of 1.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked first, so a true one returns at once; otherwise it is polled
        // every 20 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
