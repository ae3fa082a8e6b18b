import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.StringTokenizer;

// 塔：
//      + 时间处理 (建造、升级、射击间隔)
//      + 查询：进度, 状态, 充能
//      + 处理 选中/未选中
// + 导入/导出
class GridSprite {
  // 永久属性（不变）
  private static final String[] speeds;    // 各类型的基础间隔
  private static final String[] labels;
  private static final String[] powers;    // power
  private static final int[] radii;
  private static final boolean[] flyingKinds; // 选中时是否显示范围
  // 提供服务
  private GameContext context;
  private GamePanel stateIO;
  private Controller controller;
  private Image[] frames;
  // 存储
  private Counter kind;         // 类型
  private Counter gridX;        // 如果为负数，未放置
  private Counter gridY;
  private Counter baseTime;     // 射击间隔,对应 speeds[]
  private Counter nameIndex;
  private Counter power;        // 塔的power（如果改变）
  private Counter phase;        // 状态
  private Counter elapsed;      // 用来计算 进度
  private Counter cooldown;     // 进度的总时间
  private Counter charge;
  private Counter count;
  private Counter pendingSlot;  // 正在升级的槽位，-1 表示没有
  private Counter level;        // 等级
  private Counter[] flags;
  private int tick;
  private boolean fired;        // 上次是否射击成功
  private boolean selected;     // 是否被选中
  private boolean boosted;      // 是否显示增幅后的威力
  private static final String[] messages;

  // 静态数据表
  static {
    messages = new String[]{
        decodeString(toXorChars("+a\006Df\177}\005@`:.\031@g\177k\011Uf>.\025@`>")),
        decodeString(toXorChars("+a\006Df\177~\035@w:jQNa+}\030Eq\177z\031D4=a\020Sp")),
        decodeString(toXorChars("+a\006Df,")),
        decodeString(toXorChars("*~\026Su;k\\E{1k")),
        decodeString(toXorChars("={\030Mprj\036Oq")),
        decodeString(toXorChars("=k\020LK(k\020Jq,z"))
    };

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

    labels = new String[]{"0","0","0","0",decodeString(toXorChars("{")),"0",decodeString(toXorChars("k>")),"0"};

    powers = new String[]{
        decodeString(toXorChars("h>")),
        decodeString(toXorChars("n?A")),
        decodeString(toXorChars("f>")),
        decodeString(toXorChars("l;")),
        decodeString(toXorChars("n?")),
        decodeString(toXorChars("g>")),
        decodeString(toXorChars("n;A")),
        decodeString(toXorChars("{"))
    };

    radii = new int[]{0, 1, 2, 4, 4, 5, 6, 0};

    flyingKinds = new boolean[8];
    flyingKinds[0]=true;
    flyingKinds[1]=true;
    flyingKinds[2]=true;
    flyingKinds[3]=false;
    flyingKinds[4]=false;
    flyingKinds[5]=true;
    flyingKinds[6]=true;
    flyingKinds[7]=false;
  }

  // 函数：初始化
  protected GridSprite(GameContext context, GamePanel stateIO,
      Controller controller, int kindCode) {
    this.context = context;
    this.stateIO = stateIO;
    this.controller = controller;
    // 提取图片
    frames = context.imageManager.separateImages(messages[2], 6, 8)[kindCode];
    // init info from kindCode
    kind = new Counter(kindCode);
    gridX = new Counter(-1);
    gridY = new Counter(-1);
    baseTime = new Counter (
        Integer.parseInt(speeds[kindCode]) / 33.333333333333336);
    nameIndex = new Counter(labels[kindCode]);
    power = new Counter(powers[kindCode]);
    // 初始值
    elapsed = new Counter();
    cooldown = new Counter();
    charge = new Counter();
    count = new Counter(0);
    pendingSlot = new Counter(-1);
    level = new Counter(0);
    fired = false;
    boosted=false;
    selected = false;
    flags = new Counter[LevelData.upgradeCount];
    for(int i = 0; i < flags.length; i ++){
      flags[i] = new Counter((
          Integer.parseInt(LevelData.upgradeCosts[kindCode][i]) > 0)? 0 : -1);
    }
    phase = new Counter(0);
  }

