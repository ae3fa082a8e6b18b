// Replacement of the framework's small helpers.
package com.aapeli.tools;

import java.awt.Component;
import java.awt.Graphics;

public class Tools {

    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Every occurrence of from replaced by to (an empty from changes nothing).
    public static String replaceAll(String s, String from, String to) {
        return from.isEmpty() ? s : s.replace(from, to);
    }

    // A random index, each chosen with a chance in proportion to its weight.
    public static int getRandomByPossibility(double[] weights) {
        double sum = 0;
        for (double w : weights) {
            sum += w;
        }
        double r = Math.random() * sum;
        for (int i = 0; i < weights.length - 1; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        return weights.length - 1;
    }

    // Paints the component now, in this thread.
    public static void forcedRepaint(Component component) {
        Graphics g = component.getGraphics();
        if (g != null) {
            component.update(g);
            g.dispose();
        }
    }
}
