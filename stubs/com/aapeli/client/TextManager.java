// Replacement of the framework's text manager: English texts from the classpath file /texts.txt (UTF-8,
// key=value lines, '#' comments) that ships with the game; %1, %2 ... are filled from the call's values.
package com.aapeli.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TextManager {
    private static final String FILE = "/texts.txt";

    private final Map<String, String> texts = new HashMap<>();
    private final Set<String> warned = new HashSet<>();

    public TextManager() {
        try (InputStream in = TextManager.class.getResourceAsStream(FILE)) {
            if (in == null) {
                System.err.println("TextManager: no " + FILE);
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0) {
                    continue;
                }
                texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            System.err.println("TextManager: cannot read " + FILE + ": " + e);
        }
    }

    public String get(String key, Object... args) {
        String text = lookUp(key);
        for (int i = args.length; i >= 1; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }

    public String getShared(String key) {
        return lookUp(key);
    }

    // A whole number with grouping: 12,345.
    public String getNumber(long number) {
        return String.format(Locale.ENGLISH, "%,d", number);
    }

    // A length of time in seconds: m:ss, or h:mm:ss from an hour on.
    public String getTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    // The local clock time of a moment in ms: H:mm, or H:mm:ss with seconds.
    public String getClock(long ms, boolean seconds) {
        return DateTimeFormatter.ofPattern(seconds ? "H:mm:ss" : "H:mm")
                .format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    // "Today", "Yesterday" or the date of a moment in ms.
    public String getDateWithTodayYesterday(long ms) {
        LocalDate date = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        if (date.equals(today)) {
            return "Today";
        }
        if (date.equals(today.minusDays(1))) {
            return "Yesterday";
        }
        return DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH).format(date);
    }

    private synchronized String lookUp(String key) {
        String text = texts.get(key);
        if (text != null) {
            return text;
        }
        if (warned.add(key)) {
            System.err.println("TextManager: no text for '" + key + "'");
        }
        return key;
    }
}
