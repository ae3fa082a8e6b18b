/*
 * Models one shot: it flies in a straight line from a spawn point toward a target at a per-type
 * speed, and step returns false once it arrives. On arrival it hits its creep, scatters more shots
 * or applies an area effect, depending on type, with damage raised by half when boosted. The
 * constructor fixes the heading once, and both the velocity and the sprite rotation follow from
 * it.
 */
import com.aapeli.tools.Tools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class SlotNames {

    private Controller controller;
    private Counter typeCounter;
    private Slot boost;
    private Creep creep;
    private Image[] frames;
    private double posX, posY, velX, velY, targetX, targetY;
    private int frameStep, travelTicks, totalTicks;

    /**
     * Per-type speed in pixels per step, parsed on each use and indexed by type 0 to 6.
     */
    private static final String[] speeds = new String[]{
        xorString(xorChars(")")),
        xorString(xorChars(",")),
        xorString(xorChars("+")),
        xorString(xorChars("-")),
        xorString(xorChars(".")),
        xorString(xorChars("(")),
        xorString(xorChars("*"))
    };
    /**
     * Per-type base damage, parsed and scaled in getDamage.
     */
    private static final String[] damages = new String[]{
        "10",
        xorString(xorChars("Vn")),
        xorString(xorChars("/")),
        xorString(xorChars("'")),
        xorString(xorChars("-")),
        "4",
        xorString(xorChars("]k"))
    };
    /**
     * Types 0 and 6 get sprites rotated to their heading.
     */
    private static final boolean[] rotatingTypes = new boolean[]{true, false, false, false, false, false, true};
    /**
     * Only type 1 is lobbed; its frame follows flight progress instead of a cycle.
     */
    private static final boolean[] lobbedTypes = new boolean[]{false, true, false, false, false, false, false};

    private static final String sheetName = xorString(xorChars("\0263M,\011"));

    /**
     * getImpactType returns this entry for the type; types 4 and 5 give -1.
     */
    protected static final int[] impactTypes = new int[]{0, 3, 1, 2, -1, -1, 4};
    /**
     * Types 3 and 5 have null entries, so they have no launch sound.
     */
    public static final String[] launchSounds = new String[]{xorString(xorChars("\007.N4\037\021")), xorString(xorChars("\0263G4\026")), xorString(xorChars("\0067W+\016\000)")), null, xorString(xorChars("\0067M-\036")), null, xorString(xorChars("\0274A3\037\021"))};
    public static final String[] impactSounds = new String[]{xorString(xorChars("\007.N4\037\021")), xorString(xorChars("\0263G4\026")), xorString(xorChars("\0067W+\016\000)")), null, null, null, xorString(xorChars("\0274A3\037\021"))};

    protected SlotNames(GameContext context, Controller controller, int type, boolean boost, double spawnX, double spawnY, double targetX, double targetY, Creep creep) {
        this.controller = controller;
        typeCounter = new Counter(type);
        this.boost = new Slot(boost);
        this.creep = creep;
        this.targetX = targetX;
        this.targetY = targetY;
        posX = spawnX;
        posY = spawnY;
        double angle = angleTo(spawnX, spawnY, targetX, targetY);
        setFrames(context.imageManager.separateImages(sheetName, 3, 7)[type], angle);
        frameStep = 0;
        posX = spawnX;
        posY = spawnY;
        // The heading plus a quarter turn points at the target: a target straight below gives
        // angle 2π and velocity (0, speed).
        velX = Math.cos(angle+Math.PI/2) * Double.parseDouble(speeds[type]);
        velY = Math.sin(angle+Math.PI/2) * Double.parseDouble(speeds[type]);
        // Type 5 scales each axis by its own random factor from 0.75 to 1.25, so speed and
        // direction both vary.
        if (type == 5) {
            velX *= 0.75 + Math.random() * 0.5;
            velY *= 0.75 + Math.random() * 0.5;
        }
        if (lobbedTypes[type]) {
            // Lobbed flight length in steps, rounded; a distance of 50 at speed 4 gives 13.
            totalTicks = (int) (Tools.getDistance(posX, posY, targetX, targetY) / Double.parseDouble(speeds[type])+0.5);
            travelTicks = 0;
        }
    }

    /**
     * Aims ahead of a moving creep: it turns the distance to the current guess into steps at this
     * type's speed, asks the creep where it will be after that many steps, and repeats up to five
     * times. It returns the present position when that is under half a step away.
     */
    protected static double[] findRouteTarget(int type, double fromX, double fromY, Creep creep) {
        boolean b = GamePanel.tamperFlag;
        double[] interPos = creep.getPosition();
        int intrTicks = 0, ticks = 0;
        for (int i=0; i < 5; i++) {
            intrTicks = (int) (Tools.getDistance(fromX, fromY, interPos[0], interPos[1]) / Double.parseDouble(speeds[type])+0.5);
            if (intrTicks == ticks) {
                return interPos;
            }
            interPos = creep.predictPosition(intrTicks);
            if (b) break;
        }
        return interPos;
    }

    protected boolean step() {
        boolean b = GamePanel.tamperFlag;
        posX += velX;
        posY += velY;
        double currentDist = Tools.getDistance(posX, posY, targetX, targetY);
        double nextDist = Tools.getDistance(posX + velX, posY + velY, targetX, targetY);
        int type = typeCounter.getValue();
        // Arrival is detected by overshoot: one more step would take the shot farther from the
        // target.
        if (nextDist > currentDist) {
            if (type == 2) {
                // Type 2 scatters random shots from the impact point, using 17 and 35 instead of
                // 10 and 25 when boosted.
                controller.spawnRandomShots(boost.isFlag() ? 17 : 10, posX, posY, boost.isFlag() ? 35 : 25);
                if (!b) return false;
            }
            if (type == 3) {
                // Type 3 passes the point, 17.0 and the damage to the controller instead of
                // hitting only its creep.
                controller.applyEffectToEnemies(0, posX, posY, 17.0, getDamage());
                if (!b) return false;
            }
            // Damage type sent to takeHit: 1 for type 0, 4 for type 5, 5 for type 6, otherwise 0.
            int damageType = 0;
            if (type == 0) {
                damageType = 1;
                if (!b) {
                    creep.takeHit(damageType, getDamage());
                    return false;
                }
            }
            if (type == 5) {
                damageType = 4;
                if (!b) {
                    creep.takeHit(damageType, getDamage());
                    return false;
                }
            }
            if (type == 6) {
                damageType = 5;
            }
            creep.takeHit(damageType, getDamage());
            return false;
        }
        // Non-lobbed shots cycle frameStep from 0 to 5; paint halves it, so each of the three
        // frames shows for two steps.
        if (!lobbedTypes[type]) {
            frameStep += 1;
            if (frameStep != 6) {
                return true;
            }
            frameStep = 0;
            if (!b) {
                return true;
            }
        }
        travelTicks++;
        // Lobbed shots show frame 1 only while travelTicks is strictly between two and three
        // fifths of the flight, and frame 0 otherwise; with totalTicks 13 the bounds are 2, 10, 5
        // and 7, so only step 6 shows frame 1.
        if (travelTicks < totalTicks / 5 || travelTicks > totalTicks * 4/5) {
            frameStep = 0;
            if (!b) {
                return true;
            }
        }
        if (travelTicks > totalTicks * 2/5 && travelTicks < totalTicks * 3/5) {
            frameStep = 2;
            if (!b) {
                return true;
            }
        }
        frameStep = 1;
        return true;
    }

    protected void paint(Graphics graphics, ImageObserver observer) {
        // The offsets net to +1, and the added 0.5 rounds to the nearest pixel.
        int drawX = (int) (7 + posX - 6 + 0.5), drawY = (int) (7 + posY - 6 + 0.5);
        graphics.drawImage(frames[frameStep / 2], drawX, drawY, observer);
    }

    protected int getType() {
        return typeCounter.getValue();
    }

    protected int getImpactType() {
        return impactTypes[typeCounter.getValue()];
    }

    protected double[] getPosition() {
        return new double[]{posX, posY};
    }

    protected boolean isBoosted() {
        return boost.isFlag();
    }

    /**
     * Starts from atan(dx/dy) and corrects it by quadrant: a negative dy gives π minus it;
     * otherwise a non-positive dx negates it; otherwise the result is 2π minus it.
     */
    private double angleTo(double originX, double originY, double targetX, double targetY) {
        boolean b = GamePanel.tamperFlag;
        double deltaX = targetX - originX, deltaY = targetY - originY;
        double angle = Math.atan(deltaX / deltaY);
        if (deltaY < 0) {
            angle = Math.PI - angle;
            if (!b) return angle;
        }
        if (deltaX <= 0) {
            angle *= -1;
            if (!b) return angle;
        }
        angle = 2*Math.PI - angle;
        return angle;
    }

    private void setFrames(Image[] originalFrames, double angle) {
        boolean b = GamePanel.tamperFlag;
        if (rotatingTypes[typeCounter.getValue()]) {
            frames = new Image[3];
            for (int i=0; i < 3; i++) {
                BufferedImage rotatedImage = new BufferedImage(13, 13, BufferedImage.TYPE_INT_ARGB);
                // Each frame is drawn into a 13 by 13 transparent image, rotated by the heading
                // plus π about the centre pixel (6,6).
                AffineTransform at = AffineTransform.getRotateInstance(angle+Math.PI, 6, 6);
                Graphics2D g2d = rotatedImage.createGraphics();
                g2d.drawImage(originalFrames[i], at, null);
                g2d.dispose();
                frames[i] = rotatedImage;
                if (b) return;
                if (b) break;
            }
            if (!b) return;
        }
        frames = originalFrames;
    }

    private int getDamage() {
        // The scaled value is truncated: base 10 gives 15 when boosted, and base 4 gives 6.
        return (int) (Integer.parseInt(damages[typeCounter.getValue()])*(boost.isFlag()?1.5:1.0));
    }

    // STRING OBFUSCATOR

    private static String xorString(char[] chars) {
        for (int i=0, l=chars.length; i < l; i++) {
            // The key cycles every five chars, and interning shares one String per result.
            chars[i] ^= (i % 5 == 0) ? 101 : (i % 5 == 1) ? 91 : (i % 5 == 2) ? 34 : (i % 5 == 3) ? 88 : 122;
        }
        return (new String(chars)).intern();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // A single-char input gets one extra XOR with 122 first.
        if (chars.length < 2) chars[0] ^= 122;
        return chars;
    }
}
