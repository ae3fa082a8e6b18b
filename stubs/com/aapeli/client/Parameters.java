// Replacement of the framework's page parameters: read through the Applet; the page changes go through its
// AppletContext to the pages named by the parameters "quitpage" and "creditpage" (none named: no change).
package com.aapeli.client;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class Parameters {
    private final Applet applet;
    private boolean sessionDropped;

    public Parameters(Applet applet) {
        this.applet = applet;
    }

    // The page parameter "session", or null when there is none or it was dropped.
    public String getSession() {
        String session = applet.getParameter("session");
        return sessionDropped || session == null || session.isEmpty() ? null : session;
    }

    public void removeSession() {
        sessionDropped = true;
    }

    // The page's session was refused: it is dropped, so the next login is a guest's.
    public void noGuestAutoLogin() {
        sessionDropped = true;
    }

    public void showCreditPurchasePage(boolean newWindow) {
        showPage("creditpage", newWindow ? "_blank" : "_top");
    }

    public void showQuitPage() {
        showPage("quitpage", "_top");
    }

    private void showPage(String parameter, String target) {
        String page = applet.getParameter(parameter);
        if (page == null || page.isEmpty()) {
            return;
        }
        try {
            applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), page), target);
        } catch (MalformedURLException e) {
            System.err.println("Parameters: bad " + parameter + " '" + page + "': " + e);
        }
    }
}
