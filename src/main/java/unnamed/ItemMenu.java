package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu {
    private boolean tabFocus = true;
    private int tab;
    public int subState;
    private int heroIndex;
    private int itemCursor;
    private int listTop;
    private int listCursor;
    private int confirmCursor;
    private String firstAction;
    private String secondAction;
    public static int usedSlots;
    public static int itemKindCount;
    public static short[][] inventory;
    public static int[] palette;
    private int[] filteredItems;
    private int[] statDelta = new int[8];
    private int[] skillIds;
    private int[] sellIds;
    private int[] useIds;
    public int tick;
    private boolean matches;
    private String message = "";
    private Image[] images;
    private StringBuffer buffer = new StringBuffer();
    private boolean scrolling;
    private int scrollY;
    private int scrollDir = 1;
    private int scrollMax;
    private int scrollTick;
    private Animation animation = new Animation("/animationFile/xtx", 0);
    private Vector lines = new Vector();
    public static int gold;
    public static int bonus;

    private void showItemInfo(int itemId, int lineWidth) {
        showText(GameWorld.expressionNames[itemId][1], lineWidth);
    }

    private void showText(String text, int lineWidth) {
        scrollTick = 0;
        scrollDir = 1;
        scrollY = 0;
        lines.removeAllElements();
        Tools.wrapTextByWidth(lines, text, lineWidth);
    }

    public static void clearInventory() {
        itemKindCount = 0;
        inventory = new short[10][2];
        usedSlots = 0;
    }

    public final void reset() {
        tick = 0;
        itemCursor = 0;
        subState = 0;
        loadImages();
        tabFocus = true;
        tab = 0;
        lines.removeAllElements();
        buffer.delete(0, buffer.length());
    }

    private boolean loadImages() {
        images = new Image[56];
        for (int i = 0; i < images.length; i++) {
            images[i] = Tools.loadImage("/gamemenu/" + i + ".png");
        }
        return false;
    }

    public final void update() {
        if (scrolling && lines.size() * Tools.lineHeight > scrollMax) {
            if (scrollTick == 10) scrollY -= -2 * scrollDir;
            if (scrollY >= lines.size() * Tools.lineHeight - scrollMax + 10 || scrollY <= 0) scrollTick += scrollDir;
            if (scrollTick >= 25 || scrollTick <= 0) scrollDir *= -1;
        }
        if (++tick > 10000000) tick = 0;
    }

    // Key codes: -7 right soft key, -6 left soft key, -5 fire, -4 right, -3 left, -2 down, -1 up
    public final void onKey(int key) {
        if (!message.equals("")) { message = ""; return; }

        if (tabFocus) {
            switch (key) {
                case -6:
                case -5:
                case -2:
                    switch (tab) { case 0: return; case 1: heroIndex = 0; itemCursor = 0; if (GameWorld.heroes[heroIndex].level[0] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[0], 95); scrolling = true; scrollMax = 120; subState = 1; break; case 2: if (itemKindCount == 0) { message = "\u6ca1\u6709\u4efb\u4f55\u7269\u54c1"; return; } listTop = 0; listCursor = 0; itemCursor = 0; scrollMax = 200; useIds = getPotionIndices(); sellIds = getEquipIndices(); subState = 1; break; case 3: listCursor = 0; scrolling = true; scrollMax = 200; subState = 1; break; case 4: scrollMax = 200; listTop = 0; listCursor = 0; itemCursor = 0; subState = 1; GameWorld.showBossBar = false; break; case 5: itemCursor = 0; subState = 1; break; default: break; } tabFocus = false; return;

                case -4:
                    subState = 0;
                    itemCursor = 0;
                    tab = ++tab > 5 ? 0 : tab;
                    lines.removeAllElements();
                    return;

                case -3:
                    subState = 0;
                    itemCursor = 0;
                    tab = --tab < 0 ? 5 : tab;
                    lines.removeAllElements();
                    return;

                case -7: releaseImages(); GameWorld.dialogOpen = false; GameWorld.sceneState = 0; return; default: return;
            }
        }

        switch (tab) {
            case 0: break;

            case 1:
                switch (subState) {
                    case 1:
                        switch (key) {
                            case -7: itemCursor = 0; listTop = 0; heroIndex = 0; subState = 0; scrollY = 0; scrolling = false; lines.removeAllElements(); tabFocus = true; break;

                            case -6:
                            case -5:
                                listTop = 0; listCursor = 0; filterItems(itemCursor);
                                if (filteredItems == null) { message = "\u65e0\u88c5\u5907\u7269\u54c1"; computeStatDelta(-1, 0); break; }
                                showItemInfo(inventory[filteredItems[listCursor + listTop]][0], 95);
                                computeStatDelta(itemCursor, inventory[filteredItems[0]][0]);
                                subState = 2;
                                break;

                            case -4:
                                heroIndex = heroIndex == GameWorld.heroes.length - 1 ? 0 : heroIndex + 1;
                                if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95);
                                break;

                            case -3:
                                heroIndex = (heroIndex == 0 ? GameWorld.heroes.length : heroIndex) - 1;
                                if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95);
                                break;

                            case -2:
                                itemCursor = ++itemCursor > 5 ? 0 : itemCursor;
                                if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95);
                                break;

                            case -1:
                                itemCursor = --itemCursor < 0 ? 5 : itemCursor;
                                if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95);
                                break;

                            default: break;
                        }
                        break;

                    case 2:
                        switch (key) {
                            case -7: if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95); computeStatDelta(-1, 0); subState = 1; break;

                            case -6:
                            case -5:
                                if (filteredItems != null && useItem(filteredItems[listTop + listCursor], heroIndex)) {
                                    if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) showItemInfo(GameWorld.heroes[heroIndex].level[itemCursor], 95);
                                    computeStatDelta(-1, 0);
                                    subState = 1;
                                    listTop = 0; listCursor = 0;
                                }
                                break;

                            case -2:
                                if (filteredItems != null) {
                                    if (listCursor + listTop + 1 < filteredItems.length) { listCursor++; if (listCursor == 6) { listCursor--; listTop++; } }
                                    showItemInfo(inventory[filteredItems[listCursor + listTop]][0], 95);
                                    computeStatDelta(itemCursor, inventory[filteredItems[listCursor + listTop]][0]);
                                }
                                break;

                            case -1:
                                if (filteredItems != null) {
                                    if (--listCursor < 0) { listCursor++; if (--listTop < 0) listTop = 0; }
                                    showItemInfo(inventory[filteredItems[listCursor + listTop]][0], 95);
                                    computeStatDelta(itemCursor, inventory[filteredItems[listCursor + listTop]][0]);
                                }
                                break;

                            default: break;
                        }
                        break;
                }
                break;

            case 2:
                if (subState == 1) {
                    switch (key) {
                        case -7: subState = 0; tabFocus = true; heroIndex = 0; break;
                        case -6:
                        case -5:
                            if ((itemCursor == 0 ? useIds : sellIds).length > 0) {
                                scrollMax = 200; scrolling = true; listTop = 0; listCursor = 0;
                                showItemInfo(inventory[(itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]][0], 75);
                                subState = 2;
                            } else { message = "\u65e0\u7269\u54c1"; }
                            break;
                        case -4: heroIndex = heroIndex == GameWorld.heroes.length - 1 ? 0 : heroIndex + 1; break;
                        case -3: heroIndex = (heroIndex == 0 ? GameWorld.heroes.length : heroIndex) - 1; break;
                        case -2:
                        case -1: itemCursor = ++itemCursor % 2; break;
                        default: break;
                    }
                } else if (subState == 2) {
                    switch (key) {
                        case -7: listCursor = 0; listTop = 0; subState = 1; scrolling = false; lines.removeAllElements(); break;
                        case -6:
                        case -5:
                            if (listCursor + listTop < itemKindCount) { subState = 3; confirmCursor = 0;
                                if (itemCursor == 0) { firstAction = "\u4f7f\u7528"; secondAction = "\u5356\u51fa"; }
                                else { firstAction = "\u88c5\u5907"; secondAction = "\u5356\u51fa"; }
                            }
                            break;
                        case -4: heroIndex = heroIndex == GameWorld.heroes.length - 1 ? 0 : heroIndex + 1; break;
                        case -3: heroIndex = (heroIndex == 0 ? GameWorld.heroes.length : heroIndex) - 1; break;
                        case -2:
                            if (itemKindCount != 0) {
                                if (listCursor + listTop + 1 < (itemCursor == 0 ? useIds : sellIds).length) {
                                    listCursor++;
                                    if (listCursor == 8) { listCursor--; listTop++; }
                                }
                                if (itemCursor == 0) showItemInfo(inventory[useIds[listTop + listCursor]][0], 75);
                                else showItemInfo(inventory[sellIds[listTop + listCursor]][0], 75);
                            }
                            break;
                        case -1:
                            if (itemKindCount != 0) {
                                if (listCursor + listTop - 1 >= 0) { listCursor--; if (listCursor < 0) { listCursor++; listTop--; } }
                                if (itemCursor == 0) showItemInfo(inventory[useIds[listTop + listCursor]][0], 75);
                                else showItemInfo(inventory[sellIds[listTop + listCursor]][0], 75);
                            }
                            break;
                        default: break;
                    }
                } else if (subState == 3) {
                    switch (key) {
                        case -7: subState = 2; break;
                        case -6:
                        case -5:
                            if (itemCursor == 0) {
                                switch (confirmCursor) {
                                    case 0:
                                        if (useItem((itemCursor == 0 ? useIds : sellIds)[listCursor + listTop], heroIndex)) {
                                            useIds = getPotionIndices();
                                            sellIds = getEquipIndices();
                                            if (listCursor + listTop >= (itemCursor == 0 ? useIds : sellIds).length) { listCursor--; if (listCursor < 0) { listCursor = 0; if (listTop != 0) listTop--; } }
                                        }
                                        break;
                                    case 1: subState = 4; return;
                                }
                                useIds = getPotionIndices();
                                sellIds = getEquipIndices();
                                if ((itemCursor == 0 ? useIds : sellIds).length == 0) { subState = 1; }
                                else { subState = 2; showItemInfo(inventory[(itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]][0], 75); }
                            } else { subState = 4; }
                            break;
                        case -2:
                        case -1:
                            if (itemCursor == 0) confirmCursor = ++confirmCursor % 2;
                            break;
                        default: break;
                    }
                } else if (subState == 4) {
                    switch (key) {
                        case -7: subState = 2; break;
                        case -6:
                            short id = inventory[(itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]][0];
                            gold += GameWorld.expressionStats[id][1] / 2;
                            removeIndex((itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]);
                            useIds = getPotionIndices(); sellIds = getEquipIndices();
                            if (listCursor + listTop >= (itemCursor == 0 ? useIds : sellIds).length) { listCursor--; if (listCursor < 0) { listCursor = 0; if (listTop != 0) listTop--; } }
                            if ((itemCursor == 0 ? useIds : sellIds).length == 0) { subState = 1; }
                            else { subState = 2; showItemInfo(inventory[(itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]][0], 75); }
                            break;
                        default: break;
                    }
                }
                break;

            case 3:
                if (subState == 1) {
                    switch (key) {
                        case -7: heroIndex = 0; listCursor = 0; listTop = 0; subState = 0; scrolling = false; lines.removeAllElements(); tabFocus = true; break;
                        case -6:
                        case -5:
                            if (GameWorld.heroes[heroIndex].learnedLevel(skillIds[listCursor + listTop]) == 0) subState = 2;
                            break;
                        case -4: case -3: break;
                        case -2:
                            if (listCursor + listTop + 1 < skillIds.length) { listCursor++; if (listCursor == 8) { listCursor--; listTop++; } }
                            showText(HeroStats.describeSkill(skillIds[listCursor + listTop], GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop])), 162);
                            break;
                        case -1:
                            if (--listCursor < 0) { listCursor++; if (--listTop < 0) listTop = 0; }
                            showText(HeroStats.describeSkill(skillIds[listCursor + listTop], GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop])), 162);
                            break;
                        default: break;
                    }
                } else if (subState == 2) {
                    switch (key) {
                        case -7: subState = 1; break;
                        case -6:
                        case -5:
                            if (Tools.canAfford((GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop]) + 1) * 2000)) {
                                gold -= (GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop]) + 1) * 2000;
                                GameWorld.heroes[heroIndex].learnedLevels[listCursor + listTop]++; subState = 4;
                            } else { subState = 3; }
                            break;
                        default: break;
                    }
                } else if (subState == 3 || subState == 4) {
                    switch (key) {
                        case -7: case -6: case -5: subState = 1; break;
                        default: break;
                    }
                }
                break;

            case 4:
                if (subState == 1) {
                    switch (key) {
                        case -7: subState = 0; tabFocus = true; break;
                        case -6:
                        case -5:
                            scrollMax = 200; scrolling = true; listTop = 0; listCursor = 0;
                            showText((itemCursor == 0 ? GameWorld.missionStates : GameWorld.subMissionStates)[listCursor + listTop] == 0 ? "??????????" : (itemCursor == 0 ? GameWorld.missionList : GameWorld.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
                            subState = 2;
                            break;
                        case -2:
                        case -1: itemCursor = ++itemCursor % 2; break;
                        default: break;
                    }
                } else if (subState == 2) {
                    switch (key) {
                        case -7: listCursor = 0; listTop = 0; subState = 1; scrolling = false; lines.removeAllElements(); break;
                        case -6:
                        case -5:
                        case -4: case -3: break;
                        case -2:
                            if (listCursor + listTop + 1 < (itemCursor == 0 ? GameWorld.missionStates : GameWorld.subMissionStates).length) {
                                listCursor++; if (listCursor == 8) { listCursor--; listTop++; }
                            }
                            if ((itemCursor == 0 ? GameWorld.missionStates : GameWorld.subMissionStates)[listCursor + listTop] == 0) showText("??????????", 75);
                            else showText((itemCursor == 0 ? GameWorld.missionList : GameWorld.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
                            break;
                        case -1:
                            if (listCursor + listTop - 1 >= 0) { listCursor--; if (listCursor < 0) { listCursor++; listTop--; } }
                            if ((itemCursor == 0 ? GameWorld.missionStates : GameWorld.subMissionStates)[listCursor + listTop] == 0) showText("??????????", 75);
                            else showText((itemCursor == 0 ? GameWorld.missionList : GameWorld.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
                            break;
                        default: break;
                    }
                }
                break;

            case 5:
                switch (subState) {
                    case 1:
                        switch (key) {
                            case -7: subState = 0; tabFocus = true; break;
                            case -6:
                            case -5:
                                switch (itemCursor) {
                                    case 0: tab = 10; return;
                                    case 1: itemCursor = 0; subState = 2; break;
                                    case 2: itemCursor = 0; subState = 3; break;
                                    case 3: GameConfig.loaded = !GameConfig.loaded; if (GameConfig.loaded) { GameConfig.data.setVolume(-1); GameConfig.data.resume(); } else GameConfig.data.pause(); return;
                                    case 4: scrollTick = 0; scrollY = 0; scrolling = true; scrollMax = 175; lines.removeAllElements(); Tools.wrapTextByWidth(lines, StageData.storyText[1], 220); itemCursor = 0; subState = 4; break;
                                    case 5: subState = 5; break;
                                }
                                break;
                            case -4: case -3: break;
                            case -2: itemCursor = ++itemCursor > 5 ? 0 : itemCursor; break;
                            case -1: itemCursor = --itemCursor < 0 ? 5 : itemCursor; break;
                            default: break;
                        }
                        break;

                    case 2:
                    case 3:
                        switch (key) {
                            case -7: itemCursor = subState - 1; subState = 1; break;
                            case -6:
                            case -5:
                                if (subState == 2) subState += 6;
                                else if (!GameConfig.table[itemCursor][0].equals("\u65e0\u8bb0\u5f55")) subState += 6;
                                break;
                            case -2: itemCursor = ++itemCursor > 2 ? 0 : itemCursor; break;
                            case -1: itemCursor = --itemCursor < 0 ? 2 : itemCursor; break;
                            default: break;
                        }
                        break;

                    case 4:
                        switch (key) {
                            case -7: scrolling = false; itemCursor = 4; subState = 1; lines.removeAllElements(); break;
                            case -6: break;
                            case -4:
                            case -3:
                                if (key == -3) itemCursor = --itemCursor < 0 ? 2 : itemCursor;
                                else if (key == -4) itemCursor = ++itemCursor > 2 ? 0 : itemCursor;
                                scrollTick = 0; scrollDir = 1; scrollY = 0;
                                if (itemCursor < 2) { showText(StageData.storyText[itemCursor * 2 + 1], 220); break; }
                                lines.removeAllElements();
                                for (int i = 0; i < StageData.storyText.length - 5; i++) Tools.wrapTextByWidth(lines, StageData.storyText[5 + i], 220);
                                break;
                            default: break;
                        }
                        break;

                    case 5:
                        switch (key) {
                            case -7: subState = 1; break;
                            case -6: subState = 0; gold = 0; GameMIDlet.instance.switchScene(3); break;
                            default: break;
                        }
                        break;

                    case 8:
                        switch (key) { case -6: case -5: saveGame(itemCursor); case -7: subState -= 6; break; default: break; }
                        break;

                    case 9:
                        switch (key) {
                            case -7: subState -= 6; break;
                            case -6: case -5:
                                switchScene(itemCursor); tab = 0; subState = 0; heroIndex = 0; itemCursor = 0; listCursor = 0; listTop = 0; usedSlots = 0;
                                break;
                            default: break;
                        }
                        break;
                }
                break;

            default: break;
        }
    }

    private void filterItems(int category) {
        filteredItems = null;
        for (int i = 0; i < itemKindCount; i++) {
            matches = false;
            switch (category) {
                case 0: case 1: case 2: case 3:
                    if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) / 3 == category && (GameWorld.expressionStats[inventory[i][0]][0] & 255) % 3 == GameWorld.heroes[heroIndex].weaponType) matches = true;
                    break;
                case 4: if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) == 12) matches = true; break;
                case 5: if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) == 13) matches = true; break;
            }
            if (matches) {
                if (filteredItems == null) { filteredItems = new int[1]; filteredItems[0] = i; }
                else { int[] newArr = new int[filteredItems.length + 1]; System.arraycopy(filteredItems, 0, newArr, 0, filteredItems.length); newArr[newArr.length - 1] = i; filteredItems = null; filteredItems = newArr; }
            }
        }
    }

    public static void removeIndex(int idx) {
        if (itemKindCount <= 0) return;
        if (inventory[idx][1] == 1) {
            for (; idx < itemKindCount - 1; idx++) { inventory[idx][0] = inventory[idx + 1][0]; inventory[idx][1] = inventory[idx + 1][1]; }
            itemKindCount--;
        } else {
            inventory[idx][1]--;
        }
    }

    public static void consumeItem(int itemId, int count) {
        for (int i = 0; i < itemKindCount; i++) {
            if (inventory[i][0] != itemId) continue;
            if (inventory[i][1] >= count) removeIndex(i);
            return;
        }
    }

    private static int[] getPotionIndices() {
        int count = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) == 100) count++; }
        int[] result = new int[count];
        int j = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) == 100) { result[j] = i; j++; } }
        return result;
    }

    private static int[] getEquipIndices() {
        int count = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) != 100) count++; }
        int[] result = new int[count];
        int j = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) != 100) { result[j] = i; j++; } }
        return result;
    }

    public static void addItem(int itemId, int count) {
        if (itemKindCount + 1 >= inventory.length) { short[][] newArr = new short[itemKindCount + 10][2]; System.arraycopy(inventory, 0, newArr, 0, itemKindCount); inventory = newArr; }
        for (int i = 0; i < itemKindCount; i++) { if (inventory[i][0] == itemId && inventory[i][1] + count < 99) { inventory[i][1] += count; return; } }
        if ((GameWorld.expressionStats[itemId][0] & 255) == 100) {
            for (int i = 0; i < itemKindCount; i++) {
                if ((GameWorld.expressionStats[inventory[i][0]][0] & 255) != 100) {
                    for (int k = itemKindCount; k >= i; k--) { inventory[k + 1][0] = inventory[k][0]; inventory[k + 1][1] = inventory[k][1]; }
                    inventory[i][0] = (short) itemId; inventory[i][1] = (short) count; itemKindCount++; return;
                }
                if (inventory[i][0] > itemId) {
                    for (int k = itemKindCount; k >= i; k--) { inventory[k + 1][0] = inventory[k][0]; inventory[k + 1][1] = inventory[k][1]; }
                    inventory[i][0] = (short) itemId; inventory[i][1] = (short) count; itemKindCount++; return;
                }
            }
        }
        inventory[itemKindCount][0] = (short) itemId;
        inventory[itemKindCount][1] = (short) count;
        itemKindCount++;
    }

    private static void switchScene(int param) {
        GameConfig.state = param + 2;
        GameMIDlet.instance.switchScene(4);
    }

    private void saveGame(int slot) {
        DataOutputStream out = null;
        ByteArrayOutputStream bos = null;
        GameConfig.table[slot][0] = MapData.sceneName;
        Calendar cal = Calendar.getInstance();
        buffer.append(cal.get(1)); buffer.append("/"); buffer.append(cal.get(2) + 1); buffer.append("/"); buffer.append(cal.get(5));
        GameConfig.table[slot][1] = buffer.toString();
        buffer.delete(0, buffer.length());
        buffer.append(cal.get(11)); buffer.append(":"); buffer.append(cal.get(12)); buffer.append(":"); buffer.append(cal.get(13));
        GameConfig.table[slot][2] = buffer.toString();
        buffer.delete(0, buffer.length());
        bos = new ByteArrayOutputStream();
        out = new DataOutputStream(bos);
        try {
            out.writeInt(GameConfig.scale);
            out.writeInt(Camera.getScrollX());
            out.writeInt(Camera.getScrollY());
            out.writeByte(GameWorld.sceneId);
            out.writeByte(MapData.musicId);
            out.writeByte(GameWorld.heroes.length);
            int i;
            for (i = 0; i < GameWorld.heroes.length; i++) out.writeByte(GameWorld.heroes[i].weaponType);
            for (i = 0; i < StageData.heroes.length; i++) StageData.heroes[i].save(out);
            for (i = 0; i < GameWorld.effects.length; i++) { out.writeInt(GameWorld.effects[i].x); out.writeInt(GameWorld.effects[i].y); out.writeInt(GameWorld.effects[i].action); out.writeInt(GameWorld.effects[i].frame); out.writeInt(GameWorld.effects[i].direction); }
            out.writeShort(itemKindCount);
            out.writeShort(usedSlots);
            for (i = 0; i < itemKindCount; i++) for (int k = 0; k < 2; k++) out.writeShort(inventory[i][k]);
            out.writeInt(gold);
            out.writeInt(bonus);
            out.writeShort(GameWorld.missionData.length);
            for (i = 0; i < GameWorld.missionData.length; i++) out.writeByte(GameWorld.missionData[i]);
            System.out.println(GameWorld.boxOpened.length);
            out.writeInt(GameWorld.boxOpened.length);
            for (i = 0; i < GameWorld.boxOpened.length; i++) { out.writeByte(GameWorld.boxOpened[i]); System.out.println(GameWorld.boxOpened[i]); }
            for (i = 0; i < GameWorld.missionStates.length; i++) out.writeByte(GameWorld.missionStates[i]);
            for (i = 0; i < GameWorld.subMissionStates.length; i++) out.writeByte(GameWorld.subMissionStates[i]);
            for (i = 0; i < Achievements.achievementGrid.length; i++) for (int k = 0; k < Achievements.achievementGrid[i].length; k++) out.writeByte(Achievements.achievementGrid[i][k].active ? 0 : 1);
            SaveStore.writeRecord(slot, bos.toByteArray());
            bos.reset();
            for (i = 0; i < Shop.usageCounts.length; i++) { out.writeByte(Shop.usageCounts[i]); out.writeByte(Shop.purchaseCounts[i]); }
            SaveStore.writeRecord(3, bos.toByteArray());
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean useItem(int invSlot, int heroIdx) {
        tick = 0;
        short itemId = inventory[invSlot][0];
        switch (GameWorld.expressionStats[itemId][0] & 255) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
                if (GameWorld.expressionStats[itemId][5] <= GameWorld.heroes[heroIndex].active) { equipItem(heroIdx, itemId, invSlot); message = "\u88c5\u5907\u6210\u529f"; return true; }
                message = "\u7b49\u7ea7\u4e0d\u591f"; return false;
            case 100:
                if ((GameWorld.expressionStats[itemId][0] >> 12 & 3) == 0) {
                    if ((GameWorld.expressionStats[itemId][0] >> 12 & 4) != 0) {
                        switch (GameWorld.expressionStats[itemId][0] >> 8 & 3) {
                            case 0:
                                for (int i = 0; i < GameWorld.heroes.length; i++) { GameWorld.heroes[i].hp += (GameWorld.heroes[i].healAmount << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[i].hp > GameWorld.heroes[i].healAmount) GameWorld.heroes[i].hp = GameWorld.heroes[i].healAmount; }
                                break;
                            case 1:
                                for (int i = 0; i < GameWorld.heroes.length; i++) { GameWorld.heroes[i].mp += (GameWorld.heroes[i].maxMp << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[i].mp > GameWorld.heroes[i].maxMp) GameWorld.heroes[i].mp = GameWorld.heroes[i].maxMp; }
                                break;
                            case 2:
                                for (int i = 0; i < GameWorld.heroes.length; i++) { GameWorld.heroes[i].hp += (GameWorld.heroes[i].healAmount << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[i].hp > GameWorld.heroes[i].healAmount) GameWorld.heroes[i].hp = GameWorld.heroes[i].healAmount; GameWorld.heroes[i].mp += (GameWorld.heroes[i].maxMp << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[i].mp > GameWorld.heroes[i].maxMp) GameWorld.heroes[i].mp = GameWorld.heroes[i].maxMp; }
                                break;
                        }
                    } else {
                        switch (GameWorld.expressionStats[itemId][0] >> 8 & 3) {
                            case 0: GameWorld.heroes[heroIdx].hp += (GameWorld.heroes[heroIdx].healAmount << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[heroIdx].hp > GameWorld.heroes[heroIdx].healAmount) GameWorld.heroes[heroIdx].hp = GameWorld.heroes[heroIdx].healAmount; break;
                            case 1: GameWorld.heroes[heroIdx].mp += (GameWorld.heroes[heroIdx].maxMp << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[heroIdx].mp > GameWorld.heroes[heroIdx].maxMp) GameWorld.heroes[heroIdx].mp = GameWorld.heroes[heroIdx].maxMp; break;
                            case 2: GameWorld.heroes[heroIdx].hp += (GameWorld.heroes[heroIdx].healAmount << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[heroIdx].hp > GameWorld.heroes[heroIdx].healAmount) GameWorld.heroes[heroIdx].hp = GameWorld.heroes[heroIdx].healAmount; GameWorld.heroes[heroIdx].mp += (GameWorld.heroes[heroIdx].maxMp << 10) / 100 * GameWorld.expressionStats[itemId][2] + GameWorld.expressionStats[itemId][3] >> 10; if (GameWorld.heroes[heroIdx].mp > GameWorld.heroes[heroIdx].maxMp) GameWorld.heroes[heroIdx].mp = GameWorld.heroes[heroIdx].maxMp; break;
                        }
                    }
                    removeIndex(invSlot);
                    message = "\u4f7f\u7528\u6210\u529f";
                    return true;
                }
                message = "\u6b64\u836f\u54c1\u65e0\u6cd5\u4f7f\u7528";
                return false;
            default: return true;
        }
    }

    private void equipItem(int heroIdx, int itemId, int invSlot) {
        GameWorld.heroes[heroIdx].strength += statDelta[0];
        GameWorld.heroes[heroIdx].defense += statDelta[1];
        GameWorld.heroes[heroIdx].resistance += statDelta[2];
        GameWorld.heroes[heroIdx].agility += statDelta[3];
        GameWorld.heroes[heroIdx].wisdom += statDelta[4];
        GameWorld.heroes[heroIdx].luck += statDelta[5];
        GameWorld.heroes[heroIdx].healAmount += statDelta[6];
        GameWorld.heroes[heroIdx].maxMp += statDelta[7];
        if (GameWorld.heroes[heroIdx].healAmount < GameWorld.heroes[heroIdx].hp) GameWorld.heroes[heroIdx].hp = GameWorld.heroes[heroIdx].healAmount;
        if (GameWorld.heroes[heroIdx].maxMp < GameWorld.heroes[heroIdx].mp) GameWorld.heroes[heroIdx].mp = GameWorld.heroes[heroIdx].maxMp;
        if (itemCursor == -1) {
            switch (GameWorld.expressionStats[itemId][0] & 255) { case 0: case 1: case 2: case 3: itemCursor = 0; break; case 4: itemCursor = 1; break; case 5: itemCursor = 2; break; case 6: itemCursor = 3; break; case 7: case 8: itemCursor = 4; break; }
        }
        if (GameWorld.heroes[heroIndex].level[itemCursor] != -1) addItem(GameWorld.heroes[heroIndex].level[itemCursor], 1);
        GameWorld.heroes[heroIndex].level[itemCursor] = (short) itemId;
        removeIndex(invSlot);
    }

    private void computeStatDelta(int equipSlot, int itemId) {
        statDelta[0] = statDelta[1] = statDelta[2] = statDelta[3] = statDelta[4] = statDelta[5] = statDelta[6] = statDelta[7] = 0;
        switch (equipSlot) {
            case 0: statDelta[0] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[3] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; statDelta[5] = GameWorld.expressionStats[itemId][4] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][4]; return;
            case 1: statDelta[1] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[6] = GameWorld.expressionStats[itemId][4] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][4]; statDelta[4] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; return;
            case 2: statDelta[6] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[7] = GameWorld.expressionStats[itemId][4] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][4]; statDelta[4] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; return;
            case 3: statDelta[6] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[7] = GameWorld.expressionStats[itemId][4] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][4]; statDelta[4] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; return;
            case 4: statDelta[6] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[7] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; return;
            case 5: statDelta[0] = GameWorld.expressionStats[itemId][2] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][2]; statDelta[5] = GameWorld.expressionStats[itemId][4] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][4]; statDelta[3] = GameWorld.expressionStats[itemId][3] - GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[equipSlot]][3]; return;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[4], 0, 0, 0);
        g.setColor(10146503);
        g.fillRect(0, 0, GameConfig.screenWidth, 2);
        g.setColor(5607817);
        g.fillRect(0, 0, 2, GameConfig.screenHeight);
        g.fillRect(GameConfig.screenWidth - 2, 0, 2, GameConfig.screenHeight);
        g.setColor(72223);
        g.drawLine(0, 3, GameConfig.screenWidth, 3);
        g.drawLine(2, 0, 2, GameConfig.screenHeight);
        g.drawLine(GameConfig.screenWidth - 3, 0, GameConfig.screenWidth - 3, GameConfig.screenHeight);
        g.drawImage(images[44], 0, 0, 0);
        Tools.drawImageRegion(g, images[44], 0, 0, 6, 6, GameConfig.screenWidth - 6, 0, 2);
        g.setClip(9, 0, GameConfig.screenWidth - 18, GameConfig.screenHeight);
        for (int i = 0; i < 24; i++) { g.drawImage(images[45], 0 + i * 10, 27, 0); }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[3], 0, 24, 0);
        Tools.drawImageRegion(g, images[3], 0, 0, images[3].getWidth(), images[3].getHeight(), GameConfig.screenWidth - images[3].getWidth(), 24, 2);
        for (int i = 0; i < 6; i++) {
            g.setClip(GameConfig.halfWidth - 90 + i * 32, 4, 20, 22);
            g.drawImage(images[1], i == tab ? GameConfig.halfWidth - 90 + i * 32 - i * 20 : GameConfig.halfWidth - 90 + i * 32 - i * 20, i == tab ? 4 : -18, 0);
            g.setClip(GameConfig.halfWidth - 90 + i * 32 - 1, 31, 23, 11);
            g.drawImage(images[2], i == tab ? GameConfig.halfWidth - 90 + i * 32 - i * 23 - 1 : GameConfig.halfWidth - 90 + i * 32 - i * 23 - 1, i == tab ? 20 : 31, 0);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[13], 0, GameConfig.screenHeight, 36);
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            animation.setAction(GameWorld.heroes[i].weaponType + 3);
            animation.draw(g, 18 + i * 78, GameConfig.screenHeight - 52);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[14], 3 + i * 78, GameConfig.screenHeight - 56, 0);
            for (int j = 0; j < 3; j++) { g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + j * 10, 36, 5); g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + j * 10 - 15, 0); }
            int bw = Tools.scaleValue(36, GameWorld.heroes[i].hp, GameWorld.heroes[i].healAmount);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 0, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 0, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 0, 5, 7);
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 0, 0);
            Tools.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 0, 5, 7, Tools.countDigits(GameWorld.heroes[i].healAmount), GameWorld.heroes[i].healAmount, 4);
            Tools.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 0, 5, 7, Tools.countDigits(GameWorld.heroes[i].hp), GameWorld.heroes[i].hp, 4);
            bw = Tools.scaleValue(36, GameWorld.heroes[i].mp, GameWorld.heroes[i].maxMp);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 10, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 10 - 5, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 10, 5, 7);
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 10, 0);
            Tools.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 10, 5, 7, Tools.countDigits(GameWorld.heroes[i].maxMp), GameWorld.heroes[i].maxMp, 4);
            Tools.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 10, 5, 7, Tools.countDigits(GameWorld.heroes[i].mp), GameWorld.heroes[i].mp, 4);
            bw = Tools.scaleValue(36, GameWorld.heroes[i].energy, GameWorld.heroes[i].maxEnergy);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 20, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 20 - 10, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 20, 5, 7);
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 20, 0);
            Tools.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 20, 5, 7, Tools.countDigits(GameWorld.heroes[i].maxEnergy), GameWorld.heroes[i].maxEnergy, 4);
            Tools.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 20, 5, 7, Tools.countDigits(GameWorld.heroes[i].energy), GameWorld.heroes[i].energy, 4);
        }
        Tools.drawTiledDigitsSpaced(g, images[6], 117, GameConfig.screenHeight - 15, 5, 7, Tools.countDigits(gold), gold, 4);
        switch (tab) { case 0: drawStatus(g); break; case 1: filterPaint(g); break; case 2: paintSell(g); break; case 3: paintSkillInfo(g); break; case 4: paintItemList(g); break; case 5: paintPrompt(g); break; case 10: releaseImages(); GameWorld.dialogOpen = false; GameWorld.sceneState = 0; break; default: break; }
        if (!message.equals("")) { int mx = (GameConfig.screenWidth - 176) / 2; int my = GameConfig.halfHeight - 15; g.setClip(mx, my, 176, 26); g.setColor(7723); g.fillRect(mx, my, 176, 26); g.setColor(6788237); g.fillRect(mx + 1, my + 1, 174, 24); g.setColor(14914); g.fillRect(mx + 2, my + 2, 172, 22); g.drawImage(images[17], mx + 88, my + 1, 17); g.drawImage(images[17], mx + 88, my + 26 - 2, 17); g.setColor(12832398); g.drawString(message, GameConfig.halfWidth, my + 2, 17); }
    }

    private void drawStatus(Graphics g) {
        for (int i = 0; i < GameWorld.heroes.length; i++) {
            drawPanel(g, 4 + i * 78, 45, 76, 221, 3040867);
            drawPanel(g, 8 + i * 78, 49, 68, 27, 1068116);
            g.drawImage(images[5], 17 + i * 78, 80, 0);
            Tools.drawTiledDigitsSpaced(g, images[6], 17 + i * 78 + 30, 84, 5, 7, Tools.countDigits(GameWorld.heroes[i].active), GameWorld.heroes[i].active, 4);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[43], 8 + i * 78 + 68 - 7, 49, 0);
            Tools.drawImageRegion(g, images[43], 0, 0, 7, 27, 8 + i * 78, 49, 2);
            g.drawImage(images[0], 8 + i * 78 - 1, 45, 0);
            g.setClip(8 + i * 78 + 35 - images[47].getWidth() / 2, 56, images[47].getWidth(), images[47].getHeight() / 3);
            g.drawImage(images[47], 8 + i * 78 + 35 - images[47].getWidth() / 2, 56 - GameWorld.heroes[i].weaponType * (images[47].getHeight() / 3), 0);
            int[] stats = new int[6];
            stats[0] = GameWorld.heroes[i].strength; stats[1] = GameWorld.heroes[i].defense; stats[2] = GameWorld.heroes[i].magicPower(); stats[3] = GameWorld.heroes[i].agility; stats[4] = GameWorld.heroes[i].wisdom; stats[5] = GameWorld.heroes[i].evasion();
            for (int j = 0; j < 6; j++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[7], 8 + i * 78, 105 + j * 17, 0); g.setClip(8 + i * 78 + 7, 105 + j * 17 + 2, 22, 11); g.drawImage(images[8], 8 + i * 78 + 7 - 22, 105 + j * 17 + 2 - 22 - j * 11, 0); Tools.drawTiledDigitsSpaced(g, images[6], 8 + i * 78 + 38, 105 + j * 17 + 4, 5, 6, Tools.countDigits(stats[j]), stats[j], 4); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[9], 4 + i * 78 + 10, 215, 0);
            g.drawImage(images[11], 8 + i * 78, 230, 0);
            g.drawImage(images[11], 8 + i * 78, 245, 0);
            g.setClip(8 + i * 78 + 4, 231, 33, 11);
            g.drawImage(images[8], 8 + i * 78 + 4, 231, 0);
            Tools.drawTiledDigitsRight(g, images[6], 8 + i * 78 + 63, 235, 5, 7, Tools.countDigits(GameWorld.heroes[i].fortune), GameWorld.heroes[i].fortune, 4);
            g.setClip(8 + i * 78 + 4, 246, 33, 11);
            g.drawImage(images[8], 8 + i * 78 + 4, 235, 0);
            Tools.drawTiledDigitsRight(g, images[6], 8 + i * 78 + 63, 250, 5, 7, Tools.countDigits(GameWorld.heroes[i].charm), GameWorld.heroes[i].charm, 4);
        }
    }

    private void filterPaint(Graphics g) {
        for (int i = 0; i < 6; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[18], 121, 47 + 13 * i - 1, 0); g.setClip(129, 47 + 13 * i, 22, 11); g.drawImage(images[8], 107, 47 + 13 * i - i * 11 - 22, 0); }
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 0, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].strength), GameWorld.heroes[heroIndex].strength, 4);
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 13, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].defense), GameWorld.heroes[heroIndex].defense, 4);
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 26, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].magicPower()), GameWorld.heroes[heroIndex].magicPower(), 4);
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 39, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].agility), GameWorld.heroes[heroIndex].agility, 4);
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 52, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].wisdom), GameWorld.heroes[heroIndex].wisdom, 4);
        Tools.drawTiledDigitsRight(g, images[6], 195, 50 + 65, 5, 7, Tools.countDigits(GameWorld.heroes[heroIndex].evasion()), GameWorld.heroes[heroIndex].evasion(), 4);
        for (int i = 0; i < 6; i++) { if (statDelta[i] != 0) { if (statDelta[i] > 0) Tools.drawImageOffsetX(g, images[46], 0, 200, 50 + i * 13, 7, 7); else Tools.drawImageOffsetX(g, images[46], 1, 200, 50 + i * 13, 7, 7); if (i == 2 || i == 5) Tools.drawTiledDigitsSpaced(g, images[6], 207, 50 + i * 13, 5, 7, Tools.countDigits(Math.abs(statDelta[i] / 100)), Math.abs(statDelta[i] / 100), 4); else Tools.drawTiledDigitsSpaced(g, images[6], 207, 50 + i * 13, 5, 7, Tools.countDigits(Math.abs(statDelta[i])), Math.abs(statDelta[i]), 4); } }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Tools.drawPanel(g, 120, 127, 116, 139, 1784890);
        g.setClip(132, 137, 95, scrollMax);
        g.setColor(16777215);
        for (int i = 0; i < lines.size(); i++) { g.drawString((String) lines.elementAt(i), 132, 137 + i * Tools.lineHeight - scrollY, 20); }
        drawPanel(g, 4, 45, 115, 221, 3040867);
        drawPanel(g, 7, 50, 108, 27, 1068116);
        g.drawImage(images[0], 6, 46, 0);
        g.drawImage(images[43], 115, 50, 24);
        switch (subState) {
            case 1: g.setClip(50, 58, 22, 11); g.drawImage(images[8], 50, 58 - itemCursor * 11 - 22, 0); // fall through
            case 0:
                for (int i = 0; i < 6; i++) { String label = ""; if (GameWorld.heroes[heroIndex].level[i] != -1) label = GameWorld.expressionNames[GameWorld.heroes[heroIndex].level[i]][0]; drawItemSlot(g, label, i, 10, 85 + i * 30, 100, 26, GameWorld.expressionStats[GameWorld.heroes[heroIndex].level[i]][6]); } break;
            case 2:
                for (int i = 0; i < 6; i++) { if (filteredItems != null && listTop + i < filteredItems.length) drawItemSlot(g, GameWorld.expressionNames[inventory[filteredItems[listTop + i]][0]][0], itemCursor, 10, 85 + i * 30, 100, 26, GameWorld.expressionStats[inventory[filteredItems[listTop + i]][0]][6]); } break;
        }
        if (subState == 1) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[34], 4, 92 + itemCursor * 30, 0); } else if (subState == 2) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[34], 4, 92 + listCursor * 30, 0); }
        if (subState >= 1) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[55], 30 + heroIndex * 78, 255, 0); }
    }

    private void paintSell(Graphics g) {
        Tools.drawPanel(g, 4, 47, 232, 219, 1068116);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(3040867); g.fillRect(37, 50, 193, 213);
        g.setColor(7723); g.drawLine(36, 47, 36, 265);
        g.setColor(3372152); g.fillRect(40, 55, 90, 204);
        for (int i = 0; i < 8; i++) { g.drawImage(images[37], 39, 80 + i * 25, 0); g.drawImage(images[39], 109, 80 + i * 25 - 18, 0); }
        g.setColor(7723); g.drawRect(39, 54, 92, 206);
        g.setColor(1784890); g.fillRect(149, 54, 80, 206);
        g.setColor(7723); g.drawRect(149, 54, 80, 206);
        g.setColor(3040867); g.drawRect(149, 54, 0, 0); g.drawRect(229, 54, 0, 0); g.drawRect(149, 260, 0, 0); g.drawRect(229, 260, 0, 0);
        g.setColor(9939622); g.drawLine(150, 260, 228, 260);
        if (subState == 0) { g.drawImage(images[52], 4, 47, 0); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 4, 62, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 4, 90, 0); Tools.drawScrollBar(g, 133, 67, 0, 180, 0, 7, images[38]); }
        if (subState >= 1) {
            if (itemCursor == 0) { g.drawImage(images[53], 4, 47, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 15, 62, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 4, 90, 0); }
            else { g.drawImage(images[52], 4, 47, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 4, 62, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[53], 4, 111, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 15, 90, 0); }
            g.setColor(0);
            if (itemCursor == 0) { for (int i = listTop; i < listTop + 8 && i < useIds.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawString(GameWorld.expressionNames[inventory[useIds[i]][0]][0], 44, 80 + (i - listTop) * 25 - 1, 36); Tools.drawTiledDigitsSpaced(g, images[6], 112, 80 + (i - listTop) * 25 - 18 + 5, 5, 7, Tools.countDigits(inventory[useIds[i]][1]), inventory[useIds[i]][1], 4); } Tools.drawScrollBar(g, 133, 67, useIds.length, 180, listTop, 7, images[38]); }
            else { for (int i = listTop; i < listTop + 8 && i < sellIds.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(palette[GameWorld.expressionStats[inventory[sellIds[i]][0]][6]]); g.drawString(GameWorld.expressionNames[inventory[sellIds[i]][0]][0], 44, 80 + (i - listTop) * 25 - 1, 36); Tools.drawTiledDigitsSpaced(g, images[6], 112, 80 + (i - listTop) * 25 - 18 + 5, 5, 7, Tools.countDigits(inventory[sellIds[i]][1]), inventory[sellIds[i]][1], 4); } Tools.drawScrollBar(g, 133, 67, sellIds.length, 180, listTop, 7, images[38]); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[55], 30 + heroIndex * 78, 255, 0);
        }
        if (subState >= 2) { g.setClip(152, 57, 75, 200); for (int i = 0; i < lines.size(); i++) { g.setColor(16777215); g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); } g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 30, 65 + listCursor * 25, 0); }
        if (subState == 3) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[36], 105, 120, 0); Tools.drawImageRegion(g, images[36], 0, 0, images[36].getWidth(), images[36].getHeight(), 105 + images[36].getWidth(), 120, 2); g.setColor(11451523); if (itemCursor == 0) { g.drawString(firstAction, 133, 125, 17); g.drawString(secondAction, 133, 145, 17); g.drawImage(images[54], 90, 130 + confirmCursor * 20, 0); } else { g.drawString(secondAction, 133, 125, 17); g.drawImage(images[54], 90, 130 + confirmCursor * 20, 0); } }
        else if (subState == 4) { g.setColor(0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5356\u51fa\u53ef\u83b7\u5f97" + (GameWorld.expressionStats[inventory[(itemCursor == 0 ? useIds : sellIds)[listCursor + listTop]][0]][1] / 2) + "\u91d1\u94b1", GameConfig.halfWidth, GameConfig.halfHeight, 17); g.drawString("\u662f", 0, GameConfig.screenHeight, 36); g.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, 40); }
    }

    private void drawItemSlot(Graphics g, String name, int row, int x, int y, int w, int h, int paletteIdx) {
        g.setClip(x, y, w, h);
        g.setColor(7723); g.fillRect(x, y, w, h);
        g.setColor(6788237); g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(14914); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.drawImage(images[17], x + 50, y + 1, 17);
        g.drawImage(images[17], x + 50, y + h - 2, 17);
        g.setClip(x, y, 26, 26); g.drawImage(images[16], x, y - row * 26, 0);
        g.setClip(x, y, w, h); g.setColor(palette[paletteIdx]); g.drawString(name, x + 28, y + 2, 0);
    }

    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(7723); g.fillRect(x, y, w, h);
        g.setColor(6788237); g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(14914); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.drawImage(images[17], x + 50, y + 1, 17);
        g.drawImage(images[17], x + 50, y + h - 2, 17);
        g.drawImage(images[17], GameConfig.halfWidth, y + 1, 17);
        g.drawImage(images[17], GameConfig.halfWidth, y + h - 2, 17);
        g.drawImage(images[17], GameConfig.screenWidth - 50, y + 1, 17);
        g.drawImage(images[17], GameConfig.screenWidth - 50, y + h - 2, 17);
    }

    private void paintSkillInfo(Graphics g) {
        drawPanel(g, 4, 45, 232, 221, 3040867);
        skillIds = null;
        skillIds = new int[GameWorld.heroes[heroIndex].learnedSkills.length + GameWorld.heroes[heroIndex].bonusSkills.length];
        for (int i = 0; i < GameWorld.heroes[heroIndex].learnedSkills.length; i++) skillIds[i] = GameWorld.heroes[heroIndex].learnedSkills[i];
        for (int i = 0; i < GameWorld.heroes[heroIndex].bonusSkills.length; i++) skillIds[i + GameWorld.heroes[heroIndex].learnedSkills.length] = GameWorld.heroes[heroIndex].bonusSkills[i];
        int savedScrollTick = scrollTick, savedScrollY = scrollY, savedScrollDir = scrollDir;
        showText(HeroStats.describeSkill(skillIds[listCursor + listTop], GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop])), 75);
        scrollTick = savedScrollTick; scrollY = savedScrollY; scrollDir = savedScrollDir;
        for (int i = 0; i < 8; i++) {
            if (i + listTop < skillIds.length) { g.setColor(0); g.drawString(HeroStats.skillNames[skillIds[i + listTop]][0], 60, 79 + i * 25, 36); g.setClip(15, 59 + i * 25, 100, 20); g.drawImage(images[24], 15, 59 + i * 25 - GameWorld.heroes[heroIndex].learnedLevel(skillIds[i + listTop]) * 20, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); }
            g.setColor(10975288); g.drawImage(images[23], 15, 80 + i * 25, 0);
        }
        g.setColor(1784890); g.fillRect(149, 54, 80, 206);
        g.setColor(7723); g.drawRect(149, 54, 80, 206);
        g.setColor(3040867); g.drawRect(149, 54, 0, 0); g.drawRect(229, 54, 0, 0); g.drawRect(149, 260, 0, 0); g.drawRect(229, 260, 0, 0);
        g.setColor(9939622); g.drawLine(150, 260, 228, 260);
        if (subState == 1) { g.setClip(152, 57, 75, 200); g.setColor(16777215); for (int i = 0; i < lines.size(); i++) g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 4, 65 + listCursor * 25, 0); }
        else if (subState == 2) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5347\u7ea7\u9700\u8981" + ((GameWorld.heroes[heroIndex].currentLevel(skillIds[listCursor + listTop]) + 1) * 2000) + "\u4e24", GameConfig.halfWidth, GameConfig.halfHeight, 17); g.drawString("\u786e\u5b9a", 0, GameConfig.screenHeight, 36); g.drawString("\u8fd4\u56de", GameConfig.screenWidth, GameConfig.screenHeight, 40); }
        else if (subState == 3) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u91d1\u94b1\u4e0d\u591f", GameConfig.halfWidth, GameConfig.halfHeight, 17); }
        else if (subState == 4) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5347\u7ea7\u6210\u529f", GameConfig.halfWidth, GameConfig.halfHeight, 17); }
    }

    private void paintItemList(Graphics g) {
        Tools.drawPanel(g, 4, 47, 232, 219, 1068116);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(3040867); g.fillRect(37, 50, 193, 213);
        g.setColor(7723); g.drawLine(36, 47, 36, 265);
        g.setColor(3372152); g.fillRect(40, 69, 90, 190);
        for (int i = 0; i < 8; i++) g.drawImage(images[37], 39, 90 + i * 24, 0);
        g.drawImage(images[49], 86, 51, 17);
        g.setColor(7723); g.drawRect(39, 68, 92, 192);
        g.setColor(1784890); g.fillRect(149, 54, 80, 206);
        g.setColor(7723); g.drawRect(149, 54, 80, 206);
        g.setColor(3040867); g.drawRect(149, 54, 0, 0); g.drawRect(229, 54, 0, 0); g.drawRect(149, 260, 0, 0); g.drawRect(229, 260, 0, 0);
        g.setColor(9939622); g.drawLine(150, 260, 228, 260);
        if (subState == 0) { g.drawImage(images[52], 4, 47, 0); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 4, 68, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 4, 108, 0); Tools.drawScrollBar(g, 133, 67, 0, 180, 0, 7, images[38]); }
        if (subState >= 1) {
            if (itemCursor == 0) { g.drawImage(images[53], 4, 47, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 15, 68, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 4, 108, 0); }
            else { g.drawImage(images[52], 4, 47, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 4, 68, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[53], 4, 111, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 15, 108, 0); }
            g.setColor(0);
            if (itemCursor == 0) { for (int i = listTop; i < listTop + 8 && i < GameWorld.missionStates.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (GameWorld.missionStates[i] == 0) g.setColor(16777215); else if (GameWorld.missionStates[i] == 1) g.setColor(16777215); else g.setColor(11447468); g.drawString(GameWorld.missionStates[i] == 0 ? "????" : GameWorld.missionList[i * 2], 86, 90 + (i - listTop) * 24 - 1, 33); } Tools.drawScrollBar(g, 133, 67, GameWorld.missionStates.length, 180, listTop, 7, images[38]); }
            else { for (int i = listTop; i < listTop + 8 && i < GameWorld.subMissionStates.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (GameWorld.subMissionStates[i] == 0) g.setColor(16777215); else if (GameWorld.subMissionStates[i] == 1) g.setColor(16777215); else g.setColor(11447468); g.drawString(GameWorld.subMissionStates[i] == 0 ? "????" : GameWorld.subMissionList[i * 2], 86, 90 + (i - listTop) * 24 - 1, 33); } Tools.drawScrollBar(g, 133, 67, GameWorld.subMissionStates.length, 180, listTop, 7, images[38]); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (subState >= 2) { g.setClip(152, 57, 75, 200); for (int i = 0; i < lines.size(); i++) { g.setColor(16777215); g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); } g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 30, 75 + listCursor * 24, 0); int total = (itemCursor == 0 ? GameWorld.missionStates : GameWorld.subMissionStates).length; Tools.drawTiledDigitsSpaced(g, images[6], 89, 55, 5, 7, Tools.countDigits(total), total, 4); g.setClip(84, 55, 5, 7); g.drawImage(images[6], 34, 55, 0); Tools.drawTiledDigitsRight(g, images[6], 84, 55, 5, 7, Tools.countDigits(listCursor + listTop + 1), listCursor + listTop + 1, 4); }
    }

    private void paintPrompt(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (subState) {
            case 0: case 1:
                g.drawImage(images[31], GameConfig.halfWidth, 60, 17);
                for (int i = 0; i < 6; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (subState == 1 && i == itemCursor) { g.drawImage(images[26], GameConfig.halfWidth, 85 + i * 24, 17); g.drawImage(images[34], GameConfig.halfWidth - 40, 90 + i * 24, 0); } g.setClip(GameConfig.halfWidth - images[28].getWidth() / 2, 85 + i * 24 + 3, images[28].getWidth(), images[28].getHeight() / 8); g.drawImage(images[28], GameConfig.halfWidth - images[28].getWidth() / 2, 85 + i * 24 + 3 - i * (images[28].getHeight() / 8), 0); }
                if (GameConfig.loaded) { g.setClip(GameConfig.halfWidth + 12, 160, 13, 13); g.drawImage(images[27], GameConfig.halfWidth + 12, 160, 0); }
                else { g.setClip(GameConfig.halfWidth + 12, 160, 13, 13); g.drawImage(images[27], GameConfig.halfWidth - 1, 160, 0); }
                break;
            case 2: case 3: case 8: case 9:
                for (int i = 0; i < 3; i++) { if (i == itemCursor) g.drawImage(images[33], GameConfig.halfWidth, 50 + i * 70, 17); else g.drawImage(images[32], GameConfig.halfWidth, 50 + i * 70, 17); g.setColor(12832398); g.drawString(GameConfig.table[i][0], GameConfig.halfWidth, 58 + i * 70, 17); g.drawString(GameConfig.table[i][2], GameConfig.halfWidth, 78 + i * 70, 17); }
                String prompt = null;
                if (subState == 8) { if (!GameConfig.table[itemCursor][0].equals("\u65e0\u8bb0\u5f55")) prompt = "\u662f\u5426\u66ff\u6362\u8bb0\u5f55"; else prompt = "\u662f\u5426\u5b58\u50a8\u8bb0\u5f55"; }
                else if (subState == 9) prompt = "\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55";
                if (prompt != null) { drawFrame(g, 10, GameConfig.halfHeight - 20, 220, 27); g.setColor(16777215); g.drawString(prompt, GameConfig.halfWidth, GameConfig.halfHeight - 18, 17); }
                break;
            case 4:
                drawFrame(g, 4, 47, 232, 27);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[0], 3, 43, 0); g.drawImage(images[43], 236, 47, 24);
                for (int i = 0; i < 3; i++) { g.setClip(20 + i * 70, 50, 61, 21); g.drawImage(images[29], 20 + i * 70 - i * 61, 50, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (itemCursor == i) g.drawImage(images[34], 10 + i * 70, 55, 0); }
                Tools.drawPanel(g, 4, 75, 232, 190, 1784890);
                g.setClip(10, 83, 220, scrollMax);
                g.setColor(16777215);
                for (int i = 0; i < lines.size(); i++) { g.drawString((String) lines.elementAt(i), 10, 83 + i * Tools.lineHeight - scrollY, 20); }
                break;
            case 5:
                Tools.drawPanel(g, 4, 45, 232, 220, 1784890);
                g.setColor(16777215); g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", GameConfig.halfWidth, 140, 17);
                break;
        }
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(72223); g.fillRect(x, y, w, h);
        g.setColor(9939622); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(color); g.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    public final void releaseImages() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) { images[i] = null; }
            images = null;
        }
    }

    static {
        inventory = (short[][]) null;
        palette = new int[]{16777215, 2031360, 1236212, 14372351, 15571465, 16580352, 16711680, 986895, 16773120, 15793935, 1048335};
        gold = 1000;
        bonus = 0;
    }
}
