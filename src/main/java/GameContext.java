/*
 * Shared holder that panels receive so they can reach the applet, client managers, session, level
 * table, settings and screens, plus the area size and a static blinkPhase flag shared by all
 * instances.
 */
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;
import com.aapeli.singleclient.SingleClient;

public class GameContext
{
    public GameApplet applet;
    public Parameters parameters;
    public PlayerProfile settings;
    public TextManager textManager;
    public ImageManager imageManager;
    public SoundManager soundManager;
    public SingleClient session;
    public LevelTable levelTable;
    public GameSelectPanel gameSelect;
    public ScreenController screens;
    public int width;
    public int height;
    public static boolean blinkPhase;
}
