/*
 * Models one enemy that walks a Path: the constructor reads per-wave tables for image, speed,
 * health, reward and size, move advances it each tick, and draw renders its current animation
 * frame plus an optional health bar. The tables cover waves 0 to 31, and later waves extrapolate
 * from entry 31. Each tick move checks for death, looks for a nearby GridSprite that slows it,
 * steps along its velocity and asks the Path whether to turn. Towers use predictPosition, takeHit
 * and isBetter to aim, deal damage and pick targets, while the static getters let callers plan a
 * wave before any creep exists.
 */
import com.aapeli.tools.Tools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class Creep {

    /**
     * Creep count per wave for waves 0 to 31, as decimal text parsed by getCreepCount.
     */
    private static final String[] creepCounts;

    /**
     * Raw health per wave; getStartingHealth adds healthBase and scales by healthMultiplier.
     */
    private static final String[] startingHealths;

    /**
     * Per-wave reward that getBaseReward adds to rewardBase.
     */
    private static final String[] baseRewards;

    /**
     * Creep type per wave, from 0 to 9; it selects the image group, frameDelays entry and
     * immuneTypes entry.
     */
    private static final int[] imageIndices;

    /**
     * Pixels added to the size passed to draw, per wave; a negative value shrinks the sprite.
     */
    private static final int[] sizeOffsets = new int[]{
            0, 0, 0, 0, 0, 0, 1, 0, 0, 0, -3, 0, 0, 0, 0, -1, 1, 1, 0, 0, -3, 1, 0, 0, 1, -1, 3, 1, -3, 1, 3, 0
    };

    /**
     * Raw speed per wave; getSpeed scales it, and getSpeedBonus bands it to adjust the animation
     * rate.
     */
    private static final String[] speedValues;

    /**
     * Per-wave spacing factor; past wave 31 it drops by 0.1 per wave.
     */
    private static final double[] spacingFactors;

    /**
     * Ticks each animation frame is shown, per creep type, before getSpeedBonus is subtracted.
     */
    private static final int[] frameDelays = new int[]{
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3
    };

    /**
     * Per creep type, the damage type that takeHit zeroes; type 3 also skips the slowing scan in
     * move.
     */
    private static final int[] immuneTypes = new int[]{
            -1, -1, 1, 3, -1, 2, 4, 0, 5, 6
    };

    /**
     * Relative weights passed to Tools.getRandomByPossibility to pick which death sound suffix
     * plays.
     */
    private static final double[] deathSoundWeights;

    public static final int DEATH_SOUND_COUNT;

    /**
     * Decoded texts: strings[0] names the creep image sheet, strings[1] prefixes the death sound,
     * strings[2] is the slowed sound, and strings[3] is printed for an unknown targeting mode.
     */
    private static final String[] strings;

    /**
     * Text values parsed on every call by the stat getters; they are declared above the static
     * block because rewardBase and speedMultiplier are reused as table entries there and must
     * already be set.
     */
    private static final String healthMultiplier = decodeChars(stringToChars("z\033\025"));

    private static final String speedMultiplier = decodeChars(stringToChars("{\033\022"));

    private static final String rewardBase = decodeChars(stringToChars("x\005"));

    private static final String healthBase = decodeChars(stringToChars("/"));

    /**
     * Rotation in degrees for each direction code from 0 to 9. computeVelocity reads the codes
     * like a numeric keypad, so 2 moves down the screen at 0 degrees, 8 moves up at 180, 4 moves
     * left at 90 and 6 moves right at 270.
     */
    private static final int[] rotationAngles = new int[]{
            0, 45, 0, 315, 90, 0, 270, 135, 180, 225
    };

    private GameContext context;

    private GamePanel gamePanel;

    private Path path;

    private Image[] baseImages;

    /**
     * The five rotated animation frames for the current heading, rebuilt by setFacing on every
     * turn.
     */
    private Image[] frames;

    private Counter creepType;

    private Counter maxHealth;

    private Counter health;

    private Counter reward;

    /**
     * Damage type of the most recent nonzero hit, read by getScoreBonus.
     */
    private Counter lastHitType;

    private double speed;

    /**
     * The sprite within 11 pixels found during the current tick, or null; it decides the slowdown
     * in getSpeedMultiplier.
     */
    private GridSprite slowingSprite;

    private double x;

    private double y;

    private double velocityX;

    private double velocityY;

    private int sizeOffset;

    /**
     * Number of path markers already passed, given to Path.getMarkerValue so that it checks the
     * next one.
     */
    private int turnIndex;

    /**
     * Runs from 0 to 5 * frameDelay - 1; dividing by frameDelay gives the frame index 0 to 4.
     */
    private int animationTick;

    private int frameDelay;

    /**
     * Stats depend only on the wave, apart from speed, which also depends on the panel level;
     * startY and alternate decide where the creep enters the path.
     */
    protected Creep(GameContext context, GamePanel gamePanel, Path path, int wave, double startY, boolean alternate) {
        this.context = context;
        this.gamePanel = gamePanel;
        this.path = path;
        this.creepType = new Counter(getImageIndex(wave));
        // Splits the sheet into groups of five frames and keeps the group for this creep type.
        this.baseImages = context.imageManager.separateImages(strings[0], 5, 10)[this.creepType.getValue()];
        this.x = path.getEntryX(alternate);
        this.y = startY;
        // Speed and baseImages must be set before setFacing, because computeVelocity reads speed
        // and rotateImages reads baseImages.
        this.speed = getSpeed(gamePanel.getLevel(), wave);
        // Starts heading in direction 2, which gives velocity (0, speed), moving down the screen.
        this.setFacing(2);
        this.maxHealth = new Counter(getStartingHealth(wave));
        // Health starts equal to maxHealth, and draw divides the two to size the health bar.
        this.health = this.maxHealth.copy();
        this.reward = new Counter(getBaseReward(wave));
        this.slowingSprite = null;
        this.sizeOffset = getSizeOffset(wave);
        this.turnIndex = 0;
        // Faster waves animate faster. For example, a base delay of 3 with a speed above 1.3 gives
        // 3 - 2 = 1, and a speed below 0.8 gives 3 + 2 = 5. The clamp keeps the delay at least 1,
        // so draw never divides by zero.
        this.frameDelay = frameDelays[this.creepType.getValue()] - getSpeedBonus(wave);
        if (this.frameDelay < 1) {
            this.frameDelay = 1;
        }

        // Picks a random starting phase within the animation cycle, so that creeps created
        // together show different frames.
        this.animationTick = (int) (Math.random() * (5 * this.frameDelay));
        this.lastHitType = new Counter(0);
    }

    /**
     * Draws each of the first five images rotated by angle degrees about (13, 13) onto a new 27 by
     * 27 ARGB image with quality rendering hints. The input needs at least five entries that fit
     * that box, and the returned array is always five long.
     */
    public static Image[] rotateImages(Image[] images, int angle) {
        boolean tampered = GamePanel.tamperFlag;
        Image[] rotatedImages = new Image[5];
        int index = 0;

        Image[] result;
        while (true) {
            if (index < 5) {
                BufferedImage rotated = new BufferedImage(27, 27, BufferedImage.TYPE_INT_ARGB);
                AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(angle), 13.0, 13.0);
                Graphics2D g2 = rotated.createGraphics();
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
                g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.drawImage(images[index], transform, null);
                g2.dispose();
                result = rotatedImages;
                if (tampered) {
                    break;
                }

                rotatedImages[index] = rotated;
                ++index;
                if (!tampered) {
                    continue;
                }
            }

            result = rotatedImages;
            break;
        }

        return result;
    }

    /**
     * Past wave 31 the count grows by 5 per wave; wave 35 gives creepCounts[31] + 20. A negative
     * wave would index out of bounds.
     */
    protected static int getCreepCount(int wave) {
        return wave <= 31 ? Integer.parseInt(creepCounts[wave]) : Integer.parseInt(creepCounts[31]) + (wave - 31) * 5;
    }

    /**
     * Wave 33 gives spacingFactors[31] - 0.2, which is 1.0 - 0.2 = 0.8.
     */
    protected static double getSpacingFactor(int wave) {
        return wave <= 31 ? spacingFactors[wave] : spacingFactors[31] - (wave - 31) * 0.1D;
    }

    /**
     * Past wave 31 the type cycles through 0 to 4 only; wave 33 gives (1 + 2) % 5 = 3.
     */
    protected static int getImageIndex(int wave) {
        return wave <= 31 ? imageIndices[wave] : (imageIndices[31] + (wave - 31)) % 5;
    }

    /**
     * Past wave 31, raw health grows by 1000 per wave. The result is healthBase plus raw health
     * times healthMultiplier, where adding 0.5 before the int cast rounds a non-negative product
     * to the nearest whole number.
     */
    private static int getStartingHealth(int wave) {
        int value;
        if (wave <= 31) {
            value = Integer.parseInt(startingHealths[wave]);
            if (GamePanel.tamperFlag) {
                value = Integer.parseInt(startingHealths[31]) + (wave - 31) * 1000;
            }
        } else {
            value = Integer.parseInt(startingHealths[31]) + (wave - 31) * 1000;
        }

        return Integer.parseInt(healthBase) + (int) (value * Double.parseDouble(healthMultiplier) + 0.5D);
    }

    /**
     * Past wave 31, raw speed grows by 0.15 per wave. After speedMultiplier is applied, level 0
     * scales by 0.9, level 2 by 1.1 and level 3 by 1.2, and any other level leaves the value as it
     * is.
     */
    private static double getSpeed(int level, int wave) {
        boolean tampered = GamePanel.tamperFlag;
        double value;
        if (wave <= 31) {
            value = Double.parseDouble(speedValues[wave]);
            if (tampered) {
                value = Double.parseDouble(speedValues[31]) + (wave - 31) * 0.15D;
            }
        } else {
            value = Double.parseDouble(speedValues[31]) + (wave - 31) * 0.15D;
        }

        value *= Double.parseDouble(speedMultiplier);
        if (level == 0) {
            value *= 0.9D;
            if (!tampered) {
                return value;
            }
        }

        if (level == 2) {
            value *= 1.1D;
            if (!tampered) {
                return value;
            }
        }

        if (level == 3) {
            value *= 1.2D;
        }

        return value;
    }

    /**
     * Bands the raw table speed, ignoring level, for the frameDelay adjustment. Below 0.8 gives
     * -2, below 0.9 gives -1, above 1.3 gives 2, above 1.1 gives 1, and anything else gives 0, so
     * exactly 0.9, 1.1 and 1.3 fall into the 0, 0 and 1 bands.
     */
    protected static int getSpeedBonus(int wave) {
        double value = Double.parseDouble(speedValues[wave <= 31 ? wave : 31]);
        if (value < 0.8D) {
            return -2;
        } else if (value < 0.9D) {
            return -1;
        } else if (value > 1.3D) {
            return 2;
        } else {
            return value > 1.1D ? 1 : 0;
        }
    }

    /**
     * Past wave 31 the reward shrinks by 5 per wave; wave 33 gives rewardBase + baseRewards[31] -
     * 10.
     */
    private static int getBaseReward(int wave) {
        if (wave <= 31) {
            return Integer.parseInt(rewardBase) + Integer.parseInt(baseRewards[wave]);
        } else {
            int base = Integer.parseInt(rewardBase);
            return base + Integer.parseInt(baseRewards[31]) - (wave - 31) * 5;
        }
    }

    protected static int getSizeOffset(int wave) {
        return sizeOffsets[wave <= 31 ? wave : 31];
    }

    /**
     * Returns false when health is zero or below, after playing a death sound whose name is
     * strings[1] plus a weighted random index. Otherwise it moves the creep one tick and returns
     * true.
     */
    protected boolean move(Vector<GridSprite> sprites) {
        boolean tampered = GamePanel.tamperFlag;
        if (this.health.getValue() <= 0) {
            this.gamePanel.playSound(strings[1] + Tools.getRandomByPossibility(deathSoundWeights));
            return false;
        } else {
            boolean wasSlowed = this.slowingSprite != null;
            // Cleared every tick, so the slowdown lasts only while a sprite stays in range;
            // wasSlowed keeps the sound from replaying on every tick of the same slowdown.
            this.slowingSprite = null;
            double step;
            scan:
            {
                // Look for a sprite close enough to slow this creep down
                if (immuneTypes[this.creepType.getValue()] != 3) {
                    int count = sprites.size();
                    int index = 0;

                    do {
                        if (index >= count) {
                            break;
                        }

                        GridSprite sprite = sprites.elementAt(index);
                        int[] topLeft = sprite.getTopLeft();
                        // Measures from the sprite's centre, which is its top-left corner plus 11
                        // on each axis, to the creep's position.
                        step = Tools.getDistance(topLeft[0] + 11, topLeft[1] + 11, this.x, this.y);
                        if (tampered) {
                            break scan;
                        }

                        if (step <= 11.0D) {
                            this.slowingSprite = sprite;
                            if (!wasSlowed) {
                                this.gamePanel.playSound(strings[2]);
                            }

                            // The first sprite in range wins; setting index to count makes the
                            // next increment end the scan.
                            index = count;
                        }

                        ++index;
                    } while (!tampered);
                }

                // The step factor is 1, 0.75 or 0.5, depending on whether a sprite was found and
                // how strong its slowing is.
                step = this.getSpeedMultiplier();
            }

            this.x += this.velocityX * step;
            this.y += this.velocityY * step;
            // A positive return is the new direction code at the marker just reached; turnIndex
            // then moves on so that the same marker is not matched again.
            int direction = this.path.getMarkerValue(this.turnIndex, this.x, this.y, this.velocityX, this.velocityY);
            if (direction > 0) {
                this.setFacing(direction);
                ++this.turnIndex;
            }

            ++this.animationTick;
            // Wraps the animation cycle; with frameDelay 3 the tick runs 0 to 14, which gives
            // frames 0 to 4.
            if (this.animationTick == 5 * this.frameDelay) {
                this.animationTick = 0;
            }

            return true;
        }
    }

    /**
     * Rounds the position so that the centre of the 27-pixel image lands at (x + 7, y + 7). A
     * total size of zero draws the image unscaled; otherwise the image is stretched by size pixels
     * on each side, so 2 gives a 31-pixel square and -3 gives 21.
     */
    protected void draw(Graphics graphics, ImageObserver observer, int size) {
        Image frame = this.frames[this.animationTick / this.frameDelay];
        int left = (int) (7.0D + this.x - 13.0D + 0.5D);
        int top = (int) (7.0D + this.y - 13.0D + 0.5D);
        size += this.sizeOffset;
        scaled:
        {
            if (size == 0) {
                graphics.drawImage(frame, left, top, observer);
                if (!GamePanel.tamperFlag) {
                    break scaled;
                }
            }

            graphics.drawImage(frame, left - size, top - size, left + 27 + size, top + 27 + size, 0, 0, 27, 27, observer);
        }

        if (this.context.settings.healthBarsEnabled) {
            // The bar starts just below the sprite, grows with size like the image, is 5 pixels
            // high, and is filled by the ratio health / maxHealth.
            GamePanel.drawProgressBar(graphics, (int) (7.0D + this.x - 12.0D + 0.5D) - size, (int) (7.0D + this.y - 12.0D + 0.5D) + 25 + 1 + size, 25 + size * 2, 5, 1.0D * this.health.getValue() / this.maxHealth.getValue(), false);
        }

    }

    protected double[] getPosition() {
        return new double[]{this.x, this.y};
    }

    /**
     * Simulates steps ticks on local copies of position, velocity and turn index, applying turns
     * at markers, and leaves the creep unchanged. The current slowdown is held fixed for the whole
     * run. It returns [x, y], which is the current position when steps is zero or less.
     */
    protected double[] predictPosition(int steps) {
        boolean tampered = GamePanel.tamperFlag;
        double step = this.getSpeedMultiplier();
        double predictedX = this.x;
        double predictedY = this.y;
        double predictedVelocityX = this.velocityX;
        double predictedVelocityY = this.velocityY;
        int turn = this.turnIndex;
        int index = 0;
        int length;

        while (true) {
            if (index < steps) {
                predictedX += predictedVelocityX * step;
                predictedY += predictedVelocityY * step;
                int direction = this.path.getMarkerValue(turn, predictedX, predictedY, predictedVelocityX, predictedVelocityY);
                length = direction;
                if (tampered) {
                    break;
                }

                if (direction > 0) {
                    double[] velocity = this.computeVelocity(direction);
                    predictedVelocityX = velocity[0];
                    predictedVelocityY = velocity[1];
                    ++turn;
                }

                ++index;
                if (!tampered) {
                    continue;
                }
            }

            length = 2;
            break;
        }

        double[] position = new double[length];
        position[0] = predictedX;
        position[1] = predictedY;
        return position;
    }

    /**
     * A hit of the immune type does nothing. Otherwise the damage is scaled by a random factor in
     * [0.9, 1.1) and rounded, with a minimum of 1; for example, 10 damage removes 9 to 11 health.
     */
    protected void takeHit(int damageType, int damage) {
        if (damageType == immuneTypes[this.creepType.getValue()]) {
            damage = 0;
        }

        if (damage != 0) {
            this.lastHitType.setValue(damageType);
            double variation = 0.9D + Math.random() * 0.2D;
            int actualDamage = (int) (damage * variation + 0.5D);
            if (actualDamage <= 0) {
                actualDamage = 1;
            }

            this.health.add(-actualDamage);
        }
    }

    protected int getHealth() {
        return this.health.getValue();
    }

    protected int getReward() {
        return this.reward.getValue();
    }

    /**
     * Judged by the last nonzero hit only: type 1 gives +1, type 5 gives -1, and every other type,
     * or no hit yet, gives 0.
     */
    protected int getScoreBonus() {
        int hitType = this.lastHitType.getValue();
        if (hitType == 1) {
            return 1;
        } else {
            return hitType == 5 ? -1 : 0;
        }
    }

    /**
     * Tells whether other beats this creep as a target. Mode 1 prefers the creep nearer to
     * (targetX, targetY), mode 2 lower health and mode 3 higher health. The comparisons are
     * strict, so a tie keeps this creep, and any other mode prints strings[3] and returns false.
     */
    protected boolean isBetter(Creep other, int mode, double targetX, double targetY) {
        if (mode != 1) {
            if (mode == 2) {
                return other.getHealth() < this.health.getValue();
            } else if (mode == 3) {
                return other.getHealth() > this.health.getValue();
            } else {
                System.out.println(strings[3]);
                return false;
            }
        } else {
            double[] position = other.getPosition();
            return Tools.getDistance(targetX, targetY, position[0], position[1]) < Tools.getDistance(targetX, targetY, this.x, this.y);
        }
    }

    /**
     * Changes heading and regenerates all five rotated frames, so every turn costs five image
     * renders.
     */
    private void setFacing(int direction) {
        double[] velocity = this.computeVelocity(direction);
        this.velocityX = velocity[0];
        this.velocityY = velocity[1];
        this.frames = rotateImages(this.baseImages, rotationAngles[direction]);
    }

    /**
     * Decodes a keypad-style code: 1, 4 and 7 go left, 3, 6 and 9 go right, codes up to 3 go down
     * the screen (+y), and codes from 7 go up. Diagonals divide by the square root of 2 to keep
     * the speed the same, so direction 3 gives (speed/√2, speed/√2), while direction 5 gives (0,
     * 0).
     */
    private double[] computeVelocity(int direction) {
        int horizontal;
        if (direction % 3 == 1) {
            horizontal = -1;
        } else if (direction % 3 == 0) {
            horizontal = 1;
        } else {
            horizontal = 0;
        }

        int vertical;
        if (direction <= 3) {
            vertical = 1;
        } else if (direction >= 7) {
            vertical = -1;
        } else {
            vertical = 0;
        }

        double resultX;
        double resultY;
        if (horizontal != 0 && vertical != 0) {
            resultX = horizontal * this.speed / Math.sqrt(2.0D);
            resultY = vertical * this.speed / Math.sqrt(2.0D);
            if (GamePanel.tamperFlag) {
                resultX = horizontal * this.speed;
                resultY = vertical * this.speed;
            }
        } else {
            resultX = horizontal * this.speed;
            resultY = vertical * this.speed;
        }

        return new double[]{resultX, resultY};
    }

    /**
     * Strong slowing halves the step and weaker slowing cuts it to three quarters.
     */
    private double getSpeedMultiplier() {
        if (this.slowingSprite == null) {
            return 1.0D;
        } else {
            return this.slowingSprite.hasStrongerSlowing() ? 0.5D : 0.75D;
        }
    }

    /**
     * A one-character string gets an extra XOR with 80 on its only char before decodeChars applies
     * its own key; an empty string would throw here, because chars[0] does not exist.
     */
    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 80);
        }

        return chars;
    }

    // Reverses the XOR obfuscation applied to the string literals
    private static String decodeChars(char[] chars) {
        // Works in place on the given array, XORing each char with a key that cycles by position
        // modulo 5 (74, 53, 32, 82, 80). Interning returns the shared String instance for equal
        // text.
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 80;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Runs after the field initializers declared above it, in textual order, so rewardBase and
        // speedMultiplier are already decoded when they are reused as table entries.
        String[] names = new String[4];
        names[0] = decodeChars(stringToChars(")GE7 9"));
        names[1] = decodeChars(stringToChars(".\\E"));
        names[2] = decodeChars(stringToChars("9YO%5."));
        names[3] = decodeChars(stringToChars("\037[K<?=[\000&18RE&9$R\000??.P"));
        strings = names;
        // Each per-wave table holds 32 entries, for waves 0 to 31, which matches the wave <= 31
        // checks in the getters.
        creepCounts = new String[]{decodeChars(stringToChars("*")), decodeChars(stringToChars("{\005")), decodeChars(stringToChars("{\007")), decodeChars(stringToChars("{\001")), decodeChars(stringToChars("{\007")), "8",
                decodeChars(stringToChars("{\005")), decodeChars(stringToChars("{\003")), decodeChars(stringToChars("{\007")), decodeChars(stringToChars("{\003")), decodeChars(stringToChars("{\015")), decodeChars(stringToChars("{\001")),
                decodeChars(stringToChars("{\015")), decodeChars(stringToChars("{\001")), decodeChars(stringToChars("{\015")), decodeChars(stringToChars("{\007")), decodeChars(stringToChars("{\007")), "18", decodeChars(stringToChars("x\005")), decodeChars(stringToChars("{\003")),
                rewardBase, decodeChars(stringToChars("{\001")), decodeChars(stringToChars("x\005")), decodeChars(stringToChars("{\003")), decodeChars(stringToChars("{\003")), decodeChars(stringToChars("{\007")), decodeChars(stringToChars("{\007")),
                decodeChars(stringToChars("x\005")), rewardBase, "14", decodeChars(stringToChars("{\003")), rewardBase};
        startingHealths = new String[]{decodeChars(stringToChars("*")), decodeChars(stringToChars("\177\000")), decodeChars(stringToChars("\177\000")), decodeChars(stringToChars("|\005")), decodeChars(stringToChars("s\000")),
                decodeChars(stringToChars("{\001\020")), decodeChars(stringToChars("{\000\025")), decodeChars(stringToChars("{\001\020")), decodeChars(stringToChars("x\005\020")),
                decodeChars(stringToChars("x\007\020")), decodeChars(stringToChars("x\015\020")), decodeChars(stringToChars("y\001\020")), decodeChars(stringToChars("y\014\020")),
                decodeChars(stringToChars("\177\006\020")), decodeChars(stringToChars("|\005\020")), decodeChars(stringToChars("r\007\020")), decodeChars(stringToChars("{\004\025b")),
                decodeChars(stringToChars("s\003\020")), decodeChars(stringToChars("{\007\025b")), decodeChars(stringToChars("{\003\025b")), decodeChars(stringToChars("x\001\020b")),
                decodeChars(stringToChars("x\015\025b")), decodeChars(stringToChars("x\014\020b")), decodeChars(stringToChars("~\006\020b")), decodeChars(stringToChars("~\003\025b")),
                decodeChars(stringToChars("\177\015\020b")), decodeChars(stringToChars("s\006\020b")), decodeChars(stringToChars("|\015\020b")), decodeChars(stringToChars("{\006\021b`")),
                decodeChars(stringToChars("{\001\027b`")), decodeChars(stringToChars("{\000\030b`")), decodeChars(stringToChars("{\015\021b`"))};
        baseRewards = new String[]{decodeChars(stringToChars("*")), decodeChars(stringToChars("/")), decodeChars(stringToChars("/")), decodeChars(stringToChars("/")), decodeChars(stringToChars(",")),
                decodeChars(stringToChars("{\005")), rewardBase, decodeChars(stringToChars("/")), rewardBase, decodeChars(stringToChars(",")), decodeChars(stringToChars("*")), decodeChars(stringToChars("\"")), decodeChars(stringToChars(",")),
                decodeChars(stringToChars("{\005")), decodeChars(stringToChars("-")), decodeChars(stringToChars("{\000")), rewardBase, decodeChars(stringToChars("{\005")), decodeChars(stringToChars("\"")),
                decodeChars(stringToChars("{\007")), decodeChars(stringToChars("/")), decodeChars(stringToChars("{\000")), decodeChars(stringToChars("{\005")), rewardBase, decodeChars(stringToChars("{\000")), decodeChars(stringToChars("x\000")),
                decodeChars(stringToChars("y\005")), decodeChars(stringToChars("{\000")), decodeChars(stringToChars("{\005")), decodeChars(stringToChars("x\000")), decodeChars(stringToChars("y\005")), decodeChars(stringToChars("y\005"))};
        imageIndices = new int[]{0, 0, 1, 0, 1, 6, 7, 0, 2, 1, 4, 5, 0, 2, 1, 3, 6, 7, 0, 2, 4, 8, 1, 5, 6, 3, 9, 7, 4, 8, 9, 1};
        speedValues = new String[]{decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\021g")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("z\033\030g")), decodeChars(stringToChars("{\033\020")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), speedMultiplier, decodeChars(stringToChars("{\033\020")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("z\033\027g")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("z\033\030g")), decodeChars(stringToChars("{\033\020")),
                decodeChars(stringToChars("{\033\024")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("z\033\027")),
                decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020")), decodeChars(stringToChars("{\033\020"))};
        spacingFactors = new double[]{-1.0D, 1.0D, 1.0D, 1.0D, 1.0D, 1.25D, 1.0D, 1.0D, 1.0D, 1.0D, 0.8D, 1.0D, 1.0D, 1.0D, 1.0D, 1.5D, 1.0D, 1.0D, 1.0D, 1.0D, 0.6D, 1.0D, 1.0D, 0.85D, 1.0D, 1.75D, 1.0D, 1.0D, 0.4D, 1.0D, 1.0D, 1.0D
        };
        deathSoundWeights = new double[]{5.0D, 4.0D, 3.0D, 2.0D, 1.0D};
        // Equals the number of weights, 5, and must be assigned after deathSoundWeights.
        DEATH_SOUND_COUNT = deathSoundWeights.length;
    }
}