  // 类型 3 和 4 以外的塔按格子对齐，其余的偏移半格
  protected static boolean isFlying(int kindCode) {
		return (kindCode!=3)&&(kindCode!=4);
  }

  // 函数：把像素坐标换算成格子坐标，超出范围时清除位置
  protected int[] gridCellAt(int x, int y) {
    if(!isFlyingKind()){
      x-=11;
      y-=11;
    }

    if (x < 0 || y < 0){
      setGridPosition(-1,-1);
      return null;
    }

    int newX = x / 22;
    int newY = y / 22;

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
    int[] point = getCenter();
    return tx >= point[0] && tx < point[0] + 22 &&
           ty >= point[1] && ty < point[1] + 22;
  }

  // 获取：类型
  protected int getKind() {
    return kind.getValue();
  }

  protected boolean isFlyingKind()  {
    return isFlying(kind.getValue());
  }

  protected void startCharge() {
    if (gridX.getValue() >= 0 && gridY.getValue() >= 0) {
      elapsed.setValue(0);
      cooldown.setValue(context.levelTable.getValue(2, kind.getValue()) * 30);
      charge.setValue(context.levelTable.getValue(1, kind.getValue()) / 3);
      GamePanel.roundUpCounter(charge);
      count.setValue(charge.getValue());
      phase = new Counter(1);
    } else {
      System.out.println(messages[1]);
    }
  }

  // 在一个loop中被调用
  protected void update() {
    if (phase.getValue() == 1) {
      // 如果时间到了，建造完成
      if (elapsed.increment() >= cooldown.getValue()) {
        stateIO.playSound(messages[4]);
        charge.setValue(0);
        resetCharge();
        stateIO.onTowerBuilt(kind.getValue());
      }
    } else if (phase.getValue() == 3) {
      // 如果时间到了，升级完成
      if (elapsed.increment() >= cooldown.getValue()) {
        count.add(charge.getValue());
        charge.setValue(0);
        int pars = pendingSlot.getValue();
        pendingSlot.setValue(-1);
        flags[pars].setValue(1);
        if (pars == 2){
          baseTime.setFromDouble(baseTime.getValue() / 1.5);
        } else if (pars == 3){
          power.setFromDouble(power.getValue() * 1.35);
        }
        resetCharge();
        stateIO.playSound(messages[3]);
        stateIO.checkTrophy(kind.getValue());
        checkUnlock();
      }
    } else if (phase.getValue() == 2 && kind.getValue() != 4) {
      // 间隔到了，从中心射击
      int temp = elapsed.increment();
      tick --;
      if (temp > cooldown.getValue() && tick < 0) {
        int[] centerCoordinates = getCenter();
        double x = centerCoordinates[0] + 11.0;
        double y = centerCoordinates[1] + 11.0;
        boolean shot;
        if(kind.getValue() == 3) {
          shot=controller.tryAddAura(x, y, power.getValue(), this);
        } else if(kind.getValue() == 7) {
          shot=controller.tryAddBeam(x, y, this, level.getValue());
        } else {
          shot=controller.tryFireShot(x,y,nameIndex.getValue(),
              power.getValue(), radii[kind.getValue()], hasLinkedFlags(),
              level.getValue(), fired);
        }
        if (shot) {
          elapsed.setValue(0);
        } else {
          // 没有射中时等几帧再试
          tick=3;
        }
        fired=shot;
      }
    }
  }

