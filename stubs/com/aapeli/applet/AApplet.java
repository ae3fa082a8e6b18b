// Replacement of the framework's applet base: it runs the game's start-up steps in order, holds the
// content area (null layout) and paints the background image or a plain end screen.
package com.aapeli.applet;

import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public abstract class AApplet extends Applet {
    private static final String LANGUAGE = "en";

    protected int sx;
    protected int sy;
    protected Parameters param;
    protected ImageManager im;

    private Image backgroundImage;
    private int textLocation = 2;
    private volatile int endState;

    public abstract void initApplet(Parameters parameters);

    public abstract void textsLoadedNotify(TextManager texts);

    public abstract void defineSounds(SoundManager sounds);

    public abstract void defineImages(ImageManager images, String language);

    public abstract void createImages();

    public abstract void defineSecImages(ImageManager images, String language);

    public abstract void connectToServer();

    public abstract void appletReady();

    public abstract void destroyApplet();

    public boolean isDebug() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    // The applet host's call: both halves of the start-up.
    @Override
    public void init() {
        beginInit();
        finishInit();
    }

    // First half: size, parameters and image manager, then the game's initApplet.
    public void beginInit() {
        Dimension size = getSize();
        sx = size.width > 0 ? size.width : intParameter("width", 720);
        sy = size.height > 0 ? size.height : intParameter("height", 430);
        setLayout(null);
        param = new Parameters(this);
        im = new ImageManager();
        log("initApplet");
        initApplet(param);
    }

    // Second half: texts, sounds, images, second images, server, and appletReady unless an end state was set.
    public void finishInit() {
        log("textsLoadedNotify");
        textsLoadedNotify(new TextManager());
        log("defineSounds");
        defineSounds(new SoundManager());
        log("defineImages");
        defineImages(im, LANGUAGE);
        log("createImages");
        createImages();
        log("defineSecImages");
        defineSecImages(im, LANGUAGE);
        log("connectToServer");
        connectToServer();
        if (endState == 0) {
            log("appletReady");
            appletReady();
        }
    }

    @Override
    public void destroy() {
        destroyApplet();
    }

    public void setEndState(int state) {
        endState = state;
        if (isDebugMode()) {
            System.err.println("AApplet: end state " + state);
        }
        clearContent();
        repaint();
    }

    public void clearContent() {
        removeAll();
    }

    public void addToContent(Component component) {
        add(component);
    }

    public void contentReady() {
        validate();
        repaint();
    }

    public void setBackground(String imageKey) {
        backgroundImage = im.get(imageKey);
        repaint();
    }

    // Where the framework's own text stands: 1 top, 2 middle, 3 bottom.
    public void setTextLocation(int location) {
        textLocation = location;
    }

    @Override
    public void update(Graphics g) {
        paint(g);
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, this);
        }
        if (endState != 0) {
            String text = "The game has ended (end state " + endState + ").";
            FontMetrics fm = g.getFontMetrics();
            int y = getHeight() * (textLocation * 2 - 1) / 6;
            g.setColor(getForeground());
            g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, y);
        }
    }

    private int intParameter(String name, int otherwise) {
        try {
            return Integer.parseInt(getParameter(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void log(String step) {
        if (isDebug()) {
            System.err.println("AApplet: " + step);
        }
    }
}
