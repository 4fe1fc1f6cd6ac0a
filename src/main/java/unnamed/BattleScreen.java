/*
 * Runs a turn-based battle between the party and a group of monsters. initBattle builds the
 * combatants, rewards and art from the shared GameScreen tables. The game loop then calls update
 * to advance state, render to draw it and handleKey for input, and all three dispatch on the
 * action codes in the slots of the current node of the static actionQueue tree. A step usually
 * ends by pushing its successor with prependAction or appendAction and calling completeAction,
 * which moves actionQueue to the next node to run; growActionQueue adds parallel slots so hit and
 * fall animations play alongside the current step. Hero turns, monster turns and round ends chain
 * through nextHeroTurn and nextMonsterTurn. A won battle ends in a result screen that pays out
 * experience, gold and items, and resetBattle then releases everything.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields such as heroes, monsters, actionQueue, rewards and the spawn flags can be reached
 * without the instance and keep their values until initBattle or resetBattle replaces them.
 * Instance fields hold the menu, timer and animation state of this screen object.
 */
public final class BattleScreen {

    public boolean paused;
    /**
     * When set, random encounters always spawn a single monster, and initBattle uses the hard-mode
     * stat and reward formulas for it.
     */
    public static boolean hardMode = false;
    /**
     * Pair checked at the start of every update. [0] is matched against the round in the low 16
     * bits of roundAndPhase and [1] against the phase in the high bits. On a match the pair is
     * cleared and GameScreen.sceneState becomes 1. When the party falls, a scripted battle whose
     * [0] is 999 goes to game over like a random one.
     */
    public static int[] scriptTrigger = null;
    /**
     * Sparse image table. initBattle fills only the indices the drawing code reads, showGameOver
     * loads slot 1, and resetBattle nulls every slot and then the array itself.
     */
    public static Image[] fightImages = null;
    /**
     * Target scope for items and skills. 2 means one hero, 1 every living hero, 0 a fallen hero,
     * and 100 the battle-ending item. -1 marks an item that cannot be used, and during the enemy
     * phase it marks a single-hero monster attack. Cursor drawing, item effects and the
     * monster-return step all branch on it.
     */
    public int targetMode;
    /**
     * Frame step of the regeneration popup in action 30. It runs from 0 to 8 as the y offset index
     * into popupOffsets[1]; at 9 the regeneration is applied and the step restarts at 0.
     */
    public int regenStep;
    /**
     * Popup paths. Row 2n holds x offsets and row 2n+1 holds y offsets for the path chosen by
     * damageLog[k][1]. The popup's step damageLog[k][2] indexes both rows, and the popup expires
     * when the step reaches the x row's length of 8. Only the regeneration popup, which uses its
     * own step, reaches the ninth y entry.
     */
    public int[][] popupOffsets;
    public int effectIndex;
    public int heroIndex;
    public int monsterIndex;
    public int savedHeroIndex;
    /**
     * Reset to 0 by initBattle. Set to 1 by action 26 once every hero is down.
     */
    public static int battleResult = 0;
    /**
     * Vertical pixel offset of the description text in the list menus. It is reset to 0 whenever
     * the selection changes and scrolled by action 6 in update.
     */
    public int scrollOffset;
    public int effectId;
    public int skillLevel;
    /**
     * Battle-side hero objects, one per party member. Their position, pose, damage log and alive
     * flag live here, while HP, MP, mana and stats are read from GameScreen.heroes.
     */
    public static Hero[] heroes = null;
    /**
     * In each monster, stats[0] is current HP, stats[10] its maximum, and stats[9] the height of
     * the HP bar above the sprite. stats[1] is set against hero defense and stats[5] against magic
     * defense. stats[2] and stats[6] reduce hero attacks and skills. stats[3] and stats[4] are
     * percent rolls for doubling damage and for dodging.
     */
    public static Enemy[] monsters = null;
    public Animation skillEffect;
    public Animation cursorAnim;
    public Animation menuAnim;
    public Animation[] skillAnims;
    public Animation skillHitAnim;
    public Animation statusAnim;
    /**
     * Heroes followed by monsters in one array. sortSprites reorders it every update so render can
     * paint it back to front.
     */
    public Panel[] sprites;
    /**
     * Action code to resume after a message box (action 4) or a finished script. Handlers store
     * their own slot's action here before showing a message.
     */
    public int menuAction;
    public int levelUpIndex;
    /**
     * Bit 1 is set when the melee approach ends (action 20) and bit 2 when an item is used. render
     * draws the item effect only while the field is 0, and update clears it once the hero's use
     * animation has finished.
     */
    public byte skillFlags;
    /**
     * The low 16 bits count rounds, starting at 1 and wrapping at 0xffff. Bit 16 is set when the
     * enemy phase begins. nextMonsterTurn increments the whole value and masks it with 0xffff,
     * which drops bit 16 again. For example, round 3 in the enemy phase is 0x10003.
     */
    public int roundAndPhase;
    /**
     * General per-step timer. It is incremented once at the end of every update and wraps to 0
     * past 100000. Steps set it to 0 or -1 to start their own count.
     */
    public int frameCounter;
    /**
     * Cursor row in the visible window of a list menu, 0 to 3.
     */
    public int menuRow;
    /**
     * Index of the first list entry in the visible window. The selected entry is
     * candidates[menuPage + menuRow].
     */
    public int menuPage;
    /**
     * Text shown by the message box action 4.
     */
    public static String message = "";
    /**
     * Item id, not an inventory row, of the entry under the cursor or of the item being used. It
     * indexes GameScreen.itemStats and itemTexts.
     */
    public int selectedItem;
    /**
     * High byte of itemStats[id][0] for the chosen item. Bit 0x10 marks special items whose low
     * three bits pick the rule. 0x20 marks revive items, 0x40 party-wide items, and the low three
     * bits otherwise choose HP, MP or both.
     */
    public int itemFlags;
    /**
     * Entries of the open list. In submenus 0 and 4 these are skill ids, in the shop (2) item ids,
     * and in the inventory (3) inventory row indices.
     */
    public int[] candidates;
    /**
     * Sub-step read by the item action 8 and the monster-return action 26. It is 2 when the step
     * should go straight to returning, 3 for replaying the effect, and -1 after a monster is back
     * home.
     */
    public int attackPhase;
    public int targetIndex;
    public int selectedIndex;
    public int savedSubMenu;
    /**
     * Description text wrapped into lines by GfxUtil.wrapText; drawMenu prints one line every 20
     * pixels.
     */
    public Vector messageLines;
    /**
     * Either 1 or 2. The monster damage routines multiply by it after a stats[3] roll in the enemy
     * phase, and the hero damage routines reset it to 1.
     */
    public byte damageMultiplier;
    public boolean skillActive;
    /**
     * True while monsters act; handleKey ignores all input during this phase.
     */
    public static boolean enemyPhase = false;
    /**
     * nextTargetHero and prevTargetHero stop only on heroes whose alive flag differs from this.
     * When it is true, they browse fallen heroes.
     */
    public boolean targetDead;
    /**
     * offsetY and offsetX translate the whole battle scene in render before anything is drawn, and
     * the translation is undone before the script layer and top bar.
     */
    public int offsetY;
    public int offsetX;
    /**
     * Rise in pixels for each of the seven frames a heal or MP number is shown. It climbs to 32
     * and then settles between 27 and 30.
     */
    public byte[] healRiseOffsets;
    /**
     * Tells the confirm key in the monster-target step (action 2) whether to start a skill (action
     * 21) or a melee approach (action 20).
     */
    public boolean usingSkill;
    /**
     * Current node of the action tree. Each node carries parallel arrays actions, count and done,
     * one entry per slot that runs at the same time, plus left, right, parent and prev links used
     * by the queue helpers at the bottom of this class.
     */
    public static TreeNode actionQueue = null;
    /**
     * Draws and updates hero actions (21) and monster actions (24, 25) for this screen.
     */
    public BattleScene battleEffects;
    public int resultState;
    /**
     * True for random encounters. False for scripted battles, whose monsterTypes and monsters are
     * set up before initBattle. Every way out of the battle sets it back to true.
     */
    public static boolean randomSpawn = true;
    /**
     * Lets a special item whose low flag bits are 0 end the battle (targetMode 100).
     */
    public static boolean escapeAllowed = false;
    /**
     * Set once the hit-reaction animations have been advanced this frame. Several 38–40 slots can
     * then run in one node without advancing heroes twice.
     */
    public boolean hurtAnimsAdvanced;
    /**
     * Same guard for the fall animations advanced by action 32 slots.
     */
    public boolean deathAnimsAdvanced;
    /**
     * While set, update slides, holds and blinks the hint text; afterwards the top bar shrinks.
     */
    public boolean showHint;
    public int hintPhase;
    public int hintTimer;
    public int hintX;
    /**
     * Height of the black bar at the top of the screen. initBattle sets it to 20, and it shrinks
     * by 4 a frame once the hint is over.
     */
    public int topBarHeight;
    /**
     * Flat list of (monster kind, stats row) byte pairs, one pair per monster. The kind selects
     * the animation and drop table, and the row selects GameScreen.bugbearData and bugbearSkills.
     */
    public static byte[] monsterTypes = null;
    /**
     * Snapshot of attack, defense, block, spirit, magic defense, crit and level per hero, taken at
     * battle start. The level-up screen shows current values minus these.
     */
    public int[][] heroStats;
    /**
     * Status-effect handler. It draws and updates actions 28, 29, 33 and 41, applies effect damage
     * in 34 and 35, and ticks effects in 37.
     */
    public FightEffects battleAnimator;
    /**
     * Row n-1 gives an x,y spot for each of n monsters.
     */
    public int[][][] formationPositions;
    /**
     * Experience each hero receives for winning; heroes at level 99 receive 0.
     */
    public int expReward;
    /**
     * Gold paid out on victory, built per monster and then multiplied in initBattle.
     */
    public short totalGold;
    /**
     * Item ids won, in the order rolled. -2 stands for a star point instead of an item. It is null
     * between battles.
     */
    public static short[] rewards = null;
    /**
     * savedX and savedY hold the acting hero's position before an action moves it, and action 23
     * puts the hero back there.
     */
    public int savedX;
    public int savedY;
    /**
     * Highlighted command in the main menu, 0 to 4. 1 is the plain attack, 0 and 4 are the two
     * skill lists, 2 the shop and 3 the inventory. 5 is a temporary value that the list's back key
     * replaces with savedSubMenu.
     */
    public int subMenu;
    /**
     * Current height of the result panel, grown toward its target height by action 14.
     */
    public int panelHeight;
    /**
     * One 16-row strip of ARGB pixels, screenWidth wide, created by showGameOver and tiled down
     * the screen while its alpha rises.
     */
    public static int[] fadeBuffer = null;

    /**
     * Sets defaults and builds the lookup tables. initBattle later overwrites most per-battle
     * fields, for example topBarHeight becomes 20 and hintX the screen width.
     */
    public BattleScreen() {
        paused = false;
        targetMode = 0;
        regenStep = 0;
        // Path 0 drifts left one pixel a frame (0 to -7) while rising from 50 to 88 pixels above
        // the sprite. Path 1 uses the same rise but drifts right.
        popupOffsets = new int[][]{
            {0, -1, -2, -3, -4, -5, -6, -7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93},
            {0, 1, 2, 3, 4, 5, 6, 7},
            {-50, -70, -80, -85, -88, -90, -91, -92, -93}
        };
        effectIndex = 0;
        heroIndex = 0;
        monsterIndex = 0;
        savedHeroIndex = 0;
        scrollOffset = 0;
        effectId = 0;
        skillLevel = 0;
        skillEffect = null;
        cursorAnim = null;
        menuAnim = null;
        skillAnims = null;
        skillHitAnim = null;
        statusAnim = null;
        sprites = null;
        menuAction = 0;
        levelUpIndex = 0;
        skillFlags = 0;
        roundAndPhase = 0;
        frameCounter = 0;
        menuRow = 0;
        menuPage = 0;
        selectedItem = 0;
        itemFlags = 0;
        candidates = null;
        attackPhase = 0;
        targetIndex = 0;
        savedSubMenu = 0;
        messageLines = new Vector();
        damageMultiplier = 1;
        skillActive = false;
        targetDead = false;
        offsetY = 0;
        offsetX = 0;
        healRiseOffsets = new byte[]{8, 16, 24, 32, 28, 30, 27};
        usingSkill = false;
        // Both effect helpers keep a reference back to this screen.
        battleEffects = new BattleScene(this);
        resultState = 0;
        hurtAnimsAdvanced = false;
        deathAnimsAdvanced = false;
        showHint = false;
        hintPhase = 0;
        hintTimer = 0;
        hintX = 0;
        topBarHeight = 30;
        heroStats = null;
        battleAnimator = new FightEffects(this);
        // For example, three monsters stand at (57,180), (67,222) and (57,260), on the left side
        // opposite the heroes placed near x 185–215.
        formationPositions = new int[][][]{
            {{57, 217}},
            {{57, 190}, {67, 245}},
            {{57, 180}, {67, 222}, {57, 260}},
            {{35, 190}, {72, 210}, {40, 230}, {77, 250}},
            {{35, 190}, {72, 205}, {40, 220}, {77, 235}, {45, 250}}
        };
        expReward = 0;
        totalGold = 0;
        savedX = 0;
        savedY = 0;
        subMenu = 0;
        panelHeight = 14;
    }

