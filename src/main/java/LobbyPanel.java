import com.aapeli.client.IPanel;

public class LobbyPanel extends IPanel {
    
    private GameContext context;
 
    // sub panels
    private ScorePanel board;
    private SelectionPanel tray;

    // flag read by the loops of SelectionPanel
    public static boolean dirty;
    
    // key of the background image
    private static final String backgroundKey = decodeString(decode("S\012(/'"));
   
    public LobbyPanel(GameContext context) {
        this.context = context;
        
        setSize(context.width, context.height);
        
        setBackground(context.imageManager.get(backgroundKey));
        
        buildLayout();
    }
 
    // repaints the score panel
    public void repaintBoard() {
        board.repaint();
    }

    // passes the pointed level to the score panel
    protected void selectLevel(int level) {
        board.setSelected(level);
    }
 
    // starts the given level
    protected void enterGame(int level) {
        context.gameSelect.enterGame(level);
    }
 
    // checks whether the level button is unlocked
    public boolean isTrayEnabled(int level) {
        return tray.isSlotEnabled(level);
    }
 
    protected void leaveGame() {
        context.gameSelect.leaveGame(false);
    }
 
    public void showFooter() {
        board.showFooter();
    }
 
    public void hideFooter() {
        board.hideFooter();
    }
 
    // builds the score panel and the level selection panel
    private void buildLayout() {
        setLayout(null);
        
        board = new ScorePanel(context);
        board.setLocation(45, 7);
        add(board);
        
        tray = new SelectionPanel(context, this, context.width - 40, context.height - 280);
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