  // 函数：画自己
  protected void draw(Graphics g, ImageObserver io) {
    if (gridX.getValue() < 0 || gridY.getValue() < 0) {
      return;
    }

    int phase_tmp = phase.getValue();
    int[] centerCoordinates = getCenter();
    int x = 7 + centerCoordinates[0];
    int y = 7 + centerCoordinates[1];

    // 选中时画一个白色的方块
    if (selected) {
      g.setColor(Color.white);
      if (phase_tmp != 0)
        g.drawRect(x - 2, y - 2, 25, 25);
    }

    // 选择图片
    int codeTemp ;
    if (phase_tmp == 1) {
      codeTemp = (int) (getProgress() * 3);
    } else if (phase_tmp == 3) {
      codeTemp = 2;
    } else {
      codeTemp = computeFrame();
    }
    g.drawImage(frames[codeTemp], x-1, y-5, io);

    // 进度条
    if (phase_tmp == 1 || phase_tmp == 3) {
      GamePanel.drawProgressBar(g, x, y + 22, 22, 6,
          getProgress(), true, selected ? Color.white : null);
    }

    // 仅仅对于 有影响的塔。显示power
    if (selected && flyingKinds[kind.getValue()]) {
        int countC = nameIndex.getValue();
        int basePower = power.getValue();
        int powerC = basePower;
        if (boosted || pendingSlot.getValue() == 3) {
          powerC = (int) (powerC * 1.35);
        }
        controller.drawRangeRings(g, x + 11, y + 11, countC, basePower, powerC);
    }
  }

  // 获取：进度
  protected double getProgress() {
    return (1.0 * elapsed.getValue()) / cooldown.getValue();
  }

  // 获取塔的状态
  protected int getPhase() {
    return phase.getValue();
  }

  protected void setSelected(boolean flag) {
    selected = flag;
    boosted = false;
  }

  protected void setBoosted(boolean flag) {
    boosted = flag;
  }

  protected int getCharge() {
    return charge.getValue();
  }

  protected int getCount() {
    return count.getValue();
  }

  // 是否没有值为 0 的槽位
  protected boolean isReady() {
    for (int i = 0; i < LevelData.upgradeCount; i++) {
      if (flags[i].getValue() == 0) {
        return false;
      }
    }
    return true;
  }

  protected boolean isReloading() {
    return phase.getValue() == 3;
  }

  // 获取某个槽位的状态
  protected int getFlag(int i) {
    return flags[i].getValue();
  }

  // 开始升级某个槽位
  protected void startAction_(int i) {
    elapsed.setValue(0);
    cooldown.setValue(
        (Integer.parseInt(LevelData.upgradeSeconds[kind.getValue()][i])) * 30);
    charge.setValue((Integer.parseInt(LevelData.upgradeCosts[kind.getValue()][i])) / 3);
    GamePanel.roundUpCounter(charge);
    pendingSlot.setValue(i);
    phase.setValue(3);
  }

  // 取消升级，返回充能；不在升级时返回 -1
  protected int collect() {
    if (phase.getValue() == 3) {
      pendingSlot.setValue(-1);
      resetCharge();
      return charge.getValue();
    }
    return -1;
  }

  // 显示应该对应的 图片（根据当前的状态）
  protected int computeFrame() {
    int x = 3;
    int y;
    for (int i = 0; i < LevelData.upgradeCount; i++) {
      if (flags[i].getValue() == 1) {
        x ++;
      }
    }
    y = pendingSlot.getValue();
    if (y != -1) {
      x ++;
    }
    return x;
  }

  // 获取 的 等级
  protected int getLevel() {
    return level.getValue();
  }

  // 设置 的 等级
  protected void setLevel(int levelHere) {
    level.setValue(levelHere);
    checkUnlock();
  }

  protected boolean hasLinkedFlags() {
    return (flags[0].getValue() == 1 || flags[1].getValue() == 1);
  }

  protected boolean hasSpecialFlag() {
    return (flags[4].getValue() == 1);
  }

  protected boolean hasExtraFlag() {
    return (flags[5].getValue() == 1);
  }

  protected boolean isWaiting() {
    return kind.getValue() == 4 && phase.getValue() == 2;
  }

  // 获取坐标
  protected int[] getGridPosition() {
    return new int[] { gridX.getValue(), gridY.getValue() };
  }

