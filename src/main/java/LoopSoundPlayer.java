/**
 * Starts and stops two looping sound clips, one for shots and one for beams, through the context's
 * sound manager. Each setter first forces the request off when audio is disabled in settings. It
 * then acts only when the request differs from the stored playing flag, so repeated calls with the
 * same value make no sound calls. Turning a loop on calls loop and turning it off calls stop; when
 * GamePanel.tamperFlag is set, turning on goes straight on to stop after loop. stopAll stops the
 * flagged loops and clears their flags.
 */
class LoopSoundPlayer {

    private GameContext context;
    private boolean shotLoopPlaying, beamLoopPlaying;

    private static final String[] clipNames = new String[]{xorString(xorChars("xB^V6'OAP\"")), xorString(xorChars("hFOR\177fLAO"))};

    protected LoopSoundPlayer(GameContext context) {
        this.context = context;
        shotLoopPlaying = beamLoopPlaying = false;
    }

    protected void setShotLoop(boolean enable) {
        if (!context.settings.audioEnabled) enable = false;

        if (enable == shotLoopPlaying) return;

        shotLoopPlaying = enable;
        if (shotLoopPlaying) {
            context.soundManager.loop(clipNames[0]);
            if (!GamePanel.tamperFlag) return;
        }
        context.soundManager.stop(clipNames[0]);
    }

    protected void setBeamLoop(boolean enable) {
        if (!context.settings.audioEnabled) enable = false;

        if (enable == beamLoopPlaying) return;

        beamLoopPlaying = enable;
        if (beamLoopPlaying) {
            context.soundManager.loop(clipNames[1]);
            if (!GamePanel.tamperFlag) return;
        }
        context.soundManager.stop(clipNames[1]);
    }

    protected void stopAll() {
        if (shotLoopPlaying) {
            context.soundManager.stop(clipNames[0]);
            shotLoopPlaying = false;
        }
        if (beamLoopPlaying) {
            context.soundManager.stop(clipNames[1]);
            beamLoopPlaying = false;
        }
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 82;
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i=0, l=chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 10 : (i % 5 == 1) ? 35 : (i % 5 == 2) ? 46 : (i % 5 == 3) ? 63 : 82;
        }
        return (new String(chars)).intern();
    }
}
