/**
 * Stores a boolean as a random int: true becomes a multiple of 9 plus 4, and false becomes a
 * multiple of 9 plus 5 or 6. Half the time -n - 1 is stored instead, and checkFlag undoes that
 * before testing the remainder.
 */
public class Slot {
    // the flag is set when the stored number is 4 modulo 9
    private int encoded;
    private boolean flag;   
    public Slot() {
        this(false);
    }
    public Slot(boolean b) {
        setFlag(b);
    }
    public synchronized boolean setFlag(boolean b) {
        encode(b);
        flag = b;
        return b;
    }
    public synchronized boolean isFlag() {
        return checkFlag();
    }
    private void encode(boolean b) {
        // 82630179 * 9 + 6 stays below Integer.MAX_VALUE, so the product cannot overflow.
        encoded = (int)(Math.random() * 82630179) * 9 + 
                (b ?  4 : (Math.random() < 0.5 ? 6 : 5));
        if (Math.random() < 0.5) {
            encoded = -encoded - 1;
        }
    }
    private boolean checkFlag() {
        if (encoded >= 0) {
            return (encoded % 9) == 4;
        }
        return ((-encoded - 1) % 9) == 4;
    }
}
