import com.aapeli.client.IPanel;

public class LobbyPanel extends IPanel {
    
    private GameContext game;
 
    // sub panels
    private ScorePanel board;
    private SelectionPanel tray;

    // flag read by the loops of SelectionPanel
    public static boolean dirty;
    
    // key of the background colour
    private static final String backgroundKey = decodeString(decode("S\012(/'"));
   
    public LobbyPanel(GameContext game) {
        this.game = game;
        
        setSize(game.width, game.height);
        
        setBackground(game.imageManager.get(backgroundKey));
        
        buildLayout();
    }
 
    // repaints the score panel
    public void repaintBoard() {
        board.repaint();
    }

    // passes the pointed level to the score panel
    protected void onBoardAction(int index) {
        board.setSelected(index);
    }
 
    // starts the given level
    protected void setMoves(int level) {
        game.gameSelect.enterGame(level);
    }
 
    // checks whether the level button is unlocked
    public boolean isTrayEnabled(int level) {
        return tray.isSlotEnabled(level);
    }
 
    protected void disableTray() {
        game.gameSelect.leaveGame(false);
    }
 
    public void refreshBoard() {
        board.showFooter();
    }
 
    public void syncBoard() {
        board.hideFooter();
    }
 
    // builds the score panel and the level selection panel
    private void buildLayout() {
        setLayout(null);
        
        board = new ScorePanel(game);
        board.setLocation(45, 7);
        add(board);
        
        tray = new SelectionPanel(game, this, game.width - 40, game.height - 280);
        tray.setLocation(20, 270);
        add(tray);
    }

    // char array decoding
    private static char[] decode(String s) {
        char[] a = s.toCharArray();
        if (a.length < 2) {
            a[0] ^= 0x5e;
        }
        return a;
    }

    // string decoding
    private static String decodeString(char[] a) {
        int i1 = a.length;
        char a1[] = a;
        for (int j = 0; i1 > j; j++) {
            a1[j] ^= switch (j % 5) {
                 case 0 -> 0x3f;
                 case 1 -> 0x65;
                 case 2 -> 0x4a;
                 case 3 -> 0x4d;
                 default -> 0x5e;
             };
        }
        return new String(a1).intern();
    }
    
}
