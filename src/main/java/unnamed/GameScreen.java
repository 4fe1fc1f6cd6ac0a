/*
 * Runs the overworld scene: a staged load from a save record or a fresh start, then per-frame
 * updating and drawing of the map, sprites, weather, reward notices and loading screens, with keys
 * routed to whichever sub-screen sceneState selects. Item, mission, monster and treasure-box
 * tables are read from bundled resources once in the static initializer and shared with other
 * screens through public static fields. load() is called repeatedly, advancing step, until it
 * returns true. From then on update() and render() take turns advancing the loading/loadState
 * state machine that swaps between the map and a battle. Hero movement probes tiles, trigger
 * zones, exit zones, NPCs and boxes in turn; a hit either blocks the step or starts a script.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Scene, which supplies the game canvas reference and the step counter that load()
 * advances.
 */
public final class GameScreen extends Scene {

    /**
     * Indexed by scene number, this gives where that scene's boxes begin in boxOpened, so box i of
     * the current scene is boxOpened[boxOffsets[sceneNumber] + i].
     */
    public static int[] boxOffsets = null;
    /**
     * One slot per treasure box across all scenes; 1 marks a box already opened, which makes
     * load() show it in mode 2 and keeps checkNpcAndBoxHit from paying out again.
     */
    public static int[] boxOpened = null;
    /**
     * Seven shorts per item from the item resource: the low byte of [0] is the category that picks
     * the bonus labels, [1] is the price shown in the text, and [2] to [4] are the bonus values.
     */
    public static short[][] itemStats = null;
    /**
     * Per item, [0] is the name and [1] the description that loadItems prefixes with bonuses and
     * price.
     */
    public static String[][] itemTexts = null;
    /**
     * One byte per mission flag, compared against the triples in NPC, trigger and zone event data.
     * A value of 5 hides an NPC, values 0 to 3 raise its stage, and index 15 equal to 5 unlocks
     * the star chart.
     */
    public static byte[] missionData = null;
    /**
     * Two strings per entry, at 2i and 2i+1; the entry's state sits at subMissionStates[i].
     */
    public static String[] subMissionList = null;
    /**
     * Two strings per mission, at 2i and 2i+1, paired with missionStates[i].
     */
    public static String[] missionList = null;
    public static int[] subMissionStates = null;
    public static int[] missionStates = null;
    /**
     * Twelve values per monster type: field 0 read as an int, fields 1 to 11 as shorts.
     */
    public static int[][] bugbearData = null;
    /**
     * Per monster type, a flat list of value pairs whose length is twice the count stored in the
     * resource.
     */
    public static int[][] bugbearSkills = null;
    /**
     * Per monster type, value pairs like bugbearSkills, read before the skills in the resource.
     */
    public static int[][] bugbearDrops = null;
    /**
     * Each row holds a tile rectangle in [0..3] (left, top, right, bottom) and a kind in [4] that
     * checkTriggerHit switches on (0, 1 or 2).
     */
    public static int[][] triggerZones = null;
    /**
     * For each trigger zone, triples of mission index, required missionData value and script id to
     * start.
     */
    public static int[][] triggerEvents = null;
    /**
     * Exit zones: [0..3] is a tile rectangle, [4] the scene to switch to and [5] the entry index
     * for it.
     */
    public static byte[][] zoneRects = null;
    /**
     * Triples per exit zone like triggerEvents; the mission index is a byte and is masked with 255
     * before use.
     */
    public static byte[][] zoneEvents = null;
    public static String[] heroNames = {"楚天问", "青  鸾", "日冕镜"};
    public EquipUpgradeScreen upgradeScreen = null;
    public ShopMenu shopScreen = null;
    public GuideScreen guideScreen = null;
    public ItemMenu itemMenu = null;
    public Achievements starChart = new Achievements();
    public BattleScreen battleScreen = null;
    /**
     * Drawn in place of the hero named hero01 while flyMode is on.
     */
    public Animation flyAnimation = new Animation("/animationFile/herofly", 0);
    /**
     * Draw list built in load step 15: the first hero at slot 0, then NPCs, monsters and boxes.
     * updateEntities re-sorts it by y every frame, so slot positions do not stay fixed.
     */
    public static Animation[] sprites = null;
    /**
     * Copy of sprites taken at build time without slot 0, so it holds NPCs, monsters and boxes
     * only.
     */
    public static Animation[] activeSprites = null;
    public static Actor2[] heroes = null;
    public static Npc[] npcs = null;
    public static Npc[] boxes = null;
    public static Monster[] monsters = null;
    /**
     * Gates whether touching an active monster in updateEntities starts a battle.
     */
    public static boolean canTrigger = true;
    /**
     * While true, update() and render() run the loadState transitions instead of normal play, and
     * keys are ignored.
     */
    public static boolean loading = false;
    public static boolean flyMode = false;
    public boolean autoFlag = false;
    /**
     * Step of the loading state machine; render and update move it along (for example 0 to 4 to 2
     * to 1 to 0 for a monster battle).
     */
    public static int loadState = 0;
    public int sceneTitleTimer = 0;
    public Image sceneTitleImage = null;
    public Image shadowImage = null;
    public Image[] boxImages = null;
    /**
     * Selects the active sub-screen for keys, updates and overlays: 0 free movement, 1 script, 3
     * item menu, 4 battle, 7 upgrade, 9 shop, 10 star chart, 11 guide.
     */
    public static int sceneState = 0;
    /**
     * Selects the base layer render draws: 0 the map with sprites and weather, 4 the battle
     * screen.
     */
    public static int subState = 0;
    /**
     * For rain, 1 draws the overlay strips; -2 paints one white frame and counts up through -1 and
     * 0 back to 1.
     */
    public static int weatherState = 0;
    public static Image[] rainImages = null;
    /**
     * For rain, row 0 packs each drop's current x or y in the low 16 bits and its restart value in
     * the high 16 bits, and row 1 holds per-drop values. For clouds, a single row of world x,
     * world y and speed.
     */
    public static int[][] rainData = null;
    public static Npc weatherAnimation = null;
    /**
     * Number of 20-by-10 cells that splash positions are drawn from; a cell c maps to x = c % 12 *
     * 20 and y = c / 12 * 10.
     */
    public static int weatherCols = 0;
    /**
     * Ten x,y pairs (20 shorts) where the splash animation is drawn.
     */
    public static short[] weatherPositions = null;
    public static int weatherType = 0;
    public static boolean showNewMission = false;
    public static Animation newMissionBanner = new Animation("/animationFile/newmission", 0);
    /**
     * Queue of on-screen reward notices, each a pair of image index into boxImages and amount.
     * rewardTimers and rewardYs run parallel to it and all three are replaced together.
     */
    public static int[][] rewardNotices = null;
    public static int[] rewardTimers = null;
    public static int[] rewardYs = null;
    private DataInputStream dataStream = null;
    private byte[] dataBytes = null;
    public static GameScreen instance = null;
    public static boolean itemMenuOpen = false;
    public String toastText = "";
    public Animation cacheImageHolder = null;
    public Image[] cacheImages = null;
    /**
     * Counts updates while not loading and wraps to 0 after 1000000; render uses it modulo 6 as
     * the fly animation frame.
     */
    public int frameCounter = 0;
    /**
     * Flips each time a sidestep around an obstacle is also blocked, so the next attempt tries the
     * other side.
     */
    private boolean moveToggle = false;
    // Probe points (x, y pairs) around the hero used for collision checks
    private byte[] touchOffsets = {-12, -8, 12, -8, -12, 4, 12, 4, 0, -8, 0, 4};

    static {
        // Each loader catches its own exceptions, so a missing or short resource leaves that table
        // partly filled without stopping class loading. missionData is not filled here; it comes
        // from loadMission or a save record.
        loadItems();
        loadMissionList();
        loadBugbears();
        loadBoxes();
    }

    /**
     * Stores the canvas in the inherited game field and constructs a ScriptSystem with this
     * screen.
     */
    public GameScreen(MainCanvas canvas) {
        this.game = canvas;
        new ScriptSystem(this);
    }

