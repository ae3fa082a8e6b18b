// Stand-in for the game's server: no network; it answers from data held in this JVM's memory (static, so
// registered players, their saved games and the score lists outlive one applet). A guest's data lives as long
// as its client. Billing: credits 0, not VIP, no products; buying is refused unless credits suffice, and only a
// test's own setCredits call changes that.
package com.aapeli.singleclient;

import com.aapeli.client.PersonalScoreUnit;
import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleClient {
    private static final int PRODUCT_PRICE = 10;
    private static final Object LOCK = new Object();
    private static final Map<String, Player> registeredPlayers = new HashMap<>();
    private static final Map<String, List<Entry>> scoreLists = new HashMap<>();
    private static int guestCount;

    private final String gameName;
    private final Set<String> requestedKeys = new HashSet<>();
    private Tournament tournament;
    private Player player;
    private boolean registered;

    private static class Player {
        final String nick;
        String userData;
        int credits;
        final Map<String, String> savedGames = new HashMap<>();
        final Map<String, Entry> personalBests = new HashMap<>();
        final Map<String, Integer> badges = new HashMap<>();
        final Set<String> products = new HashSet<>();

        Player(String nick) {
            this.nick = nick;
        }
    }

    private static class Entry {
        final String nick;
        final int score;
        final String[] data;
        final long time;

        Entry(String nick, int score, String[] data, long time) {
            this.nick = nick;
            this.score = score;
            this.data = data.clone();
            this.time = time;
        }
    }

    // game: told of a lost connection (the stand-in never loses it); gameName: whose score lists; version:
    // of the game's protocol (one only here); keys: the player-data (saved game) key of each level, in level
    // order. The page parameter "tournament" names a level (its name ends its key, e.g. Meadow for
    // save-meadow): that level is the tournament's.
    public SingleClient(Applet applet, SingleGame game, String gameName, int version, String[] keys) {
        this.gameName = gameName;
        String level = applet.getParameter("tournament");
        for (int i = 0; level != null && !level.isEmpty() && i < keys.length; i++) {
            if (keys[i].toLowerCase().endsWith(level.toLowerCase())) {
                tournament = new Tournament(i, true);
                break;
            }
        }
    }

    // 1: connected (the stand-in is always there).
    public int connect(boolean withSession) {
        return 1;
    }

    public int autoLoginAsGuest() {
        synchronized (LOCK) {
            player = new Player("Guest" + (++guestCount));
        }
        registered = false;
        return 1;
    }

    // The session names the registered player; 1 logged in, 30 no usable session.
    public int loginAsRegistered(String session) {
        if (session == null || session.trim().isEmpty()) {
            return 30;
        }
        synchronized (LOCK) {
            player = registeredPlayers.computeIfAbsent(session.trim(), Player::new);
        }
        registered = true;
        return 1;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getNick() {
        return player == null ? null : player.nick;
    }

    public String getUserData() {
        synchronized (LOCK) {
            return registered ? player.userData : null;
        }
    }

    public void setUserData(String data) {
        synchronized (LOCK) {
            if (registered) {
                player.userData = data;
            }
        }
    }

    // Loads the registered player's data of these keys; getPlayerData answers only for loaded keys.
    public void requestPlayerData(String[] keys) {
        synchronized (LOCK) {
            requestedKeys.addAll(List.of(keys));
        }
    }

    public String getPlayerData(String key) {
        synchronized (LOCK) {
            return registered && requestedKeys.contains(key) ? player.savedGames.get(key) : null;
        }
    }

    // Kept for a registered player only (null removes it).
    public void setPlayerData(String key, String data) {
        synchronized (LOCK) {
            if (!registered) {
                return;
            }
            if (data == null) {
                player.savedGames.remove(key);
            } else {
                player.savedGames.put(key, data);
            }
        }
    }

    // The stand-in keeps no play statistics.
    public void gameStarted() {
    }

    public void gameNormallyFinished() {
    }

    public Tournament getTournament() {
        return tournament;
    }

    // Adds an entry {nick, data, time (ms)} to the list and raises the player's personal best of that list.
    // data = {level reached, score, gold}; replay and check are not kept by the stand-in.
    public void sendScore(String listName, long time, int score, String[] data, String replay, String check) {
        Entry entry = new Entry(player.nick, score, data, time);
        synchronized (LOCK) {
            scoreLists.computeIfAbsent(gameName + '/' + listName, k -> new ArrayList<>()).add(entry);
            Entry best = player.personalBests.get(listName);
            if (best == null || score > best.score) {
                player.personalBests.put(listName, entry);
            }
        }
    }

    // At most count rows of the entries made at or after since (ms), best score first, then the earliest:
    // {nick, level reached, score, gold, time in ms}.
    public String[][] getScoreList(String listName, long since, int count) {
        synchronized (LOCK) {
            return scoreLists.getOrDefault(gameName + '/' + listName, List.of()).stream()
                    .filter(e -> e.time >= since)
                    .sorted(Comparator.comparingInt((Entry e) -> -e.score).thenComparingLong(e -> e.time))
                    .limit(count)
                    .map(e -> new String[] {e.nick, e.data[0], e.data[1], e.data[2], "" + e.time})
                    .toArray(String[][]::new);
        }
    }

    public PersonalScoreUnit getPersonalScore(String listName) {
        synchronized (LOCK) {
            Entry best = player.personalBests.get(listName);
            return best == null ? null : new PersonalScoreUnit(String.join(",", best.data), best.time);
        }
    }

    public void awardBadge(String badge) {
        awardBadges(badge, 1, 2);
    }

    // mode 1 adds the value to the badge's, mode 2 keeps the higher one.
    public void awardBadges(String badge, int value, int mode) {
        synchronized (LOCK) {
            player.badges.merge(badge, value, mode == 1 ? Integer::sum : Math::max);
        }
    }

    public int getBadge(String badge) {
        synchronized (LOCK) {
            return player.badges.getOrDefault(badge, 0);
        }
    }

    public Product getProduct(String name) {
        return new Product(name, PRODUCT_PRICE);
    }

    public int refreshCredits() {
        return getCredits();
    }

    public int getCredits() {
        synchronized (LOCK) {
            return player.credits;
        }
    }

    // 1 bought, 51 not enough credits.
    public int buyProduct(Product product) {
        synchronized (LOCK) {
            if (player.credits < product.getProductPrice()) {
                return 51;
            }
            player.credits -= product.getProductPrice();
            player.products.add(product.getProductName());
            return 1;
        }
    }

    public boolean userHaveAnyProduct(String name) {
        synchronized (LOCK) {
            return player.products.contains(name);
        }
    }

    // No player is VIP here.
    public boolean isVip() {
        return false;
    }

    // For tests only: nothing in the game calls these.
    public void setCredits(int credits) {
        synchronized (LOCK) {
            player.credits = credits;
        }
    }

    // Nothing to close.
    public void quit() {
    }
}
