/*
 * Models one tower on a grid of 20 by 18 cells, each 22 pixels, and moves it through the states
 * kept in phase: 0 until startBuilding, 1 while building, 2 when active, and 3 while an upgrade
 * runs. update is called once per loop; it advances elapsed toward cooldown, ends builds and
 * upgrades through activate, and in phase 2 asks the Controller for a shot, aura or beam. draw
 * uses the same phase and progress to pick a frame and a progress bar. save and readState write
 * and read the fields in one matching comma order, and refund and pendingSlot appear only in some
 * phases.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.StringTokenizer;

// 塔：
//      + 时间处理 (建造、升级、射击间隔)
//      + 查询：进度, 状态, 退款
//      + 处理 选中/未选中
// + 导入/导出
class GridSprite {
  // 永久属性（不变）
  private static final String[] speeds;    // 各类型的基础间隔
  /**
   * Inner range per kind, as strings handed to the Counter constructor; most kinds use "0".
   */
  private static final String[] minRanges;
  private static final String[] ranges;    // range
  /**
   * Shot type passed to tryFireShot, indexed by kind; update reads it only for kinds other than 3,
   * 4 and 7, because it sends those kinds elsewhere or skips them.
   */
  private static final int[] shotTypes;
  private static final boolean[] showsRange; // 选中时是否显示范围
  // 提供服务
  private GameContext context;
  private GamePanel gamePanel;
  private Controller controller;
  private Image[] frames;
  // 存储
  private Counter kind;         // 类型
  private Counter gridX;        // 如果为负数，未放置
  private Counter gridY;
  /**
   * Set in the constructor from the speed table divided by 33.33; an upgrade to slot 2 divides it
   * by 1.5.
   */
  private Counter baseTime;     // 射击间隔,对应 speeds[]
  private Counter minRange;
  private Counter range;        // 塔的range（如果改变）
  /**
   * 0 before building, 1 while building, 2 while active, 3 while upgrading.
   */
  private Counter phase;        // 状态
  private Counter elapsed;      // 用来计算 进度
  private Counter cooldown;     // 进度的总时间
  /**
   * A third of the current build or upgrade cost, rounded by roundUpCounter. It is cleared when a
   * build finishes, and added to sellValue when an upgrade finishes.
   */
  private Counter refund;
  private Counter sellValue;
  private Counter pendingSlot;  // 正在升级的槽位，-1 表示没有
  private Counter targetMode;        // 瞄准方式
  /**
   * Per-slot state: -1 means the slot has no positive cost, 0 means it can be bought, 1 means it
   * is bought.
   */
  private Counter[] upgrades;
  /**
   * Retry countdown that update lowers on every active call; a failed shot sets it to 3.
   */
  private int tick;
  private boolean fired;        // 上次是否射击成功
  private boolean selected;     // 是否被选中
  private boolean boosted;      // 是否显示增幅后的威力
  private static final String[] messages;

  // 静态数据表
  static {
    // Used by index: 0 is the load error, 1 is printed when building is started unplaced, 2 names
    // the sprite sheet, 3 and 4 are sound names, and 5 is a badge name.
    messages = new String[]{
        decodeString(toXorChars("+a\006Df\177}\005@`:.\031@g\177k\011Uf>.\025@`>")),
        decodeString(toXorChars("+a\006Df\177~\035@w:jQNa+}\030Eq\177z\031D4=a\020Sp")),
        decodeString(toXorChars("+a\006Df,")),
        decodeString(toXorChars("*~\026Su;k\\E{1k")),
        decodeString(toXorChars("={\030Mprj\036Oq")),
        decodeString(toXorChars("=k\020LK(k\020Jq,z"))
    };

    // Base interval strings per kind, parsed as ints in the constructor.
    speeds = new String[]{
        decodeString(toXorChars("i>A")),
        decodeString(toXorChars("m>A\021")),
        decodeString(toXorChars("l>A\021")),
        decodeString(toXorChars("m;A\021")),
        decodeString(toXorChars("n>A\021")),
        decodeString(toXorChars("n=B")),
        decodeString(toXorChars("m;A\021")),
        decodeString(toXorChars("n>A\021"))
    };

    minRanges = new String[]{"0","0","0","0",decodeString(toXorChars("{")),"0",decodeString(toXorChars("k>")),"0"};

    ranges = new String[]{
        decodeString(toXorChars("h>")),
        decodeString(toXorChars("n?A")),
        decodeString(toXorChars("f>")),
        decodeString(toXorChars("l;")),
        decodeString(toXorChars("n?")),
        decodeString(toXorChars("g>")),
        decodeString(toXorChars("n;A")),
        decodeString(toXorChars("{"))
    };

    shotTypes = new int[]{0, 1, 2, 4, 4, 5, 6, 0};

    showsRange = new boolean[8];
    showsRange[0]=true;
    showsRange[1]=true;
    showsRange[2]=true;
    showsRange[3]=false;
    showsRange[4]=false;
    showsRange[5]=true;
    showsRange[6]=true;
    showsRange[7]=false;
  }

  // 函数：初始化
  protected GridSprite(GameContext context, GamePanel gamePanel,
      Controller controller, int kindCode) {
    this.context = context;
    this.gamePanel = gamePanel;
    this.controller = controller;
    // 提取图片
    frames = context.imageManager.separateImages(messages[2], 6, 8)[kindCode];
    // init info from kindCode
    kind = new Counter(kindCode);
    // -1 in both coordinates marks the tower as unplaced until gridCellAt or setGridPosition sets
    // them.
    gridX = new Counter(-1);
    gridY = new Counter(-1);
    // For example, a parsed speed of 1000 gives about 30 before Counter stores it.
    baseTime = new Counter (
        Integer.parseInt(speeds[kindCode]) / 33.333333333333336);
    minRange = new Counter(minRanges[kindCode]);
    range = new Counter(ranges[kindCode]);
    // 初始值
    elapsed = new Counter();
    cooldown = new Counter();
    refund = new Counter();
    sellValue = new Counter(0);
    pendingSlot = new Counter(-1);
    targetMode = new Counter(0);
    fired = false;
    boosted=false;
    selected = false;
    // Slots whose cost in LevelData is not positive start at -1, so isFullyUpgraded treats them as
    // done.
    upgrades = new Counter[LevelData.upgradeCount];
    for(int i = 0; i < upgrades.length; i ++){
      upgrades[i] = new Counter((
          Integer.parseInt(LevelData.upgradeCosts[kindCode][i]) > 0)? 0 : -1);
    }
    phase = new Counter(0);
  }

  // 类型 3 和 4 以外的塔按格子对齐，其余的偏移半格
  protected static boolean isGridAligned(int kindCode) {
		// Kinds 3 and 4 sit half a cell off the grid; all other kinds are aligned.
		return (kindCode!=3)&&(kindCode!=4);
  }

  // 函数：把像素坐标换算成格子坐标，超出范围时清除位置
  protected int[] gridCellAt(int x, int y) {
    // Removes the half-cell offset so the same division works. At x=30, kind 3 gives 19 and cell
    // 0, while kind 0 gives cell 1.
    if(!isGridAligned()){
      x-=11;
      y-=11;
    }

    // Checked before dividing, because integer division truncates toward zero and -5/22 would give
    // cell 0.
    if (x < 0 || y < 0){
      setGridPosition(-1,-1);
      return null;
    }

    int newX = x / 22;
    int newY = y / 22;

    // Past 19 columns or 17 rows the position is cleared to -1, so draw skips the tower.
    if (newX >= 20 || newY >= 18){
      setGridPosition(-1,-1);
      return null;
    }

    gridX.setValue(newX);
    gridY.setValue(newY);
    return new int[] {newX, newY};
  }

  // 函数：设置自身在的格子
  protected void setGridPosition(int gridX, int gridY) {
    this.gridX.setValue(gridX);
    this.gridY.setValue(gridY);
  }

  // 点是否在塔的格子内
  protected boolean containsPoint(int tx, int ty) {
    // Uses the pixel top-left, so the half-cell offset of kinds 3 and 4 is included.
    int[] topLeft = getTopLeft();
    return tx >= topLeft[0] && tx < topLeft[0] + 22 &&
           ty >= topLeft[1] && ty < topLeft[1] + 22;
  }

  // 获取：类型
  protected int getKind() {
    return kind.getValue();
  }

  protected boolean isGridAligned()  {
    return isGridAligned(kind.getValue());
  }

  protected void startBuilding() {
    // Only a placed tower can start. cooldown is row 2 of the level table times 30, refund is row
    // 1 divided by 3, and sellValue starts equal to refund.
    if (gridX.getValue() >= 0 && gridY.getValue() >= 0) {
      elapsed.setValue(0);
      cooldown.setValue(context.levelTable.getValue(2, kind.getValue()) * 30);
      refund.setValue(context.levelTable.getValue(1, kind.getValue()) / 3);
      GamePanel.roundUpCounter(refund);
      sellValue.setValue(refund.getValue());
      phase = new Counter(1);
    } else {
      System.out.println(messages[1]);
    }
  }

  // 在一个loop中被调用
  protected void update() {
    // Build: once the value returned by increment reaches cooldown, the refund is dropped and
    // activate switches to phase 2.
    if (phase.getValue() == 1) {
      // 如果时间到了，建造完成
      if (elapsed.increment() >= cooldown.getValue()) {
        gamePanel.playSound(messages[4]);
        refund.setValue(0);
        activate();
        gamePanel.onTowerBuilt(kind.getValue());
      }
    } else if (phase.getValue() == 3) {
      // 如果时间到了，升级完成
      if (elapsed.increment() >= cooldown.getValue()) {
        // Upgrade finished: the refund moves into sellValue and the slot becomes 1. Slot 2
        // shortens the interval (30 becomes 20); slot 3 widens range by 1.35 (100 becomes 135).
        sellValue.add(refund.getValue());
        refund.setValue(0);
        int slot = pendingSlot.getValue();
        pendingSlot.setValue(-1);
        upgrades[slot].setValue(1);
        if (slot == 2){
          baseTime.setFromDouble(baseTime.getValue() / 1.5);
        } else if (slot == 3){
          range.setFromDouble(range.getValue() * 1.35);
        }
        activate();
        gamePanel.playSound(messages[3]);
        gamePanel.checkTrophy(kind.getValue());
        checkUnlock();
      }
    } else if (phase.getValue() == 2 && kind.getValue() != 4) {
      // 间隔到了，从中心射击
      int elapsedTicks = elapsed.increment();
      tick --;
      // Fires only when elapsed exceeds cooldown and tick is below 0. After a miss sets tick to 3,
      // the retry comes on the fourth following call, while elapsed keeps growing.
      if (elapsedTicks > cooldown.getValue() && tick < 0) {
        // Shots start from the cell centre, 11 pixels in from the top-left.
        int[] topLeft = getTopLeft();
        double x = topLeft[0] + 11.0;
        double y = topLeft[1] + 11.0;
        boolean shot;
        if(kind.getValue() == 3) {
          shot=controller.tryAddAura(x, y, range.getValue(), this);
        } else if(kind.getValue() == 7) {
          shot=controller.tryAddBeam(x, y, this, targetMode.getValue());
        } else {
          shot=controller.tryFireShot(x,y,minRange.getValue(),
              range.getValue(), shotTypes[kind.getValue()], hasStrongerShots(),
              targetMode.getValue(), fired);
        }
        if (shot) {
          elapsed.setValue(0);
        } else {
          // 没有射中时等几帧再试
          tick=3;
        }
        // Kept so the next tryFireShot learns whether the previous attempt succeeded.
        fired=shot;
      }
    }
  }

  // 函数：画自己
  protected void draw(Graphics g, ImageObserver io) {
    // Unplaced towers draw nothing.
    if (gridX.getValue() < 0 || gridY.getValue() < 0) {
      return;
    }

    int currentPhase = phase.getValue();
    int[] topLeft = getTopLeft();
    int x = 7 + topLeft[0];
    int y = 7 + topLeft[1];

    // 选中时画一个白色的方块
    if (selected) {
      g.setColor(Color.white);
      if (currentPhase != 0)
        g.drawRect(x - 2, y - 2, 25, 25);
    }

    // 选择图片
    int frame ;
    // The build frames are 0 to 2 by progress; progress 0.5 gives frame 1.
    if (currentPhase == 1) {
      frame = (int) (getProgress() * 3);
    } else if (currentPhase == 3) {
      frame = 2;
    } else {
      frame = computeFrame();
    }
    g.drawImage(frames[frame], x-1, y-5, io);

    // 进度条
    if (currentPhase == 1 || currentPhase == 3) {
      GamePanel.drawProgressBar(g, x, y + 22, 22, 6,
          getProgress(), true, selected ? Color.white : null);
    }

    // 仅仅对于 有影响的塔。显示range
    if (selected && showsRange[kind.getValue()]) {
        int innerRange = minRange.getValue();
        int baseRange = range.getValue();
        int shownRange = baseRange;
        // Previews the range of the slot 3 upgrade while boosted or while that upgrade is pending,
        // for example 100 shown as 135.
        if (boosted || pendingSlot.getValue() == 3) {
          shownRange = (int) (shownRange * 1.35);
        }
        controller.drawRangeRings(g, x + 11, y + 11, innerRange, baseRange, shownRange);
    }
  }

  // 获取：进度
  protected double getProgress() {
    // The 1.0 forces floating-point division; the result is elapsed as a fraction of cooldown.
    return (1.0 * elapsed.getValue()) / cooldown.getValue();
  }

  // 获取塔的状态
  protected int getPhase() {
    return phase.getValue();
  }

  protected void setSelected(boolean flag) {
    // Changing the selection always drops the boosted preview.
    selected = flag;
    boosted = false;
  }

  protected void setBoosted(boolean flag) {
    boosted = flag;
  }

  protected int getRefund() {
    return refund.getValue();
  }

  protected int getSellValue() {
    return sellValue.getValue();
  }

  // 是否没有值为 0 的槽位
  protected boolean isFullyUpgraded() {
    for (int i = 0; i < LevelData.upgradeCount; i++) {
      if (upgrades[i].getValue() == 0) {
        return false;
      }
    }
    return true;
  }

  protected boolean isUpgrading() {
    return phase.getValue() == 3;
  }

  // 获取某个槽位的状态
  protected int getUpgrade(int i) {
    return upgrades[i].getValue();
  }

  // 开始升级某个槽位
  protected void startUpgrade(int i) {
    // cooldown is upgradeSeconds times 30 and refund is a third of the cost. Phase 3 makes update
    // count toward completion.
    elapsed.setValue(0);
    cooldown.setValue(
        (Integer.parseInt(LevelData.upgradeSeconds[kind.getValue()][i])) * 30);
    refund.setValue((Integer.parseInt(LevelData.upgradeCosts[kind.getValue()][i])) / 3);
    GamePanel.roundUpCounter(refund);
    pendingSlot.setValue(i);
    phase.setValue(3);
  }

  // 取消升级，返回退款；不在升级时返回 -1
  protected int cancelUpgrade() {
    // activate returns the tower to phase 2 with a fresh interval; the refund value is returned to
    // the caller, but the field itself is left as it was.
    if (phase.getValue() == 3) {
      pendingSlot.setValue(-1);
      activate();
      return refund.getValue();
    }
    return -1;
  }

  // 显示应该对应的 图片（根据当前的状态）
  protected int computeFrame() {
    // Starts after the three build frames, adds one per bought slot and one while an upgrade is
    // pending; two bought slots plus one pending gives 6.
    int frame = 3;
    for (int i = 0; i < LevelData.upgradeCount; i++) {
      if (upgrades[i].getValue() == 1) {
        frame ++;
      }
    }
    if (pendingSlot.getValue() != -1) {
      frame ++;
    }
    return frame;
  }

  // 获取 瞄准方式
  protected int getTargetMode() {
    return targetMode.getValue();
  }

  // 设置 瞄准方式
  protected void setTargetMode(int mode) {
    targetMode.setValue(mode);
    // A change of target mode can complete the badge condition.
    checkUnlock();
  }

  protected boolean hasStrongerShots() {
    return (upgrades[0].getValue() == 1 || upgrades[1].getValue() == 1);
  }

  protected boolean hasLongerClouds() {
    return (upgrades[4].getValue() == 1);
  }

  protected boolean hasStrongerSlowing() {
    return (upgrades[5].getValue() == 1);
  }

  protected boolean isSlowing() {
    // An active kind 4 counts as slowing; update never fires for it.
    return kind.getValue() == 4 && phase.getValue() == 2;
  }

  // 获取坐标
  protected int[] getGridPosition() {
    return new int[] { gridX.getValue(), gridY.getValue() };
  }

  // 获取左上角的像素坐标
  protected int[] getTopLeft() {
    int x0 = gridX.getValue() * 22;
    int y0 = gridY.getValue() * 22;
    if (!isGridAligned())   {
      x0 += 11;
      y0 += 11;
    }

    return new int[] { x0, y0 };
  }

  // 导出：保存需要的数据
  protected void save(StringBuffer sbuffer) {
    // The order must match readState. minRange is not stored and is rebuilt from the kind in the
    // constructor.
    gamePanel.appendCounter(sbuffer, kind, true);
    gamePanel.appendCounter(sbuffer, gridX, true);
    gamePanel.appendCounter(sbuffer, gridY, true);
    gamePanel.appendCounter(sbuffer, baseTime, true);
    gamePanel.appendCounter(sbuffer, range, true);
    gamePanel.appendCounter(sbuffer, phase, true);
    gamePanel.appendCounter(sbuffer, elapsed, true);
    gamePanel.appendCounter(sbuffer, cooldown, true);
    // refund is omitted in phase 2; readState skips it under the same condition.
    if (phase.getValue() != 2) {
      gamePanel.appendCounter(sbuffer, refund, true);
    }
    gamePanel.appendCounter(sbuffer, sellValue, true);
    if (phase.getValue() == 3) {
      gamePanel.appendCounter(sbuffer, pendingSlot, true);
    }
    gamePanel.appendCounter(sbuffer, targetMode, true);
    // upgrades
    gamePanel.appendNumber(sbuffer, upgrades.length, true);
    for (int i = 0; i < upgrades.length; i++) {
      gamePanel.appendCounter(sbuffer, upgrades[i], (i < upgrades.length - 1));
    }
  }

  // 导入：读取
  protected static GridSprite load(GameContext context, GamePanel gamePanel,
      Controller controller, String line) throws Exception {
    // The kind is read first so the constructor can set up the per-kind defaults before readState
    // overwrites them; leftover tokens throw an Exception with messages[0].
    StringTokenizer tokenizer = new StringTokenizer(line,",");
    int kindCode = gamePanel.readNumber(tokenizer);
    GridSprite tower = new GridSprite(context, gamePanel,
        controller, kindCode);
    tower.readState(tokenizer);
    if (tokenizer.hasMoreTokens()) {
      throw new Exception(messages[0]);
    }
    return tower;
  }

  // 从 tokenizer 读取状态
  protected void readState(StringTokenizer tokenizer) {
    gridX.setValue(gamePanel.readNumber(tokenizer));
    gridY.setValue(gamePanel.readNumber(tokenizer));
    baseTime.setValue(gamePanel.readNumber(tokenizer));
    range.setValue(gamePanel.readNumber(tokenizer));
    phase.setValue(gamePanel.readNumber(tokenizer));
    elapsed.setValue(gamePanel.readNumber(tokenizer));
    cooldown.setValue(gamePanel.readNumber(tokenizer));
    if (phase.getValue() != 2) {
      refund.setValue(gamePanel.readNumber(tokenizer));
    }
    sellValue.setValue(gamePanel.readNumber(tokenizer));
    if (phase.getValue() == 3) {
      pendingSlot.setValue(gamePanel.readNumber(tokenizer));
    }
    targetMode.setValue(gamePanel.readNumber(tokenizer));
    // upgrades
    int len = gamePanel.readNumber(tokenizer);
    // Replaces the upgrade array with one of the saved length.
    upgrades = new Counter[len];
    for (int i = 0; i < len; i++) {
      upgrades[i] = new Counter(gamePanel.readNumber(tokenizer));
    }
  }


  // private functions
  private void activate() {
    // Enters phase 2 with cooldown set to the current base interval; tick 0 lets the first call
    // lower it to -1.
    phase.setValue(2);
    elapsed.setValue(0);
    cooldown.setValue(baseTime.getValue());
    // 计数：当前 间隔
    tick = 0;
  }
  // 解锁
  private void checkUnlock() {
    // The badge needs kind 7, slot 0 bought and target mode 2; it is checked after upgrades finish
    // and after mode changes.
    if (kind.getValue() == 7 && upgrades[0].getValue() == 1 && targetMode.getValue() == 2) {
      gamePanel.awardBadge(messages[5]);
    }
  }
  /**
   * Strings of one character get an extra XOR with 20 on their only character.
   */
  private static char[] toXorChars(String s){char[] c=s.toCharArray();if(c.length<2)c[0]^=20;return c;}
  /**
   * Works in place on the given array and returns an interned String.
   */
  private static String decodeString(char[] chars){
    int length=chars.length;char[] chars1=chars;
    for (int i = 0; i < length; i++){
      char x=chars1[i];
      // The XOR key is chosen by the position of the character modulo 5.
      switch(i%5){
        case 0:x^=95;break;case 1:x^=14;break;case 2:x^=113;break;
        case 3:x^=33;break;default:x^=20;break;
        }
      chars1[i]=x;}
    return new String(chars1).intern();}
}