    /**
     * Called repeatedly with step counting up from 0; each call does at most one stage and returns
     * false until step 16, which returns true without advancing. A fresh start runs steps 0, 1 and
     * 5 of the second branch, and a save load runs steps 0, 3, 5, 6, 7, 9 and 10 of the first.
     * Both then share steps 11 to 16: map, NPC stages, party placement, draw list, then images and
     * music. Steps with no case only advance.
     */
    public final boolean load() {
        System.out.println("iPercent=" + this.step);

        if (GameConfig.loadRecord != 0) {
            try {
                switch (this.step) {
                    case 0: {
                        sceneState = 0;
                        weatherType = 0;
                        // The record is read field by field over several calls, in this order:
                        // scene, view, weather and music, party and heroes, NPCs, inventory and
                        // money, mission bytes, box flags, mission states, achievements.
                        this.dataBytes = SaveStore.readRecord(GameConfig.loadRecord);
                        // The finally block below closes this stream after every step, but closing
                        // a ByteArrayInputStream has no effect, so later steps keep reading where
                        // the previous one stopped.
                        this.dataStream = new DataInputStream(new ByteArrayInputStream(this.dataBytes));
                        break;
                    }
                    case 3: {
                        GameConfig.sceneNumber = this.dataStream.readInt();
                        // Read before loadScene runs so the scene loads with this number; the
                        // camera column and row are then taken from the save, overriding what
                        // loadScene set.
                        GameConfig.entryIndex = -1;
                        ScriptSystem.loadScene();
                        ScriptSystem.viewCol = this.dataStream.readInt();
                        ScriptSystem.viewRow = this.dataStream.readInt();
                        weatherType = this.dataStream.readByte();
                        ScriptSystem.musicId = this.dataStream.readByte();
                        GameScreen.initWeather(weatherType);
                        break;
                    }
                    case 5: {
                        // The party size byte is followed by one byte per member, each an index
                        // into MainMenuScreen.heroes. The party shares those hero objects, so the
                        // data loaded in the next loop applies to them.
                        GameScreen.heroes = new Actor2[this.dataStream.readByte()];

                        int index = 0;
                        while (index < GameScreen.heroes.length) {
                            GameScreen.heroes[index] = MainMenuScreen.heroes[this.dataStream.readByte()];
                            ++index;
                        }

                        index = 0;
                        while (index < MainMenuScreen.heroes.length) {
                            // Every hero in MainMenuScreen.heroes reads its own block, not only
                            // party members, so the record keeps that array's order.
                            MainMenuScreen.heroes[index].load(this.dataStream);
                            ++index;
                        }

                        index = 0;
                        // Five ints per NPC in npcs order: tile x, tile y, pixel x, pixel y and
                        // mode. npcs must already exist when this step runs.
                        while (index < GameScreen.npcs.length) {
                            GameScreen.npcs[index].x = this.dataStream.readInt();
                            GameScreen.npcs[index].y = this.dataStream.readInt();
                            GameScreen.npcs[index].pixelX = this.dataStream.readInt();
                            GameScreen.npcs[index].pixelY = this.dataStream.readInt();
                            GameScreen.npcs[index].setMode(this.dataStream.readInt());
                            ++index;
                        }
                        break;
                    }
                    case 6: {
                        // Inventory section: kind count, battle item count, then one pair of
                        // shorts per kind, then gold and star points as ints.
                        ItemMenu.itemKindCount = this.dataStream.readShort();
                        ItemMenu.battleItemCount = this.dataStream.readShort();
                        ItemMenu.inventory = null;
                        ItemMenu.inventory = new short[ItemMenu.itemKindCount][2];

                        int row = 0;
                        while (row < ItemMenu.inventory.length) {
                            int column = 0;
                            while (column < 2) {
                                ItemMenu.inventory[row][column] = this.dataStream.readShort();
                                ++column;
                            }

                            ++row;
                        }

                        ItemMenu.gold = this.dataStream.readInt();
                        ItemMenu.starPoints = this.dataStream.readInt();
                        break;
                    }
                    case 7: {
                        // The mission table length comes from the save, so it replaces whatever
                        // table loadMission produced.
                        short missionCount = this.dataStream.readShort();
                        missionData = null;
                        missionData = new byte[missionCount];

                        int index = 0;
                        while (index < missionCount) {
                            missionData[index] = this.dataStream.readByte();
                            ++index;
                        }

                        // An int stored here is read and discarded to keep the stream aligned with
                        // the box flags that follow.
                        this.dataStream.readInt();

                        index = 0;
                        // One byte per box across all scenes, so the save must hold exactly
                        // boxOpened.length flags as sized by box.bin.
                        while (index < boxOpened.length) {
                            boxOpened[index] = this.dataStream.readByte();
                            ++index;
                        }

                        index = 0;
                        while (index < boxes.length) {
                            // Boxes of the current scene are mapped through boxOffsets; for
                            // example with boxOffsets[scene] = 4, box 1 checks boxOpened[5], and a
                            // 1 there shows it in mode 2.
                            if (boxOpened[boxOffsets[GameConfig.sceneNumber] + index] == 1) {
                                boxes[index].setMode(2);
                            }

                            ++index;
                        }
                        break;
                    }
                    case 9: {
                        int index = 0;
                        while (index < GameScreen.missionStates.length) {
                            GameScreen.missionStates[index] = this.dataStream.readByte();
                            ++index;
                        }

                        index = 0;
                        while (index < GameScreen.subMissionStates.length) {
                            GameScreen.subMissionStates[index] = this.dataStream.readByte();
                            ++index;
                        }

                        index = 0;
                        while (index < Achievements.slots.length) {
                            int slot = 0;
                            while (slot < Achievements.slots[index].length) {
                                // A stored byte of 0 means the slot is active; any other value
                                // clears it.
                                Achievements.slots[index][slot].active = this.dataStream.readByte() == 0;
                                ++slot;
                            }

                            ++index;
                        }
                        break;
                    }
                    case 10: {
                        this.dataBytes = null;
                        // Record 5 is read separately and holds two bytes per entry: byte 2i is
                        // the usage count and byte 2i+1 the purchase count, so entry 2 uses bytes
                        // 4 and 5. A null record leaves both arrays as they were.
                        this.dataBytes = SaveStore.readRecord(5);

                        if (this.dataBytes != null) {
                            int index = 0;
                            while (index < SmsPurchaseScreen.usageCounts.length) {
                                SmsPurchaseScreen.usageCounts[index] = this.dataBytes[index * 2];
                                SmsPurchaseScreen.purchaseCounts[index] = this.dataBytes[index * 2 + 1];
                                ++index;
                            }

                            // A usage count of 1, 2 or 3 at entry 2 sets every hero's direction
                            // field to 400, 700 or 1000; any other value leaves it unchanged.
                            switch (SmsPurchaseScreen.usageCounts[2]) {
                                case 1: {
                                    index = 0;
                                    while (index < MainMenuScreen.heroes.length) {
                                        MainMenuScreen.heroes[index].direction = 400;
                                        ++index;
                                    }

                                    break;
                                }
                                case 2: {
                                    index = 0;
                                    while (index < MainMenuScreen.heroes.length) {
                                        MainMenuScreen.heroes[index].direction = 700;
                                        ++index;
                                    }

                                    break;
                                }
                                case 3: {
                                    index = 0;
                                    while (index < MainMenuScreen.heroes.length) {
                                        MainMenuScreen.heroes[index].direction = 1000;
                                        ++index;
                                    }

                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }

                        // Clearing loadRecord here makes steps 11 and above skip the save branch.
                        GameConfig.loadRecord = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            catch (Exception exception) {
                // A failed read is only printed; step still advances, so the load carries on with
                // whatever fields were set.
                exception.printStackTrace();
            }
            finally {
                try {
                    // Runs after every step of a save load, not only the last; dataBytes is
                    // dropped after each call, and the record stays reachable through the stream.
                    if (this.dataStream != null) {
                        this.dataBytes = null;
                        this.dataStream.close();
                    }
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        else {
            switch (this.step) {
                case 0: {
                    sceneState = 0;
                    weatherType = 0;
                    break;
                }
                case 1: {
                    ScriptSystem.loadScene();
                    break;
                }
                case 5: {
                    // A fresh start takes no record data; clearing the flag keeps later calls on
                    // this branch.
                    GameConfig.loadRecord = 0;
                    break;
                }
            }
        }

        switch (this.step) {
            case 11: {
                // From here on both branches share the same steps.
                ScriptSystem.game = this;
                MapView.loadMap();
                break;
            }
            case 12: {
                // Needs missionData in place, since NPC visibility and stage come from it.
                GameScreen.refreshNpcs();
                break;
            }
            case 13: {
                int index = 0;
                while (index < MainMenuScreen.heroes.length) {
                    // Hides every hero, then shows only party members below, all placed on the
                    // leader's position with the leader's mode and frame so the party starts
                    // stacked.
                    MainMenuScreen.heroes[index].visible = false;
                    ++index;
                }

                index = 0;
                while (index < GameScreen.heroes.length) {
                    GameScreen.heroes[index].phase = 0;
                    GameScreen.heroes[index].setPosition(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY);
                    GameScreen.heroes[index].setMode(GameScreen.heroes[0].mode);
                    GameScreen.heroes[index].setFrame(GameScreen.heroes[0].step);
                    GameScreen.heroes[index].active = true;
                    GameScreen.heroes[index].visible = true;
                    GameScreen.heroes[index].updateMovement();
                    ++index;
                }

                break;
            }
            case 15: {
                // Missing arrays count as zero so a scene without monsters, NPCs or boxes still
                // builds.
                int monsterCount = GameScreen.monsters == null ? 0 : GameScreen.monsters.length;
                int npcCount = GameScreen.npcs == null ? 0 : GameScreen.npcs.length;
                int boxCount = GameScreen.boxes == null ? 0 : GameScreen.boxes.length;
                System.out.println(monsterCount);
                System.out.println(npcCount);
                System.out.println(boxCount);
                // One extra slot for the hero. For example 3 NPCs, 2 monsters and 4 boxes give
                // sprites of length 10 and activeSprites of 9, with NPCs at 1 to 3, monsters at 4
                // to 5 and boxes at 6 to 9.
                GameScreen.sprites = new Animation[1 + monsterCount + npcCount + boxCount];
                GameScreen.activeSprites = new Animation[monsterCount + npcCount + boxCount];

                int index = 0;
                while (index < 1) {
                    // The loop runs once, putting MainMenuScreen.heroes[0] at slot 0.
                    GameScreen.sprites[index] = MainMenuScreen.heroes[index];
                    ++index;
                }

                int offset = 1;
                if (npcCount != 0) {
                    System.arraycopy(GameScreen.npcs, 0, GameScreen.sprites, 1, GameScreen.npcs.length);
                    offset = 1 + npcCount;
                }

                if (monsterCount != 0) {
                    System.arraycopy(GameScreen.monsters, 0, GameScreen.sprites, offset, GameScreen.monsters.length);
                    offset += monsterCount;
                }

                if (boxCount != 0) {
                    System.arraycopy(GameScreen.boxes, 0, GameScreen.sprites, offset, GameScreen.boxes.length);
                }

                // Taken before any sorting, so activeSprites mirrors slots 1 onward in build
                // order.
                System.arraycopy(GameScreen.sprites, 1, GameScreen.activeSprites, 0, GameScreen.activeSprites.length);

                index = 0;
                while (index < GameScreen.sprites.length) {
                    GameScreen.sprites[index].updateMovement();
                    ++index;
                }

                break;
            }
            case 16: {
                // Sorts the draw list and moves sprites once before the first frame is drawn.
                GameScreen.updateEntities();
                this.sceneTitleTimer = 0;
                this.sceneTitleImage = GfxUtil.loadImage("/gamemenu/35.png");
                this.shadowImage = GfxUtil.loadImage("/yingzi.png");

                // Slots 0 to 6 hold box0 to box6 and slot 7 the digit strip; reward notices index
                // this array by their kind.
                this.boxImages = new Image[8];
                int index = 0;
                while (index < 7) {
                    this.boxImages[index] = GfxUtil.loadImage("/gamemenu/box" + index + ".png");
                    ++index;
                }

                this.boxImages[7] = GfxUtil.loadImage("/gamemenu/boxshuzi.png");
                // Music follows the scene's musicId and starts only when music is enabled.
                GameConfig.music.fileName = ScriptSystem.musicId + ".mid";
                ScriptSystem.musicType = 0;

                if (GameConfig.musicOn) {
                    GameConfig.music.stop();
                    GameConfig.music.play(-1);
                    GameConfig.music.resume();
                }

                return true;
            }
            default: {
                break;
            }
        }

        ++this.step;
        return false;
    }

    /**
     * Gives each NPC a stage equal to the largest missionData value in 0 to 3 found through its
     * event triples, reading only the first element of each triple. A value of 5 hides the NPC and
     * stops the scan. For example, triples pointing at missions with values 1 and 3 give stage 3;
     * values 2, then 5, hide it with stage 2.
     */
    public static void refreshNpcs() {
        int index = 0;
        while (index < GameScreen.npcs.length) {
            int scriptCount = GameScreen.npcs[index].eventData.length;
            GameScreen.npcs[index].visible = true;
            GameScreen.npcs[index].stage = 0;

            int script = 0;
            while (script < scriptCount) {
                byte state = GameScreen.missionData[(GameScreen.npcs[index].eventData[script])];

                if (state == 5) {
                    GameScreen.npcs[index].visible = false;
                    break;
                }
                else if (state >= 0 && state <= 3 && state > GameScreen.npcs[index].stage) {
                    GameScreen.npcs[index].stage = state;
                }

                script += 3;
            }

            ++index;
        }
    }

    public final void onKey(int keyCode) {
        // A showing toast swallows the next key press and only dismisses itself.
        if (!this.toastText.equals("")) {
            this.toastText = "";
            return;
        }

        keyCode = KeyInput.normalizeKey(keyCode);
        // Keys are ignored while a loading transition runs, after the toast check, so a toast can
        // still be dismissed.
        if (GameScreen.loading) {
            return;
        }

        switch (GameScreen.sceneState) {
            case 0: {
                switch (keyCode) {
                    case -7: {
                        break;
                    }
                    // Builds a fresh ItemMenu on each open; itemMenuOpen makes update and render
                    // drive it, while sceneState 3 routes keys to it.
                    case -6: {
                        this.itemMenu = new ItemMenu();
                        this.itemMenu.reset();
                        this.itemMenu.tick = 0;
                        this.itemMenu.subState = 0;
                        GameScreen.sceneState = 3;
                        GameScreen.itemMenuOpen = true;
                        break;
                    }
                    case 49: {
                        // Toggles fly mode, which changes hero drawing and makes monsters flee
                        // instead of starting battles.
                        GameScreen.flyMode = !GameScreen.flyMode;
                        break;
                    }
                    case 51: {
                        // The star chart opens only once mission flag 15 holds 5; otherwise a
                        // toast is shown.
                        if (GameScreen.missionData[15] == 5) {
                            this.starChart.open();
                            GameScreen.sceneState = 10;
                        }
                        else {
                            this.toastText = "暂未开启";
                        }
                        break;
                    }
                    case 55: {
                        // Replays a fixed key sequence: -6 opens the item menu and sets sceneState
                        // to 3, so the next three keys go to itemMenu.onKey.
                        this.onKey(-6);
                        this.onKey(-3);
                        this.onKey(-3);
                        this.onKey(-5);
                    }
                }

                break;
            }
            // During scripts every key goes to ScriptSystem.
            case 1: {
                ScriptSystem.onKey(keyCode);
                break;
            }
            case 3: {
                this.itemMenu.onKey(keyCode);
                break;
            }
            case 4: {
                this.battleScreen.handleKey(keyCode);
                break;
            }
            case 11: {
                this.guideScreen.handleKey(keyCode);
                break;
            }
            case 9: {
                this.shopScreen.onKey(keyCode);
                break;
            }
            case 10: {
                this.starChart.onKey(keyCode);
                break;
            }
            case 7: {
                this.upgradeScreen.handleKey(keyCode);
                break;
            }
        }
    }

    /**
     * Only script mode cares about releases; all other states ignore them.
     */
    public final void onKeyReleased(int keyCode) {
        if (GameScreen.loading) {
            return;
        }

        switch (GameScreen.sceneState) {
            case 0: {
                break;
            }
            case 1: {
                ScriptSystem.onKeyReleased(keyCode);
                break;
            }
        }
    }

    /**
     * Draws the base layer chosen by subState, then weather, item menu, sub-screen overlay, reward
     * notices, loading screen and toast, in that order so later parts cover earlier ones.
     * Exceptions are printed and the clip is reset to the full screen afterwards in every case.
     */
    public final void render(Graphics graphics) {
        try {
            switch (GameScreen.subState) {
                case 0: {
                    if (ScriptSystem.shaking) {
                        // shakeParams[3] counts shaken frames and flips the offset sign on each,
                        // with [0] and [1] as the x and y offsets and [2] the number of frames
                        // before shaking stops.
                        ++ScriptSystem.shakeParams[3];
                        if (ScriptSystem.shakeParams[3] % 2 == 0) {
                            graphics.translate(-ScriptSystem.shakeParams[0], -ScriptSystem.shakeParams[1]);
                        }
                        else {
                            graphics.translate(ScriptSystem.shakeParams[0], ScriptSystem.shakeParams[1]);
                        }
                    }

                    MapView.render(graphics);

                    int index = 0;
                    while (index < GameScreen.sprites.length) {
                        // First of three passes: sprites with flag bit 8 are drawn before the
                        // rest. Bit 1 adds a shadow one pixel right of the sprite's base point.
                        if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 8) != 0) {
                            if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 1) != 0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.sprites[index].x + 1, GameScreen.sprites[index].y, Graphics.BOTTOM | Graphics.HCENTER);
                            }

                            GameScreen.sprites[index].paint(graphics);
                        }

                        ++index;
                    }

                    index = 0;
                    while (index < GameScreen.sprites.length) {
                        // Middle pass for sprites with neither bit 4 nor bit 8, drawn in the
                        // y-sorted order; each is followed by the map overlay at its position so
                        // scenery can cover it.
                        if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 12) == 0) {
                            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 1) != 0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.sprites[index].x + 1, GameScreen.sprites[index].y, Graphics.BOTTOM | Graphics.HCENTER);
                            }

                            // In fly mode actors are not painted normally: only the one whose name
                            // contains hero01 is drawn, as the fly animation.
                            if ((GameScreen.sprites[index]) instanceof Actor2 && GameScreen.flyMode) {
                                if (GameScreen.sprites[index].name.indexOf("hero01") != -1) {
                                    // mode % 4 keeps the facing direction, and the frame cycles
                                    // through 0 to 5 with frameCounter.
                                    this.flyAnimation.setMode(GameScreen.sprites[index].mode % 4);
                                    this.flyAnimation.setFrame(this.frameCounter % 6);
                                    this.flyAnimation.draw(graphics, GameScreen.sprites[index].x, GameScreen.sprites[index].y);
                                }
                            }
                            else {
                                GameScreen.sprites[index].paint(graphics);
                            }

                            MapView.drawOverlay(graphics, GameScreen.sprites[index].x, GameScreen.sprites[index].y);
                        }

                        ++index;
                    }

                    index = 0;
                    while (index < GameScreen.sprites.length) {
                        // Last pass: sprites with flag bit 4 are drawn above everything else on
                        // the map.
                        if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 4) != 0) {
                            if (GameScreen.sprites[index].visible && (GameScreen.sprites[index].ready) && (GameScreen.sprites[index].flags & 1) != 0) {
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                graphics.drawImage(this.shadowImage, GameScreen.sprites[index].x + 1, GameScreen.sprites[index].y, Graphics.BOTTOM | Graphics.HCENTER);
                            }

                            GameScreen.sprites[index].paint(graphics);
                        }

                        ++index;
                    }

