/*
 * Holds the in-game options. Four checkboxes write their states into context.settings. The pause,
 * play-again and back buttons act on the Controller, the GamePanel and the game selection. Pause
 * and play-again start hidden and share one column: showPauseButton and hidePauseButton swap them,
 * and play-again appears only when GamePanel.canContinue holds. Every checkbox and pause caption
 * is looked up by prefixing labels[0] to a second key.
 */
import com.aapeli.client.IPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsPanel extends IPanel implements ItemListener, ActionListener {
    
    private GameContext context;
    private GamePanel gameScreen;
    private Controller controller;

    // controls
    private AntialiasedCheckbox soundBox;
    private AntialiasedCheckbox qualityBox;
    private AntialiasedCheckbox gridBox;
    private AntialiasedCheckbox healthBarsBox;
    private RoundedButton pauseButton;
    private RoundedButton playAgainButton;
    private RoundedButton backButton;
    
    // text keys
    private static final String[] labels = {
        decodeString(decode("ZX\000\001+[[+")),
        decodeString(decode("EI\001\033!")),
        decodeString(decode("VG\032\034-[]\021")),
        decodeString(decode("ZX\000\001+[[+\030%@[\021")),
        decodeString(decode("]M\025\0040]w\026\0116F")),
        decodeString(decode("FG\001\006 ")),
        decodeString(decode("D]\035\034")),
        decodeString(decode("ZX\000\001+[[+\030(TQ+\011#TA\032")),
        decodeString(decode("D]\025\004-AQ")),
        decodeString(decode("RZ\035\014")),
        decodeString(decode("ZX\000\001+[[+\012%VC"))
    };

    protected OptionsPanel(GameContext context, GamePanel gameScreen, Controller controller) {
        this.context = context;
        this.gameScreen = gameScreen;
        this.controller = controller;
        setSize(230, 80);
        buildControls();
    }

    // saves the checkbox states to the settings
    public void itemStateChanged(ItemEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        // A quality change also marks quality as chosen and returns without touching the other
        // settings; any other checkbox rewrites all three remaining settings from the current
        // states.
        if (e.getSource() == qualityBox) {
            context.settings.qualityEnabled = qualityBox.getState();
            context.settings.qualityChosen = true;
            if (!tamper) {
                return;
            }
        }
        context.settings.audioEnabled = soundBox.getState();
        context.settings.gridEnabled = gridBox.getState();
        context.settings.healthBarsEnabled = healthBarsBox.getState();
    }
 
    // button actions
    public void actionPerformed(ActionEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        Object source = e.getSource();
        
        if (source == pauseButton) {
            // Pausing only goes through the Controller; the caption is switched separately by
            // updateLabel.
            controller.requestPause();
            if (!tamper) {
                return;
            }
        }
        
        if (source == playAgainButton) {
            // The current game is finished first; if it can continue, the same level is entered
            // again, otherwise the button is hidden.
            gameScreen.finishGame(false);
            if (gameScreen.canContinue()) {
                context.gameSelect.enterGame(gameScreen.getLevel());
                if (!tamper) {
                    return;
                }
            }
            playAgainButton.setVisible(false);
            if (!tamper) {
                return;
            }
        }
        
        if (source == backButton) {
            // Outside a tournament, back returns to the lobby; inside one it leaves through
            // gameSelect.leaveGame(false).
            if (context.session.getTournament() == null) {
                gameScreen.showLobby();
                if (!tamper) {
                    return;
                }
            }
            context.gameSelect.leaveGame(false);
        }
        
    }
 
    protected void showPauseButton() {
        playAgainButton.setVisible(false);
        pauseButton.setVisible(true);
    }
 
    protected void updateLabel(boolean paused) {
        // The key is labels[0] plus labels[2] while paused and labels[0] plus labels[1] otherwise.
        pauseButton.setLabel(context.textManager.get(labels[0] + (paused ? labels[2] : labels[1])));
    }
 
    protected void hidePauseButton() {
        pauseButton.setVisible(false);
        if (gameScreen.canContinue()) {
            playAgainButton.setVisible(true);
        }
    }
 
    protected void hidePanel() {
        setVisible(false);
        // After removeAll the controls are detached, so showing the panel again needs
        // buildControls to run again.
        removeAll();
    }
 
    // unchecks the box if it is checked
    protected void clickIfSelected() {
        if (qualityBox.getState()) {
            qualityBox.click();
        }
    }

    // construct ui controls
    private void buildControls() {
        setLayout(null);
        
        // Checkboxes are 115 wide. Buttons use 95 after the subtraction below and are
        // right-aligned to x 225, so they start at x 130.
        int width = 105;
        width += 10;
        // Rows sit at y 5, 23, 41 and 59, 18 pixels apart, for 17-pixel-high boxes.
        soundBox = createCheckbox(labels[5], context.settings.audioEnabled, 5, width);
        qualityBox = createCheckbox(labels[8], context.settings.qualityEnabled, 23, width);
        gridBox = createCheckbox(labels[9], context.settings.gridEnabled, 41, width);
        healthBarsBox = createCheckbox(labels[4], context.settings.healthBarsEnabled, 59, width);
        
        // buttons on the right side
        width -= 20;
        int rightMargin = 225;
        pauseButton = new RoundedButton(context.textManager.get(labels[3]));
        pauseButton.setBounds(rightMargin - width, 5, width, 25);
        pauseButton.setBackground(GamePanel.roseColor);
        pauseButton.addActionListener(this);
        pauseButton.setVisible(false);
        add(pauseButton);
        
        playAgainButton = new RoundedButton(context.textManager.get(labels[7]));
        playAgainButton.setBounds(rightMargin - width, 25, width, 25);
        playAgainButton.setBackground(GamePanel.khaki);
        playAgainButton.addActionListener(this);
        playAgainButton.setVisible(false);
        add(playAgainButton);
        
        // The back caption comes from local text outside a tournament and from shared text inside
        // one, matching the two actions in actionPerformed.
        backButton = new RoundedButton(context.session.getTournament() == null ? context.textManager.get(labels[10]) : context.textManager.getShared(labels[6]));
        backButton.setBounds(rightMargin - width, 55, width, 20);
        backButton.setBackground(GamePanel.dangerRed);
        backButton.addActionListener(this);
        add(backButton);
    }
 
    // creates checkboxes
    private AntialiasedCheckbox createCheckbox(String key, boolean checked, int y, int width) {
        // The caption key is labels[0] followed by the given key, so callers pass only the suffix.
        AntialiasedCheckbox checkbox = new AntialiasedCheckbox(context.textManager.get(labels[0] + key), checked);
        checkbox.setBounds(5, y, width, 17);
        checkbox.setForeground(GameApplet.shadowColor);
        checkbox.setBoxBackground(Color.white);
        checkbox.setBoxForeground(Color.black);
        checkbox.addItemListener(this);
        add(checkbox);
        return checkbox;
    }

    // char array decoding
    private static char[] decode(String s) {
        // Only strings shorter than two characters are changed here; longer ones go to
        // decodeString unchanged.
        char[] a = s.toCharArray();
        if (a.length < 2) {
            a[0] ^= 0x44;
        }
        return a;
    }

    // string decoding
    private static String decodeString(char[] a) {
        int i1 = a.length;
        char a1[] = a;
        // XORs each character in place with one of five constants picked by index mod 5, then
        // interns the result.
        for (int j = 0; i1 > j; j++) {
            a1[j] ^= switch (j % 5) {
                case 0 -> 0x35;
                case 1 -> 0x28;
                case 2 -> 0x74;
                case 3 -> 0x68;
                default -> 0x44;
            };
        }
        return new String(a1).intern();
    }
}