    /**
     * Prepares a new battle. It resets screen counters, loads animations and images, builds battle
     * heroes from the party, rolls or reads the monster list, derives monster stats and rewards,
     * places everyone, starts music and seeds the action queue. It must run before update, render
     * or handleKey, which all assume heroes, monsters, sprites, fightImages and actionQueue are
     * set.
     */
    public final void initBattle() {
        battleResult = 0;
        offsetX = 0;
        offsetY = 0;
        hintPhase = 0;
        hintTimer = 0;
        levelUpIndex = 0;
        topBarHeight = 20;
        subMenu = 0;
        hintX = GameConfig.screenWidth;
        skillHitAnim = new Animation("/animationFile/skill01", 0);
        statusAnim = new Animation("/animationFile/xtx", 0);
        // skillAnims is indexed by skill id, but only ids 0–9, 12 and 21 load an animation, and id
        // 11 reuses the object of id 2. selectSkillAnim can therefore leave BattleScene.skillAnim
        // null, which is why callers check it before setMode.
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
        // fight1.png is painted straight onto the canvas once as the opening frame and dropped at
        // once, so slot 0 stays null for the rest of the battle.
        fightImages[0] = GfxUtil.loadImage("/animationFile/fight/fight1.png");
        MapView.canvasGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        MapView.canvasGraphics.drawImage(fightImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        fightImages[0] = null;
        // Indices match the slots the drawing code reads. For example, 11 is the HP bar strip,
        // 26–29 and 13/15 are digit strips, 14 and 31 are whole-word popups, and 19 is the list
        // cursor.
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
        // Each party member's own typeIndex picks the hero animation file. The battle hero's
        // typeIndex is then overwritten with the slot number i, so
        // GameScreen.heroes[heroes[i].typeIndex] later finds the matching party record, and pose
        // switches on typeIndex really switch on slot.
        heroes = new Hero[GameScreen.heroes.length];
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            heroes[i] = new Hero(new StringBuffer()
                    .append("/animationFile/hero10").append(GameScreen.heroes[i].typeIndex).toString(), 0);
            heroes[i].setMode(0);
            heroes[i].typeIndex = i;
        }

        // Fixed spots for parties of one to three heroes; other party sizes get no position here.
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
        int entryCount = 0;
        // A random encounter rolls the group size. Hard mode always gives one monster; otherwise a
        // roll of 0–9 gives one, 10–39 two and 40–99 three.
        if (randomSpawn) {
            int roll = GfxUtil.randomBelow(100);
            if (hardMode) {
                entryCount = 1;
            } else if (roll < 10) {
                entryCount = 1;
            } else if (roll < 40) {
                entryCount = 2;
            } else if (roll < 100) {
                entryCount = 3;
            }
            // encounterTable holds (kind, stats row) byte pairs. Each monster picks a pair
            // uniformly, and entryCount is doubled so it counts bytes; three monsters fill six
            // entries.
            int choiceCount = ScriptSystem.encounterTable.length / 2;
            monsterTypes = new byte[entryCount *= 2];
            for (int i = 0; i < entryCount; i += 2) {
                int choice = GfxUtil.randomBelow(choiceCount);
                monsterTypes[i] = ScriptSystem.encounterTable[choice * 2];
                monsterTypes[i + 1] = ScriptSystem.encounterTable[choice * 2 + 1];
            }
            // monsters is sized here only for random battles. A scripted battle relies on
            // monsterTypes and a monsters array with at least monsterTypes.length / 2 slots being
            // set up before this call.
            monsters = new Enemy[entryCount / 2];
        } else {
            entryCount = monsterTypes.length;
        }
        expReward = 0;
        totalGold = 0;
        int entry = 0;
        // entry walks monsterTypes two bytes at a time, while monsterSlot counts monsters.
        for (int monsterSlot = 0; entry < entryCount; monsterSlot++) {
            byte kind = monsterTypes[entry];
            monsters[monsterSlot] = new Enemy(new StringBuffer()
                    .append("/animationFile/monster").append(kind).toString(), 0, kind);
            // Mode 3 is chosen only so its frame count can be logged; the monster then starts in
            // mode 0, which update advances every frame.
            monsters[monsterSlot].setMode(3);
            System.out.println(new StringBuffer()
                    .append("bugbear[j].getFrames()=").append(monsters[monsterSlot].stepCount()).toString());
            monsters[monsterSlot].setMode(0);
            // Columns 0–8 of the stats row are copied as they are and column 11 becomes stats[9],
            // the HP bar height. Scripted battles also read gold from column 10 and experience
            // from column 9 below.
            byte statsRow = monsterTypes[entry + 1];
            System.arraycopy(GameScreen.bugbearData[statsRow], 0, monsters[monsterSlot].stats, 0, 9);
            monsters[monsterSlot].stats[9] = GameScreen.bugbearData[statsRow][11];
            monsters[monsterSlot].skills = GameScreen.bugbearSkills[statsRow];
            // Random monsters ignore most of the copied row. Their HP, attack and defense are
            // rebuilt from the lead hero's level, so a group scales with the party.
            if (randomSpawn) {
                if (hardMode) {
                    // Hard-mode worked example at level 20. attackPercent is 40 + 2*5 = 50, so
                    // attack is (20*15 + 170) * 50 / 100 = 235. HP base is (20+30+60+45) / 2 * 11
                    // = 77 * 11 = 847. The spread brings it to 847 - 84 + 0..168, that is 763–931.
                    // Doubling gives 1526–1862, and two 20% boosts (one per 10 levels) turn 1526
                    // into 1831 and then 2197.
                    int attackPercent = 40 + GameScreen.heroes[0].level / 10 * 5;
                    monsters[monsterSlot].stats[1] = GameScreen.heroes[0].level * 15 + 170;
                    monsters[monsterSlot].stats[1] = monsters[monsterSlot].stats[1] * attackPercent / 100;
                    monsters[monsterSlot].stats[0] = (GameScreen.heroes[0].level * 1 + 30 + GameScreen.heroes[0].level * 3 + 45) / 2 * 11;
                    monsters[monsterSlot].stats[0] = monsters[monsterSlot].stats[0] - monsters[monsterSlot].stats[0] / 10 + GfxUtil.randomBelow(monsters[monsterSlot].stats[0] / 5);
                    monsters[monsterSlot].stats[0] *= 2;
                    int hpBoosts = GameScreen.heroes[0].level / 10;
                    for (int i = 0; i < hpBoosts; i++) {
                        monsters[monsterSlot].stats[0] = monsters[monsterSlot].stats[0] * 120 / 100;
                    }

                    // Defense 285 makes 6660000 / (285 + 666) = 7003, so hero attacks and skills
                    // land at about 70% of their raw value.
                    monsters[monsterSlot].stats[2] = 285;
                    monsters[monsterSlot].stats[6] = 285;
                    // Experience here is assigned, not added, so it is always a quarter of the
                    // lead hero's expToNextLevel. Each monster also adds level*2 gold and one -2
                    // reward, which becomes a star point when collected.
                    expReward = GameScreen.heroes[0].expToNextLevel / 4;
                    totalGold += GameScreen.heroes[0].level * 2;
                    addReward(-2);
                } else {
                    // Normal worked example at level 20. attackPercent is 25 + 10 = 35, so attack
                    // is 470 * 35 / 100 = 164. HP base is 77 * 6 = 462, and the spread 462 - 46 +
                    // 0..91 gives 416–507. Two 20% boosts take 416 to 499 and then 598.
                    int attackPercent = 25 + GameScreen.heroes[0].level / 10 * 5;
                    monsters[monsterSlot].stats[1] = GameScreen.heroes[0].level * 15 + 170;
                    monsters[monsterSlot].stats[1] = monsters[monsterSlot].stats[1] * attackPercent / 100;
                    monsters[monsterSlot].stats[0] = (GameScreen.heroes[0].level * 1 + 30 + GameScreen.heroes[0].level * 3 + 45) / 2 * 6;
                    monsters[monsterSlot].stats[0] = monsters[monsterSlot].stats[0] - monsters[monsterSlot].stats[0] / 10 + GfxUtil.randomBelow(monsters[monsterSlot].stats[0] / 5);
                    int hpBoosts = GameScreen.heroes[0].level / 10;
                    for (int i = 0; i < hpBoosts; i++) {
                        monsters[monsterSlot].stats[0] = monsters[monsterSlot].stats[0] * 120 / 100;
                    }

                    // Defense 74 makes 6660000 / 740 = 9000, so hero attacks land at 90% of their
                    // raw value.
                    monsters[monsterSlot].stats[2] = 74;
                    monsters[monsterSlot].stats[6] = 74;
                    // Each monster adds a twelfth of the lead hero's expToNextLevel, so a group of
                    // three pays a quarter. Gold adds level / 10 + 1 per monster, for example 3 at
                    // level 20.
                    expReward += GameScreen.heroes[0].expToNextLevel / 12;
                    totalGold += GameScreen.heroes[0].level / 10 + 1;
                    // The drop table for a kind holds (item id, percent) pairs. Each item is
                    // rolled on its own, so one monster can drop several items or none.
                    for (int i = 0; i < GameScreen.bugbearDrops[monsterTypes[entry]].length; i += 2) {
                        if (GfxUtil.randomBelow(100) < GameScreen.bugbearDrops[monsterTypes[entry]][i + 1]) {
                            addReward(GameScreen.bugbearDrops[monsterTypes[entry]][i]);
                        }
                    }

                }
            } else {
                // Scripted battles take fixed gold and experience straight from the stats row.
                totalGold += GameScreen.bugbearData[statsRow][10];
                expReward += GameScreen.bugbearData[statsRow][9];
                for (int i = 0; i < GameScreen.bugbearDrops[monsterTypes[entry]].length; i += 2) {
                    if (GfxUtil.randomBelow(100) < GameScreen.bugbearDrops[monsterTypes[entry]][i + 1]) {
                        addReward(GameScreen.bugbearDrops[monsterTypes[entry]][i]);
                    }
                }

            }
            // The running total is multiplied after every monster, so the factor compounds. With
            // usageCounts[2] = 1 and 3 gold per monster, three monsters give 3*2 = 6, then (6+3)*2
            // = 18, then (18+3)*2 = 42.
            totalGold *= SmsPurchaseScreen.usageCounts[2] + 1;
            // The final HP becomes the maximum in stats[10], which the HP bars divide by and
            // regeneration caps at.
            monsters[monsterSlot].stats[10] = monsters[monsterSlot].stats[0];
            // An empty array replaces null so the result screen can read rewards.length even when
            // nothing dropped.
            if (rewards == null) {
                rewards = new short[0];
            }
            entry += 2;
        }

        // A second multiplier applied once after the loop: twice usageCounts[3], or 1 when that is
        // 0. For example, 42 gold with usageCounts[3] = 2 becomes 168.
        int j1 = SmsPurchaseScreen.usageCounts[3] * 2;
        if (j1 == 0) {
            j1 = 1;
        }
        totalGold *= j1;
        // Row entryCount/2 - 1 of formationPositions fits the group size. The home copy is where
        // action 26 returns a monster after it attacks.
        for (int i = 0; i < entryCount / 2; i++) {
            monsters[i].x = formationPositions[entryCount / 2 - 1][i][0];
            monsters[i].y = formationPositions[entryCount / 2 - 1][i][1];
            monsters[i].homeX = formationPositions[entryCount / 2 - 1][i][0];
            monsters[i].homeY = formationPositions[entryCount / 2 - 1][i][1];
        }

        // The battle tune is selected whenever initBattle runs, but it is restarted only while
        // music is on.
        GameConfig.music.fileName = "6.mid";
        ScriptSystem.musicType = 0;
        if (GameConfig.musicOn) {
            GameConfig.music.stop();
            GameConfig.music.play(-1);
            GameConfig.music.resume();
        }
        // Each hero runs heal() with an amount of 0. The heal popup in render is drawn only for
        // non-zero amounts, so nothing appears.
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].healAmount = 0;
            heroes[i].heal();
        }

        cursorAnim = new Animation("/animationFile/point", 0);
        menuAnim = new Animation("/animationFile/menu", 0);
        heroIndex = 0;
        targetMode = 0;
        // Round 1 in the hero phase (bit 16 clear), the value scriptTrigger is compared with.
        roundAndPhase = 1;
        // Level-up stat gains on the result screen are measured against this snapshot.
        heroStats = new int[heroes.length][7];
        for (int i = 0; i < heroes.length; i++) {
            heroStats[i][0] = GameScreen.heroes[i].attack;
            heroStats[i][1] = GameScreen.heroes[i].defense;
            heroStats[i][2] = GameScreen.heroes[i].block;
            heroStats[i][3] = GameScreen.heroes[i].spirit;
            heroStats[i][4] = GameScreen.heroes[i].magicDefense;
            heroStats[i][5] = GameScreen.heroes[i].crit;
            heroStats[i][6] = GameScreen.heroes[i].level;
        }

        // Heroes come first, then monsters; sortSprites reorders the array by y during update.
        sprites = new Panel[heroes.length + monsters.length];
        for (int i = 0; i < heroes.length; i++) {
            sprites[i] = heroes[i];
        }

        for (int i = 0; i < monsters.length; i++) {
            sprites[i + heroes.length] = monsters[i];
        }

        // The root node is built from 9, which update plays as the opening animation before
        // prepending the first command menu (5).
        actionQueue = new TreeNode(9);
    }

    /**
     * Appends one id by copying into an array one element longer. The first call, while rewards is
     * null, makes a one-element array, and order is kept so the result screen lists drops as
     * rolled.
     */
    private static void addReward(int itemId) {
        if (rewards == null) {
            rewards = new short[1];
            rewards[0] = (short) itemId;
            return;
        }
        short[] newRewards = new short[rewards.length + 1];
        for (int j = 0; j < rewards.length; j++) {
            newRewards[j] = rewards[j];
        }

        newRewards[rewards.length] = (short) itemId;
        rewards = newRewards;
    }

    /**
     * Tears down a finished battle. It clears counters and shared statics, drops images, gives
     * fallen heroes a heal of 1, releases the hero, monster and effect animations, and stops
     * music. Until initBattle runs again, update and render must not be called, because heroes,
     * monsters and fightImages are null.
     */
    public final void resetBattle() {
        heroIndex = 0;
        monsterIndex = 0;
        menuAction = 0;
        roundAndPhase = 0;
        frameCounter = 0;
        menuRow = 0;
        menuPage = 0;
        message = "";
        selectedItem = 0;
        itemFlags = 0;
        candidates = null;
        attackPhase = 0;
        targetIndex = 0;
        damageMultiplier = 1;
        skillActive = false;
        enemyPhase = false;
        expReward = 0;
        totalGold = 0;
        rewards = null;

        for (int i = 0; fightImages != null && i < fightImages.length; i++) {
            fightImages[i] = null;
        }

        fightImages = null;
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        // Fallen heroes get healAmount 1 and heal() before their battle objects are released.
        for (int i = 0; heroes != null && i < heroes.length; i++) {
            if (heroes[i] != null && !heroes[i].alive) {
                heroes[i].healAmount = 1;
                heroes[i].heal();
            }
        }

        for (int i = 0; heroes != null && i < heroes.length; i++) {
            heroes[i].release();
            heroes[i] = null;
        }

        heroes = null;
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            monsters[i].release();
            monsters[i] = null;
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

    /**
     * Input entry point. During the enemy phase it does nothing. Otherwise it visits each
     * unfinished slot of the current node and reacts to that slot's action code. A handler that
     * accepts a key usually pushes the next action with prependAction and completes its slot,
     * which moves actionQueue on, so later iterations of the loop read the new node. Key -5
     * confirms and -7 backs out throughout, and the other negative codes move through lists and
     * targets.
     */
    public final void handleKey(int key) {
        key = KeyInput.normalizeKey(key);
        if (enemyPhase) {
            return;
        }
        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (actionQueue.done[slot]) {
                continue;
            }
            switch (actionQueue.actions[slot]) {
                // Choosing a hero as the target of a skill. -7 returns to the list (6), and -5 or
                // -6 confirms. Direction keys step through heroes whose alive flag differs from
                // targetDead.
                case 42:
                    switch (key) {
                        case -7: {
                            prependAction(6, actionQueue);
                            completeAction(slot);
                            continue;
                        }

                        // Confirming marks the acting hero, starts the skill action 21, saves the
                        // hero's spot for action 23, and pays the skill cost right away.
                        case -6:
                        case -5: {
                            heroes[heroIndex].acted = true;
                            prependAction(21, actionQueue);
                            completeAction(slot);
                            savedX = heroes[heroIndex].x;
                            savedY = heroes[heroIndex].y;
                            frameCounter = 0;
                            skillEffect = new Animation("/animationFile/skill01", 0);
                            // A skill cost is skillTable[id][5 + level]; a level-2 skill reads
                            // column 7. Skills from submenu 0 are paid in mp, which is floored at
                            // 0, and earn 10 mana capped at maxMana. Skills from submenu 4 are
                            // paid from mana.
                            if (subMenu == 0) {
                                GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.skillId][5 + skillLevel];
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
                            targetIndex = nextTargetHero(targetIndex);
                            continue;
                        }

                        case -3:
                        case -1: {
                            targetIndex = prevTargetHero(targetIndex);
                            continue;
                        }
                    }
                    continue;

                // Game-over screen: -5 leaves for scene 3.
                case 16: {
                    if (key == -5) {
                        GameMIDlet.canvas.switchScene(3);
                    }
                    break;
                }

                // Choosing a monster for a plain attack or a single-target skill.
                case 2: {
                    switch (key) {
                        case -7: {
                            // Back to the menu state stored in menuAction when the target step was
                            // opened.
                            prependAction(menuAction, actionQueue);
                            break;
                        }
                        case -5: {
                            heroes[heroIndex].acted = true;
                            // A skill starts action 21 and pays its cost now. A plain attack
                            // instead sets pose 2 for hero slots 0–2, starts the approach action
                            // 20 and earns 10 mana, capped at maxMana.
                            if (usingSkill) {
                                prependAction(21, actionQueue);
                                if (subMenu != 0) {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mana -= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])];
                                } else {
                                    GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.skillId][5 + skillLevel];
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
                            // The hero's spot is saved so action 23 can return it after the
                            // approach moves it next to the monster.
                            savedX = heroes[heroIndex].x;
                            savedY = heroes[heroIndex].y;
                            frameCounter = 0;
                            break;
                        }
                        case -4:
                        case -1: {
                            // Direction keys cycle monsterIndex with wraparound and skip fallen
                            // monsters, so at least one monster must be alive. continue skips
                            // completeAction, so the target step stays current.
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
                    // Reached only by -7 and -5, which both hand over to another action.
                    completeAction(slot);
                    break;
                }

                // Main command menu.
                case 1:
                    switch (key) {
                        case -5:
                            // Submenu 1 is the plain attack and needs no list; the others build
                            // candidates and the description first.
                            if (subMenu != 1) {
                                if (subMenu == 0 || subMenu == 2 || subMenu == 3 || subMenu == 4) {
                                    switch (subMenu) {
                                        // The skill lists show the first skill's description with
                                        // that list's stored level: skillLevels[0] for attack
                                        // skills and skillLevels[4] for magic skills.
                                        case 0:
                                            candidates = GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills;
                                            messageLines.removeAllElements();
                                            GfxUtil.wrapText(messageLines, Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[0],
                                                    GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevels[0]), 110, 0);
                                            break;
                                        // The shop lists the 13 consecutive item ids 140–152.
                                        case 2: {
                                            selectedItem = 80;
                                            int itemId = 140;
                                            candidates = new int[13];
                                            for (int i = 0; i < 13; i++) {
                                                candidates[i] = itemId;
                                                itemId++;
                                            }

                                            selectedItem = candidates[0];
                                            messageLines.removeAllElements();
                                            GfxUtil.wrapText(messageLines, GameScreen.itemTexts[selectedItem][1], 75, 0);
                                            break;
                                        }
                                        // Two passes over the inventory. The first counts rows
                                        // whose item has bit 8 of its flag byte (battle use) so
                                        // the array can be sized, and the second stores those row
                                        // indices in order.
                                        case 3: {
                                            ItemMenu.battleItemCount = 0;
                                            for (int i = 0; i < ItemMenu.itemKindCount; i++) {
                                                if ((GameScreen.itemStats[ItemMenu.inventory[i][0]][0] >> 8 & 8) != 0) {
                                                    ItemMenu.battleItemCount++;
                                                }
                                            }

                                            if (ItemMenu.battleItemCount != 0) {
                                                candidates = null;
                                                candidates = new int[ItemMenu.battleItemCount];
                                                for (int filled = 0, i = 0; i < ItemMenu.itemKindCount; i++) {
                                                    if ((GameScreen.itemStats[ItemMenu.inventory[i][0]][0] >> 8 & 8) != 0) {
                                                        candidates[filled] = i;
                                                        filled++;
                                                    }
                                                }

                                                selectedItem = ItemMenu.inventory[candidates[0]][0];
                                                messageLines.removeAllElements();
                                                GfxUtil.wrapText(messageLines, GameScreen.itemTexts[selectedItem][1], 75, 0);
                                            } else {
                                                // With no usable item a message is shown. Action 4
                                                // then returns here through menuAction on the next
                                                // key.
                                                message = "无任何药品";
                                                menuAction = actionQueue.actions[slot];
                                                prependAction(4, actionQueue);
                                                completeAction(slot);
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
                                    // The cursor restarts at the top and the list step 6 takes
                                    // over input.
                                    menuRow = 0;
                                    menuPage = 0;
                                    prependAction(6, actionQueue);
                                    completeAction(slot);
                                    break;
                                }
                            } else {
                                // A plain attack defaults to the last living monster. If only one
                                // monster is left, autoTargetLoneMonster confirms at once;
                                // otherwise action 2 lets the player choose.
                                for (int i = monsters.length - 1; ; i--) {
                                    if (monsters[i].alive) {
                                        monsterIndex = i;
                                        menuAction = actionQueue.actions[slot];
                                        usingSkill = false;
                                        if (!autoTargetLoneMonster(slot)) {
                                            prependAction(2, actionQueue);
                                            completeAction(slot);
                                        }
                                        break;
                                    }
                                }

                            }
                            break;

                        // Moving left wraps subMenu from 0 to 4 and plays menu animation subMenu +
                        // 11. Moving right plays (old subMenu << 1) + 2 and then steps forward
                        // modulo 5; from 4 this plays mode 10 and lands on 0. Action 18 plays the
                        // animation before returning to the menu.
                        case -1:
                        case -3:
                            subMenu--;
                            if (subMenu < 0) {
                                subMenu = 4;
                            }
                            menuAnim.setMode(subMenu + 11);
                            prependAction(18, actionQueue);
                            completeAction(slot);
                            break;

                        case -2:
                        case -4:
                            menuAnim.setMode((subMenu << 1) + 2);
                            subMenu++;
                            subMenu %= 5;
                            prependAction(18, actionQueue);
                            completeAction(slot);
                            break;
                    }
                    break;

                // Any key dismisses the message box and resumes menuAction.
                case 4:
                    prependAction(menuAction, actionQueue);
                    completeAction(slot);
                    break;

                // Any key skips the menu's opening animation: the settled mode (subMenu << 1) + 1
                // is set and the menu (1) takes over.
                case 5:
                    menuAnim.setMode((subMenu << 1) + 1);
                    prependAction(1, actionQueue);
                    completeAction(slot);
                    break;

                // Confirming the target of an item.
                case 7:
                    if (key == -7) {
                        prependAction(6, actionQueue);
                        completeAction(slot);
                    } else if (key == -5) {
                        // The battle-ending item consumes itself and starts a scene change
                        // straight away, with no rewards. loadState is 0 for random battles, while
                        // a scripted battle uses 7 and restores randomSpawn.
                        if (targetMode == 100) {
                            GameScreen.loadState = 0;
                            if (!randomSpawn) {
                                randomSpawn = true;
                                GameScreen.loadState = 7;
                            }
                            ItemMenu.removeIndex(candidates[menuPage + menuRow]);
                            GameScreen.loading = true;
                            return;
                        }
                        int restoreKind;
                        // The hero who opened the item menu acts, as saved when the item was
                        // chosen.
                        heroIndex = savedHeroIndex;
                        // Party-wide items (flag 0x40) reach every living hero. The low three bits
                        // choose the restore. Kind 0 restores HP equal to maxHp * itemStats[id][2]
                        // / 100 + itemStats[id][3]; with maxHp 400, 25 and 50 that is 150. Kind 1
                        // restores MP the same way against maxMp, and kind 2 restores both by
                        // percentage alone.
                        if ((itemFlags & 0x40) != 0) {
                            for (int i = 0; i < heroes.length; i++) {
                                heroes[i].healAmount = 0;
                                heroes[i].mpAmount = 0;
                                if (heroes[i].alive) {
                                    if ((restoreKind = GameScreen.itemStats[selectedItem][0] >> 8 & 7) == 0) {
                                        int hpGain = GameScreen.heroes[i].maxHp * GameScreen.itemStats[selectedItem][2] / 100;
                                        heroes[i].healAmount = hpGain + GameScreen.itemStats[selectedItem][3];
                                        heroes[i].heal();
                                    } else {
                                        if (restoreKind == 1) {
                                            int mpGain = GameScreen.heroes[i].maxMp * GameScreen.itemStats[selectedItem][2] / 100;
                                            heroes[i].mpAmount = mpGain + GameScreen.itemStats[selectedItem][3];
                                        } else {
                                            // Other kinds restore nothing and skip restoreMp.
                                            if (restoreKind != 2) {
                                                continue;
                                            }
                                            heroes[i].healAmount = GameScreen.heroes[i].maxHp * GameScreen.itemStats[selectedItem][2] / 100;
                                            heroes[i].mpAmount = GameScreen.heroes[i].maxMp * GameScreen.itemStats[selectedItem][2] / 100;
                                            heroes[i].heal();
                                        }
                                        heroes[i].restoreMp();
                                    }
                                }
                            }

                        } else {
                            // A single target gets HP for kind 0 or MP for kind 1. The target may
                            // be a fallen hero when a revive item set targetDead.
                            heroes[targetIndex].healAmount = 0;
                            heroes[targetIndex].mpAmount = 0;
                            if ((restoreKind = GameScreen.itemStats[selectedItem][0] >> 8 & 7) == 0) {
                                int hpGain = GameScreen.heroes[targetIndex].maxHp * GameScreen.itemStats[selectedItem][2] / 100;
                                heroes[targetIndex].healAmount = hpGain + GameScreen.itemStats[selectedItem][3];
                                heroes[targetIndex].heal();
                            } else if (restoreKind == 1) {
                                int mpGain = GameScreen.heroes[targetIndex].maxMp * GameScreen.itemStats[selectedItem][2] / 100;
                                heroes[targetIndex].mpAmount = mpGain + GameScreen.itemStats[selectedItem][3];
                                heroes[targetIndex].restoreMp();
                            }
                        }
                        // candidates[menuPage + menuRow] is the inventory row under the cursor.
                        // The turn then enters action 8 with skillFlags bit 2 set, which keeps the
                        // effect hidden until the hero's use animation (mode 11) finishes.
                        ItemMenu.removeIndex(candidates[menuPage + menuRow]);
                        heroes[heroIndex].acted = true;
                        skillFlags |= 2;
                        heroes[heroIndex].setMode(11);
                        frameCounter = 0;
                        attackPhase = 0;
                        prependAction(8, actionQueue);
                        completeAction(slot);
                    } else {
                        // Arrow keys cycle the item target; here -3/-2 move forward and -4/-1 move
                        // back.
                        switch (key) {
                            case -3:
                            case -2: {
                                targetIndex = nextTargetHero(targetIndex);
                                break;
                            }
                            case -4:
                            case -1: {
                                targetIndex = prevTargetHero(targetIndex);
                                break;
                            }
                        }
                    }
                    break;

                // Result screen after victory, driven by resultState: 1 experience, 2 level-up
                // notice, 3 stat gains, 4 loot.
                case 14:
                    switch (resultState) {
                        case 1: {
                            switch (key) {
                                case -5: {
                                    // Every party member gains expReward, except members already
                                    // at level 99.
                                    for (int i = 0; i < GameScreen.heroes.length; i++) {
                                        heroes[i].addExp(GameScreen.heroes[i].level == 99 ? 0 : expReward);
                                    }

                                    // All of one hero's pending level-ups are applied at once,
                                    // because tryLevelUp repeats while it succeeds. The screen
                                    // then stops in state 2 with levelUpIndex left on that hero.
                                    // State 3 resumes the scan from the same index.
                                    for (; levelUpIndex < heroes.length; levelUpIndex++) {
                                        for (; heroes[levelUpIndex].tryLevelUp(); frameCounter = 0) {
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

                        // Any key turns the level-up notice into the stat-gain panel.
                        case 2: {
                            resultState = 3;
                            break;
                        }

                        case 3: {
                            for (; levelUpIndex < heroes.length; levelUpIndex++) {
                                for (; heroes[levelUpIndex].tryLevelUp(); frameCounter = 0) {
                                    resultState = 2;
                                }

                                if (resultState == 2) {
                                    return;
                                }
                            }

                            resultState = 4;
                            break;
                        }

                        // Pays out the loot: -2 entries add star points, each other id adds one
                        // item, and gold is credited. The battle then ends with the same loadState
                        // choice as the escape item.
                        case 4: {
                            for (int i = 0; i < rewards.length; i++) {
                                if (rewards[i] == -2) {
                                    ItemMenu.starPoints++;
                                } else {
                                    ItemMenu.addItem(rewards[i], 1);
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

                // While a script runs in battle, keys go to the script system.
                case 27: {
                    ScriptSystem.onKey(key);
                    break;
                }

                // Browsing a skill, shop or inventory list. -7 returns to the main menu and puts
                // back the submenu saved while submenu 5 was shown.
                case 6:
                    if (key == -7) {
                        scrollOffset = 0;
                        prependAction(1, actionQueue);
                        completeAction(slot);
                        if (subMenu == 5) {
                            subMenu = savedSubMenu;
                        }
                        return;
                    }
                    switch (subMenu) {
                        case 0:
                        case 4: {
                            // A skill from submenu 0 needs enough mp, and one from submenu 4
                            // enough mana. Otherwise nothing happens.
                            if (key == -5) {
                                if (subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].mp >= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])] : GameScreen.heroes[heroes[heroIndex].typeIndex].mana >= Actor2.skillTable[candidates[menuPage + menuRow]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + menuRow])]) {
                                    // The default target is the last living monster. The skill id,
                                    // its level and its animation are recorded for the action that
                                    // plays it.
                                    for (int i = monsters.length - 1; ; i--) {
                                        if (monsters[i].alive) {
                                            monsterIndex = i;
                                            menuAction = actionQueue.actions[slot];
                                            usingSkill = true;
                                            BattleScene.skillId = (subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills : GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills)[menuPage + menuRow];
                                            skillLevel = GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(BattleScene.skillId);
                                            selectSkillAnim(BattleScene.skillId);
                                            if (BattleScene.skillAnim != null) {
                                                BattleScene.skillAnim.setMode(0);
                                            }
                                            // skillTable[id][4] picks the kind of target: 3 fallen
                                            // heroes, 2 the user, 1 heroes, anything else
                                            // monsters. skillTable[id][1] == 1 marks a skill with
                                            // a single target; any other value casts at once
                                            // through action 21.
                                            if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 3) {
                                                // nextTargetHero stops only on a hero matching
                                                // targetDead, so this kind of skill needs at least
                                                // one fallen hero before targeting starts. Without
                                                // one, the key is ignored and nothing is paid.
                                                int deadFound = 0;
                                                for (int j = 0; j < heroes.length; j++) {
                                                    if (!heroes[j].alive) {
                                                        deadFound = 1;
                                                    }
                                                }

                                                if (deadFound == 0) {
                                                    return;
                                                }
                                                targetDead = true;
                                                targetIndex = heroIndex;
                                                targetIndex = nextTargetHero(targetIndex);
                                                prependAction(42, actionQueue);
                                                completeAction(slot);
                                            } else if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 2) {
                                                // A self-targeted skill enters the hero-target step
                                                // aimed at the user and then confirms it through a
                                                // recursive handleKey(-5), which also pays the cost.
                                                targetIndex = heroIndex;
                                                prependAction(42, actionQueue);
                                                completeAction(slot);
                                                handleKey(-5);
                                            } else if (Actor2.skillTable[candidates[menuPage + menuRow]][4] == 1) {
                                                targetDead = false;
                                                // A single-hero skill opens hero targeting with
                                                // attackPhase 2 and targetMode 2. A skill for all
                                                // heroes is cast straight away and paid here.
                                                if (Actor2.skillTable[candidates[menuPage + menuRow]][1] == 1) {
                                                    targetIndex = heroIndex;
                                                    prependAction(42, actionQueue);
                                                    completeAction(slot);
                                                    attackPhase = 2;
                                                    targetMode = 2;
                                                } else {
                                                    savedX = heroes[heroIndex].x;
                                                    savedY = heroes[heroIndex].y;
                                                    heroes[heroIndex].acted = true;
                                                    prependAction(21, actionQueue);
                                                    completeAction(slot);
                                                    if (subMenu == 0) {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.skillId][5 + skillLevel];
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
                                                // A single-monster skill opens monster targeting, or
                                                // auto-confirms when one monster is left. A skill
                                                // for all monsters is cast straight away and paid
                                                // here.
                                                if (Actor2.skillTable[candidates[menuPage + menuRow]][1] == 1) {
                                                    if (!autoTargetLoneMonster(slot)) {
                                                        prependAction(2, actionQueue);
                                                        completeAction(slot);
                                                    }
                                                } else {
                                                    heroes[heroIndex].acted = true;
                                                    prependAction(21, actionQueue);
                                                    completeAction(slot);
                                                    savedX = heroes[heroIndex].x;
                                                    savedY = heroes[heroIndex].y;
                                                    frameCounter = 0;
                                                    if (subMenu == 0) {
                                                        GameScreen.heroes[heroes[heroIndex].typeIndex].mp -= Actor2.skillTable[BattleScene.skillId][5 + skillLevel];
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
                            } else if (key == -1) {
                                // Up moves the cursor row; at row 0 it scrolls the window back a
                                // page step if possible. Down moves the row only while another
                                // entry exists; past row 3 it keeps row 3 and shifts the window
                                // while menuPage + 4 < length. For example, with 6 skills the
                                // window shows 0–3, then 1–4, then 2–5, and then stops.
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (key == -2) {
                                menuRow += menuRow + 1 < candidates.length ? 1 : 0;
                                if (menuRow > 3) {
                                    menuRow = 3;
                                    if (menuPage + 4 < candidates.length) {
                                        menuPage++;
                                    }
                                }
                                scrollOffset = 0;
                            }
                            // The description is rewrapped after every key so it follows the
                            // cursor, using the skill's current level.
                            messageLines.removeAllElements();
                            GfxUtil.wrapText(messageLines, subMenu == 4 ? Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills[menuPage + menuRow], GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(GameScreen.heroes[heroes[heroIndex].typeIndex].magicSkills[menuPage + menuRow])) : Actor2.skillText(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[menuPage + menuRow], GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[menuPage + menuRow])), 110, 0);
                            break;
                        }

                        // Shop confirm. The price is itemStats[id][1]; if gold covers it, one item
                        // is added and the price deducted. Either way a message is shown and the
                        // list resumes through menuAction.
                        case 2: {
                            if (key == -5) {
                                if (GameScreen.itemStats[selectedItem][1] <= ItemMenu.gold) {
                                    message = "购买成功";
                                    ItemMenu.addItem(selectedItem, 1);
                                    ItemMenu.gold = ItemMenu.gold - GameScreen.itemStats[selectedItem][1];
                                } else {
                                    message = "金钱不足";
                                }
                                menuAction = actionQueue.actions[slot];
                                prependAction(4, actionQueue);
                                completeAction(slot);
                                return;
                            }
                            if (key == -1) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (key == -2) {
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
                            // The shop's candidates are item ids, so selectedItem is the entry
                            // itself.
                            selectedItem = candidates[menuPage + menuRow];
                            GfxUtil.wrapText(messageLines, GameScreen.itemTexts[selectedItem][1], 75, 0);
                            break;
                        }

                        // Inventory confirm. The item's flag byte decides the kind of target
                        // before the target step 7 opens.
                        case 3: {
                            if (key == -5) {
                                scrollOffset = 0;
                                savedHeroIndex = heroIndex;
                                itemFlags = GameScreen.itemStats[selectedItem][0] >> 8;
                                // Special items (0x10) are checked by their low three bits. If no
                                // rule allows use, a message is shown instead.
                                if ((itemFlags & 0x10) != 0) {
                                    targetMode = -1;
                                    switch (itemFlags & 7) {
                                        case 0: {
                                            // Kind 0 can be used only where escape is allowed, and
                                            // it then ends the battle (targetMode 100).
                                            if (escapeAllowed) {
                                                targetMode = 100;
                                            }
                                            break;
                                        }
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4: {
                                            targetMode = -1;
                                            for (int i = 0; i < heroes.length; i++) {
                                                // Kinds 1, 2 and 4 need some hero whose battle level
                                                // is above 0, exactly 1 or exactly 2 respectively.
                                                // Kind 3 and kinds 5–7 never qualify.
                                                if (heroes[i] != null && ((itemFlags & 7) == 1 && heroes[i].level > 0 || (itemFlags & 7) == 2 && heroes[i].level == 1 || (itemFlags & 7) == 4 && heroes[i].level == 2)) {
                                                    targetMode = 1;
                                                    break;
                                                }
                                            }

                                            break;
                                        }
                                    }
                                    if (targetMode == -1) {
                                        message = "无法使用";
                                        menuAction = actionQueue.actions[slot];
                                        prependAction(4, actionQueue);
                                        completeAction(slot);
                                        return;
                                    }
                                    targetIndex = heroIndex;
                                    prependAction(7, actionQueue);
                                    completeAction(slot);
                                    return;
                                }
                                // Revive items (0x20) target the first fallen hero found, with
                                // targetDead set so browsing stays among fallen heroes. With
                                // nobody down, a message is shown.
                                if ((itemFlags & 0x20) != 0) {
                                    for (int i = 0; i < heroes.length; i++) {
                                        if (heroes[i] != null && !heroes[i].alive) {
                                            targetMode = 0;
                                            targetIndex = i;
                                            targetDead = true;
                                            prependAction(7, actionQueue);
                                            completeAction(slot);
                                            return;
                                        }
                                    }
                                    message = "无法使用";
                                    menuAction = actionQueue.actions[slot];
                                    prependAction(4, actionQueue);
                                    completeAction(slot);
                                    return;
                                }
                                // Party-wide items select every living hero (mode 1); the rest
                                // start on the user (mode 2).
                                if ((itemFlags & 0x40) != 0) {
                                    targetDead = false;
                                    targetMode = 1;
                                } else {
                                    targetDead = false;
                                    targetMode = 2;
                                }
                                targetIndex = heroIndex;
                                prependAction(7, actionQueue);
                                completeAction(slot);
                                return;
                            }
                            if (key == -1) {
                                menuRow--;
                                if (menuRow < 0) {
                                    menuRow = 0;
                                    if (menuPage > 0) {
                                        menuPage--;
                                    }
                                }
                                scrollOffset = 0;
                            } else if (key == -2) {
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
                            GfxUtil.wrapText(messageLines, GameScreen.itemTexts[selectedItem][1], 75, 0);
                            break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Draws one frame, shifted by offsetX/offsetY. It paints the background, target cursors,
     * depth-sorted sprites, monster HP bars, the party panel, overlays for the current node's
     * slots, and damage and heal numbers. Then, unshifted, it paints the script layer, the top bar
     * and the hint. It mostly reads state that update and handleKey keep; the exceptions are
     * advancing the cursor and hit animations, raising the fade alpha, and clamping negative
     * monster HP and damage values.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.translate(offsetX, offsetY);
        g.drawImage(MapView.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The cursor animation advances once per frame, however many cursors are drawn.
        cursorAnim.advance();
        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (actionQueue.done[slot]) {
                continue;
            }
            switch (actionQueue.actions[slot]) {
                case 1:
                case 5:
                case 18: {
                    // In the menu states the cursor marks the hero whose turn it is.
                    cursorAnim.draw(g, heroes[heroIndex].x, heroes[heroIndex].y);
                    break;
                }

                case 7:
                case 42: {
                    // Party-wide and escape targets put a cursor on every living hero.
                    if (targetMode == 1 || targetMode == 100) {
                        for (int i = 0; i < heroes.length; i++) {
                            if (heroes[i].alive) {
                                cursorAnim.draw(g, heroes[i].x, heroes[i].y);
                            }
                        }

                        break;
                    }
                    cursorAnim.draw(g, heroes[targetIndex].x, heroes[targetIndex].y);
                    break;
                }
            }
        }

        // Sprites are drawn in the y order that sortSprites keeps, so those lower on screen
        // overlap those above. Dirty sprites are skipped. A focused sprite also gets the current
        // skill animation at its bobbing position.
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].dirty) {
                sprites[i].paint(g);
                sprites[i].render(battleAnimator, g);
                if (sprites[i].focused) {
                    BattleScene.skillAnim.draw(g, sprites[i].x + sprites[i].bobX, sprites[i].y + sprites[i].bobY);
                }
            }
        }

        int choosingTarget = 0;
        // shared index, also read by the fade-out branch below
        int i;
        // While a monster is being chosen in the hero phase, the general bars are hidden, and the
        // case 2 overlay below draws only the chosen monster's bar.
        for (i = 0; i < actionQueue.actions.length; i++) {
            if (actionQueue.actions[i] == 2 && !enemyPhase) {
                choosingTarget = 1;
                break;
            }
        }

        if (choosingTarget == 0) {
            for (i = 0; i < monsters.length; i++) {
                if (!monsters[i].gone) {
                    // Negative HP is clamped so neither the bar nor the number goes below zero.
                    if (monsters[i].stats[0] < 0) {
                        monsters[i].stats[0] = 0;
                    }
                    // Bar width uses 10-bit fixed point. For example, hp 300 of 600 gives (300 <<
                    // 10) / 600 = 512; times 42 that is 21504, and >> 10 gives 21 of 42 pixels.
                    // The full-width strip is drawn first with variant 1, then the filled part
                    // with variant 0.
                    int hpWidth = (monsters[i].stats[0] << 10) / monsters[i].stats[10] * 42 >> 10;
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 1, monsters[i].x - 21, monsters[i].y + monsters[i].bobY - monsters[i].stats[9], 42, 6);
                    GfxUtil.drawImageOffsetY(g, fightImages[11], 0, monsters[i].x - 21, monsters[i].y + monsters[i].bobY - monsters[i].stats[9], hpWidth, 6);
                    FightEffects.drawEnemyEffects(monsters[i], g);
                    // A 5x7 cell is clipped above the bar, and the digit strip is shifted 53 px
                    // left so one of its glyphs fills the cell. Current HP is right-aligned before
                    // the cell and maximum HP follows after it.
                    g.setClip(monsters[i].x - 3, monsters[i].y + monsters[i].bobY - monsters[i].stats[9] - 8, 5, 7);
                    g.drawImage(fightImages[30], monsters[i].x - 53, monsters[i].y + monsters[i].bobY - monsters[i].stats[9] - 8, 0);
                    GfxUtil.drawTiledDigitsRight(g, fightImages[30], monsters[i].x - 3, monsters[i].y + monsters[i].bobY - monsters[i].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[i].stats[0]), monsters[i].stats[0], 4);
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[30], monsters[i].x + 2, monsters[i].y + monsters[i].bobY - monsters[i].stats[9] - 8, 5, 7, GfxUtil.countDigits(monsters[i].stats[10]), monsters[i].stats[10], 4);
                }
            }

        }
        drawStatusPanel(g);

        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (actionQueue.done[slot]) {
                continue;
            }
            switch (actionQueue.actions[slot]) {
                case 1:
                case 5:
                case 18: {
                    menuAnim.draw(g, GameConfig.halfWidth, GameConfig.halfHeight);
                    break;
                }

                case 12:
                case 2: {
                    // The chosen monster's bar is drawn without the bob offset, so it stays still
                    // while targeting.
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

                // A centred box with the message text for action 4.
                case 4: {
                    GfxUtil.drawBeveledBox(g, 3612693, 7222802, 16774789, 10047029, GameConfig.halfWidth - 70, GameConfig.halfHeight - 5, 140, 30);
                    g.setColor(16774789);
                    g.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER);
                    break;
                }

                case 6: {
                    drawMenu(g);
                    break;
                }

                // After an item is used, its effect animation plays over the target or over every
                // living hero, but only once skillFlags has been cleared.
                case 8: {
                    switch (attackPhase) {
                        case 0:
                            if (skillFlags != 0) {
                                break;
                            }
                            if (skillEffect != null) {
                                skillEffect.advance();
                            }
                            if (targetMode == 1 || targetMode == 100) {
                                for (i = 0; i < heroes.length; i++) {
                                    if (heroes[i].alive) {
                                        if (skillEffect != null) {
                                            skillEffect.draw(g, heroes[i].x, heroes[i].y);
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

                // Result panel, 160 px wide, centred. Its content follows resultState.
                case 14: {
                    i = 0;
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    switch (resultState) {
                        case 0: {
                            // State 0 shows only the empty panel while update grows panelHeight.
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - panelHeight / 2, 160, panelHeight, 1784890);
                            break;
                        }
                        case 1: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - panelHeight / 2, 160, panelHeight, 1784890);
                            g.setColor(-1);
                            g.drawString("获得经验", GameConfig.halfWidth, GameConfig.halfHeight - panelHeight / 2 + 11, Graphics.TOP | Graphics.HCENTER);
                            for (i = 0; i < GameScreen.heroes.length; i++) {
                                // One line per party member, 21 px apart; heroes at level 99 show
                                // 0.
                                g.drawString(new StringBuffer().append(GameScreen.heroNames[GameScreen.heroes[i].typeIndex]).append("获得:").append(GameScreen.heroes[i].level == 99 ? 0 : expReward).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - panelHeight / 2 + 11) + 24 + i * 21, 0);
                            }

                            break;
                        }
                        case 2: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - 33, 160, 67, 1784890);
                            g.setColor(-1);
                            g.drawString(new StringBuffer().append(GameScreen.heroNames[GameScreen.heroes[levelUpIndex].typeIndex]).append("升级了").toString(), GameConfig.halfWidth, GameConfig.halfHeight - 33 + 11, Graphics.TOP | Graphics.HCENTER);
                            // The old level comes from the heroStats snapshot taken at battle
                            // start.
                            g.drawString(new StringBuffer().append(heroStats[levelUpIndex][6]).append("级->").append(GameScreen.heroes[levelUpIndex].level).append("级").toString(), GameConfig.halfWidth, (GameConfig.halfHeight - 33 + 11) + 24, Graphics.TOP | Graphics.HCENTER);
                            break;
                        }

                        // Each row shows the gain since the battle began, current stat minus
                        // snapshot. Block and crit are split into value / 100 and a two-digit
                        // value % 100, placed 12 px apart with a strip glyph between them; a gain
                        // of 125 shows 1 and 25.
                        case 3: {
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - 86, 160, 172, 1784890);
                            g.setColor(-1);
                            g.drawString(GameScreen.heroNames[GameScreen.heroes[levelUpIndex].typeIndex], GameConfig.halfWidth, GameConfig.halfHeight - 86 + 11, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("武力", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 42, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("防御", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 63, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("抵挡", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 84, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("灵力", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 105, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("御魔", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 126, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("会心", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - 86 + 14) + 147, Graphics.BOTTOM | Graphics.LEFT);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].attack - heroStats[levelUpIndex][0]), GameScreen.heroes[levelUpIndex].attack - heroStats[levelUpIndex][0], 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].defense - heroStats[levelUpIndex][1]), GameScreen.heroes[levelUpIndex].defense - heroStats[levelUpIndex][1], 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 5 - 60, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7, 2, (GameScreen.heroes[levelUpIndex].block - heroStats[levelUpIndex][2]) % 100, 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 17 - 55, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 5, 7, GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].block - heroStats[levelUpIndex][2]) / 100), (GameScreen.heroes[levelUpIndex].block - heroStats[levelUpIndex][2]) / 100, 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].spirit - heroStats[levelUpIndex][3]), GameScreen.heroes[levelUpIndex].spirit - heroStats[levelUpIndex][3], 4);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 5, 7, GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].magicDefense - heroStats[levelUpIndex][4]), GameScreen.heroes[levelUpIndex].magicDefense - heroStats[levelUpIndex][4], 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7);
                            g.drawImage(fightImages[30], GameConfig.halfWidth + 80 - 12 - 5 - 60, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 5, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7, 2, (GameScreen.heroes[levelUpIndex].crit - heroStats[levelUpIndex][5]) % 100, 4);
                            g.setClip(GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7);
                            g.drawImage(fightImages[30], (GameConfig.halfWidth + 80 - 12 - 17) - 55, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            GfxUtil.drawTiledDigitsRight(g, fightImages[30], GameConfig.halfWidth + 80 - 12 - 17, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 5, 7, GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].crit - heroStats[levelUpIndex][5]) / 100), (GameScreen.heroes[levelUpIndex].crit - heroStats[levelUpIndex][5]) / 100, 4);
                            // fightImages[34] goes to the left of each number, 4 px further left
                            // per digit so it stays just ahead of the right-aligned value.
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].attack - heroStats[levelUpIndex][0]) * 4, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].attack - heroStats[levelUpIndex][0]) * 4, (GameConfig.halfHeight - 86 + 14) + 42 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].defense - heroStats[levelUpIndex][1]) * 4, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].defense - heroStats[levelUpIndex][1]) * 4, (GameConfig.halfHeight - 86 + 14) + 63 - 7, 0);
                            g.setClip(((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].block - heroStats[levelUpIndex][2]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 7, 7);
                            g.drawImage(fightImages[34], ((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].block - heroStats[levelUpIndex][2]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 84 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].spirit - heroStats[levelUpIndex][3]) * 4, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].spirit - heroStats[levelUpIndex][3]) * 4, (GameConfig.halfHeight - 86 + 14) + 105 - 7, 0);
                            g.setClip((GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].magicDefense - heroStats[levelUpIndex][4]) * 4, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 7, 7);
                            g.drawImage(fightImages[34], (GameConfig.halfWidth + 80 - 12 - 7) - GfxUtil.countDigits(GameScreen.heroes[levelUpIndex].magicDefense - heroStats[levelUpIndex][4]) * 4, (GameConfig.halfHeight - 86 + 14) + 126 - 7, 0);
                            g.setClip(((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].crit - heroStats[levelUpIndex][5]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 7, 7);
                            g.drawImage(fightImages[34], ((GameConfig.halfWidth + 80 - 12 - 7) - 18) - GfxUtil.countDigits((GameScreen.heroes[levelUpIndex].crit - heroStats[levelUpIndex][5]) / 100) * 4, (GameConfig.halfHeight - 86 + 14) + 147 - 7, 0);
                            break;
                        }

                        case 4: {
                            // The panel is 67 px plus 21 per reward, centred vertically. The gold
                            // line comes first, then one line per reward.
                            GfxUtil.drawButton(g, GameConfig.halfWidth - 80, GameConfig.halfHeight - (67 + rewards.length * 21) / 2, 160, 67 + rewards.length * 21, 1784890);
                            g.setColor(-1);
                            g.drawString("战斗获得", GameConfig.halfWidth, GameConfig.halfHeight - (67 + rewards.length * 21) / 2 + 11, Graphics.TOP | Graphics.HCENTER);
                            g.drawString(new StringBuffer().append("获得:金钱").append(totalGold).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 35, 0);
                            for (i = 0; i < rewards.length; i++) {
                                // Star-point entries use palette colour 3. Items use the palette
                                // index in itemStats[id][6] and show their name from itemTexts.
                                if (rewards[i] == -2) {
                                    g.setColor(ItemMenu.palette[3]);
                                    g.drawString("获得:真气1点", (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 56 + i * 21, 0);
                                } else {
                                    g.setColor(ItemMenu.palette[GameScreen.itemStats[rewards[i]][6]]);
                                    g.drawString(new StringBuffer().append("获得:").append(GameScreen.itemTexts[rewards[i]][0]).toString(), (GameConfig.halfWidth - 80) + 12, (GameConfig.halfHeight - (67 + rewards.length * 21) / 2) + 56 + i * 21, 0);
                                }
                            }

                            break;
                        }
                    }
                    break;
                }

                // Game-over fade. While the alpha byte is below 130, every pixel gains 8 alpha
                // (0x8000000 is 8 << 24), so from 0 it stops at 136 after 17 frames. The 16-row
                // strip is tiled down the screen with alpha blending, then the game-over image is
                // centred on it.
                case 16: {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    if ((fadeBuffer[i] >> 24 & 0xff) < 130) {
                        for (int j = 0; j < fadeBuffer.length; j++) {
                            fadeBuffer[j] += 0x8000000;
                        }

                    }
                    for (i = 0; i < GameConfig.screenHeight >> 4; i++) {
                        g.drawRGB(fadeBuffer, 0, GameConfig.screenWidth, 0, i << 4, GameConfig.screenWidth, 16, true);
                    }

                    g.drawImage(fightImages[1], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }

                // During a hero action, every living monster in mode 2 shows the hit animation.
                // Mode 1 of skillHitAnim is used for plain attacks (skillId -1) and mode 0 for
                // skills, switched only when it differs, and the animation advances once per
                // frame.
                case 21: {
                    boolean anyHit = false;
                    for (i = 0; i < monsters.length; i++) {
                        if (monsters[i].alive && monsters[i].mode == 2) {
                            anyHit = true;
                            skillHitAnim.draw(g, monsters[i].x, monsters[i].y);
                        }
                    }

                    if (anyHit) {
                        if (BattleScene.skillId != -1) {
                            if (skillHitAnim.mode == 1) {
                                skillHitAnim.setMode(0);
                            }
                        } else if (BattleScene.skillId == -1 && skillHitAnim.mode == 0) {
                            skillHitAnim.setMode(1);
                        }
                        skillHitAnim.advance();
                    }
                    battleEffects.paintHeroAction(g);
                    break;
                }

                case 24:
                case 25: {
                    battleEffects.paintMonsterAction(g);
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

                // Regeneration amounts rise along path 0's y offsets for the current regenStep,
                // centred by digit count (14 px per digit). From step 5 they switch to the second
                // digit image.
                case 30: {
                    for (int j = 0; j < monsters.length; j++) {
                        if (monsters[j].regen != 0 && monsters[j].alive) {
                            if (regenStep >= popupOffsets[0].length - 3) {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[28], monsters[j].x - (GfxUtil.countDigits(monsters[j].regen) * 14) / 2, monsters[j].y + popupOffsets[1][regenStep], 14, 18, GfxUtil.countDigits(monsters[j].regen), monsters[j].regen, 14);
                            } else {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[15], monsters[j].x - (GfxUtil.countDigits(monsters[j].regen) * 14) / 2, monsters[j].y + popupOffsets[1][regenStep], 14, 18, GfxUtil.countDigits(monsters[j].regen), monsters[j].regen, 14);
                            }
                        }
                    }

                    for (i = 0; i < heroes.length; i++) {
                        if (heroes[i].regen != 0 && heroes[i].alive) {
                            if (regenStep >= popupOffsets[0].length - 3) {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[28], heroes[i].x - (GfxUtil.countDigits(heroes[i].regen) * 14) / 2, heroes[i].y + popupOffsets[1][regenStep], 14, 18, GfxUtil.countDigits(heroes[i].regen), heroes[i].regen, 14);
                            } else {
                                GfxUtil.drawTiledDigitsSpaced(g, fightImages[15], heroes[i].x - (GfxUtil.countDigits(heroes[i].regen) * 14) / 2, heroes[i].y + popupOffsets[1][regenStep], 14, 18, GfxUtil.countDigits(heroes[i].regen), heroes[i].regen, 14);
                            }
                        }
                    }

                    break;
                }

                case 33: {
                    battleAnimator.drawEffectOnEnemies(g);
                    break;
                }

                case 41: {
                    battleAnimator.drawEffectOnHeroes(g);
                    break;
                }

                case 43: {
                    BattleScene.paintPhaseOverlay(g);
                    break;
                }
            }
        }

        // Hero popups: a 0 amount shows the dodge image, a negative one the immune image, and
        // anything else a centred number. The digit image changes for the last three steps (5–7).
        for (int j = 0; j < heroes.length; j++) {
            for (int k = 0; k < heroes[j].logValid.length; k++) {
                if (!heroes[j].logValid[k]) {
                    continue;
                }
                if (heroes[j].damageLog[k][0] == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(fightImages[14], (heroes[j].x + popupOffsets[heroes[j].damageLog[k][1] << 1][heroes[j].damageLog[k][2]]), (heroes[j].y + popupOffsets[(heroes[j].damageLog[k][1] << 1) + 1][heroes[j].damageLog[k][2]]), Graphics.BOTTOM | Graphics.HCENTER);
                } else if (heroes[j].damageLog[k][0] < 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(fightImages[31], heroes[j].x, heroes[j].y + popupOffsets[(heroes[j].damageLog[k][1] << 1) + 1][heroes[j].damageLog[k][2]], Graphics.TOP | Graphics.HCENTER);
                } else if (heroes[j].damageLog[k][2] >= popupOffsets[0].length - 3) {
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (heroes[j].x - (GfxUtil.countDigits(heroes[j].damageLog[k][0]) * 14) / 2) + popupOffsets[heroes[j].damageLog[k][1] << 1][heroes[j].damageLog[k][2]], heroes[j].y + popupOffsets[(heroes[j].damageLog[k][1] << 1) + 1][heroes[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(heroes[j].damageLog[k][0]), heroes[j].damageLog[k][0], 14);
                } else {
                    GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (heroes[j].x - (GfxUtil.countDigits(heroes[j].damageLog[k][0]) * 14) / 2) + popupOffsets[heroes[j].damageLog[k][1] << 1][heroes[j].damageLog[k][2]], heroes[j].y + popupOffsets[(heroes[j].damageLog[k][1] << 1) + 1][heroes[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(heroes[j].damageLog[k][0]), heroes[j].damageLog[k][0], 14);
                }
            }

        }

        // Monster popups skip monsters that are gone. A 0 amount shows the dodge image, and a
        // negative amount is made positive in place and then drawn like any other number.
        for (int j = 0; j < monsters.length; j++) {
            if (monsters[j].gone) {
                continue;
            }
            for (int k = 0; k < monsters[j].logValid.length; k++) {
                if (!monsters[j].logValid[k]) {
                    continue;
                }
                if (monsters[j].damageLog[k][0] == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(fightImages[14], (monsters[j].x - (fightImages[14].getWidth()) / 2) + popupOffsets[monsters[j].damageLog[k][1] << 1][monsters[j].damageLog[k][2]], monsters[j].y + popupOffsets[(monsters[j].damageLog[k][1] << 1) + 1][monsters[j].damageLog[k][2]], 0);
                } else {
                    if (monsters[j].damageLog[k][0] < 0) {
                        monsters[j].damageLog[k][0] = -monsters[j].damageLog[k][0];
                        if (monsters[j].damageLog[k][2] >= popupOffsets[0].length - 3) {
                            GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (monsters[j].x - (GfxUtil.countDigits(monsters[j].damageLog[k][0]) * 14) / 2) + popupOffsets[monsters[j].damageLog[k][1] << 1][monsters[j].damageLog[k][2]], monsters[j].y + popupOffsets[(monsters[j].damageLog[k][1] << 1) + 1][monsters[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(monsters[j].damageLog[k][0]), monsters[j].damageLog[k][0], 14);
                        } else {
                            GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (monsters[j].x - (GfxUtil.countDigits(monsters[j].damageLog[k][0]) * 14) / 2) + popupOffsets[monsters[j].damageLog[k][1] << 1][monsters[j].damageLog[k][2]], monsters[j].y + popupOffsets[(monsters[j].damageLog[k][1] << 1) + 1][monsters[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(monsters[j].damageLog[k][0]), monsters[j].damageLog[k][0], 14);
                        }
                    } else if (monsters[j].damageLog[k][2] >= popupOffsets[0].length - 3) {
                        GfxUtil.drawTiledDigitsSpaced(g, fightImages[27], (monsters[j].x - (GfxUtil.countDigits(monsters[j].damageLog[k][0]) * 14) / 2) + popupOffsets[monsters[j].damageLog[k][1] << 1][monsters[j].damageLog[k][2]], monsters[j].y + popupOffsets[(monsters[j].damageLog[k][1] << 1) + 1][monsters[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(monsters[j].damageLog[k][0]), monsters[j].damageLog[k][0], 14);
                    } else {
                        GfxUtil.drawTiledDigitsSpaced(g, fightImages[26], (monsters[j].x - (GfxUtil.countDigits(monsters[j].damageLog[k][0]) * 14) / 2) + popupOffsets[monsters[j].damageLog[k][1] << 1][monsters[j].damageLog[k][2]], monsters[j].y + popupOffsets[(monsters[j].damageLog[k][1] << 1) + 1][monsters[j].damageLog[k][2]], 14, 18, GfxUtil.countDigits(monsters[j].damageLog[k][0]), monsters[j].damageLog[k][0], 14);
                    }
                }
            }

        }

        // Heal and MP numbers use frameCounter as their frame while it is below 7. At frame 3, for
        // example, the HP number sits 46 + 32 pixels above the hero. The final three frames use
        // the alternate digit images.
        int frame = frameCounter;
        if (frame < healRiseOffsets.length) {
            for (int j = 0; j < heroes.length; j++) {
                if (!heroes[j].alive) {
                    continue;
                }
                // On the last frame the amounts are cleared, so each heal shows only once and the
                // next heal starts fresh.
                if (frame == healRiseOffsets.length - 1) {
                    heroes[j].healAmount = 0;
                    heroes[j].mpAmount = 0;
                }
                if (frame >= healRiseOffsets.length - 3) {
                    if (heroes[j].healAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[28], heroes[j].healAmount, heroes[j].x, (heroes[j].y - 46) - healRiseOffsets[frame], 14, 18, false);
                    }
                    if (heroes[j].mpAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[29], heroes[j].mpAmount, heroes[j].x, (heroes[j].y - 30) - healRiseOffsets[frame], 14, 18, false);
                    }
                } else {
                    if (heroes[j].healAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[15], heroes[j].healAmount, heroes[j].x, (heroes[j].y - 46) - healRiseOffsets[frame], 14, 18, false);
                    }
                    if (heroes[j].mpAmount != 0) {
                        GfxUtil.drawNumber(g, fightImages[13], heroes[j].mpAmount, heroes[j].x, (heroes[j].y - 30) - healRiseOffsets[frame], 14, 18, false);
                    }
                }
            }

        }
        // The shift is undone so the script layer, top bar and hint stay fixed on screen.
        g.translate(-offsetX, -offsetY);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScriptSystem.render(g);
        g.setColor(0);
        // Black bar across the top, shrunk by update after the hint ends.
        g.fillRect(0, 0, GameConfig.screenWidth, topBarHeight);
        // Phases 0 and 1 show the hint steadily while it slides in and holds. Phase 2 blinks it:
        // shown while hintTimer / 5 is even, so five frames on and five off.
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

    /**
     * Side 0 asks whether every monster is down and any other value whether every hero is. An
     * empty array counts as defeated.
     */
    public static boolean isSideDefeated(int side) {
        int j = 0;
        if (side == 0) {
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

    /**
     * Advances the battle by one frame. It first checks the script trigger and advances idle
     * animations. It then runs the step for each unfinished slot of the current node until one of
     * them moves the queue, ages the damage popups, ticks frameCounter, re-sorts sprites and
     * animates the hint and top bar.
     */
    public final void update() {
        hurtAnimsAdvanced = false;
        deathAnimsAdvanced = false;
        // When the round and phase match the pending trigger, control goes to the scene script for
        // this frame, and nothing else in the battle advances.
        if (scriptTrigger != null && (roundAndPhase & 0xffff) == scriptTrigger[0] && (roundAndPhase >> 16) == scriptTrigger[1]) {
            scriptTrigger = null;
            GameScreen.sceneState = 1;
            return;
        }

        // Heroes in modes 1 and 8 and monsters in modes 0 and 2 animate every frame here. Other
        // modes are advanced by the action that owns them.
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

        // Once completeAction has moved the queue, the loop stops. The new node's slots, whose
        // count may differ, start on the next frame.
        TreeNode.queueAdvanced = false;
        for (int slot = 0; slot < actionQueue.actions.length; slot++) {
            if (actionQueue.done[slot]) {
                continue;
            }
            if (TreeNode.queueAdvanced) {
                break;
            }
            switch (actionQueue.actions[slot]) {
                case 0:
                case 2: {
                    // frameCounter is also incremented at the end of update, so here it climbs by
                    // two a frame. Starting from -1 it reads 0, 2, 4 and then 6, so the monster
                    // acts on the fourth frame.
                    if (enemyPhase && ++frameCounter > 5) {
                        if (actionQueue.actions[slot] == 0) {
                            int next;
                            // Target mode -1 is a single-hero attack. Monster skills are (skill
                            // id, percent) pairs tried in order, each with its own roll, so
                            // earlier entries take precedence. With pairs at 30% and 50%, the
                            // second fires 0.7 * 0.5 = 35% of the time. The first success starts
                            // the monster action 24.
                            if (targetMode == -1) {
                                savedX = monsters[monsterIndex].x;
                                savedY = monsters[monsterIndex].y;
                                for (int i = 0; i < monsters[monsterIndex].skills.length; i += 2) {
                                    if (GfxUtil.randomBelow(100) < monsters[monsterIndex].skills[i + 1]) {
                                        BattleScene.skillId = monsters[monsterIndex].skills[i];
                                        if (BattleScene.skillId >= 0) {
                                            selectSkillAnim(BattleScene.skillId);
                                        }
                                        prependAction(24, actionQueue);
                                        completeAction(slot);
                                        return;
                                    }
                                }

                                // With no skill chosen, the monster makes a plain attack (skillId
                                // -1). The target hero may raise its guard on a roll against its
                                // block chance, which halves the damage and changes the hit pose.
                                BattleScene.skillId = -1;
                                if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].blockChance()) {
                                    heroes[heroIndex].blocking = true;
                                }
                                next = 24;
                            } else {
                                // Other target modes go through the return step with attackPhase
                                // 2.
                                attackPhase = 2;
                                next = 8;
                            }
                            prependAction(next, actionQueue);
                            completeAction(slot);
                            break;
                        }
                        // Action 2 in the enemy phase sets up the attack. A roll under stats[3]
                        // doubles damage. The target is a random hero, moved forward with
                        // wraparound until a living one is found, which needs at least one living
                        // hero.
                        frameCounter = -1;
                        damageMultiplier = 1;
                        targetMode = -1;
                        if (GfxUtil.randomBelow(100) < monsters[monsterIndex].stats[3]) {
                            damageMultiplier = 2;
                        }
                        heroIndex = GfxUtil.randomBelow(heroes.length);
                        while (!heroes[heroIndex].alive) {
                            heroIndex = ++heroIndex >= heroes.length ? 0 : heroIndex;
                        }

                        prependAction(0, actionQueue);
                        completeAction(slot);
                    }
                    break;
                }

                // The open command menu keeps its idle animation running.
                case 1: {
                    menuAnim.advance();
                    break;
                }

                // Once the menu's opening or switching animation has finished, the menu takes
                // input (1) and settles on mode (subMenu << 1) + 1.
                case 5:
                case 18: {
                    menuAnim.advance();
                    if (menuAnim.isDone()) {
                        prependAction(1, actionQueue);
                        completeAction(slot);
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
                            // Descriptions taller than the 130-pixel window scroll up a pixel a
                            // frame. After the whole text has passed, they restart 80 px below the
                            // top. With 8 lines (160 px), the offset runs from 0 to -160 and then
                            // jumps to 80.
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

                // Item use. Once the hero's use animation ends, the effect plays. When the effect
                // finishes, the turn passes on, or returns to the command menu if itemFlags is
                // negative.
                case 8: {
                    if (skillActive) {
                        switch (attackPhase) {
                            case 0:
                                if (skillEffect != null && skillEffect.isDone()) {
                                    skillActive = false;
                                    if (itemFlags < 0) {
                                        prependAction(5, actionQueue);
                                        completeAction(slot);
                                        continue;
                                    }
                                    nextHeroTurn(slot);
                                }
                                continue;

                            // attackPhase 2 skips the effect and hands over to the return step 23.
                            case 2:
                                frameCounter = -1;
                                prependAction(23, actionQueue);
                                completeAction(slot);
                                skillActive = false;
                                continue;

                            // Phase 3 plays the effect out, releases it and passes the turn.
                            case 3:
                                skillEffect.advance();
                                if (skillEffect.isDone()) {
                                    skillActive = false;
                                    skillEffect.release();
                                    skillEffect = null;
                                    nextHeroTurn(slot);
                                }
                                continue;

                            default:
                                continue;
                        }
                    }
                    switch (attackPhase) {
                        case 0:
                            // advance() returning true means the hero's use animation has
                            // finished. The hero goes back to its resting mode, a fresh effect is
                            // loaded, and the restore is applied for the chosen target scope.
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
                                // The battle-ending item never reaches this point with a restore,
                                // because action 7 already started the scene change.
                                if (targetMode != 100) {
                                    // Special items of kind 0 hand over to action 15; other
                                    // special kinds only play the effect.
                                    if ((itemFlags & 0x10) != 0) {
                                        switch (itemFlags & 7) {
                                            case 0:
                                                prependAction(15, actionQueue);
                                                completeAction(slot);
                                                return;
                                            default:
                                                continue;
                                        }
                                    }
                                    // The restore kind from the item's low flag bits decides
                                    // between heal(), restoreMp() or both, for the single target
                                    // or for each living hero.
                                    int restoreKind = GameScreen.itemStats[selectedItem][0] >> 8 & 7;
                                    switch (targetMode) {
                                        case 0:
                                            heroes[targetIndex].heal();
                                            break;

                                        case 1:
                                            for (int i = 0; i < heroes.length; i++) {
                                                if (heroes[i].alive) {
                                                    if (restoreKind == 0) {
                                                        heroes[i].heal();
                                                    } else {
                                                        if (restoreKind != 1) {
                                                            if (restoreKind != 2) {
                                                                continue;
                                                            }
                                                            heroes[i].heal();
                                                        }
                                                        heroes[i].restoreMp();
                                                    }
                                                }
                                            }
                                            break;

                                        case 2:
                                            if (restoreKind == 0) {
                                                heroes[targetIndex].heal();
                                                break;
                                            }
                                            heroes[targetIndex].restoreMp();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                            continue;

                        // Phase 3 replays the effect once more and then lets the skillActive
                        // branch finish the turn.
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

                // Opening animation. Every hero animates, and once hero 0's animation finishes,
                // all heroes return to their resting modes and the first command menu opens (5).
                case 9: {
                    for (int i = 0; i < heroes.length; i++) {
                        heroes[i].advance();
                    }

                    if (heroes[0].isDone()) {
                        for (int i = 0; i < heroes.length; i++) {
                            heroes[i].takeDamage(0, this);
                            heroes[i].setMode(heroes[i].animState);
                        }

                        prependAction(5, actionQueue);
                        completeAction(slot);
                    }
                    break;
                }

                // Waits until every monster that has just fallen (not alive but not yet gone)
                // finishes its death animation, then marks them gone. With monsters left, the next
                // hero acts; otherwise the result screen opens.
                case 13: {
                    boolean deathsDone = true;
                    for (int i = 0; i < monsters.length; i++) {
                        if (!monsters[i].alive && !monsters[i].gone) {
                            if (!monsters[i].advance()) {
                                deathsDone = false;
                            }
                        }
                    }

                    if (deathsDone) {
                        for (int i = 0; i < monsters.length; i++) {
                            if (!monsters[i].alive) {
                                monsters[i].gone = true;
                            }
                        }

                        if (!isSideDefeated(0)) {
                            nextHeroTurn(slot);
                            break;
                        }
                        frameCounter = 0;
                        resultState = 0;
                        clearHeroEffects();
                        prependAction(14, actionQueue);
                        completeAction(slot);
                    }
                    break;
                }

                case 14: {
                    switch (resultState) {
                        case 0: {
                            // The panel grows toward 25 px plus 21 per hero plus one extra line,
                            // closing half the gap each frame. With 2 heroes the target is 88, and
                            // from 14 the height goes 51, 69, 78, 83, 85, 86, 87, then snaps to 88
                            // and state 1 begins.
                            int targetHeight = 25 + (GameScreen.heroes.length + 1) * 21;
                            if (targetHeight - panelHeight <= 1) {
                                panelHeight = targetHeight;
                                resultState = 1;
                                levelUpIndex = 0;
                            } else {
                                panelHeight += (targetHeight - panelHeight) / 2;
                            }
                            break;
                        }
                    }
                    break;
                }

                // Melee approach, timed by frameCounter (set to 0 on confirm). Frame 0 moves the
                // hero halfway to 30 px right of the monster, frame 1 snaps it there, and frame 2
                // starts the hit action 21. From x 202 toward a monster at 57, the target is 87
                // and the first step gives 202 - (115 >> 1) = 145.
                case 20: {
                    switch (frameCounter) {
                        case 2: {
                            skillFlags |= 1;
                            prependAction(21, actionQueue);
                            completeAction(slot);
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

                // The hero action itself is run by the BattleScene helper.
                case 21: {
                    battleEffects.updateHeroAction(slot);
                    break;
                }

                // After a hero action, the hero goes back to its resting mode. Any living monster
                // with HP at or below 0 is marked fallen and switched to death mode 3. If any
                // fell, their deaths play first (13); otherwise the next hero acts.
                case 22: {
                    heroes[heroIndex].setMode(heroes[heroIndex].animState);
                    frameCounter = -1;
                    int anyKilled = 0;
                    for (int i = 0; i < monsters.length; i++) {
                        if (monsters[i].stats[0] <= 0 && monsters[i].alive) {
                            monsters[i].alive = false;
                            monsters[i].setMode(3);
                            anyKilled = 1;
                        }
                    }

                    if (anyKilled != 0) {
                        if (skillEffect != null) {
                            skillEffect.release();
                            skillEffect = null;
                        }
                        prependAction(13, actionQueue);
                        completeAction(slot);
                        return;
                    }
                    nextHeroTurn(slot);
                    break;
                }

                // Return step after an action. Hit marks are cleared on both sides. In the enemy
                // phase the monster goes back to mode 0 and action 26 follows. A hero who moved is
                // put back at its saved spot and waits one frame; on the next frame action 22
                // follows.
                case 23: {
                    frameCounter = -1;
                    for (int i = 0; i < heroes.length; i++) {
                        heroes[i].effectHit = false;
                    }

                    for (int i = 0; i < monsters.length; i++) {
                        monsters[i].effectHit = false;
                    }

                    if (enemyPhase) {
                        monsters[monsterIndex].setMode(0);
                        prependAction(26, actionQueue);
                        completeAction(slot);
                        break;
                    }
                    if (heroes[heroIndex].x != savedX) {
                        heroes[heroIndex].x = savedX;
                        heroes[heroIndex].y = savedY;
                        break;
                    }
                    heroes[heroIndex].setMode(heroes[heroIndex].animState);
                    prependAction(22, actionQueue);
                    completeAction(slot);
                    break;
                }

                // Monster skill and attack actions are run by the BattleScene helper.
                case 24:
                case 25: {
                    battleEffects.updateMonsterAction(slot);
                    break;
                }

                // Ends a monster's attack. With attackPhase 2 it waits more than 10 frames first.
                // Either way the monster returns home, and then the next monster acts, or, if
                // every hero is down, the battle is lost.
                case 26: {
                    if (attackPhase == 2) {
                        if (frameCounter > 10) {
                            frameCounter = -1;
                            attackPhase = -1;
                            monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                            monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                            // After an attack on every hero, all living heroes return to their
                            // resting modes; after a single attack, only a guarding target does.
                            if (targetMode == 1) {
                                for (int i = 0; i < heroes.length; i++) {
                                    if (heroes[i].alive) {
                                        heroes[i].setMode(heroes[i].animState);
                                    }
                                }

                            } else if (heroes[heroIndex].blocking) {
                                heroes[heroIndex].setMode(heroes[heroIndex].animState);
                            }
                            if (!isSideDefeated(1)) {
                                nextMonsterTurn(slot);
                                break;
                            }
                            battleResult = 1;
                            // A lost scripted battle whose trigger is not 999 does not show game
                            // over. It clears effects, restores randomSpawn, parks the queue on -1
                            // and starts a scene change with loadState 6 (7 in the branch below).
                            if (!randomSpawn && scriptTrigger[0] != 999) {
                                clearHeroEffects();
                                frameCounter = 0;
                                randomSpawn = true;
                                prependAction(-1, actionQueue);
                                completeAction(slot);
                                GameScreen.loadState = 6;
                                GameScreen.loading = true;
                                break;
                            }
                            showGameOver();
                            return;
                        }
                        break;
                    }
                    // Without phase 2 the monster is put straight back home, so the following
                    // position test always passes and the turn ends in the same frame.
                    monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                    monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                    if (monsters[monsterIndex].x <= monsters[monsterIndex].homeX) {
                        attackPhase = -1;
                        monsters[monsterIndex].x = monsters[monsterIndex].homeX;
                        monsters[monsterIndex].y = monsters[monsterIndex].homeY;
                        frameCounter = -1;
                        if (!isSideDefeated(1)) {
                            nextMonsterTurn(slot);
                            break;
                        }
                        battleResult = 1;
                        if (!randomSpawn && scriptTrigger[0] != 999) {
                            clearHeroEffects();
                            frameCounter = 0;
                            randomSpawn = true;
                            prependAction(-1, actionQueue);
                            completeAction(slot);
                            GameScreen.loadState = 7;
                            GameScreen.loading = true;
                            break;
                        }
                        showGameOver();
                        return;
                    }
                    break;
                }

                // Runs the battle script. When it finishes, startScript chooses the follow-up: 2
                // and 8 re-enter monster targeting and confirm it, 1 chains into script 2, several
                // values resume menuAction, and 14 leaves for scene 4 with hero 0 at full HP.
                case 27: {
                    ScriptSystem.updateCommands();
                    if (ScriptSystem.scriptDone) {
                        switch (ScriptSystem.startScript) {
                            case 2:
                                prependAction(2, actionQueue);
                                completeAction(slot);
                                handleKey(-5);
                                break;

                            case 1:
                                ScriptSystem.startScript = 2;
                                ScriptSystem.playScriptAt(0);
                                break;

                            case 8:
                                prependAction(2, actionQueue);
                                completeAction(slot);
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
                                completeAction(slot);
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
                    battleAnimator.updateEnemyEffectDamage(slot);
                    break;
                }

                case 29: {
                    battleAnimator.updateHeroEffectDamage(slot);
                    break;
                }

                // Regeneration popup. After 9 frames each living monster gains its regen, capped
                // at stats[10], and each living hero gains its regen, capped at maxHp. A hero that
                // reaches the cap also has its pose refreshed.
                case 30: {
                    regenStep++;
                    if (regenStep == 9) {
                        regenStep = 0;
                        for (int i = 0; i < monsters.length; i++) {
                            if (monsters[i].alive) {
                                monsters[i].stats[0] += monsters[i].regen;
                                if (monsters[i].stats[0] > monsters[i].stats[10]) {
                                    monsters[i].stats[0] = monsters[i].stats[10];
                                }
                            }
                        }

                        for (int i = 0; i < heroes.length; i++) {
                            if (heroes[i].alive) {
                                GameScreen.heroes[i].hp += heroes[i].regen;
                                if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) {
                                    GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
                                    heroes[i].takeDamage(0, this);
                                    heroes[i].setMode(heroes[i].animState);
                                }
                            }
                        }

                        completeAction(slot);
                    }
                    break;
                }

                // Plays one monster's removal animation, then marks it gone. If monsters remain,
                // only this slot completes; otherwise the result screen opens.
                case 31: {
                    if (monsters[monsterIndex].advance()) {
                        monsters[monsterIndex].gone = true;
                        if (!isSideDefeated(0)) {
                            completeAction(slot);
                        } else {
                            frameCounter = 0;
                            resultState = 0;
                            clearHeroEffects();
                            prependAction(14, actionQueue);
                            completeAction(slot);
                        }
                    }
                    break;
                }

                // Fall animations. Slot 0 heroes move from mode 9 to 10 and slot 1–2 heroes from
                // mode 6 to 7 when their animation finishes. The slot completes when no hero is
                // still in the first of those modes, and the guard stops several 32 slots from
                // advancing heroes twice in one frame.
                case 32: {
                    boolean stillFalling = false;
                    if (!deathAnimsAdvanced) {
                        for (int i = 0; i < heroes.length; i++) {
                            switch (heroes[i].typeIndex) {
                                case 0: {
                                    if (heroes[i].mode == 9 && heroes[i].advance()) {
                                        heroes[i].setMode(10);
                                    }
                                    break;
                                }

                                case 1:
                                case 2: {
                                    if (heroes[i].mode == 6 && heroes[i].advance()) {
                                        heroes[i].setMode(7);
                                    }
                                    break;
                                }
                            }
                        }

                    }
                    for (int i = 0; i < heroes.length; i++) {
                        switch (heroes[i].typeIndex) {
                            case 0: {
                                if (heroes[i].mode == 9) {
                                    stillFalling = true;
                                }
                                break;
                            }

                            case 1:
                            case 2: {
                                if (heroes[i].mode == 6) {
                                    stillFalling = true;
                                }
                                break;
                            }
                        }
                    }

                    if (!stillFalling) {
                        completeAction(slot);
                    }
                    deathAnimsAdvanced = true;
                    break;
                }

                // Steps 33–37 run the status-effect sequence that nextMonsterTurn appends at the
                // end of each round. 37 ticks the effects and starts the next hero turn; 36 only
                // completes.
                case 33: {
                    battleAnimator.updateEffectOnEnemies(slot);
                    break;
                }

                case 34: {
                    battleAnimator.startEnemyEffectDamage(monsters, slot);
                    break;
                }

                case 35: {
                    battleAnimator.startHeroEffectDamage(heroes, slot);
                    break;
                }

                case 36: {
                    completeAction(slot);
                    break;
                }

                case 37: {
                    battleAnimator.tickEffects(monsters, heroes);
                    nextHeroTurn(slot);
                    break;
                }

                // Hit reactions. Slot 0 heroes use modes 6 and 7 and slot 1–2 heroes use modes 4
                // and 5. When a reaction finishes, a hero with no HP left starts falling and a 32
                // slot is added to the node; otherwise the hero goes back to its resting mode. The
                // slot completes once no hero is still reacting.
                case 40:
                case 39:
                case 38: {
                    if (!hurtAnimsAdvanced) {
                        for (int i = 0; i < heroes.length; i++) {
                            switch (heroes[i].typeIndex) {
                                case 0: {
                                    if ((heroes[i].mode == 6 || heroes[i].mode == 7) && heroes[i].advance()) {
                                        if (GameScreen.heroes[heroes[i].typeIndex].hp <= 0) {
                                            heroes[i].setMode(9);
                                            growActionQueue(32, actionQueue);
                                        } else {
                                            heroes[i].setMode(heroes[i].animState);
                                        }
                                    }
                                    break;
                                }

                                case 1:
                                case 2: {
                                    if ((heroes[i].mode == 4 || heroes[i].mode == 5) && heroes[i].advance()) {
                                        if (GameScreen.heroes[heroes[i].typeIndex].hp <= 0) {
                                            heroes[i].setMode(6);
                                            growActionQueue(32, actionQueue);
                                        } else {
                                            heroes[i].setMode(heroes[i].animState);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    boolean stillHurt = false;
                    for (int i = 0; i < heroes.length; i++) {
                        switch (heroes[i].typeIndex) {
                            case 0: {
                                if (heroes[i].mode == 6 || heroes[i].mode == 7) {
                                    stillHurt = true;
                                }
                                break;
                            }

                            case 1:
                            case 2: {
                                if (heroes[i].mode == 4 || heroes[i].mode == 5) {
                                    stillHurt = true;
                                }
                                break;
                            }
                        }
                    }

                    if (!stillHurt) {
                        completeAction(slot);
                    }
                    hurtAnimsAdvanced = true;
                    break;
                }

                case 41: {
                    battleAnimator.updateEffectOnHeroes(slot);
                    break;
                }

                case 43: {
                    BattleScene.advancePhase(slot);
                    break;
                }
            }
        }


        // Popups age one step a frame and expire when the step reaches the length of their path's
        // x row (8). Monsters that are gone are skipped, so their popups stop where they were.
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i].gone) {
                continue;
            }
            for (int j = 0; j < monsters[i].logValid.length; j++) {
                if (!monsters[i].logValid[j]) {
                    continue;
                }
                monsters[i].damageLog[j][2]++;
                if (monsters[i].damageLog[j][2] == popupOffsets[monsters[i].damageLog[j][1] << 1].length) {
                    monsters[i].logValid[j] = false;
                }
            }

        }

        for (int i = 0; i < heroes.length; i++) {
            for (int j = 0; j < heroes[i].logValid.length; j++) {
                if (!heroes[i].logValid[j]) {
                    continue;
                }
                heroes[i].damageLog[j][2]++;
                if (heroes[i].damageLog[j][2] == popupOffsets[heroes[i].damageLog[j][1] << 1].length) {
                    heroes[i].logValid[j] = false;
                }
            }

        }

        // Wraps well before int overflow; steps that time themselves reset it long before this.
        frameCounter++;
        if (frameCounter > 100000) {
            frameCounter = 0;
        }
        // Sorting every frame keeps the draw order right while heroes and monsters move during
        // attacks.
        sortSprites();
        if (showHint) {
            switch (hintPhase) {
                // The hint slides in by halving hintX each frame: from 240 it goes 120, 60, and so
                // on down to 1, then 0. It then holds for 10 frames and blinks for 35 more before
                // switching off.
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
            // After the hint, the bar shrinks 4 px a frame, from 20 to 0 in five frames.
            topBarHeight -= 4;
        }
    }

    /**
     * Removes each hero's status effects by taking off the first one as many times as the hero had
     * effects at the start. The count is read once before removing.
     */
    public final void clearHeroEffects() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].effects != null) {
                int effectCount = heroes[i].effects.length;
                for (int k = 0; k < effectCount; k++) {
                    battleAnimator.removeEffect(heroes[i], 0);
                }

            }
        }

    }

    /**
     * Starts the next monster's turn, or ends the round. The first monster that is alive, has not
     * acted and is not stunned is marked and its attack setup (2) begins. If none is left, the
     * round ends: monsters' acted flags reset, heroes drop their guard and return to their resting
     * modes, and the round count rises with the enemy-phase bit cleared. The effect steps 34–37
     * are then appended to run in order before the next hero turn.
     */
    private void nextMonsterTurn(int slot) {
        int j = 0;
        // monsterIndex follows the scan, so the chosen monster is the current attacker from here
        // on.
        for (j = 0; j < monsters.length; j++) {
            monsterIndex = j;
            if (monsters[monsterIndex] != null && monsters[monsterIndex].alive && !monsters[monsterIndex].acted && !FightEffects.hasStunEffect(monsters[j])) {
                monsters[monsterIndex].acted = true;
                frameCounter = -1;
                prependAction(2, actionQueue);
                completeAction(slot);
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
                heroes[j].blocking = false;
                heroes[j].takeDamage(0, this);
                heroes[j].setMode(heroes[j].animState);
            }
        }

        heroIndex = 0;
        // Incrementing and masking with 0xffff also clears bit 16, so the hero phase of the next
        // round begins; round 3 in the enemy phase (0x10003) becomes 0x0004.
        roundAndPhase++;
        roundAndPhase &= 0xffff;
        frameCounter = 0;
        enemyPhase = false;
        effectIndex = 0;
        heroIndex = 0;
        monsterIndex = 0;
        // Appended rather than prepended, so 34, 35, 36 and 37 run one after another once the
        // current node completes, and 37 then calls nextHeroTurn.
        appendAction(34, actionQueue);
        appendAction(35, actionQueue);
        appendAction(36, actionQueue);
        appendAction(37, actionQueue);
        regenStep = 0;
        completeAction(slot);
    }

    /**
     * Gives the turn to the next hero who can act. It clears the hit marks, the fallen-target flag
     * and the skill id, then scans at most one full circle from heroIndex for a hero that is
     * alive, has not acted and is not stunned. The first such hero gets the command menu (5). If
     * none is found, the heroes' acted flags reset, bit 16 of roundAndPhase marks the enemy phase,
     * and the monsters' turns begin.
     */
    private void nextHeroTurn(int slot) {
        for (int j = 0; j < heroes.length; j++) {
            heroes[j].effectHit = false;
        }

        for (int k = 0; k < monsters.length; k++) {
            monsters[k].effectHit = false;
        }

        targetDead = false;
        BattleScene.skillId = -1;
        for (int l = 0; l < heroes.length; l++) {
            if (heroes[heroIndex] != null && heroes[heroIndex].alive && !heroes[heroIndex].acted && !FightEffects.hasStunEffect(heroes[heroIndex])) {
                menuAnim.setMode(0);
                subMenu = 0;
                prependAction(5, actionQueue);
                completeAction(slot);
                // Hero slot 0 is played by the player through the menu. Slots 1 and 2 act at once
                // with their selected attack skill: a 21 action is pushed under the menu node and
                // completed through, so the menu is passed over.
                switch (heroIndex) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                        usingSkill = true;
                        BattleScene.skillId = GameScreen.heroes[heroes[heroIndex].typeIndex].attackSkills[GameScreen.heroes[heroes[heroIndex].typeIndex].selectedSkill];
                        skillLevel = GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(BattleScene.skillId);
                        selectSkillAnim(BattleScene.skillId);
                        if (BattleScene.skillAnim != null) {
                            BattleScene.skillAnim.setMode(0);
                        }
                        savedX = heroes[heroIndex].x;
                        savedY = heroes[heroIndex].y;
                        heroes[heroIndex].acted = true;
                        prependAction(21, actionQueue);
                        completeAction(slot);
                        // If the remembered monster has fallen, the first living monster becomes
                        // the target.
                        if (!monsters[monsterIndex].alive) {
                            for (int i = 0; i < monsters.length; i++) {
                                if (monsters[i].alive) {
                                    monsterIndex = i;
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

        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].alive) {
                heroes[i].acted = false;
            }
        }

        frameCounter = 0;
        // Bit 16 marks the enemy phase for scriptTrigger; nextMonsterTurn clears it again at the
        // end of the round.
        roundAndPhase |= 0x10000;
        enemyPhase = true;
        nextMonsterTurn(slot);
    }

    /**
     * Draws one 78-px-wide column per party member, shifted 19 px down, with portrait, frame, and
     * three bars with numbers for HP, MP and mana. Each bar's filled width is scaleValue(36,
     * value, max), clipped from the bar image fightImages[22] at a different vertical offset. The
     * current value is right-aligned before a separator glyph and the maximum follows it.
     */
    private void drawStatusPanel(Graphics g) {
        g.translate(0, 19);
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            statusAnim.setMode(GameScreen.heroes[i].typeIndex + 3);
            statusAnim.draw(g, 18 + i * 78, GameConfig.screenHeight - 52);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(fightImages[5], 3 + i * 78, GameConfig.screenHeight - 56, 0);
            // The three empty bar backgrounds are drawn first from the image's lower band, and the
            // filled parts are laid over them below.
            for (int j = 0; j < 3; j++) {
                g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + j * 10, 36, 5);
                g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + j * 10) - 15, 0);
            }

            int hpWidth = GfxUtil.scaleValue(36, GameScreen.heroes[i].hp, GameScreen.heroes[i].maxHp);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 0, hpWidth, 5);
            g.drawImage(fightImages[22], 41 + i * 78, (GameConfig.screenHeight - 48) + 0, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 0, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 0, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxHp), GameScreen.heroes[i].maxHp, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].hp), GameScreen.heroes[i].hp, 4);
            int mpWidth = GfxUtil.scaleValue(36, GameScreen.heroes[i].mp, GameScreen.heroes[i].maxMp);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 10, mpWidth, 5);
            g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + 10) - 5, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 10, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 10, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMp), GameScreen.heroes[i].maxMp, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mp), GameScreen.heroes[i].mp, 4);
            int manaWidth = GfxUtil.scaleValue(36, GameScreen.heroes[i].mana, GameScreen.heroes[i].maxMana);
            g.setClip(41 + i * 78, (GameConfig.screenHeight - 48) + 20, manaWidth, 5);
            g.drawImage(fightImages[22], 41 + i * 78, ((GameConfig.screenHeight - 48) + 20) - 10, 0);
            g.setClip(60 + i * 78, (GameConfig.screenHeight - 55) + 20, 5, 7);
            g.drawImage(fightImages[23], (60 + i * 78) - 50, (GameConfig.screenHeight - 55) + 20, 0);
            GfxUtil.drawTiledDigitsSpaced(g, fightImages[23], 60 + i * 78 + 5, (GameConfig.screenHeight - 55) + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMana), GameScreen.heroes[i].maxMana, 4);
            GfxUtil.drawTiledDigitsRight(g, fightImages[23], 60 + i * 78, (GameConfig.screenHeight - 55) + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mana), GameScreen.heroes[i].mana, 4);
        }

        g.translate(0, -19);
    }

    /**
     * A box with two 1-px inner borders: three filled rectangles, each inset by one more pixel.
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(72223);
        g.fillRect(x, y, width, height);
        g.setColor(9939622);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(3372152);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Draws the open list (action 6): names on the left, with at most 4 rows of the window
     * starting at menuPage, and the wrapped description in a clipped panel on the right. Skill
     * lists are 120 px wide; item lists are 155 px and also show price or count and the party's
     * gold. Submenus 1 and 5 draw nothing and no cursor.
     */
    private void drawMenu(Graphics g) {
        int itemCount = 0;
        switch (subMenu) {
            case 0:
            case 4: {
                itemCount = candidates.length;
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

                for (int row = 0; row < 4 && row < itemCount; row++) {
                    // Skills the hero cannot pay for are drawn in the dim colour. Attack skills
                    // are checked against mp and magic skills against mana, using the same cost
                    // column as the confirm key.
                    g.setColor(subMenu == 0 ? GameScreen.heroes[heroes[heroIndex].typeIndex].mp < Actor2.skillTable[candidates[menuPage + row]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + row])] ? 6052956 : 9686489 : GameScreen.heroes[heroes[heroIndex].typeIndex].mana < Actor2.skillTable[candidates[menuPage + row]][5 + GameScreen.heroes[heroes[heroIndex].typeIndex].skillLevelOf(candidates[menuPage + row])] ? 6052956 : 9686489);
                    g.drawString(Actor2.skillNames[candidates[menuPage + row]][0], 15, 130 + row * 24, 0);
                }
                drawFrame(g, 120, 100, 120, 145);
                g.setColor(-1);
                // The description is clipped to its panel so scrolled lines do not spill outside
                // it.
                g.setClip(123, 102, 110, 140);
                int lineCount = messageLines.size();
                for (int i = 0; i < lineCount; i++) {
                    g.drawString((String) messageLines.elementAt(i), 123, 103 + i * 20 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case 3:
            case 2: {
                itemCount = candidates.length;
                drawFrame(g, 0, 100, 155, 145);
                g.setColor(468263);
                g.drawRect(5, 107, 145, 130);
                g.setColor(-1);
                g.drawString("名称", 15, 108, 0);
                // The second column is the owned count in the inventory and the price in the shop.
                g.drawString(subMenu == 3 ? "数量" : "价钱", 100, 108, 0);
                GfxUtil.drawScrollBar(g, 135, 140, candidates.length, 75, menuPage, 3, fightImages[35]);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(9939622);
                for (int i = 0; i < 5; i++) {
                    g.drawLine(10, 129 + i * 24, 130, 129 + i * 24);
                }

                g.setColor(9686489);
                for (int row = 0; row < 4 && row < itemCount; row++) {
                    // Shop candidates are item ids; inventory candidates are rows whose [0] is the
                    // item id and whose [1] is the count.
                    if (subMenu == 2) {
                        g.drawString(GameScreen.itemTexts[candidates[menuPage + row]][0], 15, 130 + row * 24, 0);
                        g.drawString(new StringBuffer().append("").append(GameScreen.itemStats[candidates[menuPage + row]][1]).toString(), 110, 130 + row * 24, Graphics.TOP | Graphics.HCENTER);
                        continue;
                    }
                    g.drawString(GameScreen.itemTexts[ItemMenu.inventory[candidates[menuPage + row]][0]][0], 15, 130 + row * 24, 0);
                    g.drawString(Integer.toString(ItemMenu.inventory[candidates[menuPage + row]][1]), 110, 130 + row * 24, Graphics.TOP | Graphics.HCENTER);
                }
                g.drawImage(fightImages[33], 55, GameConfig.screenHeight - 94, 0);
                GfxUtil.drawNumberAligned(g, fightImages[30], ItemMenu.gold, 70, GameConfig.screenHeight - 91, 5, 7, 4, true);
                drawFrame(g, 155, 100, 85, 145);
                g.setColor(-1);
                g.setClip(157, 102, 80, 140);
                int lineCount = messageLines.size();
                for (int i = 0; i < lineCount; i++) {
                    g.drawString((String) messageLines.elementAt(i), 158, 103 + i * 20 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            default:
                return;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The list cursor follows the visible row, 24 px per row.
        g.drawImage(fightImages[19], 5, 135 + menuRow * 24, 0);
    }

    /**
     * Applies a monster's magic hit to one hero, doing nothing if that hero has already fallen. A
     * guarding hero gets the guard reaction (38) and half damage; otherwise the hit reaction (40)
     * is added. Damage is stats[5] * (6660000 / (magicDefense + 666)) / 10000, divided by divisor
     * and clamped at 0, then multiplied. For example, 200 against magic defense 334 gives 200 *
     * 6660 / 10000 = 133, and 66 with divisor 2.
     */
    public final void monsterSkillHitHero(int divisor, int heroSlot) {
        if (!heroes[heroSlot].alive) {
            return;
        }
        // The reaction slot is added to the current node, so the hit animation plays alongside the
        // attack that caused it.
        if (heroes[heroSlot].blocking) {
            growActionQueue(38, actionQueue);
            switch (heroes[heroSlot].typeIndex) {
                case 1:
                case 2:
                    heroes[heroSlot].setMode(4);
                    break;

                case 0:
                    heroes[heroSlot].setMode(7);
                    break;
            }
        } else {
            growActionQueue(40, actionQueue);
            switch (heroes[heroSlot].typeIndex) {
                default:
                    break;

                case 1:
                case 2:
                    heroes[heroSlot].setMode(5);
                    break;

                case 0:
                    heroes[heroSlot].setMode(6);
                    break;
            }
        }
        int damage = (monsters[monsterIndex].stats[5] * (6660000 / (GameScreen.heroes[heroSlot].magicDefense + 666))) / 10000;
        damage = damage / divisor >= 0 ? damage / divisor : 0;
        damage *= damageMultiplier;
        if (heroes[heroSlot].blocking) {
            damage >>= 1;
        }
        // Results under 10 are replaced by a random 10–19, so every landed hit does visible
        // damage.
        heroes[heroSlot].receiveHit(damage < 10 ? GfxUtil.randomBelow(10) + 10 : damage, this);
    }

    /**
     * The physical counterpart: stats[1] against the hero's defense, with the same divisor,
     * multiplier, guard halving and 10–19 floor. Unlike the magic hit, it does not check whether
     * the hero is alive. For example, attack 164 against defense 0 gives 164, and against defense
     * 666 gives 82.
     */
    public final void monsterBlastHero(int divisor, int heroSlot) {
        if (heroes[heroSlot].blocking) {
            growActionQueue(38, actionQueue);
            switch (heroes[heroSlot].typeIndex) {
                case 1:
                case 2:
                    heroes[heroSlot].setMode(4);
                    break;

                case 0:
                    heroes[heroSlot].setMode(7);
                    break;
            }
        } else {
            growActionQueue(40, actionQueue);
            switch (heroes[heroSlot].typeIndex) {
                default:
                    break;

                case 1:
                case 2:
                    heroes[heroSlot].setMode(5);
                    break;

                case 0:
                    heroes[heroSlot].setMode(6);
                    break;
            }
        }
        System.out.println(new StringBuffer()
                .append("bugbear[iBugbearNum].shBugbearData[1]=").append(monsters[monsterIndex].stats[1]).toString());
        System.out.println(GameScreen.heroes[heroSlot].defense);
        int damage = (monsters[monsterIndex].stats[1] * (6660000 / (GameScreen.heroes[heroSlot].defense + 666))) / 10000;
        damage = damage / divisor >= 0 ? damage / divisor : 0;
        damage *= damageMultiplier;
        if (heroes[heroSlot].blocking) {
            damage >>= 1;
        }
        heroes[heroSlot].receiveHit(damage < 10 ? GfxUtil.randomBelow(10) + 10 : damage, this);
    }

    /**
     * Damage of a hero's plain attack on a monster. A roll under the monster's stats[4] returns 0,
     * which render shows as a dodge. Otherwise damage is attack * (6660000 / (stats[2] + 666)) /
     * 10000, at least 1, and doubled on a crit roll. Attack 150 against defense 74 gives 150 *
     * 9000 / 10000 = 135, or 270 on a crit.
     */
    public final int calcHeroHitDamage(int monsterSlot) {
        damageMultiplier = 1;
        if (GfxUtil.randomBelow(100) < monsters[monsterSlot].stats[4]) {
            return 0;
        }
        int damage = (GameScreen.heroes[heroes[heroIndex].typeIndex].attack * (6660000 / (monsters[monsterSlot].stats[2] + 666))) / 10000;
        if (damage <= 0) {
            damage = 1;
        }
        if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].critChance()) {
            damage *= 2;
        }
        return damage;
    }

    /**
     * Damage of a hero skill of the given power on a monster, using the monster's stats[6]. There
     * is no dodge roll, the minimum is 1 and a crit roll doubles it. Power 200 against 285 gives
     * 200 * 7003 / 10000 = 140.
     */
    public final int calcSkillDamage(int power, int monsterSlot) {
        damageMultiplier = 1;
        int damage = (power * (6660000 / (monsters[monsterSlot].stats[6] + 666))) / 10000;
        if (damage <= 0) {
            damage = 1;
        }
        if (GfxUtil.randomBelow(100) < GameScreen.heroes[heroes[heroIndex].typeIndex].critChance()) {
            damage *= 2;
        }
        if (damage <= 0) {
            damage = 1;
        }
        return damage;
    }

    /**
     * Returns false as soon as a second monster that is not gone is seen. With at most one left,
     * monsterIndex points at it, the target step 2 is pushed and a recursive handleKey(-5)
     * confirms the attack, so the player never picks a target.
     */
    private boolean autoTargetLoneMonster(int slot) {
        int remaining = 0;
        for (int k = 0; k < monsters.length; k++) {
            if (!monsters[k].gone) {
                remaining++;
                monsterIndex = k;
                if (remaining == 2) {
                    return false;
                }
            }
        }

        prependAction(2, actionQueue);
        completeAction(slot);
        handleKey(-5);
        return true;
    }

    /**
     * Attaches a new node at the end of the right chain that starts at the given node. When the
     * current node completes, the walk in completeAction moves along this chain. For example,
     * nextMonsterTurn appends 34, 35, 36 and 37, which then run one after another.
     */
    public static void appendAction(int action, TreeNode queue) {
        TreeNode node = null;
        for (node = queue; node.right != null;) {
            node = node.right;
        }

        node.right = new TreeNode(action);
        node.right.prev = node;
    }

    /**
     * Attaches a new node below the deepest left child of the given node, which completeAction
     * visits first. For example, while node A runs, prependAction(6) followed by
     * completeAction(slot) leaves A done and makes 6 current, and a second prepend before
     * completing would queue its node to run after 6.
     */
    public static void prependAction(int action, TreeNode queue) {
        TreeNode node = null;
        for (node = queue; node.left != null;) {
            node = node.left;
        }

        node.left = new TreeNode(action);
        node.left.parent = node;
    }

    /**
     * Adds one more slot holding action to the current node's parallel arrays, keeping the
     * existing slots and their done flags. The node then completes only after this slot completes
     * too, and update, render and handleKey visit it like the others.
     */
    private static void growActionQueue(int action, TreeNode queue) {
        int[] keys = new int[queue.actions.length + 1];
        int[] counts = new int[queue.count.length + 1];
        boolean[] flags = new boolean[queue.done.length + 1];
        System.arraycopy(queue.actions, 0, keys, 0, actionQueue.actions.length);
        System.arraycopy(queue.count, 0, counts, 0, actionQueue.actions.length);
        System.arraycopy(queue.done, 0, flags, 0, actionQueue.actions.length);
        keys[keys.length - 1] = action;
        counts[counts.length - 1] = 0;
        flags[flags.length - 1] = false;
        queue.actions = keys;
        queue.count = counts;
        queue.done = flags;
    }

    /**
     * Marks one slot of the current node done. Once every slot is done, it flags
     * TreeNode.queueAdvanced, marks the finished node, and walks the tree for the next node whose
     * marked flag is false. A node pushed by prependAction or appendAction is found that way and
     * becomes current. Finished branches are unlinked on the way back up, and an empty tree falls
     * back to the root with a single action 0.
     */
    public static void completeAction(int index) {
        actionQueue.done[index] = true;
        for (int i = 0; i < actionQueue.done.length; i++) {
            if (!actionQueue.done[i]) {
                return;
            }
        }
        TreeNode.queueAdvanced = true;
        TreeNode node = actionQueue;
        boolean marked = true;
        outer:
        while (true) {
            node.marked = marked;
            while (actionQueue != null) {
                while (actionQueue != null) {
                    // A node not yet marked has not run, so it becomes current and the walk ends.
                    if (!actionQueue.marked) {
                        return;
                    }
                    // Left children come first, so a prepended node runs before any sibling
                    // appended to the right.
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
                // Without a parent the node sits on a right chain or is the root. A node reached
                // through appendAction steps back to its predecessor and unlinks itself, and the
                // walk goes on from there.
                if (actionQueue.parent == null) {
                    if (actionQueue.prev != null) {
                        actionQueue = actionQueue.prev;
                        actionQueue.right.prev = null;
                        actionQueue.right = null;
                        continue;
                    }
                    // root reached: reset it to an empty queue
                    actionQueue.actions = null;
                    actionQueue.count = null;
                    actionQueue.done = null;
                    actionQueue.actions = new int[1];
                    actionQueue.actions[0] = 0;
                    actionQueue.count = new int[1];
                    actionQueue.count[0] = 0;
                    actionQueue.done = new boolean[1];
                    actionQueue.done[0] = false;
                    // The reset root is set unmarked for the next pass, which stops on it at once,
                    // so the queue restarts from the root with one slot holding action 0.
                    node = actionQueue;
                    marked = false;
                    continue outer;
                }
                // A finished left child returns to its parent and is unlinked. The parent is
                // already marked, so the walk continues to the parent's right chain or keeps
                // unwinding.
                actionQueue = actionQueue.parent;
                actionQueue.left.parent = null;
                actionQueue.left = null;
            }
            return;
        }
    }

    /**
     * Insertion sort by ascending y, so painting in order puts lower sprites in front. On equal y,
     * the sprite with the higher typeIndex moves earlier. For example, y values 220, 190, 245
     * become 190, 220, 245 after the first pass moves 190 one place left.
     */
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

    /**
     * Steps forward with wraparound to the next hero whose alive flag differs from targetDead: a
     * living hero normally, a fallen one when targetDead is set. The scan never stops unless such
     * a hero exists.
     */
    private int nextTargetHero(int heroSlot) {
        do {
            if (heroes[heroSlot = ((heroSlot + 1) % heroes.length)].alive != targetDead) {
                break;
            }
        } while (true);
        return heroSlot;
    }

    /**
     * The same scan stepping backward, wrapping from 0 to the last hero.
     */
    private int prevTargetHero(int heroSlot) {
        do {
            if (--heroSlot < 0) {
                heroSlot = heroes.length - 1;
            }
            if (heroes[heroSlot].alive != targetDead) {
                break;
            }
        } while (true);
        return heroSlot;
    }

    /**
     * Ids without an entry in skillAnims leave BattleScene.skillAnim null.
     */
    public final void selectSkillAnim(int skillId) {
        BattleScene.skillAnim = skillAnims[skillId];
    }

    /**
     * Switches the battle to the game-over state. It restores randomSpawn, prepares a fully
     * transparent red fade strip and loads the game-over image. It ends the enemy phase so
     * handleKey accepts input again, and turns slot 0 of the current node into action 16, whose
     * key handler leaves for scene 3.
     */
    public static void showGameOver() {
        randomSpawn = true;
        GameScreen.loadState = 0;
        // One strip of 16 rows by screenWidth pixels. render tiles it down the whole screen
        // instead of allocating a full-screen buffer.
        fadeBuffer = new int[GameConfig.screenWidth << 4];
        for (int i = 0; i < fadeBuffer.length; i++) {
            fadeBuffer[i] = 0xff0000;
        }
        fightImages[1] = GfxUtil.loadImage("/animationFile/fight/gameOver.png");
        enemyPhase = false;
        actionQueue.actions[0] = 16;
        actionQueue.done[0] = false;
    }

}
