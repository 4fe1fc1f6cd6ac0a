package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// a party hero: the sprite that walks the map and the RPG record behind the battle hero, the menus and the saves
public final class Actor2 extends Animation {

    // one row per skill id: effect id (row of effectTable, -1 none), single target (1) or all (0),
    // base rage cost, unused, side (0 enemies, 1 allies, 2 self, 3 dead ally), cost at level 0,
    // cost added per level, power % at level 0, power added per level, effect chance % at level 0,
    // chance added per level. Ids 0..3 and 10..12 are hero kind 0's, 4..9 kinds 1 and 2's, 13..21 monsters'.
    // BattleScreen loads no animation for skill 10 (nor 13..20), so skill 10 carries no effect.
    private static final int[][] SKILLS = {
        {3, 0, 0, 0, 0, 12, 2, 110, 10, 30, 5},
        {0, 1, 0, 0, 0, 8, 2, 160, 15, 40, 5},
        {2, 0, 0, 0, 0, 18, 3, 100, 10, 40, 5},
        {9, 0, 0, 0, 1, 20, 3, 150, 20, 100, 0},
        {-1, 0, 0, 0, 0, 12, 2, 100, 10, 0, 0},
        {-1, 0, 40, 0, 0, 40, 0, 180, 15, 0, 0},
        {-1, 0, 0, 0, 0, 15, 2, 110, 10, 0, 0},
        {-1, 1, 0, 0, 0, 8, 2, 150, 15, 0, 0},
        {-1, 1, 0, 0, 0, 8, 2, 150, 15, 0, 0},
        {-1, 1, 40, 0, 0, 40, 0, 260, 20, 0, 0},
        {-1, 0, 40, 0, 0, 40, 0, 200, 20, 0, 0},
        {1, 0, 60, 0, 0, 60, 0, 150, 15, 30, 5},
        {12, 0, 50, 0, 1, 50, 0, 0, 0, 100, 0},
        {0, 0, 0, 0, 0, 0, 0, 100, 0, 30, 0},
        {2, 1, 0, 0, 0, 0, 0, 100, 0, 40, 0},
        {8, 0, 0, 0, 0, 0, 0, 100, 0, 20, 0},
        {11, 1, 0, 0, 0, 0, 0, 100, 0, 40, 0},
        {4, 0, 0, 0, 0, 0, 0, 100, 0, 30, 0},
        {-1, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0},
        {-1, 1, 0, 0, 0, 0, 0, 100, 0, 0, 0},
        {2, 0, 0, 0, 0, 0, 0, 100, 0, 20, 0},
        {2, 0, 0, 0, 0, 0, 0, 100, 0, 30, 0}
    };

    // skill definition: [0..4] as SKILLS, [5 + level] cost at level 0..9
    public static int[][] skillTable = new int[SKILLS.length][15];
    // [level] power % at level 0..9, [10 + level] chance % that the skill's effect lands
    public static int[][] skillPower = new int[SKILLS.length][20];

    // status effects: type 0..4 (0 poison, 1 stun, 2 burn, 3 blessing, 4 armour break), unused,
    // rounds, unused, subtype (icon column; type 3: 0 attack up, 1 protection, 6 cleanse), unused,
    // amount per round as % of the caster's spirit
    public static int[][] effectTable = {
        {0, 0, 3, 0, 0, 0, 30},
        {1, 0, 1, 0, 0, 0, 0},
        {2, 0, 3, 0, 0, 0, 25},
        {4, 0, 3, 0, 0, 0, 0},
        {4, 0, 3, 0, 1, 0, 0},
        {1, 0, 1, 0, 1, 0, 0},
        {0, 0, 3, 0, 1, 0, 30},
        {2, 0, 3, 0, 1, 0, 25},
        {1, 0, 2, 0, 2, 0, 0},
        {3, 0, 1, 0, 6, 0, 0},
        {3, 0, 3, 0, 1, 0, 0},
        {0, 0, 3, 0, 2, 0, 50},
        {3, 0, 3, 0, 0, 0, 0}
    };

    // [id][0] name, [id][1] description
    public static String[][] skillNames = {
        {"剑气纵横", "剑气横扫全体敌人，可降低其防御"},
        {"穿心剑", "重击一个敌人，可使其中毒"},
        {"烈焰斩", "火焰攻击全体敌人，可使其灼烧"},
        {"回春术", "恢复全体队友生命，可解除异常状态"},
        {"风卷残云", "狂风攻击全体敌人"},
        {"凤舞九天", "怒气爆发，重创全体敌人"},
        {"冰封千里", "寒冰攻击全体敌人"},
        {"青鸾剑", "剑击一个敌人"},
        {"日冕斩", "斩击一个敌人"},
        {"镜花水月", "怒气爆发，重创一个敌人"},
        {"天罡破", "怒气爆发，重创全体敌人"},
        {"雷霆万钧", "怒气爆发，雷击全体敌人，可使其眩晕"},
        {"战意", "怒气爆发，全体队友武力和灵力提升"},
        {"毒雾", "毒雾笼罩全体"},
        {"火球", "火球攻击一人"},
        {"震地", "震击全体，可使眩晕"},
        {"噬魂", "剧毒攻击一人"},
        {"寒气", "寒气侵袭全体"},
        {"妖风", "妖风攻击全体"},
        {"吸血", "吸血攻击一人"},
        {"落石", "落石攻击全体"},
        {"妖火", "妖火攻击全体"}
    };

