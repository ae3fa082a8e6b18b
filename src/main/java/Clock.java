/**
 * Holds a long split into three Counter digits by mixed radix: low is the remainder by 1082999,
 * mid the next remainder by 980067, and high is the rest. getValue rebuilds the number from the
 * counters, not from the value field; 1082999 splits into 0, 1, 0 and rebuilds as 1*1082999. Both
 * accessors are synchronized.
 */
class Clock {

    private Counter lowDigits, midDigits, highDigits;
    private long value;

    protected Clock(long initialValue) {
        lowDigits = new Counter();
        midDigits = new Counter();
        highDigits = new Counter();

        setValue(initialValue);
    }

    protected synchronized long setValue(long newValue) {
        splitIntoDigits(newValue);
        return (value = newValue);
    }

    protected synchronized long getValue() {
        return compose();
    }

    private void splitIntoDigits(long total) {
        long low = total % 1082999L;
        long mid = (total / 1082999L) % 980067L;
        long high = (total / 1082999L) / 980067L;

        this.lowDigits.setValue((int) low);
        this.midDigits.setValue((int) mid);
        this.highDigits.setValue((int) high);
    }

    private long compose() {
        long low = lowDigits.getValue();
        long mid = midDigits.getValue();
        long high = highDigits.getValue();

        return high * 1082999L * 980067L + mid * 1082999L + low;
    }
}
