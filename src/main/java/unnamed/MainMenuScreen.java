/*
 * Runs the title menu scene. load() is polled step by step to fetch images and then start the
 * title music. render() paints the background, two bagua animations and the highlighted menu
 * label, then overlays whichever dialog screenState selects, and onKey() moves between those
 * states. screenState 8 is the bare menu; 3 is settings, 4 the story help, 5 the about text, 6 the
 * exit prompt, 7 the save-slot picker and 999 the full-screen closing page. Starting a new game or
 * loading a save rebuilds the shared static heroes party and hands control to another scene
 * through switchScene. helpItems, page and pageCount are filled when help or about opens and are
 * read only while that dialog stays open.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on two fields inherited from Scene: step, the load-progress counter, and game, the canvas
 * used to switch scenes and stop the loop.
 */
public final class MainMenuScreen extends Scene {

    /**
     * Current dialog. 8 means no dialog, and is where the back key leads from the settings, help,
     * about, exit and slot dialogs.
     */
    private int screenState = 0;
    /**
     * Only slots 0, 1 and 3 are filled by loadImages; the rest stay null.
     */
    private Image[] images = null;
    /**
     * Holds the wrapped lines of the story or company text, shown seven per page. It is cleared
     * and rebuilt each time help or about opens.
     */
    private Vector helpItems = new Vector();   
    /**
     * Used only inside the save-slot picker: 0 while choosing a slot, 2 while the load
     * confirmation bar is shown.
     */
    private int subState = 0;
    /**
     * Highlighted main menu entry, 0 to 6, wrapping at both ends; confirm runs the action for this
     * index.
     */
    private int selectedIndex = 0;
    private String confirmText = "";
    /**
     * Party shared with other scenes. Each rebuild first releases the three existing actors, so
     * all three entries must be non-null whenever the array exists.
     */
    public static Actor2[] heroes = null;
    public Animation baguaLeft = new Animation("/animationFile/bagua", 0);
    /**
     * A second copy of the same animation; load() switches it to mode 1.
     */
    public Animation baguaRight = new Animation("/animationFile/bagua", 0);

    /**
     * Set only by confirming the exit prompt. On the closing page it makes the back key stop the
     * loop instead of returning to the menu.
     */
    public boolean exitFlag = false;
    /**
     * Save slot highlighted in the picker, 0 to 2; loading stores 2 + saveSlot in
     * GameConfig.loadRecord.
     */
    public int saveSlot = 0;
    /**
     * One-based page of helpItems: row r on page p is element (p - 1) * 7 + r.
     */
    public int page = 0;
    public int pageCount = 0;
    /**
     * Counts up in update and is reset to 120 on each menu move.
     */
    private int timer = 0;

    /**
     * Source text for the help entry; each string is wrapped into 160-pixel lines when help opens.
     */
    public static String[] storyText = {
        "剧情介绍：",
        "天地玄黄，宇宙洪荒！上古以来即有修真炼道之士，苦苦钻研，以求长生。然天地万物有灵，人心无极，为求捷径，无数修真者堕入魔道，正邪之别，日见雏形。十八年前，正邪大战终究爆发，无亟天门主“赤皇”绝天率领修真各派，战邪教影长生“女帝”凌羽卿于修罗狱四魔道，场面悲壮惨烈，惊天动地。经此一役，正邪重创，然正邪争战，经久未歇，冥冥之中自有天意，乱世终将再临，传说终又再起……",
        "游戏规则：",
        "本游戏采用经典回合制，在游戏中闯荡三界时空，探寻幕后黑手，体验仙侣红颜的仙界历练来完成游戏。",
        "游戏操作：",
        "方向键上(或数字键2)：向上移动",
        "方向键下(或数字键8)：向下移动",
        "方向键左(或数字键4)：向左移动",
        "方向键右(或数字键6)：向右移动",
        "中键(或数字键5)：确定",
        "左软键：确定或弹出菜单功能",
        "右软键：返回",
        "3号键开启星盘加点"
    };

