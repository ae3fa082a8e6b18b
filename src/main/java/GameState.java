class GameState {

    private Counter tally;
    private Clock clock;
    private PlayerRecord[] names;
    private PlayerRecord titleText, subtitleText;
    final ScreenController game;

    protected GameState(ScreenController game, int tickerValue, long timeValue, String[] names, String title, String subtitle) {
        int mode = Counter.mode;
        this.game = game;
        tally = new Counter(tickerValue);
        clock = new Clock(timeValue);
        int l = names.length;
        this.names = new PlayerRecord[l];
        for (int i=0; i < l; i++) {
            this.names[i] = new PlayerRecord(names[i]);
            if (mode != 0) return;
        }
        titleText = new PlayerRecord(title);
        subtitleText = new PlayerRecord(subtitle);
    }

    protected int getCount() {
        return tally.getValue();
    }

    protected long getClockTime() {
        return clock.getValue();
    }

    protected String[] getNames() {
        int mode = Counter.mode;
        int l = names.length;
        String[] decodedNames = new String[l];
        for (int i=0; i < l; i++) {
            if (mode != 0) return decodedNames;
            decodedNames[i] = names[i].decode();
        }
        return decodedNames;
    }

    protected String getTitle() {
        return titleText.decode();
    }

    protected String getSubtitle() {
        return subtitleText.decode();
    }

}
