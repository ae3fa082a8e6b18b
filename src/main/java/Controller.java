/*
 * Runs one game of a grid-based defence board on a 454x410 canvas. start() launches a thread whose
 * run() steps the simulation and draws into an off-screen BufferedImage on each DelayTimer tick
 * (30 passed to its constructor); update() only copies that image to the screen. Mouse and key
 * handlers on the event thread queue placements and sales in fields, which updateFrame applies on
 * the game thread. Pieces call back into tryFireShot, tryAddAura, tryAddBeam and the area helpers
 * to create shots, auras, beams and blasts, which updateFrame advances and prunes each tick. Each
 * action is appended to a replay log that runLengthEncode compresses. gameState is 0 before start,
 * 1 while running, 2 once lost with effects still settling, 3 when finished, 4 after endGame.
 */
import com.aapeli.bigtext.BigText;
import com.aapeli.client.StringDraw;
import com.aapeli.tools.DelayTimer;
import com.aapeli.tools.Tools;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

class Controller extends Canvas implements Runnable, MouseMotionListener, MouseListener, KeyListener {

    private static final Color BLUE_COLOR = new Color( 64,  64, 255);
    private static final Color HIGHLIGHT_COLOR = BLUE_COLOR;
    private static final Color GREEN_COLOR = Color.green;
    private static final Color YELLOW_COLOR = Color.yellow;
    private static final Color RED_COLOR = Color.red;
    private static final Color DARK_GREEN_COLOR = new Color(  0, 192,   0);
    private static final Color DARK_RED_COLOR   = new Color(192,   0,   0);
    /**
     * Indexed by gamePanel.getLevel(). While latch is unset, reaching this wave opens the purchase
     * frame and cuts play short for players without VIP access; for example, board level 2 gives
     * wave 20.
     */
    private static final int[] levelTargets = new int[] {30, 25, 20, 15};
    /**
     * The four banners are static and created lazily on first use, so every Controller shares
     * them, along with the text looked up the first time.
     */
    private static BigText pauseText = null;
    private static BigText successText = null;
    private static BigText warningText = null;
    private static BigText failureText = null;

    /**
     * Only the board path, counters and log are made here. The back buffer and entity vectors are
     * created later by initBuffers, either through run() or through loadPieces. The fixed 454x410
     * size matches the back buffer and the bounds checks in the drawing helpers.
     */
    protected Controller(GameContext context, GamePanel owner, Image backImage) {
        this.context = context;
        this.gamePanel = owner;
        soundPlayer = new LoopSoundPlayer(context);
        background = backImage;
        setSize(454, 410);
        boardMap = new Path(owner.getLevel());
        replayLog = new StringBuffer();
        gameState = new Counter(0);
        pauseState = new Counter();
        lockCounter = new Counter(0);
        creepSizeOffset = 0;
        keyRepeatCount = 0;
        latch = new Slot(false);
        initialized = false;
    }

    public void addNotify() {
        super.addNotify();
        // Repaints once a native peer exists, so a back buffer that is already built shows at
        // once.
        repaint();
    }

    public void paint(Graphics g) {
        // Delegates to update so AWT does not clear the canvas before the copy. That avoids
        // flicker.
        update(g);
    }

    public void update(Graphics g) {
        // Nothing is drawn until initBuffers has created the back buffer.
        if (backBuffer != null)
            g.drawImage(backBuffer, 0, 0, this);
    }

    /**
     * Body of the game thread. The listeners are attached only while runLoop is active and are
     * removed as soon as it returns.
     */
    public void run() {
        boolean v = GamePanel.tamperFlag;
        // loadPieces may already have built the buffers with resumed data. Running initBuffers
        // again would wipe the loaded pieces.
        if (!initialized)
            initBuffers(false);

        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(this);
        Graphics g = getGraphics();
        DelayTimer delayTimer = new DelayTimer(30, false);
        runLoop(delayTimer, g);
        unhookListeners();
        // Any exit state other than 3 (for example 4 from endGame) leaves without the outcome
        // screen.
        if (gameState.getValue() != 3) {
            if (g != null)
                g.dispose();
            return;
        }

        // Closes the replay log with an end marker and the final lives/gold pair.
        replayLog.append(messageKeys[4]);
        appendProgress();
        gamePanel.finishGame(true);
        // Snapshots the last frame so that each fade step redraws the banner over a fixed picture
        // instead of accumulating alpha.
        Image outcomeBuffer = createImage(454, 410);
        Graphics outcomeGraphics = outcomeBuffer.getGraphics();
        outcomeGraphics.drawImage(backBuffer, 0, 0, this);
        outcomeGraphics.dispose();
        int soundMode = 0;
        BigText outcomeMessage;
        // Picks the banner. A score above the record shows the green text, one above the personal
        // best shows the yellow text, and anything else shows the red failure text. With
        // tamperFlag false, the first match leaves the block.
        label0:
        {
            if (gamePanel.isAboveRecord(actionPanel.getScore())) {
                if (successText == null)
                    successText = new BigText(context.textManager.get(messageKeys[6]), GREEN_COLOR);
                outcomeMessage = successText;
                gamePanel.playSound(messageKeys[3]);
                soundMode = 1;
                if (!v)
                    break label0;
            }
            if (gamePanel.isAbovePersonalBest(actionPanel.getScore())) {
                if (warningText == null)
                    warningText = new BigText(context.textManager.get(messageKeys[2]), YELLOW_COLOR);
                outcomeMessage = warningText;
                gamePanel.playSound(messageKeys[3]);
                soundMode = 1;
                if (!v)
                    break label0;
            }
            if (failureText == null)
                failureText = new BigText(context.textManager.get(messageKeys[5]), RED_COLOR);
            outcomeMessage = failureText;
        }
        // The failure sound plays only when neither record branch set soundMode.
        if (soundMode == 0)
            gamePanel.playSound(messageKeys[7]);
        // Fades alpha from 255 down to 1, one step per 50 ms, which is about 12.75 s in all. The
        // fade stops early if gameState leaves 3, for example when endGame sets 4.
        int i = 0xff;
        do {
            if (i <= 0 || gameState.getValue() != 3)
                break;
            outcomeMessage.setAlpha(i);
            backGraphics.drawImage(outcomeBuffer, 0, 0, this);
            outcomeMessage.drawText(backGraphics, 227, 205, 0, 0);
            update(g);
            Tools.sleep(50L);
            i--;
        } while (!v);
        g.dispose();
    }

    public void mouseDragged(MouseEvent e) {
        // Dragging is treated exactly like moving, so the placement preview follows the pointer
        // during a drag.
        mouseMoved(e);
    }

    /**
     * Runs on the AWT event thread. When placing is allowed and the pointer is over a grid cell
     * whose state is 0 (blocked), the preview is moved off the grid with (-1,-1). Other cells are
     * not touched here.
     */
    public void mouseMoved(MouseEvent e) {
        updateMousePosition(e);
        GridSprite hovered = hoverPiece;
        if (hovered != null && canPlacePiece()) {
            int[] gridCell = hovered.gridCellAt(mouseX, mouseY);
            if (gridCell != null
                    && cellStates[gridCell[1]][gridCell[0]] == 0)
                hovered.setGridPosition(-1, -1);
        }
    }

