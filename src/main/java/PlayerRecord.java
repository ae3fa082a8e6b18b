/**
 * Holds a string in scrambled form and rebuilds it on request. The constructor picks a random
 * first offset of 3 to 5 and a second of 5 to 15, writes the odd-index characters shifted by the
 * first offset, then the even-index characters shifted by the second, and keeps both offsets in
 * Counters. decode fills even positions from the second half, starting at length/2, and odd
 * positions from the first half. For example, "abc" with offsets 3 and 5 becomes "efh" and decodes
 * back. When GameContext.blinkPhase is set, construction increments Counter.mode, which both
 * methods' loops check.
 */
public class PlayerRecord {
    private String encoded;
    private Counter firstKey;
    private Counter secondKey;

    public PlayerRecord(String source) {
        int flag = Counter.mode;
        int firstOffset = 3 + (int) (Math.random() * 3.0);
        int secondOffset = 5 + (int) (Math.random() * 11.0);
        int length = source.length();
        StringBuffer buffer = new StringBuffer(length);
        int index = 1;

        // odd positions first, shifted by the first offset
        while (true) {
            if (index < length) {
                buffer.append((char) (source.charAt(index) + firstOffset));
                index += 2;
                if (flag != 0) {
                    break;
                }
                continue;
            }

            index = 0;
            break;
        }

        // then even positions, shifted by the second offset
        while (true) {
            if (index < length) {
                buffer.append((char) (source.charAt(index) + secondOffset));
                index += 2;
                if (flag != 0) {
                    break;
                }
                continue;
            }

            encoded = buffer.toString();
            firstKey = new Counter(firstOffset);
            secondKey = new Counter(secondOffset);
            break;
        }

        if (GameContext.blinkPhase) {
            flag++;
            Counter.mode = flag;
        }
    }

    public String decode() {
        int flag = Counter.mode;
        int firstValue = firstKey.getValue();
        int secondValue = secondKey.getValue();
        int length = encoded.length();
        StringBuffer buffer = new StringBuffer(length);
        int high = length / 2;
        int low = 0;
        int pos = 0;

        while (pos < length) {
            if (pos % 2 == 0) {
                buffer.append((char) (encoded.charAt(high) - secondValue));
                ++high;
                if (flag != 0) {
                    buffer.append((char) (encoded.charAt(low) - firstValue));
                    ++low;
                }
            } else {
                buffer.append((char) (encoded.charAt(low) - firstValue));
                ++low;
            }

            ++pos;
            if (flag != 0) {
                break;
            }
        }

        return buffer.toString();
    }
}