    // per kind, level 1 and growth per level, in the order attack, defense, block, spirit,
    // magicDefense, crit, maxHp, maxMp (block and crit in hundredths of a percent)
    private static final int[][] BASE = {
        {90, 60, 500, 70, 50, 500, 600, 100},
        {60, 45, 300, 95, 70, 300, 450, 140},
        {75, 50, 400, 80, 60, 800, 520, 120}
    };
    /**
     * Rows follow BASE: one row per hero kind, columns in addStat order. Each level-up adds a row
     * once.
     */
    private static final int[][] GROWTH = {
        {10, 6, 20, 8, 5, 20, 60, 10},
        {6, 5, 10, 11, 7, 10, 45, 14},
        {8, 6, 15, 9, 6, 30, 52, 12}
    };
    // per kind, the energy (mp) skills and the rage (mana) skills
    private static final int[][] ATTACK_SKILLS = {{0, 1, 2, 3}, {7, 4}, {8, 6}};
    /**
     * Skill levels are stored in the order attack skills, then these, in skillLevels.
     */
    private static final int[][] MAGIC_SKILLS = {{10, 11, 12}, {5}, {9}};

    static {
        // Expands each SKILLS row into per-level tables. For example, skill 1 at level 3 costs 8 +
        // 2 * 3 = 14, hits at 160 + 15 * 3 = 205% and lands its effect 40 + 5 * 3 = 55% of the
        // time.
        for (int id = 0; id < SKILLS.length; id++) {
            for (int c = 0; c < 5; c++) {
                skillTable[id][c] = SKILLS[id][c];
            }
            // Only levels 0..9 exist. skillUpgradeStatus stops at 9, so a level never indexes past
            // these tables.
            for (int l = 0; l < 10; l++) {
                skillTable[id][5 + l] = SKILLS[id][5] + SKILLS[id][6] * l;
                skillPower[id][l] = SKILLS[id][7] + SKILLS[id][8] * l;
                skillPower[id][10 + l] = SKILLS[id][9] + SKILLS[id][10] * l;
            }
        }
    }

    public int level;
    public short[] equipment = new short[6];
    public int experience;
    public int expToNextLevel;
    public int hp, maxHp;
    public int mp, maxMp;
    public int mana, maxMana;
    public int attack, defense, block, spirit, magicDefense, crit;
    public int[] attackSkills, magicSkills, skillLevels;
    public int selectedSkill;
    public int direction;
    public int phase;
    public int trailIndex;
    public int currentFrame, baseFrame;

    public Actor2(String animPath, int unused, int typeIndex) {
        super(animPath, unused);
        // typeIndex picks this hero's row in BASE, GROWTH, ATTACK_SKILLS and MAGIC_SKILLS.
        this.typeIndex = typeIndex;
    }

    // new game: level 1 of this kind, its skills at level 0, full bars, the plainest gear of its kind in every slot
    public void init() {
        level = 1;
        experience = 0;
        expToNextLevel = 100;
        // addStat adds to what is there, so init expects zero stats, as on a new object. A second
        // call would double them.
        for (int s = 0; s < 8; s++) {
            addStat(-1 - s, BASE[typeIndex][s]);
        }
        // Bars are filled only after maxHp and maxMp have been built just above.
        hp = maxHp;
        mp = maxMp;
        maxMana = 100;
        mana = maxMana;
        // These are the shared static arrays of the kind, not copies. Writing into them changes
        // every hero of that kind.
        attackSkills = ATTACK_SKILLS[typeIndex];
        magicSkills = MAGIC_SKILLS[typeIndex];
        skillLevels = new int[attackSkills.length + magicSkills.length];
        // Slot i gets (3i + kind) * 10. For example, kind 1 gets 10, 40, 70 and 100. Slots 4 and 5
        // are the same for every kind.
        for (int i = 0; i < 4; i++) {
            equipment[i] = (short) ((3 * i + typeIndex) * 10);
        }
        equipment[4] = 120;
        equipment[5] = 130;
    }

    // one level up if the experience suffices
    public boolean tryLevelUp() {
        // One level per call, capped at 99, so a caller wanting several levels must loop. For
        // example, level 1 with 250 experience becomes level 2 with 150, which is short of the 200
        // now needed.
        if (level >= 99 || experience < expToNextLevel) {
            return false;
        }
        experience -= expToNextLevel;
        level++;
        for (int s = 0; s < 8; s++) {
            addStat(-1 - s, GROWTH[typeIndex][s]);
        }
        // hp and mp rise by the same growth as their maxima, so the missing amount stays the same.
        hp += GROWTH[typeIndex][6];
        mp += GROWTH[typeIndex][7];
        // Computed after the increment, so reaching level 5 costs 500.
        expToNextLevel = level * 100;
        return true;
    }

