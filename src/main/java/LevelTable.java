import java.util.Hashtable;

public class LevelTable {

    private Hashtable<Integer,Counter[]> rowsById = new Hashtable<Integer,Counter[]>();

    // STRINGS
    private static final String[] names = {
        xorString(xorChars("O\010")),
        xorString(xorChars("L\010")),
        xorString(xorChars("O\012")),
        xorString(xorChars("O\010")),
        xorString(xorChars("M\010")),
        xorString(xorChars("O\000")),
        xorString(xorChars("O\015")),
        xorString(xorChars("L\014")),
        xorString(xorChars("K\010")),
        xorString(xorChars("O\015")),
        xorString(xorChars("O\012")),
        xorString(xorChars("O\012<")),
        xorString(xorChars("L\010")),
        xorString(xorChars("L\010"))
    };

    protected LevelTable() {
        putRow(1, names[0], names[9], names[7], names[13], names[1], names[4], names[8], names[11]);
        putRow(2, "2", "3", "6", "9", "8", "7", names[3], names[10]);
        putScaledRow(3, "9", names[0], names[6], names[1], "5");
        putScaledRow(4, names[2], names[5], names[12], names[7], "1");
    }

    protected int getValue(int level, int number) {
        return rowsById.get(level)[number].getValue();
    }

    private void putRow(int rowID, String ticker0, String ticker1, String ticker2, String ticker3, String ticker4, String ticker5, String ticker6, String ticker7) {
        Counter[] tickers = new Counter[8];
        tickers[0] = new Counter(ticker0, 5);
        tickers[1] = new Counter(ticker1, 5);
        tickers[2] = new Counter(ticker2, 5);
        tickers[3] = new Counter(ticker3, 5);
        tickers[4] = new Counter(ticker4, 5);
        tickers[5] = new Counter(ticker5, 5);
        tickers[6] = new Counter(ticker6, 5);
        tickers[7] = new Counter(ticker7, 5);
        rowsById.put(rowID, tickers);
    }

    private void putScaledRow(int rowID, String tick1, String tick2, String tick3, String tick4, String scaleTicker) {
        Counter[] tickers = new Counter[8];
        tickers[0] = new Counter(-1);
        tickers[1] = new Counter(-1);
        tickers[2] = new Counter(-1);
        tickers[3] = new Counter(-1);
        tickers[4] = new Counter(tick1, 5 * Integer.parseInt(scaleTicker));
        tickers[5] = new Counter(tick2, 5 * Integer.parseInt(scaleTicker));
        tickers[6] = new Counter(tick3, 5 * Integer.parseInt(scaleTicker));
        tickers[7] = new Counter(tick4, 5 * Integer.parseInt(scaleTicker));
        rowsById.put(rowID, tickers);
    }

    // STRING OBFUSCATOR

    private static String xorString(char[] chars) {
        for (int i=0, l=chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 126 : (i % 5 == 1) ? 56 : (i % 5 == 2) ? 12 : (i % 5 == 3) ? 98 : 72;
        }
        return (new String(chars)).intern();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) chars[0] ^= 72;
        return chars;
    }
}