  // 获取左上角的像素坐标
  protected int[] getCenter() {
    int x0 = gridX.getValue() * 22;
    int y0 = gridY.getValue() * 22;
    if (!isFlyingKind())   {
      x0 += 11;
      y0 += 11;
    }

    return new int[] { x0, y0 };
  }

  // 导出：保存需要的数据
  protected void save(StringBuffer sbuffer) {
    stateIO.appendCounter(sbuffer, kind, true);
    stateIO.appendCounter(sbuffer, gridX, true);
    stateIO.appendCounter(sbuffer, gridY, true);
    stateIO.appendCounter(sbuffer, baseTime, true);
    stateIO.appendCounter(sbuffer, power, true);
    stateIO.appendCounter(sbuffer, phase, true);
    stateIO.appendCounter(sbuffer, elapsed, true);
    stateIO.appendCounter(sbuffer, cooldown, true);
    if (phase.getValue() != 2) {
      stateIO.appendCounter(sbuffer, charge, true);
    }
    stateIO.appendCounter(sbuffer, count, true);
    if (phase.getValue() == 3) {
      stateIO.appendCounter(sbuffer, pendingSlot, true);
    }
    stateIO.appendCounter(sbuffer, level, true);
    // flags
    stateIO.appendNumber(sbuffer, flags.length, true);
    for (int i = 0; i < flags.length; i++) {
      stateIO.appendCounter(sbuffer, flags[i], (i < flags.length - 1));
    }
  }

  // 导入：读取
  protected static GridSprite load(GameContext context, GamePanel stateIO,
      Controller controller, String line) throws Exception {
    StringTokenizer tokenizer = new StringTokenizer(line,",");
    int kindCode = stateIO.readNumber(tokenizer);
    GridSprite mg = new GridSprite(context, stateIO,
        controller, kindCode);
    mg.readState(tokenizer);
    if (tokenizer.hasMoreTokens()) {
      throw new Exception(messages[0]);
    }
    return mg;
  }

  // 从 tokenizer 读取状态
  protected void readState(StringTokenizer tokenizer) {
    gridX.setValue(stateIO.readNumber(tokenizer));
    gridY.setValue(stateIO.readNumber(tokenizer));
    baseTime.setValue(stateIO.readNumber(tokenizer));
    power.setValue(stateIO.readNumber(tokenizer));
    phase.setValue(stateIO.readNumber(tokenizer));
    elapsed.setValue(stateIO.readNumber(tokenizer));
    cooldown.setValue(stateIO.readNumber(tokenizer));
    if (phase.getValue() != 2) {
      charge.setValue(stateIO.readNumber(tokenizer));
    }
    count.setValue(stateIO.readNumber(tokenizer));
    if (phase.getValue() == 3) {
      pendingSlot.setValue(stateIO.readNumber(tokenizer));
    }
    level.setValue(stateIO.readNumber(tokenizer));
    // flags
    int len = stateIO.readNumber(tokenizer);
    flags = new Counter[len];
    for (int i = 0; i < len; i++) {
      flags[i] = new Counter(stateIO.readNumber(tokenizer));
    }
  }


  // private functions
  private void resetCharge() {
    phase.setValue(2);
    elapsed.setValue(0);
    cooldown.setValue(baseTime.getValue());
    // 计数：当前 间隔
    tick = 0;
  }
  // 解锁
  private void checkUnlock() {
    if (kind.getValue() == 7 && flags[0].getValue() == 1 && level.getValue() == 2) {
      stateIO.awardBadge(messages[5]);
    }
  }
  private static char[] toXorChars(String s){char[] c=s.toCharArray();if(c.length<2)c[0]^=20;return c;}
  private static String decodeString(char[] chars){
    int length=chars.length;char[] chars1=chars;
    for (int i = 0; i < length; i++){
      char x=chars1[i];
      switch(i%5){
        case 0:x^=95;break;case 1:x^=14;break;case 2:x^=113;break;
        case 3:x^=33;break;default:x^=20;break;
        }
      chars1[i]=x;}
    return new String(chars1).intern();}
}
