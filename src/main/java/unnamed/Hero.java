package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Battle-side state of one hero. The lasting stats live in GameScreen.heroes[typeIndex], and every
 * method here reads or writes that entry.
 */
public final class Hero extends Panel {

  public boolean acted;
  public boolean blocking;
  public int level;
  public int lastDelta;
  public int healAmount;
  public int energyGain;
  public int animState;
  public int pendingDamage;
  public int mpAmount;

  // damage numbers shown, 10 entries of {damage, turnParity, animation step}
  public int[][] damageLog;
  public int logIndex;         // next write slot 0..9 round-robin
  public boolean[] logValid;
  public int turnParity;       // toggles 0/1 on each logged action

  public Hero(String path, int unused) {
    super(path, unused);

    this.acted = false;
    this.blocking = false;
    this.level = 0;
    this.lastDelta = 0;
    this.healAmount = 0;
    this.energyGain = 0;
    this.animState = 0;
    this.pendingDamage = 0;
    this.mpAmount = 0;
    this.damageLog = new int[10][3];
    this.logIndex = 0;
    this.logValid = new boolean[10];
    this.turnParity = 0;
  }

  // resets the animation if the hero levels up, and sets the battle message
  public final boolean tryLevelUp() {
    boolean leveledUp = GameScreen.heroes[typeIndex].tryLevelUp();
    if (leveledUp) {
      setMode(0);
    }

    // The message is set whether or not a level was gained, and shows the current level either
    // way.
    BattleScreen.message = new StringBuffer()
        .append(GameScreen.heroNames[typeIndex])
        .append("升到")
        .append(GameScreen.heroes[typeIndex].level)
        .append("级")
        .toString();
    return leveledUp;
  }

  // any hit raises the rage by 10; at 0 hp the hero dies (animState 10 for hero 0, 7 for the others),
  // else animState 8 when hero 0 is below 30% hp, 1 otherwise
  public final void takeDamage(int damage, BattleScreen battle) {
    if (damage != 0) {
      // Mana rises before hp is cut, so even a killing hit adds 10. A zero hit adds nothing.
      GameScreen.heroes[typeIndex].mana += 10;
      if (GameScreen.heroes[typeIndex].mana >= GameScreen.heroes[typeIndex].maxMana) {
        GameScreen.heroes[typeIndex].mana = GameScreen.heroes[typeIndex].maxMana;
      }
    }

    GameScreen.heroes[typeIndex].hp -= damage;

    if (GameScreen.heroes[typeIndex].hp <= 0) {
      if (effects != null) {
        // The count is read once and slot 0 is removed that many times, once per effect held when
        // the hero fell.
        int effectCount = effects.length;
        for (int i = 0; i < effectCount; i++) {
          battle.battleAnimator.removeEffect(this, 0);
        }
      }

      GameScreen.heroes[typeIndex].hp = 0;

      switch (typeIndex) {
        case 0:
          animState = 10;
          break;
        case 1:
        case 2:
          animState = 7;
          break;
        // Any other typeIndex still dies but keeps its previous animState.
        default:
          break;
      }
      alive = false;
      return;
    }

    // Multiplying before dividing keeps integer precision. For example, maxHp 250 gives 75, so hp
    // 74 counts as low.
    boolean lowHp = GameScreen.heroes[typeIndex].hp
        < (30 * GameScreen.heroes[typeIndex].maxHp) / 100;

    if (lowHp && typeIndex == 0) {
      animState = 8; // low-hp animation
    } else {
      animState = 1; // normal
    }
  }

  // the experience times twice the 经验加倍 purchases (once when there are none)
  public final void addExp(int delta) {
    lastDelta = delta;
    // Example: two purchases give 4, so delta 50 adds 200 while lastDelta keeps 50.
    int multiplier = SmsPurchaseScreen.usageCounts[1] * 2;
    if (multiplier == 0) {
      multiplier = 1;
    }
    GameScreen.heroes[typeIndex].experience += lastDelta * multiplier;
  }

  // hp += healAmount up to maxHp; the hero is alive again
  public final void heal() {
    GameScreen.heroes[typeIndex].hp += healAmount;
    if (GameScreen.heroes[typeIndex].hp > GameScreen.heroes[typeIndex].maxHp) {
      GameScreen.heroes[typeIndex].hp = GameScreen.heroes[typeIndex].maxHp;
    }
    alive = true;
    animState = 1;
    setMode(animState);
  }

  // mp += mpAmount up to maxMp
  public final void restoreMp() {
    GameScreen.heroes[typeIndex].mp += mpAmount;
    if (GameScreen.heroes[typeIndex].mp > GameScreen.heroes[typeIndex].maxMp) {
      GameScreen.heroes[typeIndex].mp = GameScreen.heroes[typeIndex].maxMp;
    }
  }

  // logs the damage number (-100000 while protected) and takes the damage
  public final void receiveHit(int amount, BattleScreen battle) {
    if (isProtected()) {
      amount = -100000;
    }

    damageLog[logIndex][0] = amount;
    damageLog[logIndex][1] = turnParity;
    damageLog[logIndex][2] = 0;
    logValid[logIndex] = true;

    // This is a ring of 10: slot 9 wraps to 0 and overwrites the oldest entry.
    logIndex = (logIndex + 1) % 10;
    turnParity = (turnParity + 1) % 2;

    // Zero and the protected marker are only logged; only positive amounts reach takeDamage.
    if (amount > 0) {
      takeDamage(amount, battle);
    }
  }

  // true if any of its effects protects it
  public final boolean isProtected() {
    // A hero with no effects list is not protected.
    if (effects != null) {
      for (int i = 0; i < effects.length; i++) {
        if (effects[i].isProtective()) {
          return true;
        }
      }
    }
    return false;
  }

  public final void render(FightEffects fightEffects, Graphics g) {
    FightEffects.drawHeroEffects(this, g);
  }
}
