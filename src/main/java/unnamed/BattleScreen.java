package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    public boolean paused;
    public static boolean hardMode = false;
    public static int[] retryCode = null;
    public static Image[] fightImages = null;
    public int attackMode;
    public int waveStep;
    public int[][] waveOffsets;
    public int turnIndex;
    public int heroIndex;
    public int monsterIndex;
    public int savedHeroIndex;
    public static int battleResult = 0;
    public int scrollOffset;
    public int extraCounter;
    public int skillLevel;
    public static Hero[] heroes = null;
    public static Enemy[] monsters = null;
    public Animation skillEffect;
    public Animation cursorAnim;
    public Animation menuAnim;
    public Animation[] skillAnims;
    public Animation skillHitAnim;
    public Animation statusAnim;
    public Panel[] sprites;
    public int menuAction;
    public int currentIndex;
    public byte skillFlags;
    public int stateCode;
    public int frameCounter;
    public int menuRow;
    public int menuPage;
    public static String message = "";
    public int selectedItem;
    public int skillType;
    public int[] candidates;
    public int attackPhase;
    public int targetIndex;
    public int selectedIndex;
    public int savedFormation;
    public Vector messageLines;
    public byte damageMultiplier;
    public boolean skillActive;
    public static boolean enemyPhase = false;
    public boolean targetAlive;
    public int offsetY;
    public int offsetX;
    public byte[] bobOffsets;
    public boolean attackConfirmed;
    public static TreeNode actionQueue = null;
    public BattleScene battleEffects;
    public int resultState;
    public static boolean randomSpawn = true;
    public static boolean autoHeal = false;
    public boolean allHeroesWaiting;
    public boolean heroesRested;
    public boolean showHint;
    public int hintPhase;
    public int hintTimer;
    public int hintX;
    public int topBarHeight;
    public static byte[] monsterTypes = null;
    public int[][] heroStats;
    public FightEffects battleAnimator;
    public int[][][] formationPositions;
    public int rewardAmount;
    public short totalGold;
    public static short[] rewards = null;
    public int savedX;
    public int savedY;
    public int subMenu;
    public int panelHeight;
    public static int[] fadeBuffer = null;

    public BattleScreen() {
        paused = false;
        attackMode = 0;
        waveStep = 0;
        waveOffsets = new int[][]{
            {0, -1, -2, -3, -4, -5, -6, -7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93}
        };
        turnIndex = 0;
        heroIndex = 0;
        monsterIndex = 0;
        savedHeroIndex = 0;
        scrollOffset = 0;
        extraCounter = 0;
        skillLevel = 0;
        skillEffect = null;
        cursorAnim = null;
        menuAnim = null;
        skillAnims = null;
        skillHitAnim = null;
        statusAnim = null;
        sprites = null;
        menuAction = 0;
        currentIndex = 0;
        skillFlags = 0;
        stateCode = 0;
        frameCounter = 0;
        menuRow = 0;
        menuPage = 0;
        selectedItem = 0;
        skillType = 0;
        candidates = null;
        attackPhase = 0;
        targetIndex = 0;
        savedFormation = 0;
        messageLines = new Vector();
        damageMultiplier = 1;
        skillActive = false;
        targetAlive = false;
        offsetY = 0;
        offsetX = 0;
        bobOffsets = new byte[]{8, 16, 24, 32, 28, 30, 27};
        attackConfirmed = false;
        battleEffects = new BattleScene(this);
        resultState = 0;
        allHeroesWaiting = false;
        heroesRested = false;
        showHint = false;
        hintPhase = 0;
        hintTimer = 0;
        hintX = 0;
        topBarHeight = 30;
        heroStats = null;
        battleAnimator = new FightEffects(this);
        formationPositions = new int[][][]{
            {{57, 217}},
            {{57, 190}, {67, 245}},
            {{57, 180}, {67, 222}, {57, 260}},
            {{35, 190}, {72, 210}, {40, 230}, {77, 250}},
            {{35, 190}, {72, 205}, {40, 220}, {77, 235}, {45, 250}}
        };
        rewardAmount = 0;
        totalGold = 0;
        savedX = 0;
        savedY = 0;
        subMenu = 0;
        panelHeight = 14;
    }

    public final void initBattle() {
        battleResult = 0;
        offsetX = 0;
        offsetY = 0;
        hintPhase = 0;
        hintTimer = 0;
        currentIndex = 0;
        topBarHeight = 20;
        subMenu = 0;
        hintX = GameConfig.screenWidth;
        skillHitAnim = new Animation("/animationFile/skill01", 0);
        statusAnim = new Animation("/animationFile/xtx", 0);
        skillAnims = new Animation[23];
        skillAnims[0] = new Animation("/animationFile/skill_0", 0);
        skillAnims[1] = new Animation("/animationFile/skill_1", 0);
        skillAnims[2] = new Animation("/animationFile/skill_2", 0);
        skillAnims[3] = new Animation("/animationFile/skill_3", 0);
        skillAnims[4] = new Animation("/animationFile/skill_4", 0);
        skillAnims[5] = new Animation("/animationFile/skill_5", 0);
        skillAnims[6] = new Animation("/animationFile/skill_6", 0);
        skillAnims[7] = new Animation("/animationFile/skill_7", 0);
        skillAnims[8] = new Animation("/animationFile/skill_8", 0);
        skillAnims[9] = new Animation("/animationFile/skill_9", 0);
        skillAnims[11] = skillAnims[2];
        skillAnims[12] = new Animation("/animationFile/skill_12", 0);
        skillAnims[21] = new Animation("/animationFile/skill_21", 0);
        fightImages = new Image[36];
        fightImages[0] = GfxUtil.loadImage("/animationFile/fight/fight1.png");
        MapView.canvasGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        MapView.canvasGraphics.drawImage(fightImages[0], 0, 0, 20);
        fightImages[0] = null;
        fightImages[4] = GfxUtil.loadImage("/fightmenu/0.png");
        fightImages[5] = GfxUtil.loadImage("/gamemenu/14.png");
        fightImages[11] = GfxUtil.loadImage("/animationFile/fight/bloodLine.png");
        fightImages[13] = GfxUtil.loadImage("/fightmenu/13.png");
        fightImages[14] = GfxUtil.loadImage("/animationFile/fight/dodge.png");
        fightImages[15] = GfxUtil.loadImage("/fightmenu/11.png");
        fightImages[19] = GfxUtil.loadImage("/fightmenu/0.png");
        fightImages[20] = GfxUtil.loadImage("/gamemenu/9.png");
        fightImages[21] = GfxUtil.loadImage("/gamemenu/12.png");
        fightImages[22] = GfxUtil.loadImage("/gamemenu/15.png");
        fightImages[23] = GfxUtil.loadImage("/gamemenu/6.png");
        fightImages[26] = GfxUtil.loadImage("/fightmenu/9.png");
        fightImages[27] = GfxUtil.loadImage("/fightmenu/10.png");
        fightImages[28] = GfxUtil.loadImage("/fightmenu/12.png");
        fightImages[29] = GfxUtil.loadImage("/fightmenu/14.png");
        fightImages[30] = GfxUtil.loadImage("/fightmenu/15.png");
        fightImages[31] = GfxUtil.loadImage("/animationFile/fight/immune.png");
        fightImages[32] = GfxUtil.loadImage("/fightmenu/16.png");
        fightImages[33] = GfxUtil.loadImage("/gamemenu/50.png");
        fightImages[34] = GfxUtil.loadImage("/gamemenu/46.png");
        fightImages[35] = GfxUtil.loadImage("/gamemenu/38.png");
        heroes = new Hero[GameScreen.heroes.length];
        for (int ix = 0; ix < GameScreen.heroes.length; ix++) {
            heroes[ix] = new Hero(new StringBuffer()
                    .append("/animationFile/hero10").append(GameScreen.heroes[ix].typeIndex).toString(), 0);
            heroes[ix].setMode(0);
            heroes[ix].typeIndex = ix;
        }

        switch (heroes.length) {
            case 1:
                heroes[0].x = 202;
                heroes[0].y = 217;
                break;
            case 2:
                heroes[0].x = 205;
                heroes[0].y = 245;
                heroes[1].x = 205;
                heroes[1].y = 205;
                break;
            case 3:
                heroes[1].x = 185;
                heroes[1].y = 205;
                heroes[0].x = 190;
                heroes[0].y = 222;
                heroes[2].x = 215;
                heroes[2].y = 210;
                break;
        }
        int i2 = 0;
        if (randomSpawn) {
            int i1 = GfxUtil.randomBelow(100);
            if (hardMode) {
                i2 = 1;
            } else if (i1 < 10) {
                i2 = 1;
            } else if (i1 < 40) {
                i2 = 2;
            } else if (i1 < 100) {
                i2 = 3;
            }
            int k1 = ScriptSystem.sceneFlags.length / 2;
            monsterTypes = new byte[i2 *= 2];
            for (int i4 = 0; i4 < i2; i4 += 2) {
                int k2 = GfxUtil.randomBelow(k1);
                monsterTypes[i4] = ScriptSystem.sceneFlags[k2 * 2];
                monsterTypes[i4 + 1] = ScriptSystem.sceneFlags[k2 * 2 + 1];
            }
            monsters = new Enemy[i2 / 2];
        } else {
            i2 = monsterTypes.length;
        }
        rewardAmount = 0;
        totalGold = 0;
        int k = 0;
        for (int i2x = 0; k < i2; i2x++) {
            byte byte0 = monsterTypes[k];
            monsters[i2x] = new Enemy(new StringBuffer()
                    .append("/animationFile/monster").append(byte0).toString(), 0, byte0);
            monsters[i2x].setMode(3);
            System.out.println(new StringBuffer()
                    .append("bugbear[j].getFrames()=").append(monsters[i2x].stepCount()).toString());
            monsters[i2x].setMode(0);
            byte byte1 = monsterTypes[k + 1];
            System.arraycopy(GameScreen.bugbearData[byte1], 0, monsters[i2x].stats, 0, 9);
            monsters[i2x].stats[9] = GameScreen.bugbearData[byte1][11];
            monsters[i2x].drops = GameScreen.bugbearPathA[byte1];
            if (randomSpawn) {
                if (hardMode) {
                    int k5 = 40 + GameScreen.heroes[0].level / 10 * 5;
                    monsters[i2x].stats[1] = GameScreen.heroes[0].level * 15 + 170;
                    monsters[i2x].stats[1] = monsters[i2x].stats[1] * k5 / 100;
                    monsters[i2x].stats[0] = (GameScreen.heroes[0].level * 1 + 30 + GameScreen.heroes[0].level * 3 + 45) / 2 * 11;
                    monsters[i2x].stats[0] = monsters[i2x].stats[0] - monsters[i2x].stats[0] / 10 + GfxUtil.randomBelow(monsters[i2x].stats[0] / 5);
                    monsters[i2x].stats[0] *= 2;
                    int k8 = GameScreen.heroes[0].level / 10;
                    for (int k11 = 0; k11 < k8; k11++) {
                        monsters[i2x].stats[0] = monsters[i2x].stats[0] * 120 / 100;
                    }

                    monsters[i2x].stats[2] = 285;
                    monsters[i2x].stats[6] = 285;
                    rewardAmount = GameScreen.heroes[0].goldBonus / 4;
                    totalGold += GameScreen.heroes[0].level * 2;
                    addReward(-2);
                } else {
                    int i6 = 25 + GameScreen.heroes[0].level / 10 * 5;
                    monsters[i2x].stats[1] = GameScreen.heroes[0].level * 15 + 170;
                    monsters[i2x].stats[1] = monsters[i2x].stats[1] * i6 / 100;
                    monsters[i2x].stats[0] = (GameScreen.heroes[0].level * 1 + 30 + GameScreen.heroes[0].level * 3 + 45) / 2 * 6;
                    monsters[i2x].stats[0] = monsters[i2x].stats[0] - monsters[i2x].stats[0] / 10 + GfxUtil.randomBelow(monsters[i2x].stats[0] / 5);
                    int k8 = GameScreen.heroes[0].level / 10;
                    for (int l11 = 0; l11 < k8; l11++) {
                        monsters[i2x].stats[0] = monsters[i2x].stats[0] * 120 / 100;
                    }

                    monsters[i2x].stats[2] = 74;
                    monsters[i2x].stats[6] = 74;
                    rewardAmount += GameScreen.heroes[0].goldBonus / 12;
                    totalGold += GameScreen.heroes[0].level / 10 + 1;
                    for (int j7 = 0; j7 < GameScreen.bugbearPathB[monsterTypes[k]].length; j7 += 2) {
                        if (GfxUtil.randomBelow(100) < GameScreen.bugbearPathB[monsterTypes[k]][j7 + 1]) {
                            addReward(GameScreen.bugbearPathB[monsterTypes[k]][j7]);
                        }
                    }

                }
            } else {
                totalGold += GameScreen.bugbearData[byte1][10];
                rewardAmount += GameScreen.bugbearData[byte1][9];
                for (int l6 = 0; l6 < GameScreen.bugbearPathB[monsterTypes[k]].length; l6 += 2) {
                    if (GfxUtil.randomBelow(100) < GameScreen.bugbearPathB[monsterTypes[k]][l6 + 1]) {
                        addReward(GameScreen.bugbearPathB[monsterTypes[k]][l6]);
                    }
                }

            }
            totalGold *= SmsPurchaseScreen.usageCounts[2] + 1;
            monsters[i2x].stats[10] = monsters[i2x].stats[0];
            if (rewards == null) {
                rewards = new short[0];
            }
            k += 2;
        }

        int j1 = SmsPurchaseScreen.usageCounts[3] * 2;
        if (j1 == 0) {
            j1 = 1;
        }
        totalGold *= j1;
        for (int j2 = 0; j2 < i2 / 2; j2++) {
            monsters[j2].x = formationPositions[i2 / 2 - 1][j2][0];
            monsters[j2].y = formationPositions[i2 / 2 - 1][j2][1];
            monsters[j2].homeX = formationPositions[i2 / 2 - 1][j2][0];
            monsters[j2].homeY = formationPositions[i2 / 2 - 1][j2][1];
        }

        GameConfig.music.fileName = "6.mid";
        ScriptSystem.musicType = 0;
        if (GameConfig.musicOn) {
            GameConfig.music.stop();
            GameConfig.music.play(-1);
            GameConfig.music.resume();
        }
        for (int j3 = 0; j3 < heroes.length; j3++) {
            heroes[j3].healAmount = 0;
            heroes[j3].heal();
        }

        cursorAnim = new Animation("/animationFile/point", 0);
        menuAnim = new Animation("/animationFile/menu", 0);
        heroIndex = 0;
        attackMode = 0;
        stateCode = 1;
        heroStats = new int[heroes.length][7];
        for (int i3 = 0; i3 < heroes.length; i3++) {
            heroStats[i3][0] = GameScreen.heroes[i3].attack;
            heroStats[i3][1] = GameScreen.heroes[i3].defense;
            heroStats[i3][2] = GameScreen.heroes[i3].block;
            heroStats[i3][3] = GameScreen.heroes[i3].spirit;
            heroStats[i3][4] = GameScreen.heroes[i3].magicDefense;
            heroStats[i3][5] = GameScreen.heroes[i3].crit;
            heroStats[i3][6] = GameScreen.heroes[i3].level;
        }

        sprites = new Panel[heroes.length + monsters.length];
        for (int j4 = 0; j4 < heroes.length; j4++) {
            sprites[j4] = heroes[j4];
        }

        for (int k4 = 0; k4 < monsters.length; k4++) {
            sprites[k4 + heroes.length] = monsters[k4];
        }

        actionQueue = new TreeNode(9);
    }

    private static void addReward(int i) {
        if (rewards == null) {
            rewards = new short[1];
            rewards[0] = (short) i;
            return;
        }
        short[] ai = new short[rewards.length + 1];
        for (int j = 0; j < rewards.length; j++) {
            ai[j] = rewards[j];
        }

        ai[rewards.length] = (short) i;
        rewards = ai;
    }

    public final void resetBattle() {
        heroIndex = 0;
        monsterIndex = 0;
        menuAction = 0;
        stateCode = 0;
        frameCounter = 0;
        menuRow = 0;
        menuPage = 0;
        message = "";
        selectedItem = 0;
        skillType = 0;
        candidates = null;
        attackPhase = 0;
        targetIndex = 0;
        damageMultiplier = 1;
        skillActive = false;
        enemyPhase = false;
        rewardAmount = 0;
        totalGold = 0;
        rewards = null;

        for (int i = 0; fightImages != null && i < fightImages.length; i++) {
            fightImages[i] = null;
        }

        fightImages = null;
        for (int i1 = 0; i1 < sprites.length; i1++) {
            sprites[i1] = null;
        }

        for (int k1 = 0; heroes != null && k1 < heroes.length; k1++) {
            if (heroes[k1] != null && !heroes[k1].alive) {
                heroes[k1].healAmount = 1;
                heroes[k1].heal();
            }
        }

        for (int l1 = 0; heroes != null && l1 < heroes.length; l1++) {
            heroes[l1].release();
            heroes[l1] = null;
        }

        heroes = null;
        for (int i2 = 0; monsters != null && i2 < monsters.length; i2++) {
            monsters[i2].release();
            monsters[i2] = null;
        }

        monsters = null;
        skillHitAnim.release();

        if (skillEffect != null) {
            skillEffect.release();
            skillEffect = null;
        }
        if (cursorAnim != null) {
            cursorAnim.release();
            cursorAnim = null;
        }

        messageLines.removeAllElements();
        fadeBuffer = null;
        if (menuAnim != null) {
            menuAnim.release();
        }
        GameConfig.music.stop();
    }

    public final void handleKey(int i) {
        i = KeyInput.normalizeKey(i);
        if (enemyPhase) {
            return;
        }
        for (int j1 = 0; j1 < actionQueue.key.length; j1++) {
            if (actionQueue.flags[j1]) {
                continue;
            }
            switch (actionQueue.key[j1]) {
                case 42:
                    switch (i) {
                        case -7: {
                            prependAction(6, actionQueue);
                            completeAction(j1);
                            continue;
                        }

                        case -6:
                        case -5: {
                            heroes[heroIndex].active = true;
                            prependAction(21, actionQueue);
                            completeAction(j1);
                            savedX = heroes[heroIndex].x;
                            savedY = heroes[heroIndex].y;
                            frameCounter = 0;
                            skillEffect = new Animation("/animationFile/skill01", 0);
                            if (subMenu == 0) {
                                GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.stageId][5 + skillLevel];
                                if (GameScreen.heroes[heroes[heroIndex].typeIndex].mp < 0) {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mp = 0;
                                }
                                GameScreen.heroes[heroes[heroIndex].typeIndex].mana += 10;
                                if (GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana) {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mana = GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana;
                                }
                            } else {
                                GameScreen.heroes[heroes[heroIndex].typeIndex].mana -= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])];
                            }
                            continue;
                        }

                        case -4:
                        case -2: {
                            targetIndex = nextLivingHero(targetIndex);
                            continue;
                        }

                        case -3:
                        case -1: {
                            targetIndex = prevLivingHero(targetIndex);
                            continue;
                        }
                    }
                    continue;

                case 16: {
                    if (i == -5) {
                        GameMIDlet.canvas.switchScene(3);
                    }
                    break;
                }

                case 2: {
                    switch (i) {
                        case -7: {
                            prependAction(menuAction, actionQueue);
                            break;
                        }
                        case -5: {
                            heroes[heroIndex].active = true;
                            if (attackConfirmed) {
                                prependAction(21, actionQueue);
                                if (subMenu != 0) {
                                    Actor2 l2;
                                    (l2 = GameScreen.heroes[heroes[heroIndex].typeIndex]).mana = l2.mana - Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])];
                                } else {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.stageId][5 + skillLevel];
                                    if (GameScreen.heroes[heroes[heroIndex].typeIndex].mp < 0) {
                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mp = 0;
                                    }
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mana += 10;
                                    if (GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana) {
                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mana = GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana;
                                    }
                                }
                            } else {
                                switch (heroes[heroIndex].typeIndex) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        heroes[heroIndex].setMode(2);
                                        break;

                                    default:
                                        break;
                                }
                                prependAction(20, actionQueue);
                                GameScreen.heroes[heroes[heroIndex].typeIndex].mana += 10;
                                if (GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana) {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mana = GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana;
                                }
                            }
                            savedX = heroes[heroIndex].x;
                            savedY = heroes[heroIndex].y;
                            frameCounter = 0;
                            break;
                        }
                        case -4:
                        case -1: {
                            do {
                                monsterIndex--;
                                monsterIndex = monsterIndex < 0 ? monsters.length - 1 : monsterIndex;
                            } while (!monsters[monsterIndex].alive);
                            continue;
                        }
                        case -3:
                        case -2: {
                            do {
                                monsterIndex++;
                                monsterIndex = monsterIndex < monsters.length ? monsterIndex : 0;
                            } while (!monsters[monsterIndex].alive);
                            continue;
                        }
                        default:
                            continue;
                    }
                    completeAction(j1);
                    break;
                }

                case 1:
                    switch (i) {
                        case -5:
                            if (subMenu != 1) {
                                if (subMenu == 0 || subMenu == 2 || subMenu == 3 || subMenu == 4) {
                                    switch (subMenu) {
                                        case 0:
                                            candidates = GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills;
                                            messageLines.removeAllElements();
                                            GfxUtil.wrapText(messageLines, Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[0],
                                                    GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevels[0]), 110, 0);
                                            break;
                                        case 2: {
                                            selectedItem = 80;
                                            int k2 = 140;
                                            candidates = new int[13];
                                            for (int i6 = 0; i6 < 13; i6++) {
                                                candidates[i6] = k2;
                                                k2++;
                                            }

                                            selectedItem = candidates[0];
                                            messageLines.removeAllElements();
                                            GfxUtil.wrapText(messageLines, GameScreen.expressionNames[selectedItem][1], 75, 0);
                                            break;
                                        }
                                        case 3: {
                                            ItemMenu.usedSlots = 0;
                                            for (int l2 = 0; l2 < ItemMenu.itemKindCount; l2++) {
                                                if ((GameScreen.expressionStats[ItemMenu.inventory[l2][0]][0] >> 8 & 8) != 0) {
                                                    ItemMenu.usedSlots++;
                                                }
                                            }

                                            if (ItemMenu.usedSlots != 0) {
                                                candidates = null;
                                                candidates = new int[ItemMenu.usedSlots];
                                                for (int l4 = 0, l6 = 0; l6 < ItemMenu.itemKindCount; l6++) {
                                                    if ((GameScreen.expressionStats[ItemMenu.inventory[l6][0]][0] >> 8 & 8) != 0) {
                                                        candidates[l4] = l6;
                                                        l4++;
                                                    }
                                                }

                                                selectedItem = ItemMenu.inventory[candidates[0]][0];
                                                messageLines.removeAllElements();
                                                GfxUtil.wrapText(messageLines, GameScreen.expressionNames[selectedItem][1], 75, 0);
                                            } else {
                                                message = "无任何药品";
                                                menuAction = actionQueue.key[j1];
                                                prependAction(4, actionQueue);
                                                completeAction(j1);
                                                return;
                                            }
                                            break;
                                        }
                                        case 4: {
                                            candidates = GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills;
                                            messageLines.removeAllElements();
                                            GfxUtil.wrapText(messageLines, Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills[0],
                                                    GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevels[4]), 110, 0);
                                            break;
                                        }
                                    }
                                    menuRow = 0;
                                    menuPage = 0;
                                    prependAction(6, actionQueue);
                                    completeAction(j1);
                                    break;
                                }
                            } else {
                                for (int i5 = monsters.length - 1; ; i5--) {
                                    if (monsters[i5].alive) {
                                        monsterIndex = i5;
                                        menuAction = actionQueue.key[j1];
                                        attackConfirmed = false;
                                        if (!finishLastMonster(j1)) {
                                            prependAction(2, actionQueue);
                                            completeAction(j1);
                                        }
                                        break;
                                    }
                                }

                            }
                            break;

                        case -1:
                        case -3:
                            subMenu--;
                            if (subMenu < 0) {
                                subMenu = 4;
                            }
                            menuAnim.setMode(subMenu + 11);
                            prependAction(18, actionQueue);
                            completeAction(j1);
                            break;

                        case -2:
                        case -4:
                            menuAnim.setMode((subMenu << 1) + 2);
                            subMenu++;
                            subMenu %= 5;
                            prependAction(18, actionQueue);
                            completeAction(j1);
                            break;
                    }
                    break;

                case 4:
                    prependAction(menuAction, actionQueue);
                    completeAction(j1);
                    break;

                case 5:
                    menuAnim.setMode((subMenu << 1) + 1);
                    prependAction(1, actionQueue);
                    completeAction(j1);
                    break;

                case 7:
                    if (i == -7) {
                        prependAction(6, actionQueue);
                        completeAction(j1);
                    } else if (i == -5) {
                        if (attackMode == 100) {
                            GameScreen.loadState = 0;
                            if (!randomSpawn) {
                                randomSpawn = true;
                                GameScreen.loadState = 7;
                            }
                            ItemMenu.removeIndex(candidates[menuPage + menuRow]);
                            GameScreen.loading = true;
                            return;
                        }
                        int l1;
                        heroIndex = savedHeroIndex;
                        if ((skillType & 0x40) != 0) {
                            for (int l2 = 0; l2 < heroes.length; l2++) {
                                heroes[l2].healAmount = 0;
                                heroes[l2].tick = 0;
                                if (heroes[l2].alive) {
                                    if ((l1 = GameScreen.expressionStats[selectedItem][0] >> 8 & 7) == 0) {
                                        int i3 = GameScreen.heroes[l2].maxHp * GameScreen.expressionStats[selectedItem][2] / 100;
                                        heroes[l2].healAmount = i3 + GameScreen.expressionStats[selectedItem][3];
                                        heroes[l2].heal();
                                    } else {
                                        if (l1 == 1) {
                                            int j3 = GameScreen.heroes[l2].maxMp * GameScreen.expressionStats[selectedItem][2] / 100;
                                            heroes[l2].tick = j3 + GameScreen.expressionStats[selectedItem][3];
                                        } else {
                                            if (l1 != 2) {
                                                continue;
                                            }
                                            heroes[l2].healAmount = GameScreen.heroes[l2].maxHp * GameScreen.expressionStats[selectedItem][2] / 100;
                                            heroes[l2].tick = GameScreen.heroes[l2].maxMp * GameScreen.expressionStats[selectedItem][2] / 100;
                                            heroes[l2].heal();
                                        }
                                        heroes[l2].restoreMana();
                                    }
                                }
                            }

                        } else {
                            heroes[targetIndex].healAmount = 0;
                            heroes[targetIndex].tick = 0;
                            if ((l1 = GameScreen.expressionStats[selectedItem][0] >> 8 & 7) == 0) {
                                int k3 = GameScreen.heroes[targetIndex].maxHp * GameScreen.expressionStats[selectedItem][2] / 100;
                                heroes[targetIndex].healAmount = k3 + GameScreen.expressionStats[selectedItem][3];
                                heroes[targetIndex].heal();
                            } else if (l1 == 1) {
                                int l3 = GameScreen.heroes[targetIndex].maxMp * GameScreen.expressionStats[selectedItem][2] / 100;
                                heroes[targetIndex].tick = l3 + GameScreen.expressionStats[selectedItem][3];
                                heroes[targetIndex].restoreMana();
                            }
                        }
                        ItemMenu.removeIndex(candidates[menuPage + menuRow]);
                        heroes[heroIndex].active = true;
                        skillFlags |= 2;
                        heroes[heroIndex].setMode(11);
                        frameCounter = 0;
                        attackPhase = 0;
                        prependAction(8, actionQueue);
                        completeAction(j1);
                    } else {
                        switch (i) {
                            case -3:
                            case -2: {
                                targetIndex = nextLivingHero(targetIndex);
                                break;
                            }
                            case -4:
                            case -1: {
                                targetIndex = prevLivingHero(targetIndex);
                                break;
                            }
                        }
                    }
                    break;

                case 14:
                    switch (resultState) {
                        case 1: {
                            switch (i) {
                                case -5: {
                                    for (int l2 = 0; l2 < GameScreen.heroes.length; l2++) {
                                        heroes[l2].addExp(GameScreen.heroes[l2].level == 99 ? 0 : rewardAmount);
                                    }

                                    for (; currentIndex < heroes.length; currentIndex++) {
                                        for (; heroes[currentIndex].tryLevelUp(); frameCounter = 0) {
                                            resultState = 2;
                                        }

                                        if (resultState == 2) {
                                            return;
                                        }
                                    }

                                    resultState = 4;
                                    break;
                                }
                            }
                            break;
                        }

                        case 2: {
                            resultState = 3;
                            break;
                        }

                        case 3: {
                            for (; currentIndex < heroes.length; currentIndex++) {
                                for (; heroes[currentIndex].tryLevelUp(); frameCounter = 0) {
                                    resultState = 2;
                                }

                                if (resultState == 2) {
                                    return;
                                }
                            }

                            resultState = 4;
                            break;
                        }

                        case 4: {
                            for (int l2 = 0; l2 < rewards.length; l2++) {
                                if (rewards[l2] == -2) {
                                    ItemMenu.bonus++;
                                } else {
                                    ItemMenu.addItem(rewards[l2], 1);
                                }
                            }

                            ItemMenu.gold += totalGold;
                            GameScreen.loadState = 0;
                            if (!randomSpawn) {
                                randomSpawn = true;
                                GameScreen.loadState = 7;
                            }
                            GameScreen.loading = true;
                            break;
                        }
                    }
                    break;

                case 27: {
                    ScriptSystem.onNavigate(i);
                    break;
                }

                case 6:
                    if (i == -7) {
                        scrollOffset = 0;
                        prependAction(1, actionQueue);
                        completeAction(j1);
                        if (subMenu == 5) {
                            subMenu = savedFormation;
                        }
                        return;
                    }
                    switch (subMenu) {
                        case 0:
                        case 4: {
                            if (i == -5) {
                                if (subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].mp >= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])] : GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])]) {
                                    for (int i4 = monsters.length - 1; ; i4--) {
                                        if (monsters[i4].alive) {
                                            monsterIndex = i4;
                                            menuAction = actionQueue.key[j1];
                                            attackConfirmed = true;
                                            BattleScene.stageId = (subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills : GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills)[menuPage + menuRow];
                                            skillLevel = GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(BattleScene.stageId);
                                            setEffectImage(BattleScene.stageId);
                                            if (BattleScene.cursor != null) {
                                                BattleScene.cursor.setMode(0);
                                            }
                                            if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 3) {
                                                int j4 = 0;
                                                for (int k5 = 0; k5 < heroes.length; k5++) {
                                                    if (!heroes[k5].alive) {
                                                        j4 = 1;
                                                    }
                                                }

                                                if (j4 == 0) {
                                                    return;
                                                }
                                                targetAlive = true;
                                                targetIndex = heroIndex;
                                                targetIndex = nextLivingHero(targetIndex);
                                                prependAction(42, actionQueue);
                                                completeAction(j1);
                                            } else if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 2) {
                                                targetIndex = heroIndex;
                                                prependAction(42, actionQueue);
                                                completeAction(j1);
                                                handleKey(-5);
                                            } else if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 1) {
                                                targetAlive = false;
                                                if (Actor2.skillTable[candidates[menuPage + menuRow]][1] == 1) {
                                                    targetIndex = heroIndex;
                                                    prependAction(42, actionQueue);
                                                    completeAction(j1);
                                                    attackPhase = 2;
                                                    attackMode = 2;
                                                } else {
                                                    savedX = heroes[heroIndex].x;
                                                    savedY = heroes[heroIndex].y;
                                                    heroes[heroIndex].active = true;
                                                    prependAction(21, actionQueue);
                                                    completeAction(j1);
                                                    if (subMenu == 0) {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.stageId][5 + skillLevel];
                                                        if (GameScreen.heroes[heroes[heroIndex].typeIndex].mp < 0) {
                                                            GameScreen.heroes[heroes[heroIndex].typeIndex].mp = 0;
                                                        }
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mana += 10;
                                                        if (GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana) {
                                                            GameScreen.heroes[heroes[heroIndex].typeIndex].mana = GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana;
                                                        }
                                                    } else {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mana -= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])];
                                                    }
                                                }
                                            } else {
                                                if (Actor2.skillTable[candidates[menuPage + menuRow]][1] == 1) {
                                                    if (!finishLastMonster(j1)) {
                                                        prependAction(2, actionQueue);
                                                        completeAction(j1);
                                                    }
                                                } else {
                                                    heroes[heroIndex].active = true;
                                                    prependAction(21, actionQueue);
                                                    completeAction(j1);
                                                    savedX = heroes[heroIndex].x;
                                                    savedY = heroes[heroIndex].y;
                                                    frameCounter = 0;
                                                    if (subMenu == 0) {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.stageId][5 + skillLevel];
                                                        if (GameScreen.heroes[heroes[heroIndex].typeIndex].mp < 0) {
                                                            GameScreen.heroes[heroes[heroIndex].typeIndex].mp = 0;
                                                        }
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mana += 10;
                                                        if (GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana) {
                                                            GameScreen.heroes[heroes[heroIndex].typeIndex].mana = GameScreen.heroes[heroes[heroIndex].typeIndex].maxMana;
                                                        }
                                                    } else {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mana -= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])];
                                                    }
                                                }
                                            }
                                            scrollOffset = 0;
                                            break;
                                        }
                                    }

                                }
                            } else if (i == -1) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (i == -2) {
                                menuRow += menuRow + 1 < candidates.length ? 1 : 0;
                                if (menuRow > 3) {
                                    menuRow = 3;
                                    if (menuPage + 4 < candidates.length) {
                                        menuPage++;
                                    }
                                }
                                scrollOffset = 0;
                            }
                            messageLines.removeAllElements();
                            GfxUtil.wrapText(messageLines, subMenu == 4 ? Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills[menuPage + menuRow], GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills[menuPage + menuRow])) : Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[menuPage + menuRow], GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[menuPage + menuRow])), 110, 0);
                            break;
                        }

                        case 2: {
                            if (i == -5) {
                                if (GameScreen.expressionStats[selectedItem][1] <= ItemMenu.gold) {
                                    message = "购买成功";
                                    ItemMenu.addItem(selectedItem, 1);
                                    ItemMenu.gold = ItemMenu.gold - GameScreen.expressionStats[selectedItem][1];
                                } else {
                                    message = "金钱不足";
                                }
                                menuAction = actionQueue.key[j1];
                                prependAction(4, actionQueue);
                                completeAction(j1);
                                return;
                            }
                            if (i == -1) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (i == -2) {
                                menuRow += menuRow + 1 < candidates.length ? 1 : 0;
                                if (menuRow > 3) {
                                    menuRow = 3;
                                    if (menuPage + 4 < candidates.length) {
                                        menuPage++;
                                    }
                                }
                                scrollOffset = 0;
                            }
                            messageLines.removeAllElements();
                            selectedItem = candidates[menuPage + menuRow];
                            GfxUtil.wrapText(messageLines, GameScreen.expressionNames[selectedItem][1], 75, 0);
                            break;
                        }

                        case 3: {
                            if (i == -5) {
                                scrollOffset = 0;
                                savedHeroIndex = heroIndex;
                                skillType = GameScreen.expressionStats[selectedItem][0] >> 8;
                                if ((skillType & 0x10) != 0) {
                                    attackMode = -1;
                                    switch (skillType & 7) {
                                        case 0: {
                                            if (autoHeal) {
                                                attackMode = 100;
                                            }
                                            break;
                                        }
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4: {
                                            attackMode = -1;
                                            for (int l3 = 0; l3 < heroes.length; l3++) {
                                                if (heroes[l3] != null && ((skillType & 7) == 1 && heroes[l3].level > 0 || (skillType & 7) == 2 && heroes[l3].level == 1 || (skillType & 7) == 4 && heroes[l3].level == 2)) {
                                                    attackMode = 1;
                                                    break;
                                                }
                                            }

                                            break;
                                        }
                                    }
                                    if (attackMode == -1) {
                                        message = "无法使用";
                                        menuAction = actionQueue.key[j1];
                                        prependAction(4, actionQueue);
                                        completeAction(j1);
                                        return;
                                    }
                                    targetIndex = heroIndex;
                                    prependAction(7, actionQueue);
                                    completeAction(j1);
                                    return;
                                }
                                if ((skillType & 0x20) != 0) {
                                    for (int i4 = 0; i4 < heroes.length; i4++) {
                                        if (heroes[i4] != null && !heroes[i4].alive) {
                                            attackMode = 0;
                                            targetIndex = i4;
                                            targetAlive = true;
                                            prependAction(7, actionQueue);
                                            completeAction(j1);
                                            return;
                                        }
                                    }
                                    message = "无法使用";
                                    menuAction = actionQueue.key[j1];
                                    prependAction(4, actionQueue);
                                    completeAction(j1);
                                    return;
                                }
                                if ((skillType & 0x40) != 0) {
                                    targetAlive = false;
                                    attackMode = 1;
                                } else {
                                    targetAlive = false;
                                    attackMode = 2;
                                }
                                targetIndex = heroIndex;
                                prependAction(7, actionQueue);
                                completeAction(j1);
                                return;
                            }
                            if (i == -1) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (i == -2) {
                                menuRow += menuRow + 1 < candidates.length ? 1 : 0;
                                if (menuRow > 3) {
                                    menuRow = 3;
                                    if (menuPage + 4 < candidates.length) {
                                        menuPage++;
                                    }
                                }
                                scrollOffset = 0;
                            }
                            messageLines.removeAllElements();
                            selectedItem = ItemMenu.inventory[candidates[menuPage + menuRow]][0];
                            GfxUtil.wrapText(messageLines, GameScreen.expressionNames[selectedItem][1], 75, 0);
                            break;
                        }
                    }
                    break;
            }
        }

    }

    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.translate(offsetX, offsetY);
        g.drawImage(MapView.background, 0, 0, 20);
        cursorAnim.advance();
        for (int j1 = 0; j1 < actionQueue.key.length; j1++) {
            if (actionQueue.flags[j1]) {
                continue;
            }
            switch (actionQueue.key[j1]) {
                case 1:
                case 5:
                case 18: {
                    cursorAnim.draw(g, heroes[heroIndex].x, heroes[heroIndex].y);
                    break;
                }

                case 7:
                case 42: {
                    if (attackMode == 1 || attackMode == 100) {
                        for (int l1 = 0; l1 < heroes.length; l1++) {
                            if (heroes[l1].alive) {
                                cursorAnim.draw(g, heroes[l1].x, heroes[l1].y);
                            }
                        }

                        break;
                    }
                    cursorAnim.draw(g, heroes[targetIndex].x, heroes[targetIndex].y);
                    break;
                }
            }
        }

        for (int k1 = 0; k1 < sprites.length; k1++) {
            if (!sprites[k1].dirty) {
                sprites[k1].paint(g);
                sprites[k1].render(battleAnimator, g);
                if (sprites[k1].focused) {
                    BattleScene.cursor.draw(g, sprites[k1].x + sprites[k1].bobX, sprites[k1].y + sprites[k1].bobY);
                }
            }
        }

        int l1 = 0;
        // shared index, also read by the fade-out branch below
        int i1;
        for (i1 = 0; i1 < actionQueue.key.length; i1++) {
            if (actionQueue.key[i1] == 2 && !enemyPhase) {
                l1 = 1;
                break;
            }
        }

        if (l1 == 0) {
            for (i1 = 0; i1 < monsters.length; i1++) {
                if (!monsters[i1].gone) {
                    if (monsters[i1].stats[0] < 0) {
                        monsters[i1].stats[0] = 0;
                    }
                    int i3 = (monsters[i1].stats[0] << 10) / monsters[i1].stats[10] * 42 >> 10;
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 1, monsters[i1].x - 21, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9], 42, 6);
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 0, monsters[i1].x - 21, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9], i3, 6);
                    FightEffects.drawEnemyEffects(monsters[i1], g);
                    g.setClip(monsters[i1].x - 3, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9] - 8, 5, 7);
                    g.drawImage(fightImages[30], monsters[i1].x - 53, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9] - 8, 0);
                    GfxUtil.drawTiledDigitsRight(g, fightImages[30], monsters[i1].x - 3, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[i1].stats[0]), monsters[i1].stats[0], 4);
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[30], monsters[i1].x + 2, monsters[i1].y + monsters[i1].bobY - monsters[i1].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[i1].stats[10]), monsters[i1].stats[10], 4);
                }
            }

        }
        drawStatusPanel(g);

        for (int k1 = 0; k1 < actionQueue.key.length; k1++) {
            if (actionQueue.flags[k1]) {
                continue;
            }
            switch (actionQueue.key[k1]) {
                case 1:
                case 5:
                case 18: {
                    menuAnim.draw(g, GameConfig.halfWidth, GameConfig.halfHeight);
                    break;
                }

                case 12:
                case 2: {
                    int hpWidth = (monsters[monsterIndex].stats[0] << 10) / monsters[monsterIndex].stats[10] * 42 >> 10;
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 1, monsters[monsterIndex].x - 21, monsters[monsterIndex].y - monsters[monsterIndex].stats[9], 42, 6);
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 0, monsters[monsterIndex].x - 21, monsters[monsterIndex].y - monsters[monsterIndex].stats[9], hpWidth, 6);
                    FightEffects.drawEnemyEffects(monsters[monsterIndex], g);
                    g.setClip(monsters[monsterIndex].x - 3, monsters[monsterIndex].y - monsters[monsterIndex].stats[9] - 8, 5, 7);
                    g.drawImage(fightImages[30], monsters[monsterIndex].x - 53, monsters[monsterIndex].y - monsters[monsterIndex].stats[9] - 8, 0);
                    GfxUtil.drawTiledDigitsRight(g, fightImages[30], monsters[monsterIndex].x - 3, monsters[monsterIndex].y - monsters[monsterIndex].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[monsterIndex].stats[0]), monsters[monsterIndex].stats[0], 4);
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[30], monsters[monsterIndex].x + 2, monsters[monsterIndex].y - monsters[monsterIndex].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[monsterIndex].stats[10]), monsters[monsterIndex].stats[10], 4);
                    break;
                }

                case 4: {
                    GfxUtil.drawBeveledBox(g, 3612693, 7222802, 16774789, 10047029, GameConfig.halfWidth - 70, GameConfig.halfHeight - 5, 140, 30);
                    g.setColor(16774789);
                    g.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight, 17);
                    break;
                }

                case 6: {
                    drawMenu(g);
                    break;
                }

                case 8: {
                    switch (attackPhase) {
                        case 0:
                            if (skillFlags != 0) {
                                break;
                            }
                            if (skillEffect != null) {
                                skillEffect.advance();
                            }
                            if (attackMode == 1 || attackMode == 100) {
                                for (i1 = 0; i1 < heroes.length; i1++) {
                                    if (heroes[i1].alive) {
                                        if (skillEffect != null) {
                                            skillEffect.draw(g, heroes[i1].x, heroes[i1].y);
                                        }
                                    }
                                }

                            } else if (skillEffect != null) {
                                skillEffect.draw(g, heroes[targetIndex].x, heroes[targetIndex].y);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 14: {
                    i1 = 0;
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    switch (resultState) {
                        case 0: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - panelHeight / 2, 160, panelHeight, 1784890);
                            break;
                        }
                        case 1: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - panelHeight / 2, 160, panelHeight, 1784890);
                            g.setColor(-1);
                            g.drawString("获得经验", GameConfig.halfWidth, GameConfig.halfHeight - panelHeight / 2 + 11, 17);
                            for (i1 = 0; i1 < GameScreen.heroes.length; i1++) {
                                g.drawString(new StringBuffer().append(GameScreen.labels[GameScreen.heroes[i1].typeIndex]).append("获得:").append(GameScreen.heroes[i1].level == 99 ? 0 : rewardAmount).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - panelHeight / 2 + 11) + 24 + i1 * 21, 0);
                            }

                            break;
                        }
                        case 2: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - 33, 160, 67, 1784890);
                            g.setColor(-1);
                            g.drawString(new StringBuffer().append(GameScreen.labels[GameScreen.heroes[currentIndex].typeIndex]).append("升级了").toString(), GameConfig.halfWidth, GameConfig.halfHeight - 33 + 11, 17);
                            g.drawString(new StringBuffer().append(heroStats[currentIndex][6]).append("级->").append(GameScreen.heroes[currentIndex].level).append("级").toString(), GameConfig.halfWidth, (GameConfig.halfHeight - 33 + 11) + 24, 17);
                            break;
                        }

                        case 3: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - 86, 160, 172, 1784890);
                            g.setColor(-1);
                            g.drawString(GameScreen.labels[GameScreen.heroes[currentIndex].typeIndex], GameConfig.halfWidth, GameConfig.halfHeight - 86 + 11, 17);
                            g.drawString("武力", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 42, 36);
                            g.drawString("防御", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 63, 36);
                            g.drawString("抵挡", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 84, 36);
                            g.drawString("灵力", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 105, 36);
                            g.drawString("御魔", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 126, 36);
                            g.drawString("会心", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 147, 36);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[currentIndex].attack - heroStats[currentIndex][0]), GameScreen.heroes[currentIndex].attack - heroStats[currentIndex][0], 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[currentIndex].defense - heroStats[currentIndex][1]), GameScreen.heroes[currentIndex].defense - heroStats[currentIndex][1], 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 5 - 60, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7, 2, (GameScreen.heroes[currentIndex].block - heroStats[currentIndex][2]) % 100, 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 17 - 55, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7, GfxUtil.countDigits((GameScreen.heroes[currentIndex].block - heroStats[currentIndex][2]) / 100), (GameScreen.heroes[currentIndex].block - heroStats[currentIndex][2]) / 100, 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[currentIndex].spirit - heroStats[currentIndex][3]), GameScreen.heroes[currentIndex].spirit - heroStats[currentIndex][3], 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[currentIndex].magicDefense - heroStats[currentIndex][4]), GameScreen.heroes[currentIndex].magicDefense - heroStats[currentIndex][4], 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 5 - 60, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7, 2, (GameScreen.heroes[currentIndex].crit - heroStats[currentIndex][5]) % 100, 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7);
                            g.drawImage(fightImages[30], (GameConfig.halfWidth + 80 - 12 - 17) - 55, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7, GfxUtil.countDigits((GameScreen.heroes[currentIndex].crit - heroStats[currentIndex][5]) / 100), (GameScreen.heroes[currentIndex].crit - heroStats[currentIndex][5]) / 100, 4);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].attack - heroStats[currentIndex][0]) * 4, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].attack - heroStats[currentIndex][0]) * 4, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].defense - heroStats[currentIndex][1]) * 4, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].defense - heroStats[currentIndex][1]) * 4, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 0);
                            g.setClip(((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[currentIndex].block - heroStats[currentIndex][2]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 7, 7);
                            g.drawImage(fightImages[34], ((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[currentIndex].block - heroStats[currentIndex][2]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].spirit - heroStats[currentIndex][3]) * 4, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].spirit - heroStats[currentIndex][3]) * 4, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].magicDefense - heroStats[currentIndex][4]) * 4, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[currentIndex].magicDefense - heroStats[currentIndex][4]) * 4, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 0);
                            g.setClip(((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[currentIndex].crit - heroStats[currentIndex][5]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 7, 7);
                            g.drawImage(fightImages[34], ((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[currentIndex].crit - heroStats[currentIndex][5]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            break;
                        }

                        case 4: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - (67 + rewards.length * 21) / 2, 160, 67 + rewards.length * 21, 1784890);
                            g.setColor(-1);
                            g.drawString("战斗获得", GameConfig.halfWidth, GameConfig.halfHeight - (67 + rewards.length * 21) / 2 + 11, 17);
                            g.drawString(new StringBuffer().append("获得:金钱").append(totalGold).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 35, 0);
                            for (i1 = 0; i1 < rewards.length; i1++) {
                                if (rewards[i1] == -2) {
                                    g.setColor(ItemMenu.palette[3]);
                                    g.drawString("获得:真气1点", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 56 + i1 * 21, 0);
                                } else {
                                    g.setColor(ItemMenu.palette[GameScreen.expressionStats[rewards[i1]][6]]);
                                    g.drawString(new StringBuffer().append("获得:").append(GameScreen.expressionNames[rewards[i1]][0]).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 56 + i1 * 21, 0);
                                }
                            }

                            break;
                        }
                    }
                    break;
                }

                case 16: {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if ((fadeBuffer[i1] >> 24 & 0xff) < 130) {
                        for (int i3 = 0; i3 < fadeBuffer.length; i3++) {
                            fadeBuffer[i3] += 0x8000000;
                        }

                    }
                    for (i1 = 0; i1 < GameConfig.screenHeight >> 4; i1++) {
                        g.drawRGB(fadeBuffer, 0, GameConfig.screenWidth, 0, i1 << 4, GameConfig.screenWidth, 16, true);
                    }

                    g.drawImage(fightImages[1], GameConfig.halfWidth, GameConfig.halfHeight, 3);
                    break;
                }

                case 21: {
                    boolean flag = false;
                    for (i1 = 0; i1 < monsters.length; i1++) {
                        if (monsters[i1].alive && monsters[i1].mode == 2) {
                            flag = true;
                            skillHitAnim.draw(g, monsters[i1].x, monsters[i1].y);
                        }
                    }

                    if (flag) {
                        if (BattleScene.stageId != -1) {
                            if (skillHitAnim.mode == 1) {
                                skillHitAnim.setMode(0);
                            }
                        } else if (BattleScene.stageId == -1 && skillHitAnim.mode == 0) {
                            skillHitAnim.setMode(1);
                        }
                        skillHitAnim.advance();
                    }
                    battleEffects.paint(g);
                    break;
                }

                case 24:
                case 25: {
                    battleEffects.paintTarget(g);
                    break;
                }

                case 28: {
                    battleAnimator.drawCurrentEnemy(g);
                    break;
                }

                case 29: {
                    battleAnimator.drawCurrentHero(g);
                    break;
                }

                case 30: {
                    for (int i7 = 0; i7 < monsters.length; i7++) {
                        if (monsters[i7].regen != 0 && monsters[i7].alive) {
                            if (waveStep >= waveOffsets[0].length - 3) {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[28], monsters[i7].x - (GfxUtil.countDigits(monsters[i7].regen) * 14) / 2, monsters[i7].y + waveOffsets[1][waveStep], 14, 18, GfxUtil.countDigits(monsters[i7].regen), monsters[i7].regen, 14);
                            } else {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[15], monsters[i7].x - (GfxUtil.countDigits(monsters[i7].regen) * 14) / 2, monsters[i7].y + waveOffsets[1][waveStep], 14, 18, GfxUtil.countDigits(monsters[i7].regen), monsters[i7].regen, 14);
                            }
                        }
                    }

                    for (i1 = 0; i1 < heroes.length; i1++) {
                        if (heroes[i1].regen != 0 && heroes[i1].alive) {
                            if (waveStep >= waveOffsets[0].length - 3) {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[28], heroes[i1].x - (GfxUtil.countDigits(heroes[i1].regen) * 14) / 2, heroes[i1].y + waveOffsets[1][waveStep], 14, 18, GfxUtil.countDigits(heroes[i1].regen), heroes[i1].regen, 14);
                            } else {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[15], heroes[i1].x - (GfxUtil.countDigits(heroes[i1].regen) * 14) / 2, heroes[i1].y + waveOffsets[1][waveStep], 14, 18, GfxUtil.countDigits(heroes[i1].regen), heroes[i1].regen, 14);
                            }
                        }
                    }

                    break;
                }

                case 33: {
                    battleAnimator.drawTargets(g);
                    break;
                }

                case 41: {
                    battleAnimator.drawSelection(g);
                    break;
                }

                case 43: {
                    BattleScene.paintPhaseOverlay(g);
                    break;
                }
            }
        }

        for (int l1x = 0; l1x < heroes.length; l1x++) {
            for (int l2 = 0; l2 < heroes[l1x].logValid.length; l2++) {
                if (!heroes[l1x].logValid[l2]) {
                    continue;
                }
                if (heroes[l1x].actionLog[l2][0] == 0) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(fightImages[14], (heroes[l1x].x + waveOffsets[heroes[l1x].actionLog[l2][1] << 1][heroes[l1x].actionLog[l2][2]]), (heroes[l1x].y + waveOffsets[(heroes[l1x].actionLog[l2][1] << 1) + 1][heroes[l1x].actionLog[l2][2]]), 33);
                } else if (heroes[l1x].actionLog[l2][0] < 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(fightImages[31], heroes[l1x].x, heroes[l1x].y + waveOffsets[(heroes[l1x].actionLog[l2][1] << 1) + 1][heroes[l1x].actionLog[l2][2]], 17);
                } else if (heroes[l1x].actionLog[l2][2] >= waveOffsets[0].length - 3) {
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (heroes[l1x].x - (GfxUtil.countDigits(heroes[l1x].actionLog[l2][0]) * 14) / 2) + waveOffsets[heroes[l1x].actionLog[l2][1] << 1][heroes[l1x].actionLog[l2][2]], heroes[l1x].y + waveOffsets[(heroes[l1x].actionLog[l2][1] << 1) + 1][heroes[l1x].actionLog[l2][2]], 14, 18, GfxUtil.countDigits(heroes[l1x].actionLog[l2][0]), heroes[l1x].actionLog[l2][0], 14);
                } else {
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (heroes[l1x].x - (GfxUtil.countDigits(heroes[l1x].actionLog[l2][0]) * 14) / 2) + waveOffsets[heroes[l1x].actionLog[l2][1] << 1][heroes[l1x].actionLog[l2][2]], heroes[l1x].y + waveOffsets[(heroes[l1x].actionLog[l2][1] << 1) + 1][heroes[l1x].actionLog[l2][2]], 14, 18, GfxUtil.countDigits(heroes[l1x].actionLog[l2][0]), heroes[l1x].actionLog[l2][0], 14);
                }
            }

        }

        for (int i2 = 0; i2 < monsters.length; i2++) {
            if (monsters[i2].gone) {
                continue;
            }
            for (int i2x = 0; i2x < monsters[i2].effectFlags.length; i2x++) {
                if (!monsters[i2].effectFlags[i2x]) {
                    continue;
                }
                if (monsters[i2].damageLog[i2x][0] == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(fightImages[14], (monsters[i2].x - (fightImages[14].getWidth()) / 2) + waveOffsets[monsters[i2].damageLog[i2x][1] << 1][monsters[i2].damageLog[i2x][2]], monsters[i2].y + waveOffsets[(monsters[i2].damageLog[i2x][1] << 1) + 1][monsters[i2].damageLog[i2x][2]], 0);
                } else {
                    if (monsters[i2].damageLog[i2x][0] < 0) {
                        monsters[i2].damageLog[i2x][0] = -monsters[i2].damageLog[i2x][0];
                        if (monsters[i2].damageLog[i2x][2] >= waveOffsets[0].length - 3) {
                            GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (monsters[i2].x - (GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]) * 14) / 2) + waveOffsets[monsters[i2].damageLog[i2x][1] << 1][monsters[i2].damageLog[i2x][2]], monsters[i2].y + waveOffsets[(monsters[i2].damageLog[i2x][1] << 1) + 1][monsters[i2].damageLog[i2x][2]], 14, 18, GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]), monsters[i2].damageLog[i2x][0], 14);
                        } else {
                            GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (monsters[i2].x - (GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]) * 14) / 2) + waveOffsets[monsters[i2].damageLog[i2x][1] << 1][monsters[i2].damageLog[i2x][2]], monsters[i2].y + waveOffsets[(monsters[i2].damageLog[i2x][1] << 1) + 1][monsters[i2].damageLog[i2x][2]], 14, 18, GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]), monsters[i2].damageLog[i2x][0], 14);
                        }
                    } else if (monsters[i2].damageLog[i2x][2] >= waveOffsets[0].length - 3) {
                        GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (monsters[i2].x - (GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]) * 14) / 2) + waveOffsets[monsters[i2].damageLog[i2x][1] << 1][monsters[i2].damageLog[i2x][2]], monsters[i2].y + waveOffsets[(monsters[i2].damageLog[i2x][1] << 1) + 1][monsters[i2].damageLog[i2x][2]], 14, 18, GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]), monsters[i2].damageLog[i2x][0], 14);
                    } else {
                        GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (monsters[i2].x - (GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]) * 14) / 2) + waveOffsets[monsters[i2].damageLog[i2x][1] << 1][monsters[i2].damageLog[i2x][2]], monsters[i2].y + waveOffsets[(monsters[i2].damageLog[i2x][1] << 1) + 1][monsters[i2].damageLog[i2x][2]], 14, 18, GfxUtil.countDigits(monsters[i2].damageLog[i2x][0]), monsters[i2].damageLog[i2x][0], 14);
                    }
                }
            }

        }

        int k = frameCounter;
        if (k < bobOffsets.length) {
            for (int j2 = 0; j2 < heroes.length; j2++) {
                if (!heroes[j2].alive) {
                    continue;
                }
                if (k == bobOffsets.length - 1) {
                    heroes[j2].healAmount = 0;
                    heroes[j2].tick = 0;
                }
                if (k >= bobOffsets.length - 3) {
                    if (heroes[j2].healAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[28], heroes[j2].healAmount, heroes[j2].x, (heroes[j2].y - 46) - bobOffsets[k], 14, 18, false);
                    }
                    if (heroes[j2].tick != 0) {
                        GfxUtil.drawNumber(g, fightImages[29], heroes[j2].tick, heroes[j2].x, (heroes[j2].y - 30) - bobOffsets[k], 14, 18, false);
                    }
                } else {
                    if (heroes[j2].healAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[15], heroes[j2].healAmount, heroes[j2].x, (heroes[j2].y - 46) - bobOffsets[k], 14, 18, false);
                    }
                    if (heroes[j2].tick != 0) {
                        GfxUtil.drawNumber(g, fightImages[13], heroes[j2].tick, heroes[j2].x, (heroes[j2].y - 30) - bobOffsets[k], 14, 18, false);
                    }
                }
            }

        }
        g.translate(-offsetX, -offsetY);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScriptSystem.render(g);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, topBarHeight);
        if (showHint) {
            g.setColor(-1);
            switch (hintPhase) {
                case 2: {
                    if (hintTimer / 5 % 2 == 0) {
                        g.drawString("左软键可秒杀怪物", hintX, 0, 0);
                    }
                    break;
                }

                case 0:
                case 1: {
                    g.drawString("左软键可秒杀怪物", hintX, 0, 0);
                    break;
                }
            }
        }
    }

    public static boolean isSideDefeated(int i) {
        int j = 0;
        if (i == 0) {
            for (j = 0; j < monsters.length; j++) {
                if (monsters[j].alive) {
                    return false;
                }
            }

        } else {
            for (j = 0; j < heroes.length; j++) {
                if (heroes[j].alive) {
                    return false;
                }
            }

        }
        return true;
    }

    public final void update() {
        allHeroesWaiting = false;
        heroesRested = false;
        if (retryCode != null && (stateCode & 0xffff) == retryCode[0] && (stateCode >> 16) == retryCode[1]) {
            retryCode = null;
            GameScreen.sceneState = 1;
            return;
        }

        for (int k = 0; k < heroes.length; k++) {
            if (heroes[k].mode == 1 || heroes[k].mode == 8) {
                heroes[k].advance();
            }
        }

        for (int l = 0; l < monsters.length; l++) {
            if (monsters[l].mode == 0 || monsters[l].mode == 2) {
                monsters[l].advance();
            }
        }

        TreeNode.debug = false;
        for (int l1 = 0; l1 < actionQueue.key.length; l1++) {
            if (actionQueue.flags[l1]) {
                continue;
            }
            if (TreeNode.debug) {
                break;
            }
            switch (actionQueue.key[l1]) {
                case 0:
                case 2: {
                    if (enemyPhase && ++frameCounter > 5) {
                        if (actionQueue.key[l1] == 0) {
                            int next;
                            if (attackMode == -1) {
                                savedX = monsters[monsterIndex].x;
                                savedY = monsters[monsterIndex].y;
                                for (int i4 = 0; i4 < monsters[monsterIndex].drops.length; i4 += 2) {
                                    if (GfxUtil.randomBelow(100) < monsters[monsterIndex].drops[i4 + 1]) {
                                        BattleScene.stageId = monsters[monsterIndex].drops[i4];
                                        if (BattleScene.stageId >= 0) {
                                            setEffectImage(BattleScene.stageId);
                                        }
                                        prependAction(24, actionQueue);
                                        completeAction(l1);
                                        return;
                                    }
                                }

                                BattleScene.stageId = -1;
                                if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].critChance()) {
                                    heroes[heroIndex].attacking = true;
                                }
                                next = 24;
                            } else {
                                attackPhase = 2;
                                next = 8;
                            }
                            prependAction(next, actionQueue);
                            completeAction(l1);
                            break;
                        }
                        frameCounter = -1;
                        damageMultiplier = 1;
                        attackMode = -1;
                        if (GfxUtil.randomBelow(100) < monsters[monsterIndex].stats[3]) {
                            damageMultiplier = 2;
                        }
                        heroIndex = GfxUtil.randomBelow(heroes.length);
                        while (!heroes[heroIndex].alive) {
                            heroIndex = ++heroIndex >= heroes.length ? 0 : heroIndex;
                        }

                        prependAction(0, actionQueue);
                        completeAction(l1);
                    }
                    break;
                }

                case 1: {
                    menuAnim.advance();
                    break;
                }

                case 5:
                case 18: {
                    menuAnim.advance();
                    if (menuAnim.isDone()) {
                        prependAction(1, actionQueue);
                        completeAction(l1);
                        menuAnim.setMode((subMenu << 1) + 1);
                    }
                    break;
                }

                case 6: {
                    switch (subMenu) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                            if (messageLines.size() * 20 > 130) {
                                scrollOffset--;
                                if (-scrollOffset == messageLines.size() * 20) {
                                    scrollOffset = 80;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }

                case 8: {
                    if (skillActive) {
                        switch (attackPhase) {
                            case 0:
                                if (skillEffect != null && skillEffect.isDone()) {
                                    skillActive = false;
                                    if (skillType < 0) {
                                        prependAction(5, actionQueue);
                                        completeAction(l1);
                                        continue;
                                    }
                                    startEnemyPhase(l1);
                                }
                                continue;

                            case 2:
                                frameCounter = -1;
                                prependAction(23, actionQueue);
                                completeAction(l1);
                                skillActive = false;
                                continue;

                            case 3:
                                skillEffect.advance();
                                if (skillEffect.isDone()) {
                                    skillActive = false;
                                    skillEffect.release();
                                    skillEffect = null;
                                    startEnemyPhase(l1);
                                }
                                continue;

                            default:
                                continue;
                        }
                    }
                    switch (attackPhase) {
                        case 0:
                            if (heroes[heroIndex].advance()) {
                                frameCounter = 0;
                                skillActive = true;
                                heroes[heroIndex].setMode(heroes[heroIndex].animState);
                                skillFlags = 0;
                                if (skillEffect != null) {
                                    skillEffect.release();
                                }
                                skillEffect = null;
                                skillEffect = new Animation("/animationFile/skill_3", 0);
                                if (attackMode != 100) {
                                    if ((skillType & 0x10) != 0) {
                                        switch (skillType & 7) {
                                            case 0:
                                                prependAction(15, actionQueue);
                                                completeAction(l1);
                                                return;
                                            default:
                                                continue;
                                        }
                                    }
                                    int l6 = GameScreen.expressionStats[selectedItem][0] >> 8 & 7;
                                    switch (attackMode) {
                                        case 0:
                                            heroes[targetIndex].heal();
                                            break;

                                        case 1:
                                            for (int j6 = 0; j6 < heroes.length; j6++) {
                                                if (heroes[j6].alive) {
                                                    if (l6 == 0) {
                                                        heroes[j6].heal();
                                                    } else {
                                                        if (l6 != 1) {
                                                            if (l6 != 2) {
                                                                continue;
                                                            }
                                                            heroes[j6].heal();
                                                        }
                                                        heroes[j6].restoreMana();
                                                    }
                                                }
                                            }
                                            break;

                                        case 2:
                                            if (l6 == 0) {
                                                heroes[targetIndex].heal();
                                                break;
                                            }
                                            heroes[targetIndex].restoreMana();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                            continue;

                        case 3:
                            skillEffect.advance();
                            if (skillEffect.isDone()) {
                                skillEffect.release();
                                skillEffect = null;
                                skillEffect = new Animation("/animationFile/skill_3", 0);
                                heroes[heroIndex].setMode(0);
                                skillActive = true;
                            }
                            continue;

                        default:
                            continue;
                    }
                }

                case 9: {
                    for (int l5 = 0; l5 < heroes.length; l5++) {
                        heroes[l5].advance();
                    }

                    if (heroes[0].isDone()) {
                        for (int i6 = 0; i6 < heroes.length; i6++) {
                            heroes[i6].takeDamage(0, this);
                            heroes[i6].setMode(heroes[i6].animState);
                        }

                        prependAction(5, actionQueue);
                        completeAction(l1);
                    }
                    break;
                }

                case 13: {
                    boolean flag2 = true;
                    for (int l3 = 0; l3 < monsters.length; l3++) {
                        if (!monsters[l3].alive && !monsters[l3].gone) {
                            if (!monsters[l3].advance()) {
                                flag2 = false;
                            }
                        }
                    }

                    if (flag2) {
                        for (int l4 = 0; l4 < monsters.length; l4++) {
                            if (!monsters[l4].alive) {
                                monsters[l4].gone = true;
                            }
                        }

                        if (!isSideDefeated(0)) {
                            startEnemyPhase(l1);
                            break;
                        }
                        frameCounter = 0;
                        resultState = 0;
                        playHeroEffects();
                        prependAction(14, actionQueue);
                        completeAction(l1);
                    }
                    break;
                }

                case 14: {
                    switch (resultState) {
                        case 0: {
                            int i4 = 25 + (GameScreen.heroes.length + 1) * 21;
                            if (i4 - panelHeight <= 1) {
                                panelHeight = i4;
                                resultState = 1;
                                currentIndex = 0;
                            } else {
                                panelHeight += (i4 - panelHeight) / 2;
                            }
                            break;
                        }
                    }
                    break;
                }

                case 20: {
                    switch (frameCounter) {
                        case 2: {
                            skillFlags |= 1;
                            prependAction(21, actionQueue);
                            completeAction(l1);
                            break;
                        }

                        case 0: {
                            heroes[heroIndex].x -= (heroes[heroIndex].x - (monsters[monsterIndex].x + 30)) >> 1;
                            heroes[heroIndex].y -= (heroes[heroIndex].y - monsters[monsterIndex].y) / 2;
                            switch (heroes[heroIndex].typeIndex) {
                                case 0: {
                                    heroes[heroIndex].setMode(3);
                                    break;
                                }

                                case 1:
                                case 2: {
                                    heroes[heroIndex].setMode(2);
                                    break;
                                }
                            }
                            break;
                        }

                        case 1: {
                            heroes[heroIndex].x = monsters[monsterIndex].x + 30;
                            heroes[heroIndex].y = monsters[monsterIndex].y + 1;
                            break;
                        }
                    }
                    break;
                }

                case 21: {
                    battleEffects.update(l1);
                    break;
                }

                case 22: {
                    heroes[heroIndex].setMode(heroes[heroIndex].animState);
                    frameCounter = -1;
                    int k1 = 0;
                    for (int l6 = 0; l6 < monsters.length; l6++) {
                        if (monsters[l6].stats[0] <= 0 && monsters[l6].alive) {
                            monsters[l6].alive = false;
                            monsters[l6].setMode(3);
                            k1 = 1;
                        }
                    }

                    if (k1 != 0) {
                        if (skillEffect != null) {
                            skillEffect.release();
                            skillEffect = null;
                        }
                        prependAction(13, actionQueue);
                        completeAction(l1);
                        return;
                    }
                    startEnemyPhase(l1);
                    break;
                }

                case 23: {
                    frameCounter = -1;
                    for (int j3 = 0; j3 < heroes.length; j3++) {
                        heroes[j3].visible = false;
                    }

                    for (int k3 = 0; k3 < monsters.length; k3++) {
                        monsters[k3].visible = false;
                    }

                    if (enemyPhase) {
                        monsters[monsterIndex].setMode(0);
                        prependAction(26, actionQueue);
                        completeAction(l1);
                        break;
                    }
                    if (heroes[heroIndex].x != savedX) {
                        heroes[heroIndex].x = savedX;
                        heroes[heroIndex].y = savedY;
                        break;
                    }
                    heroes[heroIndex].setMode(heroes[heroIndex].animState);
                    prependAction(22, actionQueue);
                    completeAction(l1);
                    break;
                }

                case 24:
                case 25: {
                    battleEffects.updateTarget(l1);
                    break;
                }

                case 26: {
                    if (attackPhase == 2) {
                        if (frameCounter > 10) {
                            frameCounter = -1;
                            attackPhase = -1;
                            monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                            monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                            if (attackMode == 1) {
                                for (int i3 = 0; i3 < heroes.length; i3++) {
                                    if (heroes[i3].alive) {
                                        heroes[i3].setMode(heroes[i3].animState);
                                    }
                                }

                            } else if (heroes[heroIndex].attacking) {
                                heroes[heroIndex].setMode(heroes[heroIndex].animState);
                            }
                            if (!isSideDefeated(1)) {
                                startNextRound(l1);
                                break;
                            }
                            battleResult = 1;
                            if (!randomSpawn && retryCode[0] != 999) {
                                playHeroEffects();
                                frameCounter = 0;
                                randomSpawn = true;
                                prependAction(-1, actionQueue);
                                completeAction(l1);
                                GameScreen.loadState = 6;
                                GameScreen.loading = true;
                                break;
                            }
                            resetGame();
                            return;
                        }
                        break;
                    }
                    monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                    monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                    if (monsters[monsterIndex].x <= monsters[monsterIndex].homeX) {
                        attackPhase = -1;
                        monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                        monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                        frameCounter = -1;
                        if (!isSideDefeated(1)) {
                            startNextRound(l1);
                            break;
                        }
                        battleResult = 1;
                        if (!randomSpawn && retryCode[0] != 999) {
                            playHeroEffects();
                            frameCounter = 0;
                            randomSpawn = true;
                            prependAction(-1, actionQueue);
                            completeAction(l1);
                            GameScreen.loadState = 7;
                            GameScreen.loading = true;
                            break;
                        }
                        resetGame();
                        return;
                    }
                    break;
                }

                case 27: {
                    ScriptSystem.updateEffects();
                    if (ScriptSystem.scriptDone) {
                        switch (ScriptSystem.startScript) {
                            case 2:
                                prependAction(2, actionQueue);
                                completeAction(l1);
                                handleKey(-5);
                                break;

                            case 1:
                                ScriptSystem.startScript = 2;
                                ScriptSystem.playScriptAt(0);
                                break;

                            case 8:
                                prependAction(2, actionQueue);
                                completeAction(l1);
                                handleKey(-5);
                                break;

                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                prependAction(menuAction, actionQueue);
                                completeAction(l1);
                                break;

                            case 14:
                                GameConfig.sceneNumber = 98;
                                GameConfig.entryIndex = 0;
                                GameMIDlet.canvas.switchScene(4);
                                GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
                                break;
                        }
                    }
                    continue;
                }

                case 28: {
                    battleAnimator.updateEnemyTurn(l1);
                    break;
                }

                case 29: {
                    battleAnimator.updateHeroTurn(l1);
                    break;
                }

                case 30: {
                    waveStep++;
                    if (waveStep == 9) {
                        waveStep = 0;
                        for (int i5 = 0; i5 < monsters.length; i5++) {
                            if (monsters[i5].alive) {
                                monsters[i5].stats[0] += monsters[i5].regen;
                                if (monsters[i5].stats[0] > monsters[i5].stats[10]) {
                                    monsters[i5].stats[0] = monsters[i5].stats[10];
                                }
                            }
                        }

                        for (int j5 = 0; j5 < heroes.length; j5++) {
                            if (heroes[j5].alive) {
                                GameScreen.heroes[j5].hp += heroes[j5].regen;
                                if (GameScreen.heroes[j5].hp > GameScreen.heroes[j5].maxHp) {
                                    GameScreen.heroes[j5].hp = GameScreen.heroes[j5].maxHp;
                                    heroes[j5].takeDamage(0, this);
                                    heroes[j5].setMode(heroes[j5].animState);
                                }
                            }
                        }

                        completeAction(l1);
                    }
                    break;
                }

                case 31: {
                    if (monsters[monsterIndex].advance()) {
                        monsters[monsterIndex].gone = true;
                        if (!isSideDefeated(0)) {
                            completeAction(l1);
                        } else {
                            frameCounter = 0;
                            resultState = 0;
                            playHeroEffects();
                            prependAction(14, actionQueue);
                            completeAction(l1);
                        }
                    }
                    break;
                }

                case 32: {
                    boolean flag = false;
                    if (!heroesRested) {
                        for (int i2 = 0; i2 < heroes.length; i2++) {
                            switch (heroes[i2].typeIndex) {
                                case 0: {
                                    if (heroes[i2].mode == 9 && heroes[i2].advance()) {
                                        heroes[i2].setMode(10);
                                    }
                                    break;
                                }

                                case 1:
                                case 2: {
                                    if (heroes[i2].mode == 6 && heroes[i2].advance()) {
                                        heroes[i2].setMode(7);
                                    }
                                    break;
                                }
                            }
                        }

                    }
                    for (int j2 = 0; j2 < heroes.length; j2++) {
                        switch (heroes[j2].typeIndex) {
                            case 0: {
                                if (heroes[j2].mode == 9) {
                                    flag = true;
                                }
                                break;
                            }

                            case 1:
                            case 2: {
                                if (heroes[j2].mode == 6) {
                                    flag = true;
                                }
                                break;
                            }
                        }
                    }

                    if (!flag) {
                        completeAction(l1);
                    }
                    heroesRested = true;
                    break;
                }

                case 33: {
                    battleAnimator.updateAttack(l1);
                    break;
                }

                case 34: {
                    battleAnimator.startEnemyAction(monsters, l1);
                    break;
                }

                case 35: {
                    battleAnimator.startHeroAction(heroes, l1);
                    break;
                }

                case 36: {
                    completeAction(l1);
                    break;
                }

                case 37: {
                    battleAnimator.tickEffects(monsters, heroes);
                    startEnemyPhase(l1);
                    break;
                }

                case 40:
                case 39:
                case 38: {
                    if (!allHeroesWaiting) {
                        for (int k2 = 0; k2 < heroes.length; k2++) {
                            switch (heroes[k2].typeIndex) {
                                case 0: {
                                    if ((heroes[k2].mode == 6 || heroes[k2].mode == 7) && heroes[k2].advance()) {
                                        if (GameScreen.heroes[heroes[k2].typeIndex].hp <= 0) {
                                            heroes[k2].setMode(9);
                                            growActionQueue(32, actionQueue);
                                        } else {
                                            heroes[k2].setMode(heroes[k2].animState);
                                        }
                                    }
                                    break;
                                }

                                case 1:
                                case 2: {
                                    if ((heroes[k2].mode == 4 || heroes[k2].mode == 5) && heroes[k2].advance()) {
                                        if (GameScreen.heroes[heroes[k2].typeIndex].hp <= 0) {
                                            heroes[k2].setMode(6);
                                            growActionQueue(32, actionQueue);
                                        } else {
                                            heroes[k2].setMode(heroes[k2].animState);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    boolean flag1 = false;
                    for (int l2 = 0; l2 < heroes.length; l2++) {
                        switch (heroes[l2].typeIndex) {
                            case 0: {
                                if (heroes[l2].mode == 6 || heroes[l2].mode == 7) {
                                    flag1 = true;
                                }
                                break;
                            }

                            case 1:
                            case 2: {
                                if (heroes[l2].mode == 4 || heroes[l2].mode == 5) {
                                    flag1 = true;
                                }
                                break;
                            }
                        }
                    }

                    if (!flag1) {
                        completeAction(l1);
                    }
                    allHeroesWaiting = true;
                    break;
                }

                case 41: {
                    battleAnimator.updateSelection(l1);
                    break;
                }

                case 43: {
                    BattleScene.advancePhase(l1);
                    break;
                }
            }
        }


        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i].gone) {
                continue;
            }
            for (int j1 = 0; j1 < monsters[i].effectFlags.length; j1++) {
                if (!monsters[i].effectFlags[j1]) {
                    continue;
                }
                monsters[i].damageLog[j1][2]++;
                if (monsters[i].damageLog[j1][2] == waveOffsets[monsters[i].damageLog[j1][1] << 1].length) {
                    monsters[i].effectFlags[j1] = false;
                }
            }

        }

        for (int k1 = 0; k1 < heroes.length; k1++) {
            for (int i2 = 0; i2 < heroes[k1].logValid.length; i2++) {
                if (!heroes[k1].logValid[i2]) {
                    continue;
                }
                heroes[k1].actionLog[i2][2]++;
                if (heroes[k1].actionLog[i2][2] == waveOffsets[heroes[k1].actionLog[i2][1] << 1].length) {
                    heroes[k1].logValid[i2] = false;
                }
            }

        }

        frameCounter++;
        if (frameCounter > 100000) {
            frameCounter = 0;
        }
        sortSprites();
        if (showHint) {
            switch (hintPhase) {
                case 0: {
                    if (hintX >= 1) {
                        hintX >>= 1;
                    } else {
                        hintX = 0;
                        hintPhase = 1;
                    }
                    break;
                }

                case 1: {
                    hintTimer++;
                    if (hintTimer == 10) {
                        hintPhase = 2;
                        hintTimer = 0;
                    }
                    break;
                }

                case 2: {
                    hintTimer++;
                    if (hintTimer == 35) {
                        showHint = false;
                    }
                    break;
                }
            }
        } else if (topBarHeight > 0) {
            topBarHeight -= 4;
        }
    }

    public final void playHeroEffects() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].effects != null) {
                int j = heroes[i].effects.length;
                for (int k = 0; k < j; k++) {
                    battleAnimator.removeEffect(heroes[i], 0);
                }

            }
        }

    }

    private void startNextRound(int i) {
        int j = 0;
        for (j = 0; j < monsters.length; j++) {
            monsterIndex = j;
            if (monsters[monsterIndex] != null && monsters[monsterIndex].alive && !monsters[monsterIndex].acted && !FightEffects.hasStunEffect(monsters[j])) {
                monsters[monsterIndex].acted = true;
                frameCounter = -1;
                prependAction(2, actionQueue);
                completeAction(i);
                return;
            }
        }

        for (j = 0; j < monsters.length; j++) {
            if (monsters[j] != null && monsters[j].alive) {
                monsters[j].acted = false;
            }
        }

        for (j = 0; j < heroes.length; j++) {
            if (heroes[j].alive) {
                heroes[j].attacking = false;
                heroes[j].takeDamage(0, this);
                heroes[j].setMode(heroes[j].animState);
            }
        }

        heroIndex = 0;
        stateCode++;
        stateCode &= 0xffff;
        frameCounter = 0;
        enemyPhase = false;
        turnIndex = 0;
        heroIndex = 0;
        monsterIndex = 0;
        appendAction(34, actionQueue);
        appendAction(35, actionQueue);
        appendAction(36, actionQueue);
        appendAction(37, actionQueue);
        waveStep = 0;
        completeAction(i);
    }

    private void startEnemyPhase(int i) {
        for (int j = 0; j < heroes.length; j++) {
            heroes[j].visible = false;
        }

        for (int k = 0; k < monsters.length; k++) {
            monsters[k].visible = false;
        }

        targetAlive = false;
        BattleScene.stageId = -1;
        for (int l = 0; l < heroes.length; l++) {
            if (heroes[heroIndex] != null && heroes[heroIndex].alive && !heroes[heroIndex].active && !FightEffects.hasStunEffect(heroes[heroIndex])) {
                menuAnim.setMode(0);
                subMenu = 0;
                prependAction(5, actionQueue);
                completeAction(i);
                switch (heroIndex) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                        attackConfirmed = true;
                        BattleScene.stageId = GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[GameScreen.heroes[heroes[heroIndex].typeIndex].selectedSkill];
                        skillLevel = GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(BattleScene.stageId);
                        setEffectImage(BattleScene.stageId);
                        if (BattleScene.cursor != null) {
                            BattleScene.cursor.setMode(0);
                        }
                        savedX = heroes[heroIndex].x;
                        savedY = heroes[heroIndex].y;
                        heroes[heroIndex].active = true;
                        prependAction(21, actionQueue);
                        completeAction(i);
                        if (!monsters[monsterIndex].alive) {
                            for (int i1 = 0; i1 < monsters.length; i1++) {
                                if (monsters[i1].alive) {
                                    monsterIndex = i1;
                                    return;
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            heroIndex++;
            heroIndex %= heroes.length;
        }

        for (int j1 = 0; j1 < heroes.length; j1++) {
            if (heroes[j1].alive) {
                heroes[j1].active = false;
            }
        }

        frameCounter = 0;
        stateCode |= 0x10000;
        enemyPhase = true;
        startNextRound(i);
    }

    private void drawStatusPanel(Graphics g) {
        g.translate(0, 19);
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            statusAnim.setMode(GameScreen.heroes[i].typeIndex + 3);
            statusAnim.draw(g, 18 + i * 78, GameConfig.screenHeight - 52);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(fightImages[5], 3 + i * 78, GameConfig.screenHeight - 56, 0);
            for (int j = 0; j < 3; j++) {
                g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + j * 10, 36, 5);
                g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + j * 10) - 15, 0);
            }

            int k = GfxUtil.scaleValue(36, GameScreen.heroes[i].hp, GameScreen.heroes[i].maxHp);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 0, k, 5);
            g.drawImage(fightImages[22], 41 + i * 78, (GameConfig.screenHeight - 48) + 0, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 0, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 0, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxHp), GameScreen.heroes[i].maxHp, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].hp), GameScreen.heroes[i].hp, 4);
            int l = GfxUtil.scaleValue(36, GameScreen.heroes[i].mp, GameScreen.heroes[i].maxMp);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 10, l, 5);
            g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + 10) - 5, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 10, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 10, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMp), GameScreen.heroes[i].maxMp, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mp), GameScreen.heroes[i].mp, 4);
            int i1 = GfxUtil.scaleValue(36, GameScreen.heroes[i].mana, GameScreen.heroes[i].maxMana);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 20, i1, 5);
            g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + 20) - 10, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 20, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 20, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMana), GameScreen.heroes[i].maxMana, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mana), GameScreen.heroes[i].mana, 4);
        }

        g.translate(0, -19);
    }

    private static void drawFrame(Graphics g, int i, int j, int k, int l) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(72223);
        g.fillRect(i, j, k, l);
        g.setColor(9939622);
        g.fillRect(i + 1, j + 1, k - 2, l - 2);
        g.setColor(3372152);
        g.fillRect(i + 2, j + 2, k - 4, l - 4);
    }

    private void drawMenu(Graphics g) {
        int k = 0;
        switch (subMenu) {
            case 0:
            case 4: {
                k = candidates.length;
                drawFrame(g, 0, 100, 120, 145);
                g.setColor(468263);
                g.drawRect(5, 107, 110, 130);
                g.setColor(-1);
                g.drawString("名称", 15, 108, 0);
                GfxUtil.drawScrollBar(g, 100, 140, candidates.length, 75, menuPage, 3, fightImages[35]);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(9939622);
                for (int l = 0; l < 5; l++) {
                    g.drawLine(10, 129 + l * 24, 85, 129 + l * 24);
                }

                for (int l1 = 0; l1 < 4 && l1 < k; l1++) {
                    g.setColor(subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].mp < Actor2.skillTable[candidates[menuPage + l1]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + l1])] ? 6052956 : 9686489 : GameScreen.heroes[heroes[heroIndex].typeIndex].mana < Actor2.skillTable[candidates[menuPage + l1]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + l1])] ? 6052956 : 9686489);
                    g.drawString(Actor2.skillNames[candidates[menuPage + l1]][0], 15, 130 + l1 * 24, 0);
                }
                drawFrame(g, 120, 100, 120, 145);
                g.setColor(-1);
                g.setClip(123, 102, 110, 140);
                int i1 = messageLines.size();
                for (int l2 = 0; l2 < i1; l2++) {
                    g.drawString((String) messageLines.elementAt(l2), 123, 103 + l2 * 20 + scrollOffset, 20);
                }
                break;
            }

            case 3:
            case 2: {
                k = candidates.length;
                drawFrame(g, 0, 100, 155, 145);
                g.setColor(468263);
                g.drawRect(5, 107, 145, 130);
                g.setColor(-1);
                g.drawString("名称", 15, 108, 0);
                g.drawString(subMenu == 3 ? "数量" : "价钱", 100, 108, 0);
                GfxUtil.drawScrollBar(g, 135, 140, candidates.length, 75, menuPage, 3, fightImages[35]);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(9939622);
                for (int i2 = 0; i2 < 5; i2++) {
                    g.drawLine(10, 129 + i2 * 24, 130, 129 + i2 * 24);
                }

                g.setColor(9686489);
                for (int i3 = 0; i3 < 4 && i3 < k; i3++) {
                    if (subMenu == 2) {
                        g.drawString(GameScreen.expressionNames[candidates[menuPage + i3]][0], 15, 130 + i3 * 24, 0);
                        g.drawString(new StringBuffer().append("").append(GameScreen.expressionStats[candidates[menuPage + i3]][1]).toString(), 110, 130 + i3 * 24, 17);
                        continue;
                    }
                    g.drawString(GameScreen.expressionNames[ItemMenu.inventory[candidates[menuPage + i3]][0]][0], 15, 130 + i3 * 24, 0);
                    g.drawString(Integer.toString(ItemMenu.inventory[candidates[menuPage + i3]][1]), 110, 130 + i3 * 24, 17);
                }
                g.drawImage(fightImages[33], 55, GameConfig.screenHeight - 94, 0);
                GfxUtil.drawNumberAligned(g, fightImages[30], ItemMenu.gold, 70, GameConfig.screenHeight - 91, 5, 7, 4, true);
                drawFrame(g, 155, 100, 85, 145);
                g.setColor(-1);
                g.setClip(157, 102, 80, 140);
                int i5 = messageLines.size();
                for (int i6 = 0; i6 < i5; i6++) {
                    g.drawString((String) messageLines.elementAt(i6), 158, 103 + i6 * 20 + scrollOffset, 20);
                }
                break;
            }

            default:
                return;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(fightImages[19], 5, 135 + menuRow * 24, 0);
    }

    public final void addAction(int i, int j) {
        if (!heroes[j].alive) {
            return;
        }
        if (heroes[j].attacking) {
            growActionQueue(38, actionQueue);
            switch (heroes[j].typeIndex) {
                case 1:
                case 2:
                    heroes[j].setMode(4);
                    break;

                case 0:
                    heroes[j].setMode(7);
                    break;
            }
        } else {
            growActionQueue(40, actionQueue);
            switch (heroes[j].typeIndex) {
                default:
                    break;

                case 1:
                case 2:
                    heroes[j].setMode(5);
                    break;

                case 0:
                    heroes[j].setMode(6);
                    break;
            }
        }
        int k = (monsters[monsterIndex].stats[5] * (6660000 / (GameScreen.heroes[j].magicDefense + 666))) / 10000;
        k = k / i >= 0 ? k / i : 0;
        k *= damageMultiplier;
        if (heroes[j].attacking) {
            k >>= 1;
        }
        heroes[j].logAction(k < 10 ? GfxUtil.randomBelow(10) + 10 : k, this);
    }

    public final void monsterBlastHero(int i, int j) {
        if (heroes[j].attacking) {
            growActionQueue(38, actionQueue);
            switch (heroes[j].typeIndex) {
                case 1:
                case 2:
                    heroes[j].setMode(4);
                    break;

                case 0:
                    heroes[j].setMode(7);
                    break;
            }
        } else {
            growActionQueue(40, actionQueue);
            switch (heroes[j].typeIndex) {
                default:
                    break;

                case 1:
                case 2:
                    heroes[j].setMode(5);
                    break;

                case 0:
                    heroes[j].setMode(6);
                    break;
            }
        }
        System.out.println(new StringBuffer()
                .append("bugbear[iBugbearNum].shBugbearData[1]=").append(monsters[monsterIndex].stats[1]).toString());
        System.out.println(GameScreen.heroes[j].defense);
        int k = (monsters[monsterIndex].stats[1] * (6660000 / (GameScreen.heroes[j].defense + 666))) / 10000;
        k = k / i >= 0 ? k / i : 0;
        k *= damageMultiplier;
        if (heroes[j].attacking) {
            k >>= 1;
        }
        heroes[j].logAction(k < 10 ? GfxUtil.randomBelow(10) + 10 : k, this);
    }

    public final int calcHeroHitDamage(int i) {
        damageMultiplier = 1;
        if (GfxUtil.randomBelow(100) < monsters[i].stats[4]) {
            return 0;
        }
        int j = (GameScreen.heroes[heroes[heroIndex].typeIndex].attack * (6660000 / (monsters[i].stats[2] + 666))) / 10000;
        if (j <= 0) {
            j = 1;
        }
        if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].hitChance()) {
            j *= 2;
        }
        return j;
    }

    public final int calcSkillDamage(int i, int j) {
        damageMultiplier = 1;
        int k = (i * (6660000 / (monsters[j].stats[6] + 666))) / 10000;
        if (k <= 0) {
            k = 1;
        }
        if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].hitChance()) {
            k *= 2;
        }
        if (k <= 0) {
            k = 1;
        }
        return k;
    }

    private boolean finishLastMonster(int i) {
        int j = 0;
        for (int k = 0; k < monsters.length; k++) {
            if (!monsters[k].gone) {
                j++;
                monsterIndex = k;
                if (j == 2) {
                    return false;
                }
            }
        }

        prependAction(2, actionQueue);
        completeAction(i);
        handleKey(-5);
        return true;
    }

    public static void appendAction(int i, TreeNode treenode) {
        TreeNode treenode1 = null;
        for (treenode1 = treenode; treenode1.right != null;) {
            treenode1 = treenode1.right;
        }

        treenode1.right = new TreeNode(i);
        treenode1.right.next = treenode1;
    }

    public static void prependAction(int i, TreeNode treenode) {
        TreeNode treenode1 = null;
        for (treenode1 = treenode; treenode1.left != null;) {
            treenode1 = treenode1.left;
        }

        treenode1.left = new TreeNode(i);
        treenode1.left.parent = treenode1;
    }

    private static void growActionQueue(int i, TreeNode treenode) {
        int[] ai = new int[treenode.key.length + 1];
        int[] ai1 = new int[treenode.count.length + 1];
        boolean[] aflag = new boolean[treenode.flags.length + 1];
        System.arraycopy(treenode.key, 0, ai, 0, actionQueue.key.length);
        System.arraycopy(treenode.count, 0, ai1, 0, actionQueue.key.length);
        System.arraycopy(treenode.flags, 0, aflag, 0, actionQueue.key.length);
        ai[ai.length - 1] = i;
        ai1[ai1.length - 1] = 0;
        aflag[aflag.length - 1] = false;
        treenode.key = ai;
        treenode.count = ai1;
        treenode.flags = aflag;
    }

    public static void completeAction(int index) {
        actionQueue.flags[index] = true;
        for (int i = 0; i < actionQueue.flags.length; i++) {
            if (!actionQueue.flags[i]) {
                return;
            }
        }
        TreeNode.debug = true;
        TreeNode treenode = actionQueue;
        boolean marked = true;
        outer:
        while (true) {
            treenode.marked = marked;
            while (actionQueue != null) {
                while (actionQueue != null) {
                    if (!actionQueue.marked) {
                        return;
                    }
                    if (actionQueue.left != null) {
                        actionQueue = actionQueue.left;
                        continue;
                    }
                    if (actionQueue.right == null) {
                        break;
                    }
                    actionQueue = actionQueue.right;
                }
                if (actionQueue.right != null && actionQueue.right.marked) {
                    actionQueue = actionQueue.right;
                    return;
                }
                if (actionQueue.parent == null) {
                    if (actionQueue.next != null) {
                        actionQueue = actionQueue.next;
                        actionQueue.right.next = null;
                        actionQueue.right = null;
                        continue;
                    }
                    // root reached: reset it to an empty queue
                    actionQueue.key = null;
                    actionQueue.count = null;
                    actionQueue.flags = null;
                    actionQueue.key = new int[1];
                    actionQueue.key[0] = 0;
                    actionQueue.count = new int[1];
                    actionQueue.count[0] = 0;
                    actionQueue.flags = new boolean[1];
                    actionQueue.flags[0] = false;
                    treenode = actionQueue;
                    marked = false;
                    continue outer;
                }
                actionQueue = actionQueue.parent;
                actionQueue.left.parent = null;
                actionQueue.left = null;
            }
            return;
        }
    }

    private void sortSprites() {
        Panel panel;
        int i = 0;
        for (i = 1; i < sprites.length; i++) {
            for (int j = i, k = i - 1; sprites[j].y < sprites[k].y || sprites[j].y == sprites[k].y && sprites[j].typeIndex > sprites[k].typeIndex; ) {
                panel = sprites[j];
                sprites[j] = sprites[k];
                sprites[k] = panel;
                if (--k < 0 || --j < 0) {
                    break;
                }
            }

        }

    }

    private int nextLivingHero(int i) {
        do {
            if (heroes[i = ((i + 1) % heroes.length)].alive != targetAlive) {
                break;
            }
        } while (true);
        return i;
    }

    private int prevLivingHero(int i) {
        do {
            if (--i < 0) {
                i = heroes.length - 1;
            }
            if (heroes[i].alive != targetAlive) {
                break;
            }
        } while (true);
        return i;
    }

    public final void setEffectImage(int skillId) {
        BattleScene.cursor = skillAnims[skillId];
    }

    public static void resetGame() {
        randomSpawn = true;
        GameScreen.loadState = 0;
        fadeBuffer = new int[GameConfig.screenWidth << 4];
        for (int i = 0; i < fadeBuffer.length; i++) {
            fadeBuffer[i] = 0xff0000;
        }
        fightImages[1] = GfxUtil.loadImage("/animationFile/fight/gameOver.png");
        enemyPhase = false;
        actionQueue.key[0] = 16;
        actionQueue.flags[0] = false;
    }

}