                    if (this.sceneTitleImage != null) {
                        // The title shows for 31 frames: the timer goes up on each draw, and the
                        // image is dropped once the timer passes 30.
                        graphics.setClip(0, 10, GameConfig.screenWidth, 39);
                        graphics.drawImage(this.sceneTitleImage, GameConfig.halfWidth, 10, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16638384);
                        graphics.drawString(ScriptSystem.sceneName, GameConfig.halfWidth, 20, Graphics.TOP | Graphics.HCENTER);

                        ++this.sceneTitleTimer;
                        if (this.sceneTitleTimer > 30) {
                            this.sceneTitleImage = null;
                        }
                    }

                    if (GameScreen.showNewMission) {
                        GameScreen.newMissionBanner.draw(graphics, GameConfig.halfWidth, 20);
                    }

                    if (ScriptSystem.shaking) {
                        // Undoes the shake offset before anything else is drawn, and shaking stops
                        // once the frame count reaches the duration in shakeParams[2].
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

                        if (ScriptSystem.shakeParams[2] <= ScriptSystem.shakeParams[3]) {
                            ScriptSystem.shaking = false;
                        }
                    }

                    break;
                }
                case 4: {
                    this.battleScreen.render(graphics);
                    break;
                }
            }

            if (GameScreen.subState == 0) {
                // Weather is drawn only over the map, not over a battle.
                GameScreen.drawWeather(graphics, GameScreen.weatherType);
            }

            if (GameScreen.itemMenuOpen) {
                this.itemMenu.paint(graphics);
            }

            switch (GameScreen.sceneState) {
                case 1: {
                    ScriptSystem.render(graphics);
                    break;
                }
                case 11: {
                    this.guideScreen.paint(graphics);
                    break;
                }
                case 9: {
                    this.shopScreen.paint(graphics);
                    break;
                }
                case 10: {
                    this.starChart.render(graphics);
                    break;
                }
                case 7: {
                    this.upgradeScreen.paint(graphics);
                    break;
                }
            }

            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            int left = 0;
            int top = 0;
            // Each notice row is drawn left to right: the frame image boxImages[0], the kind
            // image, boxImages[1] three pixels lower, then the amount in digits, each x taken from
            // the widths drawn so far.
            if (GameScreen.rewardNotices != null) {
                int entry = 0;
                while (entry < GameScreen.rewardNotices.length) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(this.boxImages[0], 0, GameScreen.rewardYs[entry], 0);
                    left = this.boxImages[0].getWidth();
                    graphics.drawImage(this.boxImages[GameScreen.rewardNotices[entry][0]], left, GameScreen.rewardYs[entry], 0);

                    top = this.boxImages[GameScreen.rewardNotices[entry][0]].getWidth() + left;
                    graphics.drawImage(this.boxImages[1], top, GameScreen.rewardYs[entry] + 3, 0);
                    left = top + this.boxImages[1].getWidth();

                    GfxUtil.drawTiledDigits(graphics, this.boxImages[7], left, GameScreen.rewardYs[entry] + 2, 7, 10, GfxUtil.countDigits(GameScreen.rewardNotices[entry][1]), GameScreen.rewardNotices[entry][1]);
                    ++entry;
                }
            }

            if (GameScreen.loading) {
                // Render moves loading along one step per frame: 0 goes to 4, 7 to 8, 10 to 11,
                // and 8 to 6, each with a black "loading" screen; 4 picks 3, 5 or 2 from
                // sceneState; and 1 ends loading. States 2, 3, 5, 6 and 11 are finished in
                // update().
                switch (GameScreen.loadState) {
                    case 0:
                    case 7:
                    case 10: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        if (GameScreen.loadState == 7) {
                            GameScreen.loadState = 8;
                        }
                        else if (GameScreen.loadState == 0) {
                            GameScreen.loadState = 4;
                        }
                        else if (GameScreen.loadState == 10) {
                            GameScreen.loadState = 11;
                        }

                        break;
                    }
                    case 1: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        GameScreen.loadState = 0;
                        GameScreen.loading = false;
                        break;
                    }
                    case 4: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

                        // From battle this returns to the map (3), from a script it toggles the
                        // battle view (5), and from free movement it starts a battle (2).
                        if (GameScreen.sceneState == 4) {
                            GameScreen.loadState = 3;
                        }
                        else if (GameScreen.sceneState == 1) {
                            GameScreen.loadState = 5;
                        }
                        else if (GameScreen.sceneState == 0) {
                            GameScreen.loadState = 2;
                        }

                        break;
                    }
                    case 8: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                        GameScreen.loadState = 6;
                        break;
                    }
                    case 11: {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        graphics.setColor(16777215);
                        graphics.drawString("加载中", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            if (!this.toastText.equals("")) {
                // Centres a 176 by 26 box with three nested fills shrinking by one pixel a side to
                // form a border; on a 240-wide screen left is 32.
                left = (GameConfig.screenWidth - 176) / 2;
                top = GameConfig.halfHeight - 15;
                graphics.setClip(left, top, 176, 26);
                graphics.setColor(7723);
                graphics.fillRect(left, top, 176, 26);
                graphics.setColor(6788237);
                graphics.fillRect(left + 1, top + 1, 174, 24);
                graphics.setColor(14914);
                graphics.fillRect(left + 2, top + 2, 172, 22);
                graphics.setColor(12832398);
                graphics.drawString(this.toastText, GameConfig.halfWidth, top + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Frees what initWeather built for the given type and then asks for garbage collection. Type 1
     * clears the splash, strip images and drop table, and type 2 frees the cloud animation.
     */
    public static void releaseWeather(int weatherType) {
        switch (weatherType) {
            case 1: {
                GameScreen.weatherCols = 0;
                GameScreen.weatherPositions = null;

                if (GameScreen.weatherAnimation != null) {
                    GameScreen.weatherAnimation.release();
                    GameScreen.weatherAnimation = null;
                }

                int index = 0;
                while (index < GameScreen.rainImages.length) {
                    GameScreen.rainImages[index] = null;
                    ++index;
                }

                GameScreen.rainImages = null;
                GameScreen.rainData = null;
                break;
            }
            case 2: {
                GameScreen.weatherAnimation.release();
                GameScreen.weatherAnimation = null;
                break;
            }
        }

        System.gc();
    }

    /**
     * Builds the effect named by weatherType and records it. Type 1 sets up splash positions, two
     * screen-wide overlay strips and a drop table; type 2 puts one cloud just right of the view.
     * Type 0 only sets weatherType.
     */
    public static void initWeather(int weatherType) {
        switch (weatherType) {
            case 1: {
                // On a 240-pixel screen this gives 240 / 20 * 32 = 384 cells; cell 100 lands at x
                // = 100 % 12 * 20 = 80, y = 100 / 12 * 10 = 80.
                GameScreen.weatherCols = GameConfig.screenWidth / 20 * 32;
                GameScreen.weatherPositions = new short[20];

                int cell = 0;
                int index = 0;
                while (index < 20) {
                    cell = GfxUtil.randomBelow(GameScreen.weatherCols);
                    GameScreen.weatherPositions[index] = ((short) (cell % 12 * 20));
                    GameScreen.weatherPositions[index + 1] = ((short) (cell / 12 * 10));
                    index += 2;
                }

                GameScreen.weatherAnimation = new Npc("/animationFile/rainy", 0);
                // Two 16-row pixel buffers as wide as the screen, each filled with one constant
                // ARGB value, become strip images with alpha enabled; drawWeather tiles one of
                // them down the screen.
                int[][] pixels = new int[2][GameConfig.screenWidth << 4];

                index = 0;
                while (index < GameConfig.screenWidth << 4) {
                    pixels[0][index] = pixels[0][index] | 1711276032;
                    pixels[1][index] = pixels[1][index] | 872415232;
                    ++index;
                }

                GameScreen.rainImages = new Image[2];
                GameScreen.rainImages[1] = Image.createRGBImage(pixels[0], GameConfig.screenWidth, 16, true);
                GameScreen.rainImages[0] = Image.createRGBImage(pixels[1], GameConfig.screenWidth, 16, true);
                // Splits the screen into 20 by 10 cells; for 240 by 320 that is 12 * 32 = 384
                // cells, and cells.length * 1 / 6 * 2 = 128 ints gives 64 drops as x,y pairs.
                int[] cells = new int[GameConfig.screenWidth / 20 * (GameConfig.screenHeight / 10)];
                GameScreen.rainData = new int[2][cells.length * 1 / 6 * 2];
                int last = cells.length - 1;

                index = 0;
                while (index < cells.length) {
                    // Cell numbers start at 1, so the drop coordinates below are never 0.
                    cells[index] = index + 1;
                    ++index;
                }

                // Shuffle half of the cells into the tail of the array
                index = 0;
                // Each pass swaps a random cell into the shrinking tail, which mixes cell numbers
                // before the first ones are read as drop positions.
                while (index < cells.length >> 1) {
                    int picked = GfxUtil.randomBelow(cells.length);
                    int swap = cells[picked];
                    cells[picked] = cells[last];
                    cells[last] = swap;
                    --last;

                    ++index;
                }

                int drop = 0;
                int cellIndex = 0;
                while (drop < GameScreen.rainData[0].length) {
                    // Cell n gives x = 20 * (n % 12 + 1) and y = 10 * (n / 12 + 1); cell 25 gives
                    // x = 40, y = 30.
                    GameScreen.rainData[0][drop] = 20 * (cells[cellIndex] % 12 + 1);
                    GameScreen.rainData[0][drop + 1] = 10 * (cells[cellIndex] / 12 + 1);

                    // The high 16 bits keep the start position each drop is reset to
                    if (GameScreen.rainData[0][drop + 1] - (GameConfig.screenWidth - GameScreen.rainData[0][drop] << 1) < 0) {
                        // Drops move 1 left for every 2 down, so the restart point is where that
                        // line, traced back, meets the top edge or the right edge. With width 240,
                        // (40, 30) restarts at (55, 0); (220, 100) has 100 >= 2 * 20 and restarts
                        // at (240, 60).
                        GameScreen.rainData[0][drop] = GameScreen.rainData[0][drop] | GameScreen.rainData[0][drop] + (GameScreen.rainData[0][drop + 1] >> 1) << 16;
                    }
                    else {
                        GameScreen.rainData[0][drop + 1] = GameScreen.rainData[0][drop + 1] | GameScreen.rainData[0][drop + 1] - (GameConfig.screenWidth - GameScreen.rainData[0][drop] << 1) << 16;
                        GameScreen.rainData[0][drop] = GameScreen.rainData[0][drop] | GameConfig.screenWidth << 16;
                    }

                    // Row 1 holds the value passed first to drawLineSegment (3 plus 5 times a
                    // randomBelow(3) draw) and the drop speed (5 plus a randomBelow(15) draw).
                    GameScreen.rainData[1][drop] = 3 + 5 * GfxUtil.randomBelow(3);
                    GameScreen.rainData[1][drop + 1] = 5 + GfxUtil.randomBelow(15);

                    drop += 2;
                    ++cellIndex;
                }

                GameScreen.weatherState = 1;
                break;
            }
            case 2: {
                GameScreen.rainData = new int[1][3];
                GameScreen.rainData[0][0] = MapView.mapX * 24 + GameConfig.screenWidth + 30;
                GameScreen.rainData[0][1] = MapView.mapY * 24 + GfxUtil.randomBelow(GameConfig.screenHeight);
                GameScreen.rainData[0][2] = 2 + GfxUtil.randomBelow(4);

                GameScreen.weatherAnimation = new Npc("/animationFile/yun", 0);
                GameScreen.weatherAnimation.setMode(0);
                break;
            }
        }

        GameScreen.weatherType = weatherType;
        System.gc();
    }

    /**
     * Draws one frame of the current weather and advances its state; called only while the map is
     * the base layer.
     */
    private static void drawWeather(Graphics graphics, int weatherType) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        switch (weatherType) {
            case 0: {
                break;
            }
            case 1: {
                // With a randomBelow(100) draw under 5, rain starts a flash: one white frame at
                // -2, then two frames without strips at -1 and 0, then back to 1.
                if (GameScreen.weatherState == 1 && GfxUtil.randomBelow(100) < 5) {
                    GameScreen.weatherState = -2;
                }

                // Number of 16-pixel strips needed to cover the height; 320 gives 20.
                int rows = GameConfig.screenHeight >> 4;

                switch (GameScreen.weatherState) {
                    case -2: {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        ++GameScreen.weatherState;
                        break;
                    }
                    case -1: {
                        ++GameScreen.weatherState;
                        break;
                    }
                    case 0: {
                        ++GameScreen.weatherState;
                        break;
                    }
                    case 1: {
                        int row = 0;
                        while (row < rows) {
                            graphics.drawImage(GameScreen.rainImages[GameScreen.weatherState], 0, row << 4, Graphics.TOP | Graphics.LEFT);
                            ++row;
                        }

                        break;
                    }
                }

                graphics.setColor(14345455);

                int length = GameScreen.rainData[0].length;
                int drop = 0;
                while (drop < length) {
                    // Each frame a drop moves left by its speed and down by twice it; the
                    // arithmetic runs on the packed int, so only the low half is meant to change.
                    GameScreen.rainData[0][drop] = GameScreen.rainData[0][drop] - GameScreen.rainData[1][drop + 1];
                    GameScreen.rainData[0][drop + 1] = GameScreen.rainData[0][drop + 1] + (GameScreen.rainData[1][drop + 1] << 1);
                    GfxUtil.drawLineSegment(graphics, GameScreen.rainData[1][drop] & 65535, GameScreen.rainData[0][drop] & 65535, (GameScreen.rainData[0][drop + 1] & 65535) - 13);

                    // A drop restarts when its low-12-bit x falls below 6, its y passes the screen
                    // height, or a randomBelow(100) draw is under 10. The low half is then
                    // replaced with the stored restart value and both per-drop values are drawn
                    // again.
                    if ((GameScreen.rainData[0][drop] & 4095) < 6 || (GameScreen.rainData[0][drop + 1] & 4095) > GameConfig.screenHeight || GfxUtil.randomBelow(100) < 10) {
                        GameScreen.rainData[0][drop] = GameScreen.rainData[0][drop] & -65536 | GameScreen.rainData[0][drop] >> 16 & 65535;
                        GameScreen.rainData[0][drop + 1] = GameScreen.rainData[0][drop + 1] & -65536 | GameScreen.rainData[0][drop + 1] >> 16 & 65535;
                        GameScreen.rainData[1][drop] = 3 + 5 * GfxUtil.randomBelow(3);
                        GameScreen.rainData[1][drop + 1] = 5 + GfxUtil.randomBelow(15);
                    }

                    drop += 2;
                }

                int index = 0;
                while (index < 20) {
                    // The splash animation is drawn at all ten positions on the same frame; once
                    // it finishes, every position is drawn again from weatherCols and a new mode
                    // is drawn with randomBelow(3).
                    GameScreen.weatherAnimation.draw(graphics, GameScreen.weatherPositions[index], GameScreen.weatherPositions[index + 1]);
                    index += 2;
                }

                GameScreen.weatherAnimation.advance();

                if (GameScreen.weatherAnimation.isDone()) {
                    index = 0;
                    while (index < 20) {
                        int cell = GfxUtil.randomBelow(GameScreen.weatherCols);
                        GameScreen.weatherPositions[index] = ((short) (cell % 12 * 20));
                        GameScreen.weatherPositions[index + 1] = ((short) (cell / 12 * 10));
                        index += 2;
                    }

                    GameScreen.weatherAnimation.setMode(GfxUtil.randomBelow(3));
                    return;
                }

                break;
            }
            case 2: {
                int cloud = 0;
                while (cloud < GameScreen.rainData.length) {
                    // Cloud positions are world pixels built from 24-pixel tiles; adding the
                    // camera and removing the map origin gives screen coordinates. The cloud then
                    // moves left by its speed each frame.
                    int screenX = GameScreen.rainData[cloud][0] + MapView.cameraX - MapView.mapX * 24;
                    int screenY = GameScreen.rainData[cloud][1] + MapView.cameraY - MapView.mapY * 24;
                    GameScreen.weatherAnimation.draw(graphics, screenX, screenY);
                    GameScreen.rainData[cloud][0] = GameScreen.rainData[cloud][0] - GameScreen.rainData[cloud][2];

                    // A cloud that leaves the view is placed 30 pixels past the right edge at a
                    // random height with a new speed.
                    if (screenX < -70 || screenY > GameConfig.screenHeight + 30 || screenY < -30) {
                        GameScreen.rainData[0][0] = MapView.mapX * 24 + GameConfig.screenWidth + 30;
                        GameScreen.rainData[0][1] = MapView.mapY * 24 + GfxUtil.randomBelow(GameConfig.screenHeight);
                        GameScreen.rainData[cloud][2] = 2 + GfxUtil.randomBelow(4);
                    }

                    ++cloud;
                }

                break;
            }
        }
    }

    /**
     * Drops the cached images and releases the holder animation; safe to call when both are
     * already null.
     */
    private void releaseCache() {
        int index = 0;
        while (this.cacheImages != null && index < this.cacheImages.length) {
            this.cacheImages[index] = null;
            ++index;
        }

        this.cacheImages = null;
        if (this.cacheImageHolder != null) {
            this.cacheImageHolder.release();
            this.cacheImageHolder = null;
        }
    }

    /**
     * Advances one frame. While not loading it runs the item menu and the sub-screen chosen by
     * sceneState; while loading it finishes the loadState steps that render prepared. Reward
     * notices age and slide in both cases.
     */
    public final void update() {
        try {
            if (!GameScreen.loading) {
                ++this.frameCounter;
                if (this.frameCounter > 1000000) {
                    this.frameCounter = 0;
                }

                if (GameScreen.itemMenuOpen) {
                    this.itemMenu.update();
                }

                switch (GameScreen.sceneState) {
                    case 0: {
                        // Movement runs before updateEntities, so the sort and the monster contact
                        // check see this frame's hero position.
                        this.moveHero(KeyInput.keyState, true);
                        GameScreen.updateEntities();

                        // Once the banner's mode 0 run reports done through advance(), it switches
                        // to mode 1.
                        if (GameScreen.showNewMission && GameScreen.newMissionBanner.advance() && GameScreen.newMissionBanner.mode == 0) {
                            GameScreen.newMissionBanner.setMode(1);
                        }

                        break;
                    }
                    case 1: {
                        ScriptSystem.updateCommands();
                        break;
                    }
                    case 4: {
                        this.battleScreen.update();
                        break;
                    }
                    case 11: {
                        this.guideScreen.update();
                        break;
                    }
                    case 10: {
                        this.starChart.update();
                        break;
                    }
                }
            }
            else {
                switch (GameScreen.loadState) {
                    case 2: {
                        // Battle started by touching a monster: random spawning and escape are
                        // allowed, both layers switch to battle, and loadState 1 lets the next
                        // render end loading.
                        this.battleScreen = new BattleScreen();
                        this.battleScreen.initBattle();

                        BattleScreen.randomSpawn = true;
                        BattleScreen.escapeAllowed = true;

                        GameScreen.subState = 4;
                        GameScreen.sceneState = 4;
                        GameScreen.loadState = 1;
                        break;
                    }
                    case 3: {
                        // Back from a monster battle to free movement: the battle is reset, the
                        // scene music restarted and the view reset.
                        this.battleScreen.resetBattle();
                        System.gc();

                        GameConfig.music.fileName = ScriptSystem.musicId + ".mid";

                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.play(-1);
                            GameConfig.music.resume();
                        }

                        MapView.resetView();
                        GameScreen.subState = 0;
                        GameScreen.sceneState = 0;
                        GameScreen.loadState = 1;
                        break;
                    }
                    // Script-driven battle toggle: sceneState stays 1 so the script keeps running,
                    // and only subState flips between map (0) and battle (4).
                    case 5: {
                        if (GameScreen.subState == 0) {
                            this.battleScreen = new BattleScreen();
                            this.battleScreen.initBattle();
                            GameScreen.subState = 4;
                            GameScreen.loadState = 1;
                        }
                        else if (GameScreen.subState == 4) {
                            GameScreen.subState = 0;
                            GameScreen.loadState = 1;
                        }

                        break;
                    }
                    case 6: {
                        // Same teardown as state 3, but control returns to the script with
                        // sceneState 1.
                        this.battleScreen.resetBattle();
                        System.gc();
                        GameConfig.music.fileName = ScriptSystem.musicId + ".mid";

                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.play(-1);
                            GameConfig.music.resume();
                        }

                        MapView.resetView();

                        GameScreen.subState = 0;
                        GameScreen.sceneState = 1;
                        GameScreen.loadState = 1;
                        break;
                    }
                    case 11: {
                        // Switches the music to 5.mid before loading ends.
                        GameConfig.music.fileName = "5.mid";

                        if (GameConfig.musicOn) {
                            GameConfig.music.stop();
                            GameConfig.music.play(-1);
                            GameConfig.music.resume();
                        }

                        GameScreen.loadState = 1;
                    }
                }
            }

            if (GameScreen.rewardNotices != null) {
                int entry = 0;

                // Each notice ages by one and slides up 3 pixels until it sits at 20 + 15 * index.
                // After the head leaves, the next one moves from 35 to 20 in five frames.
                while (entry < GameScreen.rewardTimers.length) {
                    ++GameScreen.rewardTimers[entry];
                    if (GameScreen.rewardYs[entry] != 20 + entry * 15) {
                        GameScreen.rewardYs[entry] -= 3;
                    }

                    ++entry;
                }
            }

            // The head notice is dropped when its timer reaches 30 and the rest shift forward; the
            // loop repeats in case the new head is also at 30. Dropping the last one nulls all
            // three arrays, which ends the loop.
            while (GameScreen.rewardNotices != null && GameScreen.rewardTimers[0] == 30) {
                if (GameScreen.rewardTimers.length == 1) {
                    GameScreen.rewardNotices = null;
                    GameScreen.rewardTimers = null;
                    GameScreen.rewardYs = null;
                    continue;
                }

                int[][] queue = new int[GameScreen.rewardNotices.length - 1][2];
                int[] timers = new int[GameScreen.rewardNotices.length - 1];
                int[] ys = new int[GameScreen.rewardNotices.length - 1];
                int entry = 1;
                while (entry < GameScreen.rewardNotices.length) {
                    queue[entry - 1] = GameScreen.rewardNotices[entry];
                    timers[entry - 1] = GameScreen.rewardTimers[entry];
                    ys[entry - 1] = GameScreen.rewardYs[entry];
                    ++entry;
                }

                GameScreen.rewardNotices = queue;
                GameScreen.rewardTimers = timers;
                GameScreen.rewardYs = ys;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Moves the lead hero one scrollStep for the first direction bit set, checked in the order 1
     * (up), 2 (down), 4 (left), 8 (right). The result hit is 0 for a free step, 10000 for a scene
     * exit, or a positive value that starts a script. tryAlternate allows one sidestep attempt
     * when the way is blocked.
     */
    public final void moveHero(int keys, boolean tryAlternate) {
        int direction = -1;
        int hit = 0;

        if ((keys & 1) != 0) {
            direction = 0;

            // Checks stop at the first nonzero result: a tile value 1, a trigger 100 or an NPC -1
            // blocks the step. Any other nonzero value skips the move and is handled after the
            // direction blocks. Up checks triggers before exit zones, while the other directions
            // check exit zones first.
            if ((hit = MapView.checkTile(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY - MapView.scrollStep)) == 1
                    || hit == 0 && (hit = GameScreen.checkTriggerHit(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY - MapView.scrollStep)) == 100
                    || hit == 0 && (hit = GameScreen.checkZoneHit(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY - MapView.scrollStep)) == 1
                    || hit == 0 && (hit = this.checkNpcAndBoxHit(GameScreen.heroes[0].x, GameScreen.heroes[0].y - MapView.scrollStep, 4, 1)) == -1) {
                // A blocked vertical step tries left or right once, without further alternation.
                // If that is also blocked the toggle flips, so the next frame tries the other
                // side; walking up into a wall with moveToggle false tries left first.
                if (tryAlternate) {
                    this.moveHero(this.moveToggle ? 8 : 4, false);
                }
                else {
                    this.moveToggle = !this.moveToggle;
                }

                return;
            }
            else if (hit == 0) {
                // At the top edge the hero still gets a zero-length move with its direction, so it
                // turns without moving.
                if (GameScreen.heroes[0].pixelY > 0) {
                    GameScreen.heroes[0].move(0, -MapView.scrollStep, 0);
                }
                else {
                    GameScreen.heroes[0].move(0, 0, 0);
                }

                // The camera scrolls only while the hero sits in the upper half of the screen; the
                // other directions use the matching half.
                if (GameScreen.heroes[0].y < GameConfig.halfHeight) {
                    MapView.scrollCamera(0);
                }
            }
        }
        else if ((keys & 2) != 0) {
            direction = 1;

            if ((hit = MapView.checkTile(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY + MapView.scrollStep)) == 1
                    || hit == 0 && (hit = GameScreen.checkZoneHit(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY + MapView.scrollStep)) == 1
                    || hit == 0 && (hit = GameScreen.checkTriggerHit(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY + MapView.scrollStep)) == 100
                    || hit == 0 && (hit = this.checkNpcAndBoxHit(GameScreen.heroes[0].x, GameScreen.heroes[0].y + MapView.scrollStep, 5, 0)) == -1) {
                if (tryAlternate) {
                    this.moveHero(this.moveToggle ? 8 : 4, false);
                }
                else {
                    this.moveToggle = !this.moveToggle;
                }

                return;
            }
            else if (hit == 0) {
                if (GameScreen.heroes[0].pixelY < MapView.mapHeight) {
                    GameScreen.heroes[0].move(0, MapView.scrollStep, 1);
                }
                else {
                    GameScreen.heroes[0].move(0, 0, 1);
                }

                if (GameScreen.heroes[0].y > GameConfig.halfHeight) {
                    MapView.scrollCamera(1);
                }
            }
        }
        else if ((keys & 4) != 0) {
            direction = 2;

            if ((hit = MapView.checkTile(GameScreen.heroes[0].pixelX - MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 1
                    || hit == 0 && (hit = GameScreen.checkZoneHit(GameScreen.heroes[0].pixelX - MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 1
                    || hit == 0 && (hit = GameScreen.checkTriggerHit(GameScreen.heroes[0].pixelX - MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 100
                    || hit == 0 && (hit = this.checkNpcAndBoxHit(GameScreen.heroes[0].x - MapView.scrollStep, GameScreen.heroes[0].y, 6, 3)) == -1) {
                if (tryAlternate) {
                    this.moveHero(this.moveToggle ? 1 : 2, false);
                }
                else {
                    this.moveToggle = !this.moveToggle;
                }

                return;
            }
            else if (hit == 0) {
                if (GameScreen.heroes[0].pixelX > 0) {
                    GameScreen.heroes[0].move(-MapView.scrollStep, 0, 2);
                }
                else {
                    GameScreen.heroes[0].move(0, 0, 2);
                }

                if (GameScreen.heroes[0].x < GameConfig.halfWidth) {
                    MapView.scrollCamera(2);
                }
            }
        }
        else if ((keys & 8) != 0) {
            direction = 3;

            if ((hit = MapView.checkTile(GameScreen.heroes[0].pixelX + MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 1
                    || hit == 0 && (hit = GameScreen.checkZoneHit(GameScreen.heroes[0].pixelX + MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 1
                    || hit == 0 && (hit = GameScreen.checkTriggerHit(GameScreen.heroes[0].pixelX + MapView.scrollStep, GameScreen.heroes[0].pixelY)) == 100
                    || hit == 0 && (hit = this.checkNpcAndBoxHit(GameScreen.heroes[0].x + MapView.scrollStep, GameScreen.heroes[0].y, 7, 2)) == -1) {
                if (tryAlternate) {
                    this.moveHero(this.moveToggle ? 1 : 2, false);
                }
                else {
                    this.moveToggle = !this.moveToggle;
                }

                return;
            }
            else if (hit == 0) {
                if (GameScreen.heroes[0].pixelX < MapView.mapWidth) {
                    GameScreen.heroes[0].move(MapView.scrollStep, 0, 3);
                }
                else {
                    GameScreen.heroes[0].move(0, 0, 3);
                }

                if (GameScreen.heroes[0].x > GameConfig.halfWidth) {
                    MapView.scrollCamera(3);
                }
            }
        }

        // A free step sets the facing mode 0 to 3. With no key held, every party member with a
        // mode outside 4 to 7 goes to mode % 4 + 4, so 2 becomes 6 and 9 becomes 5.
        if (direction >= 0 && hit == 0) {
            if (GameScreen.heroes[0].mode != direction) {
                GameScreen.heroes[0].setMode(direction);
            }
        }
        else if (direction == -1) {
            int index = 0;
            while (index < GameScreen.heroes.length) {
                if ((GameScreen.heroes[index].mode >= 8) || GameScreen.heroes[index].mode < 4) {
                    GameScreen.heroes[index].setMode(GameScreen.heroes[index].mode % 4 + 4);
                }

                ++index;
            }
        }

        // An exit zone has already switched scenes, so the hero only turns to its standing mode.
        if (hit == 10000) {
            GameScreen.heroes[0].setMode(direction + 4);
            return;
        }

        // A script hit stops the party in standing modes, starts the script and hands control to
        // script mode. Fly mode ends unless autoFlag is set, in which case autoFlag is cleared
        // instead.
        if (hit >= 1) {
            GameScreen.heroes[0].setMode(direction + 4);
            int index = 1;
            while (index < GameScreen.heroes.length) {
                GameScreen.heroes[index].setMode(GameScreen.heroes[index].mode % 4 + 4);
                ++index;
            }

            ScriptSystem.startScriptOnHit(hit);
            GameScreen.sceneState = 1;

            if (GameScreen.flyMode) {
                if (this.autoFlag) {
                    this.autoFlag = false;
                }
                else {
                    GameScreen.flyMode = false;
                }
            }
        }

        if (hit >= 50) {
            ScriptSystem.startScriptOnHit(hit);
            GameScreen.sceneState = 1;

            if (GameScreen.flyMode) {
                if (this.autoFlag) {
                    this.autoFlag = false;
                    return;
                }

                GameScreen.flyMode = false;
            }
        }
    }

    /**
     * Per frame: moves every sprite, advances looping ones, finishes box opening animations,
     * re-sorts the draw list by y, then checks monster contact. The contact check runs only in
     * free movement and ends the method on the first monster touched.
     */
    public static final void updateEntities() {
        int index = 0;
        while (index < GameScreen.sprites.length) {
            GameScreen.sprites[index].updateMovement();
            if (GameScreen.sprites[index].looping && (GameScreen.sprites[index].ready)) {
                GameScreen.sprites[index].advance();
            }

            ++index;
        }

        index = 0;
        while (index < GameScreen.boxes.length) {
            // Mode 1 is the opening animation started in checkNpcAndBoxHit; once it completes, the
            // box rests in mode 2.
            if (GameScreen.boxes[index].mode == 1 && GameScreen.boxes[index].isDone()) {
                GameScreen.boxes[index].setMode(2);
            }

            ++index;
        }

        // Insertion sort by y (then depth) so nearer sprites are drawn last
        Animation swap = null;
        // current stays previous + 1, so each swap walks the sprite one slot down. For y values
        // [50, 30, 40], 30 moves to the front, then 40 stops after 30, giving [30, 40, 50]; equal
        // y puts the higher typeIndex first.
        index = 1;
        while (index < GameScreen.sprites.length) {
            int current = index;
            int previous = index - 1;
            while (true) {
                if (GameScreen.sprites[current].y < GameScreen.sprites[previous].y || GameScreen.sprites[current].y == GameScreen.sprites[previous].y && GameScreen.sprites[current].typeIndex > GameScreen.sprites[previous].typeIndex) {
                    swap = GameScreen.sprites[current];
                    GameScreen.sprites[current] = GameScreen.sprites[previous];
                    GameScreen.sprites[previous] = swap;

                    --previous;
                    if (previous >= 0) {
                        --current;
                        if (current >= 0) {
                            continue;
                        }
                    }
                }

                break;
            }

            ++index;
        }

        if (GameScreen.monsters != null && GameScreen.sceneState == 0) {
            index = 0;
            while (index < GameScreen.monsters.length) {
                if (GameScreen.monsters[index].active) {
                    // Contact uses the lead hero's screen position. In fly mode the monster is
                    // marked fleeing and the method returns, skipping any later monsters this
                    // frame.
                    if (GameScreen.canTrigger && GameScreen.monsters[index].contains(GameScreen.heroes[0].x, GameScreen.heroes[0].y)) {
                        if (GameScreen.flyMode) {
                            GameScreen.monsters[index].fleeing = true;
                            return;
                        }

                        // The monster is disabled before the battle so returning does not trigger
                        // it again; its aggressive flag sets the battle's hardMode, and loadState
                        // 0 starts the render-and-update battle chain.
                        GameScreen.monsters[index].active = false;
                        GameScreen.monsters[index].updateMovement();
                        BattleScreen.hardMode = GameScreen.monsters[index].aggressive;
                        GameScreen.loading = true;
                        GameScreen.loadState = 0;
                        return;
                    }
                }

                ++index;
            }
        }
    }

    /**
     * Tests the hero body box (x plus or minus 11, y from -10 to +4) against each exit rectangle
     * widened to whole 24-pixel tiles. Rectangle [2, 3, 4, 3] accepts x 37 to 131 and y 68 to 105.
     * Inside, the first event triple whose missionData matches starts that script and returns 2;
     * otherwise the scene switches and 10000 is returned. 0 means no zone was touched.
     */
    private static int checkZoneHit(int x, int y) {
        int zone = 0;
        while (zone < GameScreen.zoneRects.length) {
            if (x + 11 >= GameScreen.zoneRects[zone][0] * 24 && x - 11 <= GameScreen.zoneRects[zone][2] * 24 + 24 && y + 4 >= GameScreen.zoneRects[zone][1] * 24 && y - 10 < GameScreen.zoneRects[zone][3] * 24 + 24) {
                int event = 0;
                while (event < GameScreen.zoneEvents[zone].length) {
                    // Mission indices are stored as bytes, so & 255 turns values such as -1 back
                    // into index 255.
                    if (GameScreen.missionData[(GameScreen.zoneEvents[zone][event] & 255)] == GameScreen.zoneEvents[zone][(event + 1)]) {
                        ScriptSystem.startScript = GameScreen.zoneEvents[zone][(event + 2)];
                        return 2;
                    }

                    event += 3;
                }

                GameConfig.sceneNumber = GameScreen.zoneRects[zone][4];
                GameConfig.entryIndex = GameScreen.zoneRects[zone][5];
                // Scene 0 makes the canvas switch to scene 11, and every other scene to 4.
                GameMIDlet.canvas.switchScene(GameConfig.sceneNumber == 0 ? 11 : 4);
                return 10000;
            }

            ++zone;
        }

        return 0;
    }

    /**
     * Kind 0 zones fire when the body box overlaps them and kind 1 when it does not; both start
     * the first matching script with 2 and otherwise let later zones be checked. Kind 2 uses a box
     * 20 pixels taller and acts as a barrier. 0 means nothing applies.
     */
    private static int checkTriggerHit(int x, int y) {
        int zone = 0;
        while (zone < GameScreen.triggerZones.length) {
            switch (GameScreen.triggerZones[zone][4]) {
                case 0: {
                    if (x + 11 < GameScreen.triggerZones[zone][0] * 24 || x - 11 > GameScreen.triggerZones[zone][2] * 24 + 24 || y + 4 < GameScreen.triggerZones[zone][1] * 24 || y - 10 >= GameScreen.triggerZones[zone][3] * 24 + 24) {
                        break;
                    }

                    int event = 0;
                    while (event < GameScreen.triggerEvents[zone].length) {
                        if (GameScreen.missionData[(GameScreen.triggerEvents[zone][event])] == GameScreen.triggerEvents[zone][(event + 1)]) {
                            ScriptSystem.startScript = GameScreen.triggerEvents[zone][(event + 2)];
                            return 2;
                        }

                        event += 3;
                    }

                    break;
                }
                case 1: {
                    if (x + 11 >= GameScreen.triggerZones[zone][0] * 24 && x - 11 <= GameScreen.triggerZones[zone][2] * 24 + 24 && y + 4 >= GameScreen.triggerZones[zone][1] * 24 && y - 10 < GameScreen.triggerZones[zone][3] * 24 + 24) {
                        break;
                    }

                    int event = 0;
                    while (event < GameScreen.triggerEvents[zone].length) {
                        if (GameScreen.missionData[(GameScreen.triggerEvents[zone][event])] == GameScreen.triggerEvents[zone][(event + 1)]) {
                            ScriptSystem.startScript = GameScreen.triggerEvents[zone][(event + 2)];
                            return 2;
                        }

                        event += 3;
                    }

                    break;
                }
                case 2: {
                    if (x + 11 < GameScreen.triggerZones[zone][0] * 24 || x - 11 > GameScreen.triggerZones[zone][2] * 24 + 24 || y + 4 < GameScreen.triggerZones[zone][1] * 24 || y - 20 >= GameScreen.triggerZones[zone][3] * 24 + 24) {
                        break;
                    }

                    int event = 0;
                    while (event < GameScreen.triggerEvents[zone].length) {
                        // In a kind 2 zone the triples are scanned in order: a match starts the
                        // script, the first non-matching mission whose value is 5 opens the way
                        // (0), and when none of these apply the step is blocked with 100. With
                        // triples (7, 2, s), (9, 1, t) and missionData[7] = 5, the first triple
                        // returns 0.
                        if (GameScreen.missionData[(GameScreen.triggerEvents[zone][event])] == GameScreen.triggerEvents[zone][(event + 1)]) {
                            ScriptSystem.startScript = GameScreen.triggerEvents[zone][(event + 2)];
                            return 2;
                        }
                        else if (GameScreen.missionData[(GameScreen.triggerEvents[zone][event])] != 5) {
                            event += 3;
                            continue;
                        }

                        return 0;
                    }

                    return 100;
                }
            }

            ++zone;
        }

        return 0;
    }

    /**
     * Probes six points around the hero's screen position for the first NPC or box touched. An NPC
     * must be type 1, have flag bit 2 and be active and visible. Touching one sets the hero to
     * heroAction, the others to standing, returns its interact() result, and usually turns it to
     * targetAction. Touching a box returns 0, so boxes never block.
     */
    private int checkNpcAndBoxHit(int x, int y, int heroAction, int targetAction) {
        int index = 0;
        while (index < GameScreen.npcs.length) {
            int probe = 0;
            while (probe < 12) {
                if (GameScreen.npcs[index].type == 1 && (GameScreen.npcs[index].flags & 2) != 0 && (GameScreen.npcs[index].active) && GameScreen.npcs[index].visible && GameScreen.npcs[index].contains(x + this.touchOffsets[probe], y + this.touchOffsets[(probe + 1)])) {
                    GameScreen.heroes[0].setMode(heroAction);
                    int result = GameScreen.npcs[index].interact();

                    int hero = 1;
                    while (hero < GameScreen.heroes.length) {
                        GameScreen.heroes[hero].setMode(GameScreen.heroes[hero].mode % 4 + 4);
                        ++hero;
                    }

                    if (GameScreen.npcs[index].flags == 4 && result == -1) {
                        return result;
                    }

                    GameScreen.npcs[index].setMode(targetAction);
                    return result;
                }

                probe += 2;
            }

            ++index;
        }

        index = 0;
        while (index < GameScreen.boxes.length) {
            int probe = 0;
            while (probe < 12) {
                if (GameScreen.boxes[index].contains(x + this.touchOffsets[probe], y + this.touchOffsets[(probe + 1)])) {
                    // Only a closed box pays out. Each later branch takes a fresh randomBelow(100)
                    // draw only when the earlier ones failed: under 80 gives 100 plus a
                    // randomBelow(21) draw in gold, then under 5 one star point, then under 20
                    // gives 200 gold, then under 70 three of item 140, otherwise five of item 141.
                    if (GameScreen.boxes[index].mode == 0) {
                        GameScreen.boxes[index].setMode(1);

                        if (GfxUtil.randomBelow(100) < 80) {
                            int amount = 100 + GfxUtil.randomBelow(21);
                            GameScreen.addRewardNotice(5, amount);
                            ItemMenu.gold += amount;
                        }
                        else if (GfxUtil.randomBelow(100) < 5) {
                            GameScreen.addRewardNotice(3, 1);
                            ++ItemMenu.starPoints;
                        }
                        else if (GfxUtil.randomBelow(100) < 20) {
                            GameScreen.addRewardNotice(5, 200);
                            ItemMenu.gold += 200;
                        }
                        else if (GfxUtil.randomBelow(100) < 70) {
                            ItemMenu.addItem(140, 3);
                            GameScreen.addRewardNotice(2, 3);
                        }
                        else {
                            GameScreen.addRewardNotice(4, 5);
                            ItemMenu.addItem(141, 5);
                        }

                        // Marks the box across scenes so a later save load shows it opened.
                        GameScreen.boxOpened[(GameScreen.boxOffsets[GameConfig.sceneNumber] + index)] = 1;
                    }

                    return 0;
                }

                probe += 2;
            }

            ++index;
        }

        return 0;
    }

    /**
     * Releases and drops the scene's NPCs, boxes and monsters, clears both draw lists without
     * releasing them again, then resets the map, script system, menus, weather, cache, music and
     * every state flag. The static item, mission, monster and box tables are kept.
     */
    public final void release() {
        int index = 0;
        while (GameScreen.npcs != null && index < GameScreen.npcs.length) {
            GameScreen.npcs[index].release();
            GameScreen.npcs[index] = null;
            ++index;
        }

        GameScreen.npcs = null;

        index = 0;
        while (GameScreen.boxes != null && index < GameScreen.boxes.length) {
            GameScreen.boxes[index].release();
            GameScreen.boxes[index] = null;
            ++index;
        }

        GameScreen.boxes = null;

        index = 0;
        while (GameScreen.monsters != null && index < GameScreen.monsters.length) {
            GameScreen.monsters[index].release();
            GameScreen.monsters[index] = null;
            ++index;
        }

        GameScreen.monsters = null;

        index = 0;
        while (GameScreen.sprites != null && index < GameScreen.sprites.length) {
            GameScreen.sprites[index] = null;
            ++index;
        }

        GameScreen.sprites = null;

        index = 0;
        // Stops at the first null slot; the array reference is dropped afterwards either way.
        while (GameScreen.activeSprites != null && index < GameScreen.activeSprites.length && GameScreen.activeSprites[index] != null) {
            GameScreen.activeSprites[index] = null;
            ++index;
        }

        GameScreen.activeSprites = null;
        MapView.clearMap();
        if (GameScreen.subState == 4) {
            // Only a battle that is on screen is reset here.
            this.battleScreen.resetBattle();
        }

        ScriptSystem.reset();

        if (this.itemMenu != null) {
            this.itemMenu.releaseImages();
        }

        if (this.upgradeScreen != null) {
            this.upgradeScreen.reset();
        }

        // Called before weatherType is zeroed, because it chooses what to free by the type passed
        // in.
        GameScreen.releaseWeather(GameScreen.weatherType);
        GameScreen.weatherType = 0;
        this.releaseCache();
        GameConfig.music.stop();
        GameScreen.canTrigger = true;
        GameScreen.sceneState = 0;
        GameScreen.subState = 0;
        GameScreen.loading = false;
        GameScreen.loadState = 0;
        GameScreen.weatherType = 0;
        this.sceneTitleTimer = 0;
        this.sceneTitleImage = null;
        GameScreen.itemMenuOpen = false;
    }

    /**
     * Reads the item table: a short count, then per item a name, two texts joined with a full
     * stop, and seven shorts. A missing or short resource is only printed, leaving rows after the
     * failure empty.
     */
    private static void loadItems() {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/scene/XExpre.sys"));

        try {
            short count = stream.readShort();
            GameScreen.itemStats = null;
            GameScreen.itemTexts = null;
            GameScreen.itemStats = new short[count][7];
            GameScreen.itemTexts = new String[count][2];

            int index = 0;
            while (index < GameScreen.itemStats.length) {
                GameScreen.itemTexts[index][0] = stream.readUTF();
                GameScreen.itemTexts[index][1] = stream.readUTF() + "。" + stream.readUTF();
                GameScreen.itemStats[index][0] = stream.readShort();
                GameScreen.itemStats[index][1] = stream.readShort();
                GameScreen.itemStats[index][2] = stream.readShort();
                GameScreen.itemStats[index][3] = stream.readShort();
                GameScreen.itemStats[index][4] = stream.readShort();
                GameScreen.itemStats[index][5] = stream.readShort();
                GameScreen.itemStats[index][6] = stream.readShort();

                String bonus = "";

                // The category in the low byte of stat 0 picks the labels for stats 2 to 4;
                // categories 0 to 2 and 13 show stat 4 divided by 100. For category 0 with stats
                // 12, 0, 250 and price 300 the prefix is 武力+12 会心+2, then the price. Categories
                // above 13 keep the plain description.
                switch (GameScreen.itemStats[index][0] & 255) {
                    case 0:
                    case 1:
                    case 2: {
                        if (GameScreen.itemStats[index][2] != 0) {
                            bonus += ("武力+" + GameScreen.itemStats[index][2]);
                        }

                        if (GameScreen.itemStats[index][3] != 0) {
                            bonus += (" 灵力+" + GameScreen.itemStats[index][3]);
                        }

                        if (GameScreen.itemStats[index][4] != 0) {
                            bonus += (" 会心+" + GameScreen.itemStats[index][4] / 100);
                        }

                        GameScreen.itemTexts[index][1] = (bonus + "，价格" + GameScreen.itemStats[index][1] + "，" + GameScreen.itemTexts[index][1]);
                        break;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        if (GameScreen.itemStats[index][2] != 0) {
                            bonus += ("防御+" + GameScreen.itemStats[index][2]);
                        }

                        if (GameScreen.itemStats[index][3] != 0) {
                            bonus += (" 御魔+" + GameScreen.itemStats[index][3]);
                        }

                        if (GameScreen.itemStats[index][4] != 0) {
                            bonus += (" 气血+" + GameScreen.itemStats[index][4]);
                        }

                        GameScreen.itemTexts[index][1] = (bonus + "，价格" + GameScreen.itemStats[index][1] + "，" + GameScreen.itemTexts[index][1]);
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        if (GameScreen.itemStats[index][2] != 0) {
                            bonus += ("气血+" + GameScreen.itemStats[index][2]);
                        }

                        if (GameScreen.itemStats[index][3] != 0) {
                            bonus += (" 御魔+" + GameScreen.itemStats[index][3]);
                        }

                        if (GameScreen.itemStats[index][4] != 0) {
                            bonus += (" 魔力+" + GameScreen.itemStats[index][4]);
                        }

                        GameScreen.itemTexts[index][1] = (bonus + "，价格" + GameScreen.itemStats[index][1] + "，" + GameScreen.itemTexts[index][1]);
                        break;
                    }
                    case 12: {
                        if (GameScreen.itemStats[index][2] != 0) {
                            bonus += ("气血+" + GameScreen.itemStats[index][2]);
                        }

                        if (GameScreen.itemStats[index][3] != 0) {
                            bonus += (" 魔力+" + GameScreen.itemStats[index][3]);
                        }

                        GameScreen.itemTexts[index][1] = (bonus + "，价格" + GameScreen.itemStats[index][1] + "，" + GameScreen.itemTexts[index][1]);
                        break;
                    }
                    case 13: {
                        if (GameScreen.itemStats[index][2] != 0) {
                            bonus += ("武力+" + GameScreen.itemStats[index][2]);
                        }

                        if (GameScreen.itemStats[index][3] != 0) {
                            bonus += (" 灵力+" + GameScreen.itemStats[index][3]);
                        }

                        if (GameScreen.itemStats[index][4] != 0) {
                            bonus += (" 会心+" + GameScreen.itemStats[index][4] / 100);
                        }

                        GameScreen.itemTexts[index][1] = (bonus + "，价格" + GameScreen.itemStats[index][1] + "，" + GameScreen.itemTexts[index][1]);
                        break;
                    }
                }

                ++index;
            }

            System.out.println("-------------------------Expression load over!------------------------->>>OK");
        }
        catch (Exception exception) {
            System.out.println("Expression init Error:at GameScreen static block");
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception exception) {
                System.out.println("Expression init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Appends a notice by copying the three parallel arrays into ones a slot longer. The first
     * notice starts at y 20, and later ones start 15 below the current last, which is where
     * update() expects them.
     */
    private static void addRewardNotice(int kind, int amount) {
        if (GameScreen.rewardNotices == null) {
            GameScreen.rewardNotices = new int[1][2];
            GameScreen.rewardTimers = new int[1];
            GameScreen.rewardYs = new int[1];
            GameScreen.rewardNotices[0][0] = kind;
            GameScreen.rewardNotices[0][1] = amount;
            GameScreen.rewardTimers[0] = 0;
            GameScreen.rewardYs[0] = 20;
        }
        else {
            int[][] queue = new int[GameScreen.rewardNotices.length + 1][2];
            int[] timers = new int[GameScreen.rewardNotices.length + 1];
            int[] ys = new int[GameScreen.rewardNotices.length + 1];

            int entry = 0;
            while (entry < GameScreen.rewardNotices.length) {
                queue[entry] = GameScreen.rewardNotices[entry];
                timers[entry] = GameScreen.rewardTimers[entry];
                ys[entry] = GameScreen.rewardYs[entry];
                ++entry;
            }

            queue[(queue.length - 1)][0] = kind;
            queue[(queue.length - 1)][1] = amount;
            timers[queue.length - 1] = 0;
            ys[queue.length - 1] = GameScreen.rewardYs[GameScreen.rewardYs.length - 1] + 15;
            GameScreen.rewardNotices = queue;
            GameScreen.rewardTimers = timers;
            GameScreen.rewardYs = ys;
        }
    }

    /**
     * Replaces missionData with the bundled mission table: an unsigned byte count followed by one
     * byte per mission. Errors are only printed.
     */
    public static void loadMission() {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/scene/XMission.sys"));

        try {
            int count = stream.readUnsignedByte();
            GameScreen.missionData = null;
            GameScreen.missionData = new byte[count];

            int index = 0;
            while (index < count) {
                GameScreen.missionData[index] = stream.readByte();
                ++index;
            }
        }
        catch (Exception exception) {
            System.out.println("Mission init Error:at GameScreen static block");
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception exception) {
                System.out.println("Mission init Error:at GameScreen static block");
            }
        }
    }

    /**
     * Runs only while missionList is null. Each of the two sections is a short count followed by
     * two strings per entry; the state arrays are sized to the counts and start at 0.
     */
    private static void loadMissionList() {
        if (GameScreen.missionList == null) {
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/scene/XMissionList.sys"));

            int count = 0;
            try {
                GameScreen.missionList = new String[(count = stream.readShort()) * 2];
                GameScreen.missionStates = new int[count];

                int index = 0;
                while (index < count) {
                    GameScreen.missionList[index * 2] = stream.readUTF();
                    GameScreen.missionList[index * 2 + 1] = stream.readUTF();
                    ++index;
                }

                GameScreen.subMissionList = new String[(count = stream.readShort()) * 2];
                GameScreen.subMissionStates = new int[count];

                index = 0;
                while (index < count) {
                    GameScreen.subMissionList[index * 2] = stream.readUTF();
                    GameScreen.subMissionList[index * 2 + 1] = stream.readUTF();
                    ++index;
                }

                System.out.println("-------------------------MissionList load over!-------------------->>>OK");
            }
            catch (Exception exception) {
                System.out.println("MissionList init Error:at GameScreen static block");
            }
            finally {
                try {
                    stream.close();
                }
                catch (Exception exception) {
                    System.out.println("MissionList init Error:at GameScreen static block");
                }
            }
        }
    }

    /**
     * Runs only while bugbearData is null. Per monster: an int, eleven shorts, a short count of
     * drop pairs with their shorts, then a short count of skill pairs with theirs. The first
     * exception stops the read and is printed.
     */
    private static void loadBugbears() {
        if (GameScreen.bugbearData == null) {
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/scene/XBugbear.sys"));

            int count = 0;
            try {
                GameScreen.bugbearData = new int[(count = stream.readShort())][12];
                GameScreen.bugbearSkills = new int[count][];
                GameScreen.bugbearDrops = new int[count][];

                int bugbear = 0;
                int field = 0;
                while (bugbear < count) {
                    field = 0;
                    while (field < 12) {
                        if (field == 0) {
                            GameScreen.bugbearData[bugbear][field] = stream.readInt();
                        }
                        else {
                            GameScreen.bugbearData[bugbear][field] = stream.readShort();
                        }

                        ++field;
                    }

                    GameScreen.bugbearDrops[bugbear] = new int[stream.readShort() * 2];

                    field = 0;
                    while (field < GameScreen.bugbearDrops[bugbear].length) {
                        GameScreen.bugbearDrops[bugbear][field] = stream.readShort();
                        ++field;
                    }

                    GameScreen.bugbearSkills[bugbear] = new int[stream.readShort() * 2];

                    field = 0;
                    while (field < GameScreen.bugbearSkills[bugbear].length) {
                        GameScreen.bugbearSkills[bugbear][field] = stream.readShort();
                        ++field;
                    }

                    ++bugbear;
                }

                System.out.println("-------------------------Bugbear load over!-------------------->>>OK");
            }
            catch (Exception exception) {
                System.out.println("Bugbear init Error:at GameScreen static block");
                System.out.println(exception);
            }
            finally {
                try {
                    stream.close();
                }
                catch (Exception exception) {
                    System.out.println("Bugbear init Error:at GameScreen static block");
                    System.out.println(exception);
                }
            }
        }
    }

    /**
     * box.bin holds the total box count, the scene count and one start offset per scene. Any
     * exception ends the method without printing, and the stream is closed only on success.
     */
    private static void loadBoxes() {
        if (GameScreen.boxOpened == null) {
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/scene/box.bin"));

            try {
                GameScreen.boxOpened = new int[stream.readInt()];
                GameScreen.boxOffsets = new int[stream.readInt()];
                int index = 0;
                while (index < GameScreen.boxOffsets.length) {
                    GameScreen.boxOffsets[index] = stream.readInt();
                    ++index;
                }
                stream.close();
            }
            catch (Exception exception) {
                return;
            }
        }
    }
}
