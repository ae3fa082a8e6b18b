/*
 * Builds a lookup table of game numbers at construction: four rows keyed by id, each holding eight
 * Counter cells made from decimal strings plus a second int argument. Rows 1 and 2 fill all eight
 * columns with 5 as that argument. Rows 3 and 4 fill only columns 4 to 7, with 5 multiplied by a
 * per-row scale. getValue reads one cell.
 */
import java.util.Hashtable;

public class LevelTable {

    /**
     * Maps a row id to its eight cells; it is filled only by the constructor.
     */
    private Hashtable<Integer,Counter[]> rowsById = new Hashtable<Integer,Counter[]>();

    /**
     * Digit strings decoded once at class load; the constructor picks them by index.
     */
    private static final String[] numbers = {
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
        putRow(1, numbers[0], numbers[9], numbers[7], numbers[13], numbers[1], numbers[4], numbers[8], numbers[11]);
        putRow(2, "2", "3", "6", "9", "8", "7", numbers[3], numbers[10]);
        // Scale "9" gives row 3's cells 45 as the second argument, and row 4's scale "1" gives 5.
        putScaledRow(3, "9", numbers[0], numbers[6], numbers[1], "5");
        putScaledRow(4, numbers[2], numbers[5], numbers[12], numbers[7], "1");
    }

    // rows: 1 tower costs, 2 build seconds, 3 research costs and 4 research seconds (these two in columns 4-7)
    protected int getValue(int row, int column) {
        // An unknown row makes get return null and this throws NullPointerException; a column
        // outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return rowsById.get(row)[column].getValue();
    }

    private void putRow(int row, String value0, String value1, String value2, String value3, String value4, String value5, String value6, String value7) {
        Counter[] cells = new Counter[8];
        cells[0] = new Counter(value0, 5);
        cells[1] = new Counter(value1, 5);
        cells[2] = new Counter(value2, 5);
        cells[3] = new Counter(value3, 5);
        cells[4] = new Counter(value4, 5);
        cells[5] = new Counter(value5, 5);
        cells[6] = new Counter(value6, 5);
        cells[7] = new Counter(value7, 5);
        rowsById.put(row, cells);
    }

    private void putScaledRow(int row, String value4, String value5, String value6, String value7, String scale) {
        Counter[] cells = new Counter[8];
        // Columns 0 to 3 of a scaled row hold counters built from -1.
        cells[0] = new Counter(-1);
        cells[1] = new Counter(-1);
        cells[2] = new Counter(-1);
        cells[3] = new Counter(-1);
        cells[4] = new Counter(value4, 5 * Integer.parseInt(scale));
        cells[5] = new Counter(value5, 5 * Integer.parseInt(scale));
        cells[6] = new Counter(value6, 5 * Integer.parseInt(scale));
        cells[7] = new Counter(value7, 5 * Integer.parseInt(scale));
        rowsById.put(row, cells);
    }

    private static String xorString(char[] chars) {
        for (int i=0, l=chars.length; i < l; i++) {
            // The key cycles every five chars, and interning shares one String per result.
            chars[i] ^= (i % 5 == 0) ? 126 : (i % 5 == 1) ? 56 : (i % 5 == 2) ? 12 : (i % 5 == 3) ? 98 : 72;
        }
        return (new String(chars)).intern();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // A single-char input gets one extra XOR with 72 first.
        if (chars.length < 2) chars[0] ^= 72;
        return chars;
    }
}