    public void mouseClicked(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) {
        mouseMoved(e);
    }
    public void mouseExited(MouseEvent e) {
        // Hides the preview when the pointer leaves the canvas.
        GridSprite hovered = hoverPiece;
        if (hovered != null)
            hovered.setGridPosition(-1, -1);
    }

    public void mouseReleased(MouseEvent e) { }
    /**
     * Requires canPlacePiece(). With a piece being placed, a click on a state-3 cell only queues
     * it in placedPiece; gold is charged later in updateFrame on the game thread. Any other cell
     * plays the error sound. Without a piece being placed, a click on an existing piece shows its
     * details and any other click returns the inventory to its first view.
     */
    public void mousePressed(MouseEvent e) {
        boolean v = GamePanel.tamperFlag;
        updateMousePosition(e);

        if (!canPlacePiece())
            return;
        GridSprite hovered = hoverPiece;
        if (hovered != null) {
            int[] gridCell = hovered.gridCellAt(mouseX, mouseY);
            if (gridCell != null) {
                if (cellStates[gridCell[1]][gridCell[0]] == 3) {
                    gamePanel.playSound(messageKeys[24]);
                    // hoverPiece is cleared at once, so a second click before the next tick cannot
                    // queue the same piece twice.
                    placedPiece = hovered;
                    hoverPiece = null;
                    placedPiece.setGridPosition(gridCell[0], gridCell[1]);
                    if (!v)
                        return;
                }
                gamePanel.playErrorSound();
                if (cellStates[gridCell[1]][gridCell[0]] == 0)
                    hovered.setGridPosition(-1, -1);
            }
            return;
        }
        GridSprite selected = pieceAt(mouseX, mouseY);
        if (selected != null) {
            inventory.showDetail(selected);
            if (!v)
                return;
        }
        inventory.showFirstView();
    }

    public void keyReleased(KeyEvent e) { }
    public void keyPressed(KeyEvent keyevent) { }
    /**
     * The sign of keyRepeatCount tracks the direction. 20 consecutive '+' raise creepSizeOffset by
     * one, up to 10, and 20 consecutive '-' lower it, down to -5. For example, 19 '+' followed by
     * '-' resets the count and then makes it -1, so the streak starts over. '=' resets both
     * values, and any other key resets only the count.
     */
    public void keyTyped(KeyEvent e) {
        boolean v = GamePanel.tamperFlag;
        char ch = e.getKeyChar();
        if (ch == '=') {
            creepSizeOffset = 0;
            keyRepeatCount = 0;
            if (!v)
                return;
        }
        if (ch == '+') {
            if (keyRepeatCount < 0)
                keyRepeatCount = 0;
            keyRepeatCount++;
            if (keyRepeatCount < 20)
                return;
            if (creepSizeOffset < 10)
                creepSizeOffset++;
            keyRepeatCount = 0;
            if (!v)
                return;
        }
        if (ch == '-') {
            if (keyRepeatCount > 0)
                keyRepeatCount = 0;
            keyRepeatCount--;
            if (keyRepeatCount > -20)
                return;
            if (creepSizeOffset > -5)
                creepSizeOffset--;
            keyRepeatCount = 0;
            if (!v)
                return;
        }
        keyRepeatCount = 0;
    }

    /**
     * Must run before start, buildBoard, loadPieces or run, since those methods use all three
     * panels without null checks.
     */
    protected void attachPanels(ActionPanel actionPanel, Inventory inventory, OptionsPanel optionsPanel) {
        this.actionPanel = actionPanel;
        this.inventory = inventory;
        this.optionsPanel = optionsPanel;
    }

