/**
 * Applet entry type built on GameApplet that adds only the info text reported by getAppletInfo.
 */
public class Defence extends GameApplet {

    public String getAppletInfo() {
        return "-= Defence =-\nCopyright (c) 2007-2014 Example Studio (www.studio.example)\nProgramming: Sam Coder\nGraphics: Robin Artist";
    }

}
