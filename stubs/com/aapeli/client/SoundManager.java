// Stand-in for the sound device: no audio is played. It keeps which sounds are defined (key = file name
// without the extension) and which loop, and warns on stderr about a key never defined.
package com.aapeli.client;

import java.util.HashSet;
import java.util.Set;

public class SoundManager {
    private final Set<String> defined = new HashSet<>();
    private final Set<String> looping = new HashSet<>();
    private final Set<String> warned = new HashSet<>();

    public synchronized void defineSound(String file) {
        defined.add(file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file);
    }

    public synchronized void play(String key) {
        check(key);
    }

    // The device's own sound for a refused action.
    public void playIllegal() {
    }

    public synchronized void loop(String key) {
        if (check(key)) {
            looping.add(key);
        }
    }

    public synchronized void stop(String key) {
        check(key);
        looping.remove(key);
    }

    private boolean check(String key) {
        if (defined.contains(key)) {
            return true;
        }
        if (warned.add(key)) {
            System.err.println("SoundManager: sound '" + key + "' was never defined");
        }
        return false;
    }
}