    /**
     * Ignored unless still in state 0, so a second call cannot start a second thread. Pending
     * placement, sale and preview are cleared before the thread starts reading them.
     */
    protected void start() {
        if (gameState.getValue() != 0)
            return;
        latch.setFlag(true);
        placedPiece = null;
        soldPiece = null;
        hoverPiece = null;
        optionsPanel.showPauseButton();
        actionPanel.start();
        inventory.restart();
        gameState.setValue(1);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Fills cellStates for the preview of a new piece. 0 is blocked, 1 is occupied (red box), 2 is
     * a wall cell next to a piece (red box with a cross), and 3 is free (green box). Grid-aligned
     * kinds consider wall cells only, scored by countAdjacentLinks: 0 gives 3, 1 gives 1, and 2
     * gives 2. Other kinds consider only reachable cells and test the corner point ((col+1)*22,
     * (row+1)*22) they would sit on. For example, col 0, row 0 tests (22, 22).
     */
    protected void buildBoard(int kind) {
        boolean v = GamePanel.tamperFlag;
        cellStates = new int[18][20];
        int gridAligned = GridSprite.isGridAligned(kind) ? 1 : 0;
        for (int row = 0; !v && row < 18; row++) {
            for (int col = 0; !v && col < 20; col++) {
                cellStates[row][col] = 0;
                if (gridAligned != 0) {
                    // grid-aligned pieces may only be placed on wall cells
                    if (!boardMap.isWall(col, row))
                        continue;
                    int links = countAdjacentLinks(col, row);
                    if (links == 0) {
                        cellStates[row][col] = 3;
                        if (!v)
                            continue;
                    }
                    if (links == 1) {
                        cellStates[row][col] = 1;
                        if (!v)
                            continue;
                    }
                    cellStates[row][col] = 2;
                    if (!v)
                        continue;
                }
                // Reached only for kinds that are not grid-aligned, because the aligned branch
                // always continues.
                if (boardMap.isReachable(col, row)) {
                    GridSprite piece = pieceAt((col + 1) * 22, (row + 1) * 22);
                    if (piece != null)
                        cellStates[row][col] = 1;
                    else {
                        cellStates[row][col] = 3;
                        if (v)
                            cellStates[row][col] = 1;
                    }
                }
            }

        }
        // The new preview piece replaces any earlier one and is shown in the inventory detail at
        // once.
        hoverPiece = new GridSprite(context, gamePanel, this, kind);
        inventory.showDetail(hoverPiece);
        if (context.settings.gridEnabled)
            gamePanel.playSound(messageKeys[22]);
    }

    protected void clearSelection() {
        hoverPiece = null;
        inventory.showFirstView();
    }

    /**
     * Only queues the sale. updateFrame removes the piece and pays for it on the game thread.
     */
    protected void sellPiece(GridSprite piece) {
        soldPiece = piece;
    }

    /**
     * Returns false unless the game is running and the host check passes. Candidates come from
     * findEnemiesNear, which uses 1.5 times maxRange and targetOrder. For each candidate in order,
     * the aim point from findRouteTarget must lie within [minRange, maxRange]; the first one that
     * does gets exactly one shot. For example, with a range of 30..100, a first aim point 120 away
     * is skipped and a second one 80 away is fired at.
     */
    protected boolean tryFireShot(double fromX, double fromY, double minRange, double maxRange, int shotType, boolean linked, int targetOrder, boolean fired) {
        boolean v = GamePanel.tamperFlag;
        if (gameState.getValue() != 1)
            return false;
        if (!context.applet.hostAllowed)
            return false;
        Creep[] candidates = findEnemiesNear(fromX, fromY, maxRange, targetOrder);
        if (candidates == null)
            return false;
        int count = candidates.length;
        int i = 0;
        do {
            if (i >= count)
                break;
            double[] target = SlotNames.findRouteTarget(shotType, fromX, fromY, candidates[i]);
            double dist = Tools.getDistance(fromX, fromY, target[0], target[1]);
            if (dist >= minRange && dist <= maxRange) {
                SlotNames shot = new SlotNames(context, this, shotType, linked, fromX, fromY, target[0], target[1], candidates[i]);
                shots.addElement(shot);
                // The sound name is messageKeys[1] plus the per-type launch sound plus
                // messageKeys[0]. Types whose entry is null play nothing.
                if (SlotNames.launchSounds[shotType] != null)
                    gamePanel.playSound((new StringBuilder(messageKeys[1])).append(SlotNames.launchSounds[shotType]).append(messageKeys[0]).toString());
                // Type-5 shots play an extra sound only when the caller passes fired as false.
                if (shotType == 5 && !fired)
                    gamePanel.playSound(messageKeys[25]);
                return true;
            }
            i++;
        } while (!v);
        return false;
    }

    /**
     * Creates at most one aura per call, as soon as any creep is strictly inside range. It returns
     * false when the game is not running or no creep qualifies.
     */
    protected boolean tryAddAura(double fromX, double fromY, double range, GridSprite owner) {
        boolean v = GamePanel.tamperFlag;
        if (gameState.getValue() != 1)
            return false;
        int size = creeps.size();
        if (size == 0)
            return false;
        int i = 0;
        do {
            if (i >= size)
                break;
            Creep creep = creeps.elementAt(i);
            double[] cpos = creep.getPosition();
            double dist = Tools.getDistance(fromX, fromY, cpos[0], cpos[1]);
            if (dist < range) {
                BubbleEffect aura = new BubbleEffect(context.imageManager, this, owner);
                auras.addElement(aura);
                if (SlotNames.launchSounds[4] != null)
                    gamePanel.playSound((new StringBuilder(messageKeys[1])).append(SlotNames.launchSounds[4]).append(messageKeys[0]).toString());
                return true;
            }
            i++;
        } while (!v);
        return false;
    }

    /**
     * A radius of -1 disables the distance filter, so any creep on the board can be targeted and
     * only the best-ranked one is used. If the owner's beam already has that target, nothing
     * changes. A beam of the owner on another target is removed first (only the first one found),
     * and then a new beam is added with its sound. The result is true whenever any creep exists.
     */
    protected boolean tryAddBeam(double fromX, double fromY, GridSprite owner, int targetOrder) {
        boolean v = GamePanel.tamperFlag;
        if (gameState.getValue() != 1)
            return false;
        Creep[] candidates = findEnemiesNear(fromX, fromY, -1D, targetOrder);
        if (candidates == null)
            return false;
        int bcount = beams.size();
        int i = 0;
        while (i < bcount) {
            ArrowRenderer existing = beams.elementAt(i);
            if (existing.getPiece() == owner) {
                if (existing.getTarget() == candidates[0])
                    return true;
                beams.removeElementAt(i);
                // Setting i to bcount ends the scan after the first beam that belongs to this
                // owner.
                i = bcount;
            }
            i++;
            if (v)
                break;
        }
        ArrowRenderer beam = new ArrowRenderer(context.imageManager, this, owner, candidates[0]);
        beams.addElement(beam);
        gamePanel.playSound(messageKeys[23]);
        return true;
    }

    /**
     * Picks each target by rejection sampling: a point in the square of side 2*radius is redrawn
     * until it lies inside the circle. That succeeds with probability about 0.785, so about 1.27
     * draws per shot. Shots are type 3 with no creep target. A count of zero or less adds nothing.
     */
    protected void spawnRandomShots(int numberOfShots, double centerX, double centerY, double radius) {
        boolean v = GamePanel.tamperFlag;
        int i = 0;
        do {
            if (i >= numberOfShots)
                break;
            double tx;
            double ty;
            do
            {
                tx = centerX + (Math.random() * radius * 2D - radius);
                ty = centerY + (Math.random() * radius * 2D - radius);
            } while (Tools.getDistance(centerX, centerY, tx, ty) > radius);
            SlotNames shot = new SlotNames(context, this, 3, false, centerX, centerY, tx, ty, null);
            shots.addElement(shot);
            i++;
        } while (!v);
    }

    /**
     * Unlike tryAddAura, the radius test here is inclusive, so a creep exactly on the edge is hit.
     */
    protected void applyEffectToEnemies(int effectType, double centerX, double centerY, double radius, int power) {
        boolean v = GamePanel.tamperFlag;
        int size = creeps.size();
        for(int i=0; !v && i<size; i++) {
            Creep creep = creeps.elementAt(i);
            double[] cpos = creep.getPosition();
            if( Tools.getDistance(centerX, centerY, cpos[0], cpos[1]) <= radius )
                creep.takeHit(effectType, power);
        }
    }

    /**
     * Marks the cells of fully upgraded kind-3 pieces and needs at least three of them. It is true
     * when some marked cell has two or more marked cells among its eight neighbours. Three in a
     * row or in an L qualify; three far apart do not.
     */
    protected boolean hasConnectedPath() {
        boolean v = GamePanel.tamperFlag;
        boolean[][] radarGrid = new boolean[18][20];
        for (int row = 0; !v && row < 18; row++) {
            for (int col = 0; !v && col < 20; col++)
                radarGrid[row][col] = false;

        }
        int readyCount = 0;
        Iterator iterator = pieces.iterator();
        while (iterator.hasNext()) {
            GridSprite piece = (GridSprite) iterator.next();

            if (piece.getKind() == 3 && piece.isFullyUpgraded()) {
                int[] cell = piece.getGridPosition();
                radarGrid[cell[1]][cell[0]] = true;
                readyCount++;
            }
            if (v)
                break;
        }
        if (readyCount < 3)
            return false;
        for (int i = 0; !(v) && i < 18; ++i) {
            for (int j = 0; !(v) && j < 20; ++j) {
                if ((radarGrid[i][j]) && (hasNeighbor(radarGrid, j, i))) {
                    return true;
                }
            }
            if (v)
                break;
        }
        return false;
    }

    /**
     * While positive, runLoop skips rendering and counts down one per tick, drawing again only
     * once it reaches zero.
     */
    protected void setLockCount(int ticks) {
        lockCounter.setValue(ticks);
    }

    /**
     * Pause is a handshake with runLoop. 0 becomes 1 (request), and runLoop shows the text and
     * sets 2. A second call turns 2 into 3, and runLoop resumes and sets 0. Calls while in 1 or 3
     * are ignored.
     */
    protected void requestPause() {
        if (gameState.getValue() != 1)
            return;
        if (gamePanel.isPurchaseOpen())
            return;
        if (pauseState.getValue() == 0) {
            pauseState.setValue(1);
            if (!GamePanel.tamperFlag)
                return;
        }
        if (pauseState.getValue() == 2)
            pauseState.setValue(3);
    }

    protected boolean canPlacePiece() {
        // ensurePurchaseClosed is called only when the first two tests pass, because &&
        // short-circuits.
        return gameState.getValue() == 1 && pauseState.getValue() == 0 && gamePanel.ensurePurchaseClosed();
    }

    /**
     * Replaces each run of the kill marker 'k' with 'k' followed by its length and copies every
     * other character unchanged. For example, "kkkb3k" becomes "k3b3k1".
     */
    protected String runLengthEncode() {
        boolean v = GamePanel.tamperFlag;
        int length = replayLog.length();
        StringBuffer buffer = new StringBuffer(length);
        int runCount = 0;
        for (int i = 0; !v && i < length; i++) {
            char ch = replayLog.charAt(i);
            if (ch == 'k')
                runCount++;
            else {
                if (runCount > 0) {
                    buffer.append('k').append(runCount);
                    runCount = 0;
                }
                buffer.append(ch);
                if (v)
                    runCount++;
            }
        }

        if (runCount > 0)
            buffer.append('k').append(runCount);
        return buffer.toString();
    }

    /**
     * Does nothing unless quality mode is on. Blends every pixel strictly inside the circle and
     * within the 454x410 buffer, with alpha running linearly from innerAlpha at the centre to
     * outerAlpha at the edge. For example, at distance 5 of radius 10 with alphas 0.6 and 0 it
     * uses 0.3.
     */
    protected void drawGlow(int centerX, int centerY, int radius, double innerAlpha, double outerAlpha, int r, int g, int b) {
        boolean v = GamePanel.tamperFlag;
        if (!context.settings.qualityEnabled)
            return;
        for (int y = centerY - radius; !v && y <= centerY + radius; y++) {
            for (int x = centerX - radius; !v && x <= centerX + radius; x++) {
                if (x >= 0 && x < 454 && y >= 0 && y < 410) {
                    double distance = Tools.getDistance(centerX, centerY, x, y);
                    if (distance < radius)
                        blendPixel(x, y, r, g, b, innerAlpha + (distance / radius) * (outerAlpha - innerAlpha));
                }
            }

        }

    }

    /**
     * In low quality it draws plain outlines: inner (if positive) and mid in white, outer in light
     * grey if beyond mid. In quality mode it shades the annulus between innerRadius and
     * outerRadius pixel by pixel, with alpha 0.2 inside midRadius and 0.15 beyond it. The
     * one-pixel bands at each ring edge are doubled.
     */
    protected void drawRangeRings(Graphics graphics, int centerX, int centerY, int innerRadius, int midRadius, int outerRadius) {
        boolean v = GamePanel.tamperFlag;
        if (!context.settings.qualityEnabled) {
            graphics.setColor(Color.white);
            if (innerRadius > 0)
                drawCircle(graphics, centerX, centerY, innerRadius);
            drawCircle(graphics, centerX, centerY, midRadius);
            if (outerRadius > midRadius) {
                graphics.setColor(Color.lightGray);
                drawCircle(graphics, centerX, centerY, outerRadius);
            }
            return;
        }
        for (int y = centerY - outerRadius; !(v) && y <= centerY + outerRadius; y++) {
            for (int x = centerX - outerRadius; !(v) && x <= centerX + outerRadius; x++) {
                if (!(v) && (x < 0 || x >= 454 || y < 0 || y >= 410)) {
                    continue;
                }
                double distance = Tools.getDistance(centerX, centerY, x, y);
                if (distance > innerRadius && distance < outerRadius) {
                    double alpha = distance >= midRadius ? 0.15D : 0.2D;
                    // ring edges are drawn brighter
                    if ((innerRadius > 0 && distance < innerRadius + 1D)
                            || (distance > midRadius - 1D && distance < midRadius)
                            || (outerRadius > midRadius && distance > outerRadius - 1D))
                        alpha *= 2D;
                    blendPixel(x, y, 255, 255, 255, alpha);
                }
            }
        }
    }

    /**
     * State 4 makes runLoop return on its next check and makes run skip the outcome screen. The
     * listeners are removed here as well, since the thread may still be running.
     */
    protected void endGame() {
        gameState.setValue(4);
        unhookListeners();
        soundPlayer.stopAll();
    }

    /**
     * Writes the pieces separated by '.', which is the format loadPieces splits on.
     */
    protected void appendPieceIds(StringBuffer buffer) {
        boolean v = GamePanel.tamperFlag;
        int pcount = pieces.size();
        for (int i = 0; !v && i < pcount; i++) {
            GridSprite piece = pieces.elementAt(i);
            piece.save(buffer);
            if (i < pcount - 1)
                buffer.append('.');
            if (v)
                break;
        }
    }

    /**
     * Rebuilds the piece list from dot-separated tokens and then calls initBuffers(true), which
     * keeps that list and logs the wave as resumed. An exception from GridSprite.load leaves the
     * list partly filled and the buffers not yet built. attachPanels must have run first, because
     * initBuffers reads actionPanel.
     */
    protected void loadPieces(String bundles) throws Exception {
        boolean v = GamePanel.tamperFlag;
        StringTokenizer tokenizer = new StringTokenizer(bundles, ".");
        pieces = new Vector<GridSprite>();
        for (; tokenizer.hasMoreTokens(); ) {
            String token = tokenizer.nextToken();
            GridSprite piece = GridSprite.load(context, gamePanel, this, token);
            pieces.addElement(piece);
            if (v)
                return;
            if (v)
                break;
        }

        initBuffers(true);
        latch.setFlag(true);
        render();
    }

    protected int getPieceCount() {
        return pieces.size();
    }

    protected Image getBackImage() {
        return backBuffer;
    }

    /**
     * Logs 'S' and the board level, plus 'L' and the wave when resuming, then the current
     * lives/gold. Buffer type 1 is BufferedImage.TYPE_INT_RGB, with no alpha channel. The entity
     * vectors start empty; pieces are kept only when resuming.
     */
    private void initBuffers(boolean resumed) {
        replayLog.append('S').append(gamePanel.getLevel());
        if (resumed)
            replayLog.append('L').append(actionPanel.getLevel());
        appendProgress();
        backBuffer = new BufferedImage(454, 410, 1);
        backGraphics = backBuffer.createGraphics();
        creeps = new Vector<Creep>();
        if (!resumed)
            pieces = new Vector<GridSprite>();
        shots = new Vector<SlotNames>();
        auras = new Vector<BubbleEffect>();
        beams = new Vector<ArrowRenderer>();
        blasts = new Vector<FrameAnimation>();
        initialized = true;
    }

    private void appendProgress() {
        // Appends progress as "(lives/gold)".
        replayLog.append('(').append(actionPanel.getLives()).append('/').append(actionPanel.getGold()).append(')');
    }

    /**
     * Each tick steps the simulation, draws if the timer allows, handles the pause handshake and
     * then waits. drawFrame comes from the DelayTimer and is false when the tick ran late. In
     * quality mode not chosen by the user, each skipped draw adds 3 to slowScore and each drawn
     * frame subtracts 1, and above 100 the quality option is clicked off. For example, five skips
     * and one draw add 14 per cycle, which passes 100 after eight cycles.
     */
    private void runLoop(DelayTimer delayTimer, Graphics renderGraphics) {
        boolean v = GamePanel.tamperFlag;
        boolean drawFrame = true;
        int slowScore = 0;
        int skippedFrames = 0;
        updateMessages(true);
        while (true) {
            int state = this.gameState.getValue();
            // State 2 keeps stepping so that shots and effects can finish after a loss. A pause
            // request (1) still gets one more step before 2 stops it.
            if ((state == 1 || state == 2)
                    && pauseState.getValue() < 2
                    && !gamePanel.isPurchaseOpen())
                updateFrame();
            // a skipped frame is drawn at the latest after five further ticks
            if (!drawFrame) {
                if (++skippedFrames > 5)
                    drawFrame = true;
            } else if (this.gameState.getValue() == 4) {
                drawFrame = false;
            }
            if (drawFrame) {
                try {
                    if (this.lockCounter.getValue() <= 0)
                        render();
                } catch (Exception exception) {
                }
                // The pause request is turned into state 2 after rendering, so the pause banner
                // sits over the last frame and the timer pause starts then.
                if (this.gameState.getValue() == 1
                        && pauseState.getValue() == 1) {
                    if (pauseText == null)
                        pauseText = new BigText(context.textManager.get(messageKeys[12]), HIGHLIGHT_COLOR, 192);
                    optionsPanel.updateLabel(true);
                    pauseState.setValue(2);
                    delayTimer.startPause();
                    soundPlayer.stopAll();
                }
                if (pauseState.getValue() == 2) {
                    pauseText.drawText(backGraphics, 227, 205, 0, 0);
                    backGraphics.setFont(GameApplet.smallFont);
                    backGraphics.setColor(GameApplet.foregroundColor);
                    StringDraw.drawString(backGraphics, context.textManager.get(messageKeys[11]), 227, 255, 0);
                }
                backGraphics.setColor(GameApplet.foregroundColor);
                // Fixed anchor positions and widths for each message set by updateMessages. The
                // first five are right-anchored at x 444; the last two are centred at x 227.
                if (topMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, topMessage, 444, 25, 1, 171);
                if (upperMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, upperMessage, 444, 80, 1, 247);
                if (middleMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, middleMessage, 444, 150, 1, 247);
                if (lowerMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, lowerMessage, 444, 200, 1, 171);
                if (registrationNotice != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, registrationNotice, 444, 350, 1, 394);
                if (bottomMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, bottomMessage, 227, 290, 0, 354);
                if (footerMessage != null)
                    StringDraw.drawOutlinedStringWithMaxWidth(backGraphics, Color.BLACK, footerMessage, 227, 385, 0, 354);
                update(renderGraphics);
                skippedFrames = 0;
                if (slowScore > 0)
                    slowScore--;
            } else if (context.settings.qualityEnabled && !context.settings.qualityChosen && lockCounter.getValue() == 0) {
                slowScore += 3;
                if (slowScore > 100)
                    optionsPanel.clickIfSelected();
            }
            // Resume is completed here, on the game thread, so the timer and options label change
            // together.
            if (pauseState.getValue() == 3) {
                delayTimer.endPause();
                pauseState.setValue(0);
                optionsPanel.updateLabel(false);
            }
            if (pauseState.getValue() == 2) {
                // While paused, the loop polls every 50 ms and always redraws the pause screen.
                Tools.sleep(50L);
                drawFrame = true;
            } else if (lockCounter.getValue() > 0) {
                // With a lock active, a frame is drawn only on the tick where the counter reaches
                // zero.
                drawFrame = lockCounter.decrement() == 0;
                if (v) {
                    Tools.sleep(50L);
                    drawFrame = true;
                }
            } else {
                drawFrame = delayTimer.doDelay();
            }
            state = this.gameState.getValue();
            if (state != 1 && state != 2)
                return;
        }
    }

    /**
     * Order matters here. Queued placement and sale come first, then wave spawning, pieces, shots,
     * auras, beams, blasts, creeps and the wave end.
     */
    private void updateFrame() {
        boolean v = GamePanel.tamperFlag;
        if (placedPiece != null) {
            int cost = context.levelTable.getValue(1, placedPiece.getKind());

            // If spendGold refuses, the queued piece is dropped without a message and nothing is
            // logged.
            if (gamePanel.spendGold(cost)) {
                pieces.addElement(placedPiece);
                placedPiece.startBuilding();
                inventory.showFirstView();
                replayLog.append('b').append(placedPiece.getKind());
            }
            placedPiece = null;
        }
        if (soldPiece != null) {
            // Pays only if the piece was still in the list. The 'd' entry below is logged in
            // either case.
            if (pieces.removeElement(soldPiece)) {
                gamePanel.addGold(soldPiece.getSellValue());
                // Kind-7 pieces own a beam, and the first beam found for the sold piece is removed
                // with it.
                if (soldPiece.getKind() == 7) {
                    int beamCount = beams.size();
                    for (int idx = 0; idx < beamCount; idx++) {
                        if (beams.elementAt(idx).getPiece() == soldPiece) {
                            beams.removeElementAt(idx);
                            idx = beamCount;
                        }
                        if (v)
                            break;
                    }
                }
            }
            replayLog.append('d').append(soldPiece.getKind());
            soldPiece = null;
        }
        // A value of 0 or more means a new wave of that level starts this tick.
        int incomingLevel = actionPanel.step();
        if (incomingLevel >= 0) {
            boolean alternate = true;
            // Creeps start above the board at y = -(20.5 + offset), each one gap times a random
            // factor of 0.8..1.2 behind the last. With a spacing factor of 1 the gap is 50, so the
            // second creep starts between -60.5 and -80.5.
            double gap = 25D + 25D * Creep.getSpacingFactor(incomingLevel);
            double offset = 0D;
            for (int i = 0; i < Creep.getCreepCount(incomingLevel); i++) {
                Creep creep = new Creep(context, gamePanel, boardMap, incomingLevel, -(20.5D + offset), alternate);
                offset += gap * (0.8D + Math.random() * 0.4D);
                creeps.addElement(creep);
                alternate = !alternate;
                if (v)
                    break;
            }
            // turnCount measures ticks since the wave began and is passed to scoreRound when the
            // wave is cleared.
            turnCount = 0;
            clearMessages();
        }
        turnCount++;
        int pieceCount = pieces.size();
        Vector<GridSprite> blockers = new Vector<GridSprite>();
        // Slowing pieces are collected as blockers for creep.move below.
        for (int i = 0; i < pieceCount; i++) {
            GridSprite piece = pieces.elementAt(i);
            piece.update();
            if (piece.isSlowing())
                blockers.addElement(piece);
            if (v)
                break;
        }

        // the game is over once it is lost and nothing is moving anymore
        boolean gameFinished = gameState.getValue() == 2;
        boolean platformActive = false;
        boolean beamActive = false;
        int shotCount = shots.size();
        if (shotCount > 0)
            gameFinished = false;
        for (int i = 0; i < shotCount; i++) {
            SlotNames shot = shots.elementAt(i);
            int shotType = shot.getType();
            boolean moved = shot.step();
            // A shot that stops moving is removed in place, and the index and count are stepped
            // back so the next shot is not skipped. It plays its impact sound and, if it has an
            // impact type, leaves a blast animation.
            if (!moved) {
                shots.removeElementAt(i);
                i--;
                shotCount--;
                if (SlotNames.impactSounds[shotType] != null)
                    gamePanel.playSound((new StringBuilder(messageKeys[1])).append(SlotNames.impactSounds[shotType]).append(messageKeys[10]).toString());
                int impactType = shot.getImpactType();
                if (impactType != -1) {
                    FrameAnimation blast = new FrameAnimation(context.imageManager, this, impactType, shot.getPosition());
                    if (shot.isBoosted())
                        blast.markBoosted();
                    blasts.addElement(blast);
                }
            }
            // The shot loop sound stays on only while a type-5 shot is still moving.
            if (moved && shotType == 5)
                platformActive = true;
            if (v)
                break;
        }
        shotCount = auras.size();
        if (shotCount > 0)
            gameFinished = false;
        for (int i = 0; i < shotCount; i++) {
            BubbleEffect aura = auras.elementAt(i);
            boolean alive = aura.advance();
            if (!alive) {
                auras.removeElementAt(i);
                i--;
                shotCount--;
            }
            if (v)
                break;
        }
        shotCount = beams.size();
        if (shotCount > 0)
            gameFinished = false;
        for (int i = 0; i < shotCount; i++) {
            ArrowRenderer beam = beams.elementAt(i);
            boolean alive = beam.tryHit();
            if (!alive) {
                beams.removeElementAt(i);
                i--;
                shotCount--;
                if (v)
                    beamActive = true;
            } else {
                beamActive = true;
            }
            if (v)
                break;
        }
        soundPlayer.setShotLoop(platformActive);
        soundPlayer.setBeamLoop(beamActive);
        shotCount = blasts.size();
        if (shotCount > 0)
            gameFinished = false;
        for (int i = 0; i < shotCount; i++) {
            FrameAnimation blast = blasts.elementAt(i);
            boolean alive = blast.advance();
            if (!alive) {
                blasts.removeElementAt(i);
                i--;
                shotCount--;
            }
            if (v)
                break;
        }
        // Creeps move only while actionPanel.isFinished() is true.
        if (actionPanel.isFinished()) {
            int creepCount = creeps.size();
            for (int i = 0; !v && i < creepCount; i++) {
                Creep creep = creeps.elementAt(i);
                boolean active = creep.move(blockers);
                // An inactive creep counts as a kill: gold reward, a score of the wave level plus
                // the creep's bonus, and a 'k' in the log.
                if (!active) {
                    removeEnemy(creep, i);
                    i--;
                    creepCount--;
                    gamePanel.addGold(creep.getReward());
                    actionPanel.addScore(actionPanel.getLevel() + creep.getScoreBonus());
                    replayLog.append('k');
                } else if (creep.getPosition()[1] > 423.5D) {
                    if (gameState.getValue() == 1) {
                        gamePanel.playSound(messageKeys[8]);
                        handleGameOver();
                    }
                    removeEnemy(creep, i);
                    i--;
                    creepCount--;
                }
            }

            // A cleared wave while running advances the level and logs it. It then opens the
            // purchase frame at the target wave when latch is unset, or shows the next tips
            // otherwise.
            if (creepCount == 0 && gameState.getValue() == 1) {
                actionPanel.nextLevel();
                replayLog.append(messageKeys[9]).append(actionPanel.getLevel());
                appendProgress();
                gamePanel.scoreRound(actionPanel.getLevel(), turnCount);
                if (!latch.isFlag() && actionPanel.getLevel() == levelTargets[gamePanel.getLevel()]) {
                    gamePanel.openPurchaseFrame();
                } else {
                    updateMessages(true);
                }
            }
        }
        // Checked every tick so that the cut-off also applies when the target wave was reached
        // without passing the branch above.
        if (!latch.isFlag() && actionPanel.getLevel() >= levelTargets[gamePanel.getLevel()] && !gamePanel.isPurchaseOpen()) {
            if (!gamePanel.hasVipAccess()) {
                handleGameOver();
            } else {
                latch.setFlag(true);
                if (v)
                    handleGameOver();
            }
        }
        inventory.tick(replayLog);
        // Reaches 3 only from state 2, and only once the shots, auras, beams and blasts are all
        // gone. Creeps are not checked.
        if (gameFinished) {
            gameState.setValue(3);
        }
    }

    /**
     * For a new wave, it shows at most one tip, for waves 1 to 4, each only once per settings
     * flag. Otherwise, after a loss, it sets one registration notice: a guest notice once for
     * unregistered users, or a badge notice once for registered ones.
     */
    private void updateMessages(boolean newWave) {
        boolean v = GamePanel.tamperFlag;
        if (newWave) {
            int level = actionPanel.getLevel();
            label0:
            {
                if (level == 1 && !context.settings.level1TipShown) {
                    topMessage = context.textManager.get(messageKeys[16]);
                    lowerMessage = context.textManager.get(messageKeys[17]);
                    context.settings.level1TipShown = true;
                    if (!v)
                        break label0;
                }
                if (level == 2 && !context.settings.level2TipShown) {
                    upperMessage = context.textManager.get(messageKeys[21]);
                    middleMessage = context.textManager.get(messageKeys[15]);
                    context.settings.level2TipShown = true;
                    if (!v)
                        break label0;
                }
                if (level == 3 && !context.settings.level3TipShown) {
                    footerMessage = context.textManager.get(messageKeys[19]);
                    context.settings.level3TipShown = true;
                    if (!v)
                        break label0;
                }
                if (level == 4 && !context.settings.level4TipShown) {
                    bottomMessage = context.textManager.get(messageKeys[18]);
                    context.settings.level4TipShown = true;
                }
            }
            if (!v)
                return;
        }
        if (!context.session.isRegistered()) {
            if (context.settings.guestTipShown)
                return;
            registrationNotice = (new StringBuilder()).append(context.textManager.get(messageKeys[14])).append(" ").append(context.textManager.get(messageKeys[20])).toString();
            context.settings.guestTipShown = true;
            if (!v)
                return;
        }
        if (!context.settings.badgeTipShown) {
            registrationNotice = (new StringBuilder()).append(context.textManager.get(messageKeys[14])).append(" ").append(context.textManager.get(messageKeys[13])).toString();
            context.settings.badgeTipShown = true;
        }
    }

    /**
     * Called at each wave start, so tips stay visible for only one wave.
     */
    private void clearMessages() {
        footerMessage = null;
        bottomMessage = null;
        registrationNotice = null;
        lowerMessage = null;
        middleMessage = null;
        upperMessage = null;
        topMessage = null;
    }

    /**
     * When consumeLife() returns true, nothing more happens. Otherwise the game enters state 2:
     * input is dropped, the inventory resets, and every beam is cleared at once while other
     * effects run out.
     */
    private void handleGameOver() {
        if (actionPanel.consumeLife())
            return;
        updateMessages(false);
        gameState.setValue(2);
        hoverPiece = null;
        placedPiece = null;
        soldPiece = null;
        inventory.showFirstView();
        beams.clear();
    }

    /**
     * Returns null when no creep qualifies. The scan stops at the first creep still above y -20.5,
     * so creeps after it in the vector are not examined. A negative radius accepts every creep;
     * otherwise the distance must be below 1.5 times the radius. With targetOrder 0 the vector
     * order is kept. Any other value does a selection sort using isBetter, which takes the best
     * remaining creep n times.
     */
    private Creep[] findEnemiesNear(double centerX, double centerY, double radius, int targetOrder) {
        boolean v = GamePanel.tamperFlag;
        int enemyCount = creeps.size();
        if (enemyCount == 0)
            return null;
        Creep[] candidates = new Creep[enemyCount];
        int count = 0;
        int enemyIdx = 0;
        do {
            if (enemyIdx >= enemyCount)
                break;
            Creep creep = creeps.elementAt(enemyIdx);
            double[] eCenter = creep.getPosition();
            if (eCenter[1] < -20.5D) {
                enemyIdx = enemyCount;
            } else {
                if (radius < 0.0D
                        || Tools.getDistance(centerX, centerY, eCenter[0], eCenter[1]) < radius * 1.5D) {
                    candidates[count] = creep;
                    count++;
                }
                enemyIdx++;
            }
        } while (!v);
        if (count == 0)
            return null;
        Creep[] enemiesInRange = new Creep[count];
        if (targetOrder == 0) {
            System.arraycopy(candidates, 0, enemiesInRange, 0, count);
        } else {
            for (int idx = 0; idx < count; idx++) {
                int bestIdx = -1;
                for (int candidate = 0; candidate < count; candidate++) {
                    if (candidates[candidate] != null) {
                        if (bestIdx >= 0) {
                            if (candidates[bestIdx].isBetter(candidates[candidate],
                                                             targetOrder, centerX, centerY))
                                bestIdx = candidate;
                        } else {
                            bestIdx = candidate;
                        }
                    }
                    if (v)
                        break;
                }
                enemiesInRange[idx] = candidates[bestIdx];
                candidates[bestIdx] = null;
                if (v)
                    break;
            }
        }
        return enemiesInRange;
    }

    /**
     * Also drops every beam aimed at the removed creep, so no beam keeps a dead target.
     */
    private void removeEnemy(Creep creep, int index) {
        boolean v = GamePanel.tamperFlag;

        creeps.removeElementAt(index);

        int beamCount = beams.size();
        for(int i=0; !v && i<beamCount; i++) {
            ArrowRenderer beam = beams.elementAt(i);
            if( beam.getTarget() == creep ) {
                beams.removeElementAt(i);
                i--;
                beamCount--;
            }
        }
    }

    /**
     * Paints back to front: background, placement grid, preview, pieces, creeps, shots, auras,
     * beams, blasts. Later layers cover earlier ones.
     */
    private void render() {
        boolean v = GamePanel.tamperFlag;
        backGraphics.drawImage(background, 0, 0, this);
        if (hoverPiece != null) {
            if (context.settings.gridEnabled) {
                int boxWidth = 21;
                int boxHeight = 21;
                for (int i = 0; !(v) && i < 18; ++i) {
                    for (int j = 0; j < 20; ++j) {
                        // State-0 cells get no box. States 1, 2 and 3 are outlined as 21x21 boxes.
                        if (!(v) && (cellStates[i][j] != 1) &&
                                (cellStates[i][j] != 2) && (cellStates[i][j] != 3)) continue;
                        int x, y;
                        // Grid-aligned previews use boxes on the cell. Other kinds are shifted
                        // half a cell, because they sit on cell corners as tested in buildBoard.
                        if (hoverPiece.isGridAligned()) {
                            x = 7 + j * 22;
                            y = 7 + i * 22;
                            if (v) {
                                x = 7 + j * 22 + 11;
                                y = 7 + i * 22 + 11;
                            }
                        } else {
                            x = 7 + j * 22 + 11;
                            y = 7 + i * 22 + 11;
                        }
                        if (cellStates[i][j] == 3) {
                            backGraphics.setColor(DARK_GREEN_COLOR);
                            backGraphics.drawRect(x, y, boxWidth, boxHeight);
                            continue;
                        }
                        backGraphics.setColor(DARK_RED_COLOR);
                        backGraphics.drawRect(x, y, boxWidth, boxHeight);
                        if (cellStates[i][j] != 2) continue;
                        backGraphics.drawLine(x, y, x + boxWidth, y + boxHeight);
                        backGraphics.drawLine(x + boxWidth, y, x, y + boxHeight);
                    }
                }

            }
            hoverPiece.draw(backGraphics, this);
        }
        int pieceCount = pieces.size();
        for (int i = 0; !v && i < pieceCount; i++) {
            GridSprite piece = pieces.elementAt(i);
            piece.draw(backGraphics, this);
        }
        int creepCount = creeps.size();
        for (int i = 0; !v && i < creepCount; i++) {
            Creep creep = creeps.elementAt(i);
            creep.draw(backGraphics, this, creepSizeOffset);
        }
        int shotCount = shots.size();
        for (int i = 0; !v && i < shotCount; i++) {
            SlotNames shot = shots.elementAt(i);
            shot.paint(backGraphics, this);
        }
        int auraCount = auras.size();
        for (int i = 0; !v && i < auraCount; i++) {
            BubbleEffect aura = auras.elementAt(i);
            aura.draw(backGraphics, this);
        }
        int beamCount = beams.size();
        for (int i = 0; !v && i < beamCount; i++) {
            ArrowRenderer beam = beams.elementAt(i);
            beam.drawBeam(backGraphics, this);
        }
        int blastCount = blasts.size();
        for (int i = 0; !v && i < blastCount; i++) {
            FrameAnimation blastAnimation = blasts.elementAt(i);
            blastAnimation.paint(backGraphics, this);
        }

    }

    private void drawCircle(Graphics g, int x, int y, int r) {
        g.drawOval(x - r, y - r, r * 2, r * 2);
    }

    private void blendPixel(int x, int y, int nr, int ng, int nb, double a) {
        // An alpha below 1/256 cannot change an 8-bit channel, so the pixel is skipped.
        if (a < 0.00390625D)
            return;
        int pixel = backBuffer.getRGB(x, y);
        int r = (pixel & 0xff0000) >> 16;
        int g = (pixel & 0xff00) >> 8;
        int b = pixel & 0xff;
        // Linear blend per channel, truncated. For example, alpha 0.5 with old red 100 and new red
        // 255 gives 177.
        r = (int) (nr * a + r * (1D - a));
        g = (int) (ng * a + g * (1D - a));
        b = (int) (nb * a + b * (1D - a));
        pixel = r * 256 * 256 + g * 256 + b;
        backBuffer.setRGB(x, y, pixel);
    }

    private void updateMousePosition(MouseEvent mouseevent) {
        // Converts to grid coordinates. The grid is drawn 7 pixels in from the canvas edge.
        mouseX = mouseevent.getX() - 7;
        mouseY = mouseevent.getY() - 7;
    }

    /**
     * Returns 1 if a piece covers the cell centre. It returns 2 if a piece lies 16 pixels left,
     * right, up or down, tested only where the neighbour cell is inside the 20x18 grid. Otherwise
     * it returns 0. For cell (0,0), it tests (11,11), then (27,11) and (11,27).
     */
    private int countAdjacentLinks(int cellX, int cellY) {
        int x = cellX * 22 + 11;
        int y = cellY * 22 + 11;
        if (pieceAt(x, y) != null)
            return 1;
        if (cellX > 0 && pieceAt(x - 16, y) != null)
            return 2;
        if (cellX < 19 && pieceAt(x + 16, y) != null)
            return 2;
        if (cellY > 0 && pieceAt(x, y - 16) != null)
            return 2;
        if (cellY < 17 && pieceAt(x, y + 16) != null)
            return 2;
        return 0;
    }

    /**
     * Returns the first piece in list order that contains the point, or null if none does.
     */
    private GridSprite pieceAt(int x, int y) {
        boolean v = GamePanel.tamperFlag;
        Enumeration enumeration = pieces.elements();
        GridSprite piece;
        do {
            if (!enumeration.hasMoreElements())
                break;
            piece = (GridSprite) enumeration.nextElement();
            if (piece.containsPoint(x, y))
                return piece;
            if (v)
                break;
        } while (!v);
        return null;
    }

    private void unhookListeners() {
        removeMouseMotionListener(this);
        removeMouseListener(this);
        removeKeyListener(this);
    }

    /**
     * Counts the marked cells among the eight neighbours inside the grid and returns true on the
     * second one found.
     */
    private boolean hasNeighbor(boolean[][] availability, int cellX, int cellY) {
        boolean foundNeighbor = false;
        boolean v = GamePanel.tamperFlag;
        for (int y = cellY - 1; !(v) && y <= cellY + 1; y++) {
            for (int x = cellX - 1; !(v) && x <= cellX + 1; x++) {
                if (!(v) && (x < 0 || x >= 20 || y < 0 || y >= 18
                        || x == cellX && y == cellY)
                        || !availability[y][x]) continue;
                if (foundNeighbor)
                    return true;
                foundNeighbor = true;
            }
        }

        return false;
    }

    private Path boardMap;
    private Image background;
    private GameContext context;
    private GamePanel gamePanel;
    private ActionPanel actionPanel;
    private Inventory inventory;
    private OptionsPanel optionsPanel;
    private LoopSoundPlayer soundPlayer;
    /**
     * Values 0 to 4 as listed for run and updateFrame.
     */
    private Counter gameState;
    /**
     * Pause handshake values 0 to 3, written by requestPause and runLoop.
     */
    private Counter pauseState;
    private Counter lockCounter;
    /**
     * Piece being placed. placedPiece and soldPiece are queued by the event thread and consumed by
     * updateFrame.
     */
    private GridSprite hoverPiece;
    private GridSprite placedPiece;
    private GridSprite soldPiece;
    /**
     * 18 rows by 20 columns of placement states from buildBoard, indexed [row][col].
     */
    private int[][] cellStates;
    /**
     * While unset, the wave-target cut-off applies. start and loadPieces set it.
     */
    private Slot latch;
    private Vector<Creep> creeps;
    private Vector<GridSprite> pieces;
    private Vector<SlotNames> shots;
    private Vector<BubbleEffect> auras;
    private Vector<ArrowRenderer> beams;
    private Vector<FrameAnimation> blasts;
    /**
     * Replay record: level markers, 'b'/'d' with piece kinds, 'k' per kill and "(lives/gold)"
     * progress.
     */
    private StringBuffer replayLog;
    private boolean initialized;
    private Thread gameThread;
    private BufferedImage backBuffer;
    private Graphics2D backGraphics;
    private int keyRepeatCount;
    /**
     * Size adjustment passed to each creep's draw, from -5 to 10, changed only through keyTyped.
     */
    private int creepSizeOffset;
    private String topMessage;
    private String upperMessage;
    private String middleMessage;
    private String lowerMessage;
    private String registrationNotice;
    private String bottomMessage;
    private String footerMessage;
    private int turnCount;
    private int mouseX;
    private int mouseY;

    /**
     * XORs the character at index i with one of five fixed key characters chosen by i % 5, then
     * interns the result. It changes the passed array in place.
     */
    private static String decodeChars(char[] ac) {
        int j = ac.length;
        char[] ac1 = ac;
        for (int i = 0; j > i; i++) {
            char ac2[] = ac1;
            int k = i;
            ac2[k] = (char) ((char) ac2[k] ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\177' : 'q' : '7' : 'I' : '\n'));
        }

        return (new String(ac1)).intern();
    }

    /**
     * Single-character input is XORed with an extra fixed character before decodeChars is applied.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length < 2) {
            ac[0] = (char) (ac[0] ^ '\177');
        }
        return ac;
    }

    /**
     * Built once when the class loads. The entries are used by index as text-manager keys, sound
     * names and replay-log markers.
     */
    private final static String[] messageKeys = new String[] {
            decodeChars(toXorChars("'%V\004\021i!")),
            decodeChars(toXorChars("y!X\005R")),
            decodeChars(toXorChars("m(Z\024 z,E\002\020d([.\035o:C")),
            decodeChars(toXorChars("x,T\036\015n")),
            decodeChars(toXorChars("\020")),
            decodeChars(toXorChars("m(Z\024 e?R\003")),
            decodeChars(toXorChars("m(Z\024 d,@.\015o*X\003\033")),
            decodeChars(toXorChars("m(Z\024Re?R\003")),
            decodeChars(toXorChars("f Q\024Rf&D\005")),
            decodeChars(toXorChars("\033")),
            decodeChars(toXorChars("' Z\001\036i=")),
            decodeChars(toXorChars("m(Z\024 z(B\002\032n\026_\030\021~")),
            decodeChars(toXorChars("m(Z\024 z(B\002\032n")),
            decodeChars(toXorChars("~ G.\015o.^\002\013o;R\025")),
            decodeChars(toXorChars("~ G")),
            decodeChars(toXorChars("~<C\036\015c([.\030e%S")),
            decodeChars(toXorChars("~<C\036\015c([.\014~(E\005 ;")),
            decodeChars(toXorChars("~<C\036\015c([.\014~(E\005 8")),
            decodeChars(toXorChars("~<C\036\015c([.\015o:R\020\015i!")),
            decodeChars(toXorChars("~<C\036\015c([.\014~(E\005 d&@")),
            decodeChars(toXorChars("~ G.\030\177,D\005")),
            decodeChars(toXorChars("~<C\036\015c([.\012z.E\020\033o")),
            decodeChars(toXorChars("y,[\024\034~")),
            decodeChars(toXorChars("h,V\034Ry=V\003\013")),
            decodeChars(toXorChars("z%V\022\032")),
            decodeChars(toXorChars("x(G\030\033':C\020\015~")),
    };

}
