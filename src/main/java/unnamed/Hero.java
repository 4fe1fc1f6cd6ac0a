package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Panel {

  // ---- hero state ----
  public boolean active;
  public boolean attacking;
  public int level;
  public int lastDelta;
  public int healAmount;
  public int energyGain;
  public int animState;
  public int spriteFrame;
  public int tick;

  // ---- action log (10 entries of {damage, turnParity, extra}) ----
  public int[][] actionLog;
  public int logIndex;         // next write slot 0..9 round-robin
  public boolean[] logValid;
  public int turnParity;       // toggles 0/1 on each logged action

  // ------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------
  public Hero(String text, int heroId) {
    super(text, heroId);

    this.active = false;
    this.attacking = false;
    this.level = 0;
    this.lastDelta = 0;
    this.healAmount = 0;
    this.energyGain = 0;
    this.animState = 0;
    this.spriteFrame = 0;
    this.tick = 0;
    this.actionLog = new int[10][3];
    this.logIndex = 0;
    this.logValid = new boolean[10];
    this.turnParity = 0;
  }

  // ------------------------------------------------------------------
  //  tryLevelUp
  //  Resets the animation if the hero levels up, and sets the battle message.
  // ------------------------------------------------------------------
  public final boolean tryLevelUp() {
    boolean leveledUp = GameScreen.heroes[typeIndex].canLevelUp();
    if (leveledUp) {
      setMode(0);
    }

    // message = label[heroIndex] + "升到" + level + "级"
    BattleScreen.message = new StringBuffer()
        .append(GameScreen.labels[typeIndex])
        .append("升到")
        .append(GameScreen.heroes[typeIndex].level)
        .append("级")
        .toString();
    return leveledUp;
  }

  // ------------------------------------------------------------------
  //  takeDamage
  //  Charge meter updates: if damage != 0, charge += 10 (capped at maxCharge).
  //  HP check: if hp <= 0 → play death anim:
  //    - heroIndex 0 → animState 10
  //    - heroIndex 1 or 2 → animState 7
  //  Else: anim state 8 if hero 0 is below 30% hp, else 1 (normal).
  // ------------------------------------------------------------------
  public final void takeDamage(int damage, BattleScreen battle) {
    // Charge charging on receiving damage
    if (damage != 0) {
      GameScreen.heroes[typeIndex].mana += 10;
      if (GameScreen.heroes[typeIndex].mana >= GameScreen.heroes[typeIndex].maxMana) {
        GameScreen.heroes[typeIndex].mana = GameScreen.heroes[typeIndex].maxMana;
      }
    }

    GameScreen.heroes[typeIndex].hp -= damage;

    if (GameScreen.heroes[typeIndex].hp <= 0) {
      // Remove all active effects → death visual
      if (effects != null) {
        int effectCount = effects.length;
        for (int i = 0; i < effectCount; i++) {
          battle.battleAnimator.removeEffect(this, 0);
        }
      }

      GameScreen.heroes[typeIndex].hp = 0;

      // Death animation by heroIndex
      switch (typeIndex) {
        case 0:
          animState = 10;
          break;
        case 1:
        case 2:
          animState = 7;
          break;
        default:
          break;
      }
      alive = false;
      return;
    }

    // Still alive — check if below 30% HP threshold
    boolean lowHp = GameScreen.heroes[typeIndex].hp
        < (30 * GameScreen.heroes[typeIndex].maxHp) / 100;

    if (lowHp && typeIndex == 0) {
      animState = 8; // low-hp animation
    } else {
      animState = 1; // normal
    }
  }

  // ------------------------------------------------------------------
  //  addExp
  //  lastDelta = delta; multiplier = SmsPurchaseScreen.usageCounts[1] * 2; if 0 → 1
  //  experience += lastDelta * multiplier.
  // ------------------------------------------------------------------
  public final void addExp(int delta) {
    lastDelta = delta;
    int multiplier = SmsPurchaseScreen.usageCounts[1] * 2;
    if (multiplier == 0) {
      multiplier = 1;
    }
    GameScreen.heroes[typeIndex].experience += lastDelta * multiplier;
  }

  // ------------------------------------------------------------------
  //  heal
  //  hp += healAmount, cap at maxHp.
  //  The 30% hp check has no effect.
  //  Always: alive = true, animState = 1 (normal).
  // ------------------------------------------------------------------
  public final void heal() {
    GameScreen.heroes[typeIndex].hp += healAmount;
    if (GameScreen.heroes[typeIndex].hp > GameScreen.heroes[typeIndex].maxHp) {
      GameScreen.heroes[typeIndex].hp = GameScreen.heroes[typeIndex].maxHp;
    }
    boolean aboveWarn = GameScreen.heroes[typeIndex].hp
        >= (30 * GameScreen.heroes[typeIndex].maxHp) / 100;
    if (aboveWarn) {
      // nothing happens at the warning threshold
    }
    alive = true;
    animState = 1;
    setMode(animState);
  }

  // ------------------------------------------------------------------
  //  restoreMana
  //  mp += tick; cap at maxMp.
  // ------------------------------------------------------------------
  public final void restoreMana() {
    GameScreen.heroes[typeIndex].mp += tick;
    if (GameScreen.heroes[typeIndex].mp > GameScreen.heroes[typeIndex].maxMp) {
      GameScreen.heroes[typeIndex].mp = GameScreen.heroes[typeIndex].maxMp;
    }
  }

  // ------------------------------------------------------------------
  //  logAction
  //  If isProtected(): override amount to -100000
  //  Write into actionLog[logIndex] = {amount, turnParity, 0}
  //  Advance logIndex; toggle turnParity.
  //  If amount > 0 → takeDamage(amount, battle).
  // ------------------------------------------------------------------
  public final void logAction(int amount, BattleScreen battle) {
    if (isProtected()) {
      amount = -100000;
    }

    actionLog[logIndex][0] = amount;
    actionLog[logIndex][1] = turnParity;
    actionLog[logIndex][2] = 0;
    logValid[logIndex] = true;

    // Round-robin advance
    logIndex = (logIndex + 1) % 10;
    turnParity = (turnParity + 1) % 2;

    if (amount > 0) {
      takeDamage(amount, battle);
    }
  }

  // ------------------------------------------------------------------
  //  isProtected
  //  True if any of its effects protects it.
  // ------------------------------------------------------------------
  public final boolean isProtected() {
    if (effects != null) {
      for (int i = 0; i < effects.length; i++) {
        if (effects[i].isProtective()) {
          return true;
        }
      }
    }
    return false;
  }

  // ------------------------------------------------------------------
  //  render
  //  Delegates to FightEffects.drawHeroEffects(this, g).
  // ------------------------------------------------------------------
  public final void render(FightEffects effects, Graphics g) {
    FightEffects.drawHeroEffects(this, g);
  }
}
