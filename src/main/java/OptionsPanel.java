import com.aapeli.client.IPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsPanel extends IPanel implements ItemListener, ActionListener {
    
    private GameContext game;
    private GamePanel session;
    private Controller host;

    // controls
    private AntialiasedCheckbox soundBox;
    private AntialiasedCheckbox musicBox;
    private AntialiasedCheckbox effectsBox;
    private AntialiasedCheckbox hintsBox;
    private RoundedButton createButton;
    private RoundedButton cancelButton;
    private RoundedButton tournamentButton;
    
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

    protected OptionsPanel(GameContext game, GamePanel session, Controller host) {
        this.game = game;
        this.session = session;
        this.host = host;
        setSize(230, 80);
        buildControls();
    }

    // saves the checkbox states to the settings
    public void itemStateChanged(ItemEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        if (e.getSource() == musicBox) {
            game.settings.soundEnabled = musicBox.getState();
            game.settings.loaded = true;
            if (!tamper) {
                return;
            }
        }
        game.settings.musicEnabled = soundBox.getState();
        game.settings.chatEnabled = effectsBox.getState();
        game.settings.notificationsEnabled = hintsBox.getState();
    }
 
    // button actions
    public void actionPerformed(ActionEvent e) {
        boolean tamper = GamePanel.tamperFlag;
        
        Object source = e.getSource();
        
        if (source == createButton) {
            host.requestPause();
            if (!tamper) {
                return;
            }
        }
        
        if (source == cancelButton) {
            session.finishGame(false);
            if (session.canContinue()) {
                game.gameSelect.enterGame(session.getLevel());
                if (!tamper) {
                    return;
                }
            }
            cancelButton.setVisible(false);
            if (!tamper) {
                return;
            }
        }
        
        if (source == tournamentButton) {
            if (game.session.getTournament() == null) {
                session.showLobby();
                if (!tamper) {
                    return;
                }
            }
            game.gameSelect.leaveGame(false);
        }
        
    }
 
    protected void showCreateButton() {
        cancelButton.setVisible(false);
        createButton.setVisible(true);
    }
 
    protected void updateLabel(boolean active) {
        createButton.setLabel(game.textManager.get(labels[0] + (active ? labels[2] : labels[1])));
    }
 
    protected void hideCreateButton() {
        createButton.setVisible(false);
        if (session.canContinue()) {
            cancelButton.setVisible(true);
        }
    }
 
    protected void hidePanel() {
        setVisible(false);
        removeAll();
    }
 
    // unchecks the box if it is checked
    protected void clickIfSelected() {
        if (musicBox.getState()) {
            musicBox.click();
        }
    }

    // construct ui controls
    private void buildControls() {
        setLayout(null);
        
        int width = 105;
        width += 10;
        soundBox = createCheckbox(labels[5], game.settings.musicEnabled, 5, width);
        musicBox = createCheckbox(labels[8], game.settings.soundEnabled, 23, width);
        effectsBox = createCheckbox(labels[9], game.settings.chatEnabled, 41, width);
        hintsBox = createCheckbox(labels[4], game.settings.notificationsEnabled, 59, width);
        
        // buttons on the right side
        width -= 20;
        int rightMargin = 225;
        createButton = new RoundedButton(game.textManager.get(labels[3]));
        createButton.setBounds(rightMargin - width, 5, width, 25);
        createButton.setBackground(GamePanel.roseColor);
        createButton.addActionListener(this);
        createButton.setVisible(false);
        add(createButton);
        
        cancelButton = new RoundedButton(game.textManager.get(labels[7]));
        cancelButton.setBounds(rightMargin - width, 25, width, 25);
        cancelButton.setBackground(GamePanel.khaki);
        cancelButton.addActionListener(this);
        cancelButton.setVisible(false);
        add(cancelButton);
        
        tournamentButton = new RoundedButton(game.session.getTournament() == null ? game.textManager.get(labels[10]) : game.textManager.getShared(labels[6]));
        tournamentButton.setBounds(rightMargin - width, 55, width, 20);
        tournamentButton.setBackground(GamePanel.dangerRed);
        tournamentButton.addActionListener(this);
        add(tournamentButton);
    }
 
    // creates checkboxes
    private AntialiasedCheckbox createCheckbox(String s, boolean flag, int y, int width) {
        AntialiasedCheckbox checkbox = new AntialiasedCheckbox(game.textManager.get(labels[0] + s), flag);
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
