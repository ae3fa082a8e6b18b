/*
 * Hosts one game session: the constructor sizes the panel, sets up the level and state counters,
 * loads the background and a seven-part image strip, then lays out the Controller board and three
 * side panels. The state counter moves 0 to 1 in startGame, 1 to 2 in finishGame and to 3 in
 * release, and each step checks it, so repeated calls are ignored. During play, the side panels
 * call back into onTowerBuilt, addGold and scoreRound, which forward badge awards to the session.
 * scoreRound also stores encodeState snapshots as PlayerRecords, and finishGame picks one of them
 * to save as player data. encodeState and restoreState share the checksum and parity fields with
 * the append and read helpers, so the same values must be written and read in the same order.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;
import com.aapeli.credit.PurchaseFrame;
import com.aapeli.credit.PurchaseHandler;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;
import java.util.Vector;

public class GamePanel extends IPanel implements PurchaseHandler {
    protected static final Color lightBlue = new Color(196, 196, 255);
    protected static final Color defaultColor = new Color(128, 153, 65);
    protected static final Color khaki = new Color(154, 170, 82);
    protected static final Color mintGreen = new Color(156, 198, 164);
    protected static final Color tanGreen = new Color(174, 173, 113);
    protected static final Color sandColor = new Color(12553017); // #BF8B39
    protected static final Color rustColor = new Color(10371614); // #9E421E
    protected static final Color dangerRed = new Color(192, 84, 84); // #C05454
    protected static final Color goldColor = new Color(255, 224, 0); // #FFE000
    protected static final Color buttonColor = new Color(214, 190, 112);
    protected static final Color roseColor = new Color(222, 148, 156);
    protected static final Color creamColor = new Color(240, 228, 188);
    private GameContext context;
    private Controller board;
    private ActionPanel actionPanel;
    private Inventory inventory;
    private OptionsPanel optionsPanel;
    private Counter level;
    private Counter state;
    private Image[] images;
    private PurchaseFrame purchaseFrame;
    /**
     * One counter per built kind, indices 0 to 7. It stays null until startGame or restoreState
     * creates the array, so onTowerBuilt, scoreRound, finishGame and encodeState must run after
     * one of those.
     */
    private Counter[] builtCounts;
    private Slot researchStarted;
    /**
     * Running sum shared by encodeState, restoreState and the append and read helpers; both
     * methods reset it and parity to the same start, so writing and then reading identical values
     * reaches an identical sum.
     */
    private int checksum;
    private boolean parity;
    /**
     * Snapshots from scoreRound: the record for a wave sits at the index equal to that wave, with
     * nulls padding the lower indices. The field is null before the first wave above 1 and again
     * after finishGame.
     */
    private Vector<PlayerRecord> pending;
    private Slot restored;
    /**
     * When true, the labelled blocks in this class fall through instead of breaking, and the
     * do-while loops run a single pass.
     */
    public static boolean tamperFlag = false;
    /**
     * Text keys built once at class load; the rest of the class refers to entries only by index,
     * so reordering this array changes every lookup.
     */
    private static final String[] lookupStrings = {
            decodeString(decodeChars("(8\022M\0253>\025Q%1#>M%32\023J")), decodeString(decodeChars("19\015P'-#\004]")), decodeString(decodeChars("4\"\023Z\"%$\004f>!/\025")),
            decodeString(decodeChars("4\"\023Z\"%$\004f>-#\015\\")),
            decodeString(decodeChars("4\"\023Z\"%$\004f(1#\025V$")), decodeString(decodeChars("#8\015]\025'8\015U/'#\004]")), decodeString(decodeChars("-4\016W9")),
            decodeString(decodeChars("#6\014\\")), decodeString(decodeChars("7;\016N\02508\026\\87\010\003L#(#")), decodeString(decodeChars("heM")),
            decodeString(decodeChars("hgM\011f")), decodeString(decodeChars("hfO")), decodeString(decodeChars("hbM")),
            decodeString(decodeChars("hfZ")), decodeString(decodeChars("hfM\010fu{")), decodeString(decodeChars("hfM\010fu{P\025")),
            decodeString(decodeChars("haM")), decodeString(decodeChars("hfM")), decodeString(decodeChars("\177fM")),
            decodeString(decodeChars("hcM")), decodeString(decodeChars("hdM")), decodeString(decodeChars("hfM\010f")),
            decodeString(decodeChars("hgM")), decodeString(decodeChars("\001/\025K+d$\015V>d3\000M+d>\017\0319%!\004]j#6\014\\")), decodeString(decodeChars("\001/\025K+d'\000K>7w\010Wj76\027\\.d0\000T/")),
            decodeString(decodeChars("';\016L.\033#\016N/6$>U#*<\004]")), decodeString(decodeChars("(2\027\\&\033:\010U/7#\016W/")), decodeString(decodeChars("36\027\\\02572\002V$ $")),
            decodeString(decodeChars("3>\025Q%1#>K%'<\004M9")), decodeString(decodeChars("3>\025Q%1#>K/72\000K),")), decodeString(decodeChars("+9\015@\025)8\023M+6$")),
            decodeString(decodeChars("36\027\\{\033;\010_/\033;\016J>")), decodeString(decodeChars("36\027\\{\0338\017\\\025(>\007\\"))};

    public GamePanel(GameContext context, int level) {
        this.context = context;
        // levelTable lives on the shared context, so only the first panel that finds it missing
        // creates it.
        if (context.levelTable == null) {
            context.levelTable = new LevelTable();
        }

        setSize(context.width, context.height);
        this.level = new Counter(level);
        this.state = new Counter(0);
        this.researchStarted = new Slot();
        this.pending = null;
        this.restored = new Slot(false);
        setBackground(context.imageManager.get(lookupStrings[7]));
        // The strip is split into seven images, so getImage accepts indices 0 to 6.
        this.images = context.imageManager.separateImages(lookupStrings[6], 7);
        buildLayout();
    }

    protected static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, double fraction,
                                          boolean highlight) {
        drawProgressBar(graphics, x, y, width, height, fraction, highlight, null);
    }

    /**
     * Paints a black background, a fill bar whose width is the fraction of the full width, and a
     * border that defaults to gray. fraction must stay within 0 to 1; outside that range a colour
     * component leaves 0 to 255 and the Color constructor throws.
     */
    protected static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, double fraction,
                                          boolean highlight, Color borderColor) {
        byte flag = tamperFlag ? (byte) 1 : 0;
        graphics.setColor(Color.black);
        graphics.fillRect(x, y, width, height);
        Color fillColor;
        fill:
        {
            if (highlight) {
                fillColor = lightBlue;
                if (flag == 0) {
                    break fill;
                }
            }

            // Below one half the fill runs from red toward yellow: fraction 0.25 gives green
            // 0.25*2*255+0.5, which is 128, so the colour is (255,128,0).
            if (fraction < 0.5) {
                fillColor = new Color(255, (int) (fraction * 2.0 * 255.0 + 0.5), 0);
                if (flag == 0) {
                    break fill;
                }
            }

            // At or above one half the red falls off: fraction 0.75 gives red 255-0.25*2*255+0.5,
            // which is 128, so the colour is (128,255,0).
            fillColor = new Color((int) (255.0 - (fraction - 0.5) * 2.0 * 255.0 + 0.5), 255, 0);
        }
        graphics.setColor(fillColor);
        // For example, width 100 at fraction 0.25 fills 25 pixels.
        graphics.fillRect(x, y, (int) (width * fraction + 0.5), height);
        graphics.setColor(borderColor != null ? borderColor : Color.gray);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Leaves zero and negative values unchanged and rounds others to the nearest multiple of five,
     * with halves rounding up; 1 and 2 are first raised by 2 so that they end at 5 rather than 0.
     */
    protected static void roundUpCounter(Counter counter) {
        int value = counter.getValue();
        if (value <= 0) {
            return;
        } else {
            if (value <= 2) {
                value += 2;
            }

            // For example, 7 becomes 9/5*5=5, 8 becomes 10, 13 becomes 15, and 1 becomes 3 and
            // then 5.
            counter.setValue((value + 2) / 5 * 5);
        }
    }

    /**
     * Runs only from state 0. It creates the eight built counters before board.start(), so
     * callbacks triggered by the board find them ready.
     */
    public void startGame() {
        byte flag = tamperFlag ? (byte) 1 : 0;
        if (state.getValue() != 0) {
            return;
        } else {
            state.setValue(1);
            builtCounts = new Counter[8];
            int index = 0;

            do {
                if (index >= 8) {
                    board.start();
                    break;
                }

                builtCounts[index] = new Counter();
                ++index;
            } while (flag == 0);

        }
    }

    /**
     * Runs only while state is 1 and moves it to 2, so a second call, or a call after release,
     * does nothing.
     */
    protected void finishGame(boolean won) {
        if (state.getValue() != 1) {
            return;
        }

        state.setValue(2);
        // The result of abort gates score submission: the session is told of a normal finish only
        // when the game was won and abort returned true; otherwise the board is ended here.
        boolean aborted = actionPanel.abort();
        if (won && aborted) {
            context.session.gameNormallyFinished();
            if (context.applet.hostAllowed && actionPanel.getScore() > 0) {
                String[] stats = {"" + actionPanel.getLevel(), "" + actionPanel.getScore(),
                        "" + actionPanel.getGold()};
                // Submits the level, score and gold both as separate strings and as one
                // concatenation; for example level 3, score 120 and gold 40 give "312040". The
                // board's run-length encoding goes with them.
                context.screens.submit(level, actionPanel.getScore(), stats, board.runLengthEncode(),
                        actionPanel.getLevel() + "" + actionPanel.getScore() + "" + actionPanel.getGold());
                if (tamperFlag) {
                    board.endGame();
                }
            }
        } else {
            board.endGame();
        }

        if (pending != null) {
            // Picks the snapshot for wave (level+1)/2, for example 3 for actionPanel level 5.
            // Indices below 2 are skipped, and a null slot saves nothing.
            int index = (actionPanel.getLevel() + 1) / 2;
            if (index >= 2) {
                PlayerRecord record = pending.elementAt(index);
                if (record != null) {
                    context.session.setPlayerData(GameApplet.keys[level.getValue()], record.decode());
                }
            }

            pending.clear();
            pending = null;
        }

        // A level-1 win with all eight built counters still at zero earns the badge at index 0.
        if (won && actionPanel.getLevel() == 1) {
            if (builtCounts[0].getValue() == 0 && builtCounts[1].getValue() == 0 && builtCounts[2].getValue() == 0 && builtCounts[3].getValue() == 0
                    && builtCounts[4].getValue() == 0 && builtCounts[5].getValue() == 0 && builtCounts[6].getValue() == 0 && builtCounts[7].getValue() == 0) {
                awardBadge(GamePanel.lookupStrings[0]);
            }
        }

        optionsPanel.hidePauseButton();
    }

    /**
     * An inactive tournament blocks continuing; otherwise the answer is whether the game selector
     * still lists this level.
     */
    protected boolean canContinue() {
        Tournament tournament = context.session.getTournament();
        if (tournament != null && !tournament.isActive()) {
            return false;
        }

        return context.gameSelect.isGameListed(getLevel());
    }

    public int getLevel() {
        return level.getValue();
    }

    protected boolean canAfford(int cost) {
        return actionPanel.canAfford(cost);
    }

    /**
     * Clears the inventory panels only after a successful spend, so a refused spend leaves them
     * untouched.
     */
    protected boolean spendGold(int cost) {
        if (actionPanel.spendGold(cost)) {
            inventory.clearPanels();
            return true;
        } else {
            return false;
        }
    }

    /**
     * After each gain, the new gold total is reported to the badge at index 5 with mode 2.
     */
    protected void addGold(int amount) {
        actionPanel.addGold(amount);
        inventory.clearPanels();
        int gold = actionPanel.getGold();
        awardBadges(GamePanel.lookupStrings[5], gold, 2);
    }

    /**
     * kind indexes builtCounts, so it must be 0 to 7. Only kind 4 reports its running count as a
     * badge value.
     */
    protected void onTowerBuilt(int kind) {
        builtCounts[kind].increment();
        if (kind == 4) {
            int count = builtCounts[kind].getValue();
            awardBadges(GamePanel.lookupStrings[8], count, 2);
        }
    }

    /**
     * The badge at index 25 needs kind 3 and a connected path on the board at the same time.
     */
    protected void checkTrophy(int kind) {
        if (kind == 3) {
            if (board.hasConnectedPath()) {
                awardBadge(GamePanel.lookupStrings[25]);
            }
        }
    }

    protected void markResearchStarted() {
        researchStarted.setFlag(true);
    }

    /**
     * Called per wave. It awards badges that depend on what has not been built, on lives and on
     * time, then stores a state snapshot for waves above 1.
     */
    protected void scoreRound(int wave, int time) {
        byte flag = tamperFlag ? (byte) 1 : 0;
        if (builtCounts[6].getValue() == 0) {
            awardBadges(GamePanel.lookupStrings[28], wave, 2);
        }

        // builtCounts[1] is left out of this test, so a run that built only kind 1 still
        // qualifies.
        if (builtCounts[0].getValue() == 0 && builtCounts[2].getValue() == 0 && builtCounts[3].getValue() == 0 && builtCounts[4].getValue() == 0
                && builtCounts[5].getValue() == 0 && builtCounts[6].getValue() == 0 && builtCounts[7].getValue() == 0) {
            awardBadges(GamePanel.lookupStrings[30], wave, 2);
        }

        if (!researchStarted.isFlag()) {
            awardBadges(GamePanel.lookupStrings[29], wave, 2);
        }

        // The badges below use the wave just cleared, one less than wave.
        int clearedWave = wave - 1;
        lives:
        {
            // After the first cleared wave, exactly one life earns index 32 and skips the next
            // test; fewer than ten lives earns index 31.
            if (clearedWave == 1) {
                if (actionPanel.getLives() == 1) {
                    awardBadge(GamePanel.lookupStrings[32]);
                    if (flag == 0) {
                        break lives;
                    }
                }

                if (actionPanel.getLives() < 10) {
                    awardBadge(GamePanel.lookupStrings[31]);
                }
            }
        }

        // Rounds time/30 to the nearest whole number: time 45 gives 60/30, which is 2, and time 44
        // gives 1.
        int seconds = (time + 15) / 30;
        awardBadges(GamePanel.lookupStrings[27], seconds, 1);
        int currentLevel = this.level.getValue();
        // Each level and cleared-wave pair maps to one value, 1 to 10, for the badge at index 26,
        // and the first match leaves the block. For example, level 1 at cleared wave 15 reports 4.
        levelBadges:
        {
            if (currentLevel == 0 && clearedWave == 2) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 1, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 0 && clearedWave == 5) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 2, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 1 && clearedWave == 7) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 3, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 1 && clearedWave == 15) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 4, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 1 && clearedWave == 23) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 5, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 2 && clearedWave == 16) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 6, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 2 && clearedWave == 18) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 7, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 2 && clearedWave == 21) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 8, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 3 && clearedWave == 12) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 9, 2);
                if (flag == 0) {
                    break levelBadges;
                }
            }

            if (currentLevel == 3 && clearedWave == 17) {
                context.session.awardBadges(GamePanel.lookupStrings[26], 10, 2);
            }
        }

        if (wave <= 1) {
            return;
        } else {
            if (pending == null) {
                pending = new Vector<>();
            }

            // Pads with nulls so that the record appended next lands at index wave; for example, a
            // first snapshot at wave 3 fills indices 0 to 2 and stores at 3.
            while (pending.size() < wave) {
                pending.addElement(null);
                if (flag != 0) {
                    return;
                }
            }

            String encoded = encodeState();
            pending.addElement(new PlayerRecord(encoded));
        }
    }

    protected void awardBadge(String badge) {
        context.session.awardBadge(badge);
    }

    protected void awardBadges(String badge, int value, int mode) {
        context.session.awardBadges(badge, value, mode);
    }

    protected Image getImage(int index) {
        return images[index];
    }

    protected void playSound(String sound) {
        if (context.settings.audioEnabled) {
            context.soundManager.play(sound);
        }
    }

    protected void playErrorSound() {
        if (context.settings.audioEnabled) {
            context.soundManager.playIllegal();
        }
    }

    protected void showLobby() {
        closePurchaseFrame();
        context.gameSelect.showLobby();
    }

    protected boolean isAboveRecord(int score) {
        return context.gameSelect.isAboveRecord(level.getValue(), score);
    }

    protected boolean isAbovePersonalBest(int score) {
        return context.gameSelect.isAbovePersonalBest(level.getValue(), score);
    }

    /**
     * Setting state 3 makes later startGame and finishGame calls no-ops before the parts are shut
     * down; the null checks allow a call on a panel whose layout is incomplete.
     */
    public void release() {
        state.setValue(3);
        if (actionPanel != null) {
            actionPanel.win();
        }

        if (board != null) {
            board.endGame();
        }

        if (inventory != null) {
            inventory.deactivate();
        }

        if (optionsPanel != null) {
            optionsPanel.hidePanel();
        }

        closePurchaseFrame();
    }

    /**
     * A negative refresh result falls back to the session's cached credit count.
     */
    public int refreshCredits() {
        int credits = context.session.refreshCredits();
        if (credits < 0) {
            credits = context.session.getCredits();
        }

        return credits;
    }

    /**
     * Maps the session result to the PurchaseHandler reply: 51 gives 0, 1 closes the frame and
     * gives 1, and any other result gives -1.
     */
    public int userBuyProduct(Product product, Object extra) {
        int result = context.session.buyProduct(product);
        if (result == 51) {
            return 0;
        } else if (result != 1) {
            return -1;
        } else {
            closePurchaseFrame();
            return 1;
        }
    }

    public void userCanceled() {
        closePurchaseFrame();
    }

    /**
     * VIP status alone is enough; otherwise access needs any purchase of the product at index 1,
     * the same product openPurchaseFrame offers.
     */
    protected boolean hasVipAccess() {
        if (context.session.isVip()) {
            return true;
        } else {
            return context.session.userHaveAnyProduct(lookupStrings[1]);
        }
    }

    protected void openPurchaseFrame() {
        closePurchaseFrame();
        Product product = context.session.getProduct(lookupStrings[1]);
        purchaseFrame = new PurchaseFrame(context.applet, this, product, context.session.getCredits(),
                context.textManager.get(lookupStrings[3]), context.textManager.get(lookupStrings[2]),
                context.textManager.get(lookupStrings[4]));
        purchaseFrame.open(context.applet, true);
    }

    protected boolean isPurchaseOpen() {
        return purchaseFrame != null;
    }

    /**
     * Returns true when no purchase frame is open; otherwise it raises the open frame and returns
     * false, so callers can wait until it is dealt with.
     */
    protected boolean ensurePurchaseClosed() {
        if (!isPurchaseOpen()) {
            return true;
        } else {
            purchaseFrame.toFront();
            return false;
        }
    }

    /**
     * Safe to call repeatedly; once a frame is closed, focus returns to the applet.
     */
    private void closePurchaseFrame() {
        if (purchaseFrame == null) {
            return;
        } else {
            purchaseFrame.close();
            purchaseFrame = null;
            context.applet.requestFocus();
        }
    }

    /**
     * Writes the version prefix "2:", the eight counters and the research flag joined by commas,
     * then the actionPanel, inventory and board sections and the checksum, separated by
     * semicolons. It then shortens the text with fourteen substitutions that restoreState undoes.
     */
    private String encodeState() {
        byte flag = tamperFlag ? (byte) 1 : 0;
        checksum = 0;
        parity = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append(1 + 1);
        buffer.append(':');
        int index = 0;

        do {
            if (index >= builtCounts.length) {
                appendFlag(buffer, researchStarted, false);
                buffer.append(';');
                actionPanel.saveState(buffer);
                buffer.append(';');
                inventory.saveState(buffer);
                buffer.append(';');
                board.appendPieceIds(buffer);
                buffer.append(';');
                // The checksum is written last, so it also covers any helper calls the panels make
                // while saving, and is written in base 35.
                appendToken(buffer, Integer.toString(checksum, 35), false);
                break;
            }

            appendCounter(buffer, builtCounts[index], true);
            ++index;
        } while (flag == 0);

        String encoded = buffer.toString();
        // Integer.toString writes lowercase digits, so the uppercase letters A to N used here do
        // not clash with the numbers this class writes; restoreState expands them in exactly the
        // reverse order.
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[15], "A");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[14], "B");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[21], "C");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[10], "D");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[17], "E");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[22], "F");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[9], "G");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[20], "H");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[19], "I");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[12], "J");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[16], "K");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[11], "L");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[13], "M");
        encoded = Tools.replaceAll(encoded, GamePanel.lookupStrings[18], "N");
        return encoded;
    }

    /**
     * Returns false on a wrong version, a checksum mismatch, extra tokens or any exception, such
     * as a missing ':' or a bad number. Success sets the restored flag.
     */
    public boolean restoreState(String s) {
        byte flag = tamperFlag ? (byte) 1 : 0;

        try {
            checksum = 0;
            parity = true;
            int posPrefix = s.indexOf(':');
            // The prefix must equal 2, the value encodeState writes.
            int version = Integer.parseInt(s.substring(0, posPrefix));
            if (version != 1 + 1) {
                return false;
            }

            s = s.substring(posPrefix + 1);
            s = Tools.replaceAll(s, "N", GamePanel.lookupStrings[18]);
            s = Tools.replaceAll(s, "M", GamePanel.lookupStrings[13]);
            s = Tools.replaceAll(s, "L", GamePanel.lookupStrings[11]);
            s = Tools.replaceAll(s, "K", GamePanel.lookupStrings[16]);
            s = Tools.replaceAll(s, "J", GamePanel.lookupStrings[12]);
            s = Tools.replaceAll(s, "I", GamePanel.lookupStrings[19]);
            s = Tools.replaceAll(s, "H", GamePanel.lookupStrings[20]);
            s = Tools.replaceAll(s, "G", GamePanel.lookupStrings[9]);
            s = Tools.replaceAll(s, "F", GamePanel.lookupStrings[22]);
            s = Tools.replaceAll(s, "E", GamePanel.lookupStrings[17]);
            s = Tools.replaceAll(s, "D", GamePanel.lookupStrings[10]);
            s = Tools.replaceAll(s, "C", GamePanel.lookupStrings[21]);
            s = Tools.replaceAll(s, "B", GamePanel.lookupStrings[14]);
            s = Tools.replaceAll(s, "A", GamePanel.lookupStrings[15]);
            StringTokenizer mainTokenizer = new StringTokenizer(s, ";");
            StringTokenizer tokenizer = new StringTokenizer(mainTokenizer.nextToken(), ",");
            // The last comma token is the research flag, so the number of counters comes from the
            // text: nine tokens give eight counters.
            int count = tokenizer.countTokens() - 1;
            builtCounts = new Counter[count];
            int index = 0;

            do {
                if (index >= count) {
                    researchStarted = new Slot(readFlag(tokenizer));
                    break;
                }

                builtCounts[index] = new Counter(readNumber(tokenizer));
                ++index;
            } while (flag == 0);

            if (tokenizer.hasMoreTokens()) {
                throw new Exception(GamePanel.lookupStrings[23]);
            }

            // The panels load their sections before the checksum is compared, so a false result
            // can follow a partial load.
            actionPanel.loadState(mainTokenizer.nextToken());
            inventory.loadState(mainTokenizer.nextToken());
            board.loadPieces(mainTokenizer.nextToken());
            // The reads above rebuilt checksum in the same order encodeState built it, so equal
            // sums mean the sections decoded to the values that were written.
            int providedChecksum = Integer.parseInt(mainTokenizer.nextToken(), 35);
            if (checksum != providedChecksum) {
                return false;
            }

            if (mainTokenizer.hasMoreTokens()) {
                throw new Exception(GamePanel.lookupStrings[24]);
            }

            restored.setFlag(true);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    protected void appendFlag(StringBuffer buffer, Slot value, boolean comma) {
        // Adds 2 for true or 1 for false, times 4 or 3 by alternating parity; the first flag set
        // true at parity true adds 8.
        checksum += (value.isFlag() ? 2 : 1) * (parity ? 4 : 3);
        parity = !parity;
        appendToken(buffer, value.isFlag() ? "1" : "0", comma);
    }

    protected void appendCounter(StringBuffer buffer, Counter counter, boolean comma) {
        appendNumber(buffer, counter.getValue(), comma);
    }

    /**
     * Adds the value times 1 or 2 by alternating parity, so the counters 3, 0, 5 contribute 3+0+5.
     */
    protected void appendNumber(StringBuffer buffer, int value, boolean comma) {
        checksum += value * (parity ? 1 : 2);
        parity = !parity;
        // Writes value+1 in base 36: 0 becomes "1", 35 becomes "10", and -1 becomes "0".
        // readNumber subtracts the 1 again.
        appendToken(buffer, Integer.toString(value + 1, 36), comma);
    }

    private void appendToken(StringBuffer buffer, String token, boolean comma) {
        buffer.append(token);
        if (comma) {
            buffer.append(',');
        }
    }

    /**
     * Mirrors appendFlag exactly, so the token must be "1" for true, and any other token counts as
     * false.
     */
    protected boolean readFlag(StringTokenizer tokenizer) {
        boolean value = tokenizer.nextToken().equals("1");
        checksum += (value ? 2 : 1) * (parity ? 4 : 3);
        parity = !parity;
        return value;
    }

    protected int readNumber(StringTokenizer tokenizer) {
        int value = Integer.parseInt(tokenizer.nextToken(), 36) - 1;
        checksum += value * (parity ? 1 : 2);
        parity = !parity;
        return value;
    }

    /**
     * Returns actionPanel level, score, lives and gold, then the board's piece count, in that
     * order.
     */
    public int[] getStatistics() {
        int[] result = new int[5];
        result[0] = actionPanel.getLevel();
        result[1] = actionPanel.getScore();
        result[2] = actionPanel.getLives();
        result[3] = actionPanel.getGold();
        result[4] = board.getPieceCount();
        return result;
    }

    public Image getBoardImage() {
        return board.getBackImage();
    }

    protected boolean isRestored() {
        return restored.isFlag();
    }

    /**
     * Uses absolute positions: the board at (10,10) and the side panels in a column at x=480, with
     * the options panel 90 pixels above the bottom.
     */
    private void buildLayout() {
        setLayout(null);
        board = new Controller(context, this, context.gameSelect.getGameImage(level.getValue()));
        board.setLocation(10, 10);
        actionPanel = new ActionPanel(context, this, board);
        actionPanel.setLocation(480, 10);
        inventory = new Inventory(context, this, board);
        inventory.setLocation(480, 135);
        optionsPanel = new OptionsPanel(context, this, board);
        optionsPanel.setLocation(480, context.height - 10 - 80);
        // Links the panels to the board only after all three exist.
        board.attachPanels(actionPanel, inventory, optionsPanel);
        // In AWT, components added earlier are drawn above later ones, so the board, added last,
        // sits at the back.
        add(actionPanel);
        add(inventory);
        add(optionsPanel);
        add(board);
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 74;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its index mod 5, so applying it twice
     * gives back the input; the result is interned.
     */
    private static String decodeString(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for (int index = 0; (length = length) > index; index++) {
            char[] current = result;
            int pos = index;
            char c = current[pos];
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 74;
                    break;
            }
            current[pos] = (char) (c ^ key);
        }
        return new String(result).intern();
    }
}
