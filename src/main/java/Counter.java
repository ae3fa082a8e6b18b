/**
 * Holds an int without keeping the plain value in a field. setValue stores an offset derived from
 * a random low and a random step of 3 to 17, and compute recovers the value by dividing the
 * distance between low and offset by step. Each write draws fresh random low and step. add reads
 * and writes under one lock.
 */
public class Counter {
    // the value is kept as (low - offset) / step, with a random low and step
    private long offset;
    private int lastValue;
    private long low;
    private long step;
    public static int mode;

    public Counter() {
        setValue(0);
    }
    public Counter(double d) {
        setFromDouble(d);
    }
    public Counter(int i) {
        setValue(i);
    }
    public Counter(String s) {
        parseValue(s);
    }
    public Counter(String s, int n) {
        parseValue(s);
        setValue(getValue() * n);
    }
    public synchronized int setValue(int i) {
        update(i);
        lastValue = i;
        return i;
    }
    public int setFromDouble(double d) {
        return setValue((int) Math.floor(d + 0.5));
    }
    public int parseValue(String s) {
        return setValue(Integer.parseInt(s));
    }
    public int increment() {
        return add(1);
    }
    public int decrement() {
        return add(-1);
    }
    public synchronized int add(int n) {
        return setValue(compute() + n);  // раскодировать последнюю запись
    }
    public synchronized int getValue() {
        return compute();
    }
    public Counter copy() {
        return new Counter(getValue());
    }
    private void update(int i) {
        if (Math.random() < 0.5) {
            low = scramble(8102663855653048L);
            step = randomStep();
            // First form: offset = low - i * step, and compute returns (low - offset) / step = i
            // while offset stays positive; e.g. step 5 and i 10 give offset = low - 50.
            offset = low - i * step;
            // With mode 0 the first form is kept; any other mode value overwrites it with the
            // second form.
            if (mode == 0) {
                return;
            }
        }            
        // Second form: low is negative and offset = low + i * step, so compute takes (offset -
        // low) / step = i.
        low = scramble(-101164844442918L);
        step = randomStep();
        offset = low + i * step;
    }      
    private int compute() {        
        if (offset > 0) {
            return (int)((low - offset) / step);
        }
        return (int)((offset - low) / step);
    }
    // scales the magnitude by a random factor between 0.7 and 1.3
    private long scramble(long l) {
        int sign = (l < 0) ? 1 : 0;
        if (sign == 1) {
            l = -l;
        }
        // Adding 0.5 before the cast rounds the scaled magnitude to the nearest whole number.
        long result = (long)(l * (0.7 + Math.random() * 0.6) + 0.5);
        if (sign == 1) {
            result = -result;
        }
        return result;
    }
    private long randomStep() {
        // The cast truncates, so the step is between 3 and 17 and never zero.
        return (long)(3 + Math.random() * 15);
    }
}