    /**
     * Source text for the about entry, wrapped the same way as storyText.
     */
    public static String[] companyInfo = {
        "公司信息：",
        "示例软件工作室",
        "客服电话：",
        "4000000000",
        "客服邮箱：",
        "support@studio.example"
    };

    /**
     * Only stores the canvas; images and music wait for load().
     */
    public MainMenuScreen(MainCanvas game) {
        this.game = game;
    }

    /**
     * Polled until it returns true. The call at step 0 loads images and enters the menu; steps 1
     * to 15 only advance the counter. At step 16 it selects 1.mid, plays it if music is on, and
     * returns true without incrementing, so the 17th call completes loading.
     */
    public final boolean load() {
        switch (step) {
            case 0x0:
                timer = 120;
                loadImages();
                screenState = 0x0008;
                baguaRight.setMode(1);
                break;
            case 0x10:
                GameConfig.music.fileName = "1.mid";
                ScriptSystem.musicType = 0;
                if (GameConfig.musicOn) {
                    GameConfig.music.play(-1);
                    GameConfig.music.resume();
                }
                return true;
            default:
                break;
        }
        step++;
        return false;
    }

    /**
     * The array has room for ten images, but only three are loaded: the background, the menu label
     * strip and the closing-page logo.
     */
    private final void loadImages() {
        images = new Image[10];
        images[0] = GfxUtil.loadImage("/mainmenu/bgUp.png");
        images[3] = GfxUtil.loadImage("/mainmenu/text.png");
        images[1] = GfxUtil.loadImage("/logo/last.png");
    }