    // code -1..-8: attack, defense, block, spirit, magicDefense, crit, maxHp, maxMp
    public void addStat(int code, int value) {
        // Codes outside -1..-8 change nothing.
        switch (code) {
            case -1:
                attack += value;
                break;
            case -2:
                defense += value;
                break;
            case -3:
                block += value;
                break;
            case -4:
                spirit += value;
                break;
            case -5:
                magicDefense += value;
                break;
            case -6:
                crit += value;
                break;
            case -7:
                maxHp += value;
                break;
            case -8:
                maxMp += value;
                break;
        }
    }

    // block chance %
    public int blockChance() {
        // Integer division, so 550 becomes 5%.
        return block / 100;
    }

    // critical hit chance %
    public int critChance() {
        return crit / 100;
    }

    // level of a skill of this hero (0 for a skill it does not have)
    public int skillLevelOf(int skillId) {
        // skillLevels holds attack skills first, then magic skills offset by attackSkills.length.
        // A skill in neither list reads as level 0.
        for (int i = 0; i < attackSkills.length; i++) {
            if (attackSkills[i] == skillId) {
                return skillLevels[i];
            }
        }
        for (int i = 0; i < magicSkills.length; i++) {
            if (magicSkills[i] == skillId) {
                return skillLevels[attackSkills.length + i];
            }
        }
        return 0;
    }

    // upgrade status: 0 can be upgraded, 1 at the top level
    public int skillUpgradeStatus(int skillId) {
        // Level 9 is the last row of the per-level tables.
        return skillLevelOf(skillId) < 9 ? 0 : 1;
    }

    // map movement in world pixels, walking in direction dir
    public void move(int dx, int dy, int dir) {
        pixelX += dx;
        pixelY += dy;
        // mode doubles as the walking direction.
        if (mode != dir) {
            setMode(dir);
        }
        updateBounds();
    }

    public void updateFrame() {
        setFrame(currentFrame);
    }

    /**
     * The field order here must match load exactly. Array lengths are written first so load can
     * size them. skillLevels' length is not written; load derives it.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(level);
        out.writeInt(experience);
        out.writeInt(expToNextLevel);
        out.writeInt(hp);
        out.writeInt(maxHp);
        out.writeInt(mp);
        out.writeInt(maxMp);
        out.writeInt(mana);
        out.writeInt(maxMana);
        out.writeInt(attack);
        out.writeInt(defense);
        out.writeInt(block);
        out.writeInt(spirit);
        out.writeInt(magicDefense);
        out.writeInt(crit);
        out.writeInt(selectedSkill);
        for (int i = 0; i < equipment.length; i++) {
            out.writeShort(equipment[i]);
        }
        out.writeInt(attackSkills.length);
        for (int i = 0; i < attackSkills.length; i++) {
            out.writeInt(attackSkills[i]);
        }
        out.writeInt(magicSkills.length);
        for (int i = 0; i < magicSkills.length; i++) {
            out.writeInt(magicSkills[i]);
        }
        for (int i = 0; i < skillLevels.length; i++) {
            out.writeInt(skillLevels[i]);
        }
        out.writeInt(pixelX);
        out.writeInt(pixelY);
        out.writeInt(mode);
    }

    public void load(DataInputStream in) throws IOException {
        level = in.readInt();
        experience = in.readInt();
        expToNextLevel = in.readInt();
        hp = in.readInt();
        maxHp = in.readInt();
        mp = in.readInt();
        maxMp = in.readInt();
        mana = in.readInt();
        maxMana = in.readInt();
        attack = in.readInt();
        defense = in.readInt();
        block = in.readInt();
        spirit = in.readInt();
        magicDefense = in.readInt();
        crit = in.readInt();
        selectedSkill = in.readInt();
        for (int i = 0; i < equipment.length; i++) {
            equipment[i] = in.readShort();
        }
        attackSkills = new int[in.readInt()];
        for (int i = 0; i < attackSkills.length; i++) {
            attackSkills[i] = in.readInt();
        }
        magicSkills = new int[in.readInt()];
        for (int i = 0; i < magicSkills.length; i++) {
            magicSkills[i] = in.readInt();
        }
        // Sized as attack plus magic skills, matching skillLevelOf's indexing.
        skillLevels = new int[attackSkills.length + magicSkills.length];
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = in.readInt();
        }
        pixelX = in.readInt();
        pixelY = in.readInt();
        // Set through setMode, as move does, rather than assigned.
        setMode(in.readInt());
    }

    public static String skillText(int id, int level) {
        // The level is shown counting from 1, so level index 0 prints as 1.
        return new StringBuffer().append(skillNames[id][1]).append("。威力").append(skillPower[id][level])
                .append("%，消耗").append(skillTable[id][5 + level]).append("，等级").append(level + 1).toString();
    }

    // script opcode -53: the whole party is restored
    public static void restoreParty(int event) {
        // Only hp and mp are refilled; mana is left as it is.
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
            GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp;
        }
    }
}
