/*
 * Applies and draws a continuous beam from a placed piece to one Creep. tryHit deals damage unless
 * the piece is upgrading. drawBeam paints an antialiased line from the piece to the target, a
 * FrameAnimation at the target point, and a glow through the Controller. Having upgrade 0 at level
 * 1 selects the stronger variant for both damage and look.
 */
import com.aapeli.client.ImageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;

class ArrowRenderer {
    
    // line colours
    private static final Color red = new Color(0xff, 0, 0);
    private static final Color magenta = new Color(0xff, 0, 0xff);
    
    private Controller board;
    private GridSprite piece;
    private Creep target;
    private FrameAnimation sprite;
    
    protected ArrowRenderer(ImageManager images, Controller board, GridSprite piece, Creep target) {
        this.board = board;
        this.piece = piece;
        this.target = target;
        this.sprite = new FrameAnimation(images, board, 5, null);
    }
    
    protected GridSprite getPiece() {
        return piece;
    }
    
    protected Creep getTarget() {
        return target;
    }
    
    // hits the target unless the piece is reloading
    protected boolean tryHit() {
        if (piece.isUpgrading()) {
            return false;
        }
        // The second argument is 9 when upgrade 0 is at level 1, otherwise 6; the first is always
        // 6.
        target.takeHit(6, piece.getUpgrade(0) == 1 ? 9 : 6);
        return true;
    }
    
    // draws the line from the piece to the target
    protected void drawBeam(Graphics2D g2d, ImageObserver observer) {
        boolean tamper = GamePanel.tamperFlag;
        int[] piecePos = piece.getTopLeft();
        double[] targetPos = target.getPosition();
        // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel,
        // e.g. 12.6 becomes 13.
        int x = (int)(targetPos[0] + 0.5);
        int y = (int)(targetPos[1] + 0.5);
        boolean advanced = piece.getUpgrade(0) == 1;
        g2d.setColor(advanced ? magenta : red);
        // The previous hint is saved and put back after the line, so later painting on the shared
        // Graphics2D keeps its former antialiasing.
        Object antialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Both ends get the 7 offset; the start sits 11 pixels into the piece and is raised 5
        // pixels when advanced, else 2.
        g2d.drawLine(7 + piecePos[0] + 11, 7 + piecePos[1] + 11 - (advanced ? 5 : 2), 7 + x, 7 + y);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);

        // animation at the target
        sprite.advance();
        sprite.setPosition(x, y);
        sprite.paint(g2d, observer);
        board.drawGlow(7 + x, 7 + y, advanced ? 40 : 30, 0.6, 0, 255, 0, advanced ? 96 : 0);
        
        if (GameContext.blinkPhase) {
            GamePanel.tamperFlag = !tamper;
        }
    }
    
}
