/**
 * Button for selecting specific level in the menu.
 */
class LevelButton extends RoundedButton {
    /**
     * Unlock requirement per level: 0 for everyone, 1 for registered users, higher for VIP users only.
     */
    protected static final int[] unlockLevels = {0, 0, 0, 0};
    private int level;
    private Slot unlocked;
    private static final String keyPrefix = decodeString(decodeChars("m??\\]/"));

    /**
     * @param context Game context.
     * @param owner Owner panel.
     * @param level Level of the level button.
     */
    protected LevelButton(GameContext context, SelectionPanel owner, int level) {
        super(context.textManager.get(keyPrefix + GameSelectPanel.gameNames[level]));
        this.level = level;
        unlocked = new Slot();
        boolean registered = context.session.isRegistered();
        boolean vip = context.session.isVip();
        unlocked.setFlag(vip || (registered && unlockLevels[level] <= 1) || (!registered && unlockLevels[level] == 0));
        setBackground(unlocked.isFlag() ? GameApplet.greenColor : GameApplet.pinkColor);
    }

    /**
     *
     * @return True if the level is unlocked, false otherwise.
     */
    protected boolean isUnlocked() {
        return unlocked.isFlag();
    }

    /**
     *
     * @return The level associated with the button.
     */
    protected int getLevel() {
        return level;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2){
            chars[0]^=49;
        }
        return chars;
    }

    private static String decodeString(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for(int index = 0; (length = length) > index; index++){
            char[] current = result;
            int pos = index;
            char c = current[pos];
            int key;
            switch(index % 5){
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 49;
                    break;
            }
            current[pos] = (char)(c ^ key);
        }
        return new String(result).intern();
    }
}
