/*
 * Builds the board data for one level from a fixed table of 18 text rows of 20 characters. Each
 * character marks a wall cell, a reserved cell or a lettered marker whose next character holds a
 * digit. The constructor fills a wall grid, a grid of cells where a 2x2 footprint fits, and a
 * marker list, then works out two pixel entry columns. Callers then query cells by column and row
 * and ask each marker in turn, via getMarkerValue, whether a mover has reached it. Grid cells map
 * to pixels as index * 22 + 22.
 */
import com.aapeli.tools.Tools;

class Path {

  private static final String[][] mapRows = {
    { decodeString(decodeChars("%\\Ag\006%QAj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Ag\006%QAj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Ag\006%QAj\006%\\Lj\006%\\Lj\006")),
      decodeString(decodeChars("%\\Ag\013(3Tg\013(QAg\013(0Pj\006")), decodeString(decodeChars("%\\Ag\013(QAg\013(QAg\013(QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\&v\013(QAg\013(QAg\013(1Vj\006")),
      decodeString(decodeChars("%\\Ag\013(QAg\013(QAg\013(QAj\006")), decodeString(decodeChars("%\\Ag\006%\\Lj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Ag\006%\\Lj\006%\\Lj\006%\\Lj\006")),
      decodeString(decodeChars("%\\Ag\006%\\Lj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\'r\013(QAg\013(QAg\013(4Pj\006")), decodeString(decodeChars("%\\Ag\013(QAg\013(QAg\013(QAj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")) },
    { decodeString(decodeChars("%\\Lj\013(\\Lj\006%\\Lj\013(\\Lj\006")), decodeString(decodeChars("%\\Lj\013(\\Lj\006%\\Lj\013(\\Lj\006")), decodeString(decodeChars("%\\Lj\013(\\Lj\006%\\Lj\013(\\Lj\006")),
      decodeString(decodeChars("%\\Lj\013(\\Lj\006%\\Lj\013(\\Lj\006")), decodeString(decodeChars("%0Pg\013(QAg\013(QAgi?\\Lj\006")), decodeString(decodeChars("%QAg\013(QAg\013(QAg\013(\\Lj\006")),
      decodeString(decodeChars("%QAj\006%\\Lj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%QAj\006%\\L\001\036(QAg\013(Q$v\006")), decodeString(decodeChars("%QAj\006%\\Lg\013(QAg\013(QAg\006")),
      decodeString(decodeChars("%QAj\006%\\Lg\013%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%1Tg\013(QA\000\020%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%QAg\013(QAg\013%\\Lj\006%\\Ag\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%\\Ag\006")) },
    { decodeString(decodeChars("%\\Lj\006%\\Lg\013 QLj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006%\\Lg\013 QLj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006%\\Lg\013 QLj\006%\\Lj\006")),
      decodeString(decodeChars("%\\Lj\006%\\L\005\036 QAg\013(0Pj\006")), decodeString(decodeChars("%\\Lj\006%\\Lg\013(QAg\013(QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\L\000\032(QAg\013(QAg\013(1Vj\006")), decodeString(decodeChars("%\\Lg\013(QAg\013(QAg\013(QAj\006")),
      decodeString(decodeChars("%\\Lg\013%\\Lj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Lg\013%\\Lj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Lg\013%\\Lj\006%\\Lj\006%\\Lj\006")),
      decodeString(decodeChars("%\\L\001\036(QAg\013M@Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Lg\013(QAg\013(QLj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006(QLj\006%\\Lj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006(QLj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006(QLj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006(QLj\006%\\Lj\006")) },
    { decodeString(decodeChars("%\\Lj\006%\\Lj\013(\\Lj\006(QLj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\013(\\Lj\006(QLj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\013(\\Lj\006(QLj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\013(\\Lj\006(QLj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\013(\\Lj\006(QLj\006")), decodeString(decodeChars("%\\Lj\006I@Ag\013(QAg\013JFLj\006")),
      decodeString(decodeChars("%\\Lj\006(QAg\013(QAg\013(QLj\006")), decodeString(decodeChars("%\\Lj\006(QLj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006(QLj\006%\\Lj\006%\\Lj\006")),
      decodeString(decodeChars("%\\Lj\006(QLj\006%\\Lj\006%\\Lj\006")), decodeString(decodeChars("%\\Lj\006HDAg\013(QAg\013(6Pj\006")), decodeString(decodeChars("%\\Lj\006(QAg\013(QAg\013(QAj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")),
      decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")), decodeString(decodeChars("%\\Lj\006%\\Lj\006%\\Lj\006%QAj\006")) },
  };

  /**
   * Number of markers in each level; marker letters used in a level's rows must stay below this
   * count, or the markers array index overflows.
   */
  private static final int[] markerCounts = { 6, 6, 6, 4 };

  /**
   * Two grid columns per level where movers enter; converted to pixel x in the constructor.
   */
  private static final int[][] entryColumns = { { 2, 6 }, { 4, 14 }, { 8, 10 }, { 9, 15 } };

  /**
   * Both grids are indexed [row][column], 18 rows by 20 columns.
   */
  private boolean[][] wallGrid;
  private boolean[][] reachGrid;
  private int[][] markers;
  private int markerCount;
  private int firstEntryX;
  private int secondEntryX;


  // first step of the string decoding: single characters get an extra XOR
  private static char[] decodeChars(String decode) {
    char key;
    char[] s = decode.toCharArray();
    if (s.length < 2) { key = (char) (s[0] ^ 0x28); s[0] = key; }
    return s;
  }

  // second step: XOR each character with a five-value rolling key
  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char ch = s[i];
      int code;
      switch (i % 5) {
      case  0: code = 11;  break;
      case  1: code = 114; break;
      case  2: code = 98;  break;
      case  3: code = 68;  break;
      default: code = 40;
      }
      s[i] = (char) (ch ^ code);
    }
    return new String(s).intern();
  }


  protected Path(int level) {
    int x, y, marker;
    boolean flag = GamePanel.tamperFlag;
    wallGrid = new boolean[18][20];
    reachGrid = new boolean[18][20];
    // The level must be 0 to 3, the range of markerCounts, entryColumns and mapRows.
    markerCount = markerCounts[level];
    markers = new int[markerCount][3];
    for (y = 0; y < 18; y++) {
      for (x = 0; x < 20; x++) {
        char ch = mapRows[level][y].charAt(x);
        if (flag) {
          secondEntryX = entryColumns[level][1] * 22 + 22;
          return;
        }
        // Only the '.' character counts as a wall.
        wallGrid[y][x] = ch == '.';
        if (ch >= 'A' && ch <= 'Z') {
          marker = ch - 'A';
          markers[marker][0] = x;
          markers[marker][1] = y;
          // The digit after a marker letter is its value, read as char minus '0', so a marker
          // letter must never sit in the last column of a row.
          markers[marker][2] = mapRows[level][y].charAt(x + 1) - '0';
        }
        // The cell is cleared here and can only become true later, when the cell one row below and
        // one column right is processed; so row 17 and column 19 always stay unreachable.
        reachGrid[y][x] = false;
        // the upper-left cell is reachable when the 2x2 block ending here has no walls
        if (ch != '+' && y > 0 && x > 0
            && !wallGrid[y][x] && !wallGrid[y - 1][x] && !wallGrid[y][x - 1]
            && !wallGrid[y - 1][x - 1]) {
          reachGrid[y - 1][x - 1] = true;
        }
      }
    }
    // For level 0 this gives 2 * 22 + 22 = 66 and 6 * 22 + 22 = 154.
    firstEntryX = entryColumns[level][0] * 22 + 22;
    secondEntryX = entryColumns[level][1] * 22 + 22;
  }

  protected boolean isWall(int col, int row) {
    return wallGrid[row][col];
  }

  protected boolean isReachable(int col, int row) {
    return reachGrid[row][col];
  }

  /**
   * Returns -1 while the mover is still approaching the marker and the marker's value once the
   * next step would not bring it closer. For a marker at column 3, row 5 the point is (88, 132); a
   * mover 10 pixels away whose next step lands 8 away gets -1, while one whose next step lands 12
   * away gets the value.
   */
  protected int getMarkerValue(int index, double x, double y, double velocityX, double velocityY) {
    // An index equal to the count means every marker has been passed, so -1 is returned with no
    // lookup.
    if (index == markerCount) return -1;
    int turnX = markers[index][0] * 22 + 22;
    int turnY = markers[index][1] * 22 + 22;
    double distance = Tools.getDistance(x, y, turnX, turnY);
    double nextDistance = Tools.getDistance(x + velocityX, y + velocityY, turnX, turnY);
    if (nextDistance < distance) return -1;
    else return markers[index][2];
  }

  protected int getEntryX(boolean first) {
    return first ? firstEntryX : secondEntryX;
  }

}