    /**
     * The whole screen is cleared each frame. Both bagua animations advance once per render call,
     * so their speed follows the frame rate.
     */
    public final void render(Graphics g) {
        g.setColor(0x000000);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        baguaLeft.draw(g, GameConfig.halfWidth - 50, GameConfig.screenHeight -15);
        baguaRight.draw(g, GameConfig.halfWidth + 50, GameConfig.screenHeight -15);
        baguaLeft.advance();
        baguaRight.advance();
        // Draws the label for selectedIndex from a 78x18 cell of the text image, centred on
        // halfWidth just above the bottom edge.
        GfxUtil.drawImageOffsetY(g, images[3], selectedIndex, GameConfig.halfWidth - 39, GameConfig.screenHeight -33, 78, 18);
        // Dialogs are laid out on a 176x204 area centred on the screen
        g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
        // The origin is now at the dialog's top-left corner. For example, a 240x320 screen shifts
        // it by ((240 - 176) / 2, (320 - 204) / 2) = (32, 58).
        if (screenState != 0x0008) {
            g.setClip(0, 0, 188, 220);
            ItemMenu.drawPanel(g, 0, 0, 176, 204, 0x104C54);
            g.setFont(GfxUtil.font);
            switch (screenState) {
                case 3:
                    g.setColor(0xffffff);
                    g.drawString("游戏设置", 88, 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("声音:" + (GameConfig.musicOn ? "开" : "关"), 88, 100, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 4:
                    g.setColor(0xffffff);
                    g.drawString("游戏帮助", 88, 10, Graphics.TOP | Graphics.HCENTER);
                    // Rows stop after seven or at the end of helpItems, so the last page can be
                    // short. With 15 lines, page 3 shows only element 14.
                    for (int line = 0; line < 7 && (page - 1) * 7 + line < helpItems.size(); line++) {
                        g.drawString((String)helpItems.elementAt((page - 1) * 7 + line), 15, 30 + line * 20, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawString(page + "/" + pageCount, 88, 170, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    g.setColor(0xffffff);
                    g.drawString("游戏关于", 88, 10, Graphics.TOP | Graphics.HCENTER);
                    for (int line = 0; line < 7 && (page - 1) * 7 + line < helpItems.size(); line++) {
                        g.drawString((String)helpItems.elementAt((page - 1) * 7 + line), 15, 30 + line * 20, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawString(page + "/" + pageCount, 88, 170, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 6:
                    g.setColor(0xffffff);
                    g.drawString("是否退出游戏", 88, 70, Graphics.TOP | Graphics.HCENTER);
                    // These corner labels match onKey, where -6 confirms the exit and -7 cancels.
                    g.drawString("是", 10, 200, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("否", 166, 200, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                case 7:
                    // Draws three boxes 60 pixels apart. Each shows field 0 of the slot's
                    // saveSlotInfo entry, with fields 1 and 2 below it, and the chosen slot is
                    // drawn in yellow.
                    for (int slot = 0; slot < 3; slot++) {
                        g.setColor(0x97AAA6);
                        g.drawRect(7, 18 + slot * 60, 162, 50);
                        g.setColor(saveSlot == slot ? 0xFFFD34 : 0xC3CE8E);
                        g.drawString(GameConfig.saveSlotInfo[slot][0], 88, 22 + slot * 60, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameConfig.saveSlotInfo[slot][1] + " " + GameConfig.saveSlotInfo[slot][2], 88, 42 + slot * 60, Graphics.TOP | Graphics.HCENTER);
                    }
                    // The confirmation bar covers the middle box as three nested fills forming a
                    // border. The clip keeps drawing inside that 26-pixel strip.
                    if (subState != 0) {
                        g.setClip(0, 80, 176, 26);
                        g.setColor(0x001e2b);
                        g.fillRect(0, 80, 176, 26);
                        g.setColor(0x67948D);
                        g.fillRect(0x1, 81, 174, 24);
                        g.setColor(0x003A42);
                        g.fillRect(0x2, 82, 172, 22);
                        g.setColor(0xC3CE8E);
                        g.drawString(confirmText, 88, 82, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 999:
                    // Undoes the dialog offset to paint the full screen, then reapplies it at the
                    // end, so the shared translate after the switch returns the origin to 0,0.
                    g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
                    g.setColor(0x000000);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // MIDP setColor ignores the high byte, so -1 gives white.
                    g.setColor(-1);
                    g.drawImage(images[1], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawString("更多精彩游戏", GameConfig.halfWidth, GameConfig.halfHeight - GfxUtil.font.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("尽在游戏频道", GameConfig.halfWidth, GameConfig.halfHeight - (GfxUtil.font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("wap.studio.example", GameConfig.halfWidth, GameConfig.halfHeight + GfxUtil.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    g.drawString("确定", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    // The right-hand label follows exitFlag, matching what -7 does on this page in
                    // onKey.
                    g.drawString(exitFlag ? "退出" : "返回", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
                    break;
            }
        }
        // Restores the origin so the next frame's absolute drawing starts at 0,0.
        g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
    }

    /**
     * Only keeps timer counting, wrapping it to 0 once it passes 100000.
     */
    public final void update() {
        if (++timer > 100000) {
            timer = 0;
        }
    }

    /**
     * Dispatches on screenState. Most states normalize the key through KeyInput first, but the
     * save-slot picker and the closing page compare raw key codes.
     */
    public final void onKey(int key) {
        switch (screenState) {
            case 3:
                int settingsKey = KeyInput.normalizeKey(key);
                switch (settingsKey) {
                    case -7:
                        screenState = 0x0008;
                        break;
                    case -6:
                    case -5:
                        // Both -6 and -5 toggle music, restarting it with the same play and resume
                        // pair that load() uses, or stopping it.
                        GameConfig.musicOn = !GameConfig.musicOn;
                        if (GameConfig.musicOn) {
                            GameConfig.music.play(-1);
                            GameConfig.music.resume();
                        } else {
                            GameConfig.music.stop();
                        }
                    default:
                        break;
                }
                break;
            case 4:
            case 5:
                int pageKey = KeyInput.normalizeKey(key);
                switch (pageKey) {
                    case -7:
                        screenState = 0x0008;
                        // Leaving also steps page back by one, clamped at 1; reopening help or
                        // about sets page to 1 again anyway.
                        page = --page < 1 ? 1 : page;
                        break;
                    case -4:
                        // Right and left move through the pages, clamped to 1..pageCount. For
                        // example, at page 3 of 3 another right press stays on 3.
                        page = ++page > pageCount ? pageCount : page;
                        break;
                    case -3:
                        page = --page < 1 ? 1 : page;
                        break;
                }
                break;
            case 6:
                int exitKey = KeyInput.normalizeKey(key);
                switch (exitKey) {
                    case -7:
                        screenState = 0x0008;
                        break;
                    case -6:
                        // Exiting does not stop the app here; it shows the closing page with
                        // exitFlag set.
                        screenState = 0x03E7;
                        exitFlag = true;
                        break;
                }
                break;
            case 7:
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -2:
                                // Down and up cycle through the three slots, with 2 wrapping to 0
                                // and 0 wrapping to 2.
                                saveSlot = ++saveSlot > 2 ? 0 : saveSlot;
                                break;
                            case -1:
                                saveSlot = --saveSlot < 0 ? 2 : saveSlot;
                                break;
                            case -7:
                                saveSlot = 0;
                                screenState = 0x0008;
                                break;
                            case -5:
                                // A slot whose label is 无记录 (no record) cannot be loaded; only
                                // other labels raise the confirmation.
                                if (!GameConfig.saveSlotInfo[saveSlot][0].equals("无记录")) {
                                    confirmText = "是否读取记录";
                                    subState = 2;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -7:
                                subState = 0;
                                break;
                            case -6:
                            case -5:
                                if (heroes != null) {
                                    heroes[0].release();
                                    heroes[0] = null;
                                    heroes[1].release();
                                    heroes[1] = null;
                                    heroes[2].release();
                                    heroes[2] = null;
                                    heroes = null;
                                }
                                // Unlike a new game, the loaded party is not initialised here.
                                // loadRecord carries 2 + saveSlot into scene 4; for example, slot
                                // 1 gives 3.
                                heroes = new Actor2[3];
                                heroes[0] = new Actor2("/animationFile/hero01", 0, 0);
                                heroes[1] = new Actor2("/animationFile/hero02", 0, 1);
                                heroes[2] = new Actor2("/animationFile/hero03", 0, 2);
                                GameConfig.loadRecord = 2 + saveSlot;
                                GameMIDlet.canvas.switchScene(4);
                                break;
                        }
                        break;
                }
                break;
            case 8:
                int menuKey = KeyInput.normalizeKey(key);
                switch (menuKey) {
                    case -2: case -4:
                        timer = 120;
                        // Down/right and up/left both move through the seven entries, wrapping 6
                        // to 0 and 0 to 6.
                        selectedIndex = ++selectedIndex > 6 ? 0 : selectedIndex;
                        break;
                    case -1: case -3:
                        timer = 120;
                        selectedIndex = --selectedIndex < 0 ? 6 : selectedIndex;
                        break;
                    case -6:
                    case -5:
                        switch (selectedIndex) {
                            case 0x0:
                                // New game: fresh party, inventory and progress
                                if (heroes != null) {
                                    heroes[0].release();
                                    heroes[0] = null;
                                    heroes[1].release();
                                    heroes[1] = null;
                                    heroes[2].release();
                                    heroes[2] = null;
                                    heroes = null;
                                }
                                heroes = new Actor2[3];
                                heroes[0] = new Actor2("/animationFile/hero01", 0, 0);
                                heroes[1] = new Actor2("/animationFile/hero02", 0, 1);
                                heroes[2] = new Actor2("/animationFile/hero03", 0, 2);
                                // All three heroes are initialised and set to loop. Then hero 0
                                // alone is updated 99 times, with currentFrame reset to baseFrame
                                // before each pass.
                                heroes[0].init();
                                heroes[1].init();
                                heroes[2].init();
                                heroes[0].looping = true;
                                heroes[1].looping = true;
                                heroes[2].looping = true;
                                for (int frame = 0; frame < 99; frame++) {
                                    heroes[0].currentFrame = heroes[0].baseFrame;
                                    heroes[0].updateFrame();
                                }
                                // The game scene's party starts as hero 0 alone; it holds the same
                                // object as heroes[0], not a copy.
                                GameScreen.heroes = new Actor2[1];
                                GameScreen.heroes[0] = heroes[0];
                                GameScreen.loadMission();
                                ItemMenu.clearInventory();
                                // A new game uses loadRecord 0, unlike the 2 to 4 used for saves,
                                // and starts at scene number 1, entry 0, with 10 of item 151.
                                GameConfig.loadRecord = 0;
                                GameConfig.sceneNumber = 1;
                                GameConfig.entryIndex = 0;
                                ItemMenu.addItem(151, 10);
                                if (Achievements.slots != null) {
                                    // Clears every achievement slot, then switches on three fixed
                                    // ones. This requires group 0 to have at least 17 slots, group
                                    // 1 at least one and group 2 at least 16.
                                    for (int group = 0; group < Achievements.slots.length; group++) {
                                        for (int slot = 0; slot < Achievements.slots[group].length; slot++) {
                                            Achievements.slots[group][slot].active = false;
                                        }
                                    }
                                    Achievements.slots[0][16].active = true;
                                    Achievements.slots[1][0].active = true;
                                    Achievements.slots[2][15].active = true;
                                }
                                if (GameScreen.boxOpened != null) {
                                    // Every entry of GameScreen.boxOpened is reset to 0 for the
                                    // new game.
                                    for (int box = 0; box < GameScreen.boxOpened.length; box++) {
                                        GameScreen.boxOpened[box] = 0;
                                    }
                                }
                                game.switchScene(7);
                                break;
                            case 0x1:
                                subState = 0;
                                screenState = 0x0007;
                                break;
                            case 0x2:
                                // Entry 2 opens the link and then stops the main loop.
                                game.openAdLink();
                                game.stopLoop();
                                break;
                            case 0x6:
                                screenState = 0x0006;
                                break;
                            case 0x3:
                                screenState = 0x0003;
                                break;
                            case 0x5:
                                screenState = 0x0005;
                                helpItems.removeAllElements();
                                for (int line = 0; line < companyInfo.length; line++) {
                                    GfxUtil.wrapText(helpItems, companyInfo[line], 160, 0);
                                }
                                page = 1;
                                // Ceiling division by seven lines per page: 6 lines give 1 page,
                                // 14 give 2 and 15 give 3.
                                pageCount = helpItems.size() % 7 == 0 ? helpItems.size() / 7 : (helpItems.size() / 7) + 1;
                                break;
                            case 0x4:
                                screenState = 0x0004;
                                helpItems.removeAllElements();
                                for (int line = 0; line < storyText.length; line++) {
                                    GfxUtil.wrapText(helpItems, storyText[line], 160, 0);
                                }
                                page = 1;
                                pageCount = helpItems.size() % 7 == 0 ? helpItems.size() / 7 : (helpItems.size() / 7) + 1;
                                break;
                        }
                        break;
                }
                break;
            case 0x03E7:
                // On the closing page, -6 opens the link and stops the loop whatever exitFlag is.
                switch (key) {
                    case -7:
                        if (exitFlag) {
                            game.stopLoop();
                        } else {
                            screenState = 0x0008;
                        }
                        break;
                    case -6:
                        game.openAdLink();
                        game.stopLoop();
                        break;
                }
                break;
        }
    }

    /**
     * Key releases are ignored on this screen.
     */
    public final void onKeyReleased(int key) {
    }

    /**
     * Call only when leaving the scene: the images array and both animations are nulled, and music
     * stops.
     */
    public final void release() {
        for (int index = 0; index < images.length; index++) {
            images[index] = null;
        }
        images = null;
        baguaLeft.release();
        baguaRight.release();
        baguaLeft = null;
        baguaRight = null;
        GameConfig.music.stop();
    }
}
