/*
 * Runs the in-game pause menu. It has six tabs for party status, equipment, inventory, skills,
 * missions and system options, and it holds the static inventory, gold and star-point store that
 * the rest of the game reads and changes. Key presses go through onKey, which drives a two-level
 * state machine (tabFocus for the tab bar, then subState within each tab) and edits heroes,
 * inventory and gold. update advances the auto-scrolling text, and paint draws whichever tab and
 * sub-screen the state names. reset must run before paint, because it reloads the images that
 * releaseImages drops when the menu closes.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemMenu {
    /**
     * While true, keys move across the tab bar. Entering a tab sets it false, so keys go to that
     * tab's subState handling until a back key sets it true again.
     */
    private boolean tabFocus = true;
    /**
     * Selected tab, 0 to 5 in paint order. The system menu sets the value 10 for a moment, and the
     * next paint then closes the menu.
     */
    private int tab;
    /**
     * Sub-screen within the current tab, where 0 means the tab is only shown and not entered. Its
     * meaning differs per tab: in tab 5, values 8 and 9 are the save and load confirmations, each
     * 6 above the slot list it came from.
     */
    public int subState;
    /**
     * Party member that the equipment, item and skill screens act on. Left and right wrap it over
     * GameScreen.heroes.
     */
    private int heroIndex;
    /**
     * Cursor whose range depends on the tab: equipment slot 0 to 5 in tab 1; category 0 or 1 in
     * tabs 2 and 4; in tab 5, the option 0 to 5, the save slot 0 to 2 or the story page 0 to 2.
     */
    private int itemCursor;
    /**
     * First list row drawn on screen. The selected entry is listTop + listCursor.
     */
    private int listTop;
    /**
     * Offset of the cursor inside the visible window: 0 to 5 on the equipment list and 0 to 7 on
     * the other lists.
     */
    private int listCursor;
    /**
     * Row 0 or 1 of the action pop-up in the item tab. Only the potion pop-up has a second row to
     * move to.
     */
    private int confirmCursor;
    /**
     * Labels for the two pop-up rows, set when the pop-up opens and drawn by paintItems.
     */
    private String firstAction;
    private String secondAction;
    /**
     * Zeroed by clearInventory and after loading a game, and written to saves just after
     * itemKindCount.
     */
    public static int battleItemCount;
    /**
     * Number of valid rows at the front of inventory. Rows past it may hold leftover data and are
     * not read.
     */
    public static int itemKindCount;
    /**
     * Each row is {itemId, count}, and the id indexes GameScreen.itemStats and
     * GameScreen.itemTexts. It stays null until clearInventory runs, so that call must come before
     * any add, remove or save.
     */
    public static short[][] inventory;
    /**
     * Text colours indexed by column 6 of an item's stats row. Item names are drawn in these
     * colours.
     */
    public static int[] palette;
    /**
     * Inventory row indices of the items that fit the selected equipment slot, built by
     * filterItems. It is null when nothing fits.
     */
    private int[] filteredItems;
    /**
     * Stat changes the previewed item would bring, in the order attack, defense, block, spirit,
     * magic defense, crit, max HP, max MP. computeStatDelta fills it and equipItem adds it to the
     * hero, so it must be computed for the same item and slot before equipping.
     */
    private int[] statDelta = new int[8];
    /**
     * Skill ids of the current hero, attack skills first and then magic skills. paintSkillInfo
     * rebuilds it on every paint, and the skill tab's key handling reads it, so a paint must have
     * run for the current hero first.
     */
    private int[] skillIds;
    /**
     * Inventory row indices of non-potion rows. It is rebuilt after every use or sale, because
     * removing a row shifts every later index.
     */
    private int[] equipIndices;
    /**
     * Inventory row indices of potion rows, in inventory order. It is rebuilt together with
     * equipIndices.
     */
    private int[] potionIndices;
    /**
     * Frame counter raised by update and zeroed by reset and useItem.
     */
    public int tick;
    /**
     * Scratch result of filterItems' per-row test.
     */
    private boolean matches;
    /**
     * Pop-up text. While it is non-empty, paint draws the message box on top and the next key only
     * dismisses it.
     */
    private String message = "";
    private Image[] images;
    /**
     * Reused to build the save slot's date and time strings. It is emptied after each use so the
     * next string starts fresh.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Enables auto-scrolling of the description lines in update.
     */
    private boolean scrolling;
    /**
     * Pixels by which the wrapped text is drawn upward inside its clip.
     */
    private int scrollY;
    /**
     * +1 while the text scrolls toward its end and -1 while it scrolls back.
     */
    private int scrollDir = 1;
    /**
     * Visible height in pixels of the text pane, set per screen. update compares it with the
     * wrapped text height.
     */
    private int textViewHeight;
    /**
     * Pause counter used by update to rest at each end of the text before moving.
     */
    private int scrollTick;
    /**
     * Draws the hero portraits on the party bar, with one animation mode per hero type.
     */
    private Animation animation = new Animation("/animationFile/xtx", 0);
    /**
     * Wrapped lines of the current description, filled by showText and drawn by the tab painters.
     */
    private Vector lines = new Vector();
    /**
     * Party money. It starts at 1000 in the static block, rises by selling, falls on skill
     * upgrades and is zeroed on quitting.
     */
    public static int gold;
    /**
     * Saved next to gold. Nothing in this class changes it.
     */
    public static int starPoints;

    /**
     * Column 1 of an item's text row is its description. It is wrapped to lineWidth pixels.
     */
    private void showItemInfo(int itemId, int lineWidth) {
        showText(GameScreen.itemTexts[itemId][1], lineWidth);
    }

    /**
     * Returns the scroll to the top and to the start of its pause, so each new text starts still.
     * lines is cleared first because wrapTextByWidth adds to the vector: the story view calls it
     * several times to join pages.
     */
    private void showText(String text, int lineWidth) {
        scrollTick = 0;
        scrollDir = 1;
        scrollY = 0;
        lines.removeAllElements();
        GfxUtil.wrapTextByWidth(lines, text, lineWidth);
    }

    /**
     * Starts an empty inventory with room for 10 rows. addItem grows the table as needed.
     */
    public static void clearInventory() {
        itemKindCount = 0;
        inventory = new short[10][2];
        battleItemCount = 0;
    }

    /**
     * Prepares the menu each time it opens: status tab, tab-bar focus, images reloaded, and the
     * description and date buffer cleared.
     */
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

    /**
     * Loads the 56 menu images, /gamemenu/0.png to 55.png, into the array that paint indexes by
     * number. The result is false in every case.
     */
    private boolean loadImages() {
        images = new Image[56];
        for (int i = 0; i < images.length; i++) {
            images[i] = GfxUtil.loadImage("/gamemenu/" + i + ".png");
        }
        return false;
    }

    public final void update() {
        // Scrolls only when the wrapped text is taller than the view. The tick rises from 0 to 10
        // while resting at the top. At exactly 10 the text moves 2 px per frame. At the bottom the
        // tick climbs to 25 and flips scrollDir, then counts back down to 10 before moving up. At
        // the top it falls to 0 and flips again.
        if (scrolling && lines.size() * GfxUtil.lineHeight > textViewHeight) {
            // Subtracting -2*scrollDir makes scrollY grow, revealing later lines, when scrollDir
            // is 1, and shrink when it is -1.
            if (scrollTick == 10) scrollY -= -2 * scrollDir;
            // The bottom limit allows 10 px of slack: 12 lines of 16 px in a 120 px view stop at
            // scrollY 82 (192 - 120 + 10).
            if (scrollY >= lines.size() * GfxUtil.lineHeight - textViewHeight + 10 || scrollY <= 0) scrollTick += scrollDir;
            if (scrollTick >= 25 || scrollTick <= 0) scrollDir *= -1;
        }
        // Wraps the counter long before int overflow.
        if (++tick > 10000000) tick = 0;
    }

    // Key codes: -7 right soft key, -6 left soft key, -5 fire, -4 right, -3 left, -2 down, -1 up
    public final void onKey(int key) {
        // Any key pressed while a message is shown only dismisses it, so the key never acts on the
        // screen under the pop-up.
        if (!message.equals("")) { message = ""; return; }

        // Tab-bar mode. Fire, the left soft key or down enters the tab. Left and right cycle the
        // tabs. The right soft key closes the menu and puts the scene back to state 0.
        if (tabFocus) {
            switch (key) {
                case -6:
                case -5:
                case -2:
                    // Entering a tab sets up its sub-screen. Equipment starts on the first hero's
                    // first slot and shows that slot's description. Items refuses to open on an
                    // empty inventory and prepares both index lists. Missions clears the
                    // new-mission flag. Tab 0 returns early, so it keeps tab focus and has no
                    // sub-screen.
                    switch (tab) { case 0: return; case 1: heroIndex = 0; itemCursor = 0; if (GameScreen.heroes[heroIndex].equipment[0] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[0], 95); scrolling = true; textViewHeight = 120; subState = 1; break; case 2: if (itemKindCount == 0) { message = "\u6ca1\u6709\u4efb\u4f55\u7269\u54c1"; return; } listTop = 0; listCursor = 0; itemCursor = 0; textViewHeight = 200; potionIndices = getPotionIndices(); equipIndices = getEquipIndices(); subState = 1; break; case 3: listCursor = 0; scrolling = true; textViewHeight = 200; subState = 1; break; case 4: textViewHeight = 200; listTop = 0; listCursor = 0; itemCursor = 0; subState = 1; GameScreen.showNewMission = false; break; case 5: itemCursor = 0; subState = 1; break; default: break; } tabFocus = false; return;

                case -4:
                    subState = 0;
                    itemCursor = 0;
                    // Right wraps tab 5 to 0. The sub-screen state and the text lines are cleared
                    // so the previous tab's text is not drawn.
                    tab = ++tab > 5 ? 0 : tab;
                    lines.removeAllElements();
                    return;

                case -3:
                    subState = 0;
                    itemCursor = 0;
                    // Left wraps tab 0 to 5, with the same clearing as moving right.
                    tab = --tab < 0 ? 5 : tab;
                    lines.removeAllElements();
                    return;

                case -7: releaseImages(); GameScreen.itemMenuOpen = false; GameScreen.sceneState = 0; return; default: return;
            }
        }

        // Tab content mode: each tab handles keys by its subState.
        switch (tab) {
            case 0: break;

            case 1:
                switch (subState) {
                    case 1:
                        switch (key) {
                            // Back from the slot picker resets hero, cursors and text, stops
                            // scrolling and returns to the tab bar.
                            case -7: itemCursor = 0; listTop = 0; heroIndex = 0; subState = 0; scrollY = 0; scrolling = false; lines.removeAllElements(); tabFocus = true; break;

                            case -6:
                            case -5:
                                // Opens the item list for the slot at itemCursor and previews the
                                // first fitting item's description and stat change. When nothing
                                // fits, it clears the deltas and shows a message instead of
                                // opening the list.
                                listTop = 0; listCursor = 0; filterItems(itemCursor);
                                if (filteredItems == null) { message = "\u65e0\u88c5\u5907\u7269\u54c1"; computeStatDelta(-1, 0); break; }
                                showItemInfo(inventory[filteredItems[listCursor + listTop]][0], 95);
                                computeStatDelta(itemCursor, inventory[filteredItems[0]][0]);
                                subState = 2;
                                break;

                            case -4:
                                // Cycles through the party with wrap: with 3 heroes, right from 2
                                // goes to 0. The description is refreshed only when the slot holds
                                // something, so an empty slot keeps the previous text.
                                heroIndex = heroIndex == GameScreen.heroes.length - 1 ? 0 : heroIndex + 1;
                                if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95);
                                break;

                            case -3:
                                // Left from hero 0 goes to the last hero, because the length is
                                // used before subtracting 1.
                                heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1;
                                if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95);
                                break;

                            case -2:
                                // Down wraps over the six equipment slots, 5 to 0.
                                itemCursor = ++itemCursor > 5 ? 0 : itemCursor;
                                if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95);
                                break;

                            case -1:
                                // Up wraps over the six equipment slots, 0 to 5.
                                itemCursor = --itemCursor < 0 ? 5 : itemCursor;
                                if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95);
                                break;

                            default: break;
                        }
                        break;

                    case 2:
                        switch (key) {
                            // Back to the slot picker. It restores the slot's description and
                            // clears the preview deltas so paintEquipment stops drawing arrows.
                            case -7: if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95); computeStatDelta(-1, 0); subState = 1; break;

                            case -6:
                            case -5:
                                // Equips the selected row. On success it returns to the slot
                                // picker and resets the list window, because inventory rows have
                                // shifted and filteredItems is stale. On failure useItem has set a
                                // message and the list stays open.
                                if (filteredItems != null && useItem(filteredItems[listTop + listCursor], heroIndex)) {
                                    if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) showItemInfo(GameScreen.heroes[heroIndex].equipment[itemCursor], 95);
                                    computeStatDelta(-1, 0);
                                    subState = 1;
                                    listTop = 0; listCursor = 0;
                                }
                                break;

                            case -2:
                                if (filteredItems != null) {
                                    // Six rows are visible. When the cursor would reach row 6 it
                                    // stays on row 5 and the window scrolls: with 8 matches,
                                    // cursor 5 and top 0, down gives cursor 5, top 1, which
                                    // selects match 6. It does not move past the last match.
                                    if (listCursor + listTop + 1 < filteredItems.length) { listCursor++; if (listCursor == 6) { listCursor--; listTop++; } }
                                    showItemInfo(inventory[filteredItems[listCursor + listTop]][0], 95);
                                    computeStatDelta(itemCursor, inventory[filteredItems[listCursor + listTop]][0]);
                                }
                                break;

                            case -1:
                                if (filteredItems != null) {
                                    // Up from row 0 scrolls the window back one row instead, and
                                    // stops at the first match.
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
                // Category picker: itemCursor 0 shows potions and 1 shows equipment, and up or
                // down toggles between them. Left and right choose the hero a potion will be used
                // on.
                if (subState == 1) {
                    switch (key) {
                        case -7: subState = 0; tabFocus = true; heroIndex = 0; break;
                        case -6:
                        case -5:
                            // Opens the list only if the chosen category has rows. The description
                            // is wrapped to 75 px for the narrow right pane.
                            if ((itemCursor == 0 ? potionIndices : equipIndices).length > 0) {
                                textViewHeight = 200; scrolling = true; listTop = 0; listCursor = 0;
                                showItemInfo(inventory[(itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]][0], 75);
                                subState = 2;
                            } else { message = "\u65e0\u7269\u54c1"; }
                            break;
                        case -4: heroIndex = heroIndex == GameScreen.heroes.length - 1 ? 0 : heroIndex + 1; break;
                        case -3: heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1; break;
                        case -2:
                        case -1: itemCursor = ++itemCursor % 2; break;
                        default: break;
                    }
                } else if (subState == 2) {
                    switch (key) {
                        // Back to the category picker, stopping the scroll and clearing the
                        // description.
                        case -7: listCursor = 0; listTop = 0; subState = 1; scrolling = false; lines.removeAllElements(); break;
                        case -6:
                        case -5:
                            // Opens the action pop-up on a valid row. Potions get firstAction and
                            // secondAction. For equipment, paintItems shows only secondAction.
                            if (listCursor + listTop < itemKindCount) { subState = 3; confirmCursor = 0;
                                if (itemCursor == 0) { firstAction = "\u4f7f\u7528"; secondAction = "\u5356\u51fa"; }
                                else { firstAction = "\u88c5\u5907"; secondAction = "\u5356\u51fa"; }
                            }
                            break;
                        case -4: heroIndex = heroIndex == GameScreen.heroes.length - 1 ? 0 : heroIndex + 1; break;
                        case -3: heroIndex = (heroIndex == 0 ? GameScreen.heroes.length : heroIndex) - 1; break;
                        case -2:
                            if (itemKindCount != 0) {
                                // Eight rows are visible, with the same clamp-and-scroll as the
                                // equipment list: with at least 9 entries, cursor 7 and top 0,
                                // down gives cursor 7, top 1.
                                if (listCursor + listTop + 1 < (itemCursor == 0 ? potionIndices : equipIndices).length) {
                                    listCursor++;
                                    if (listCursor == 8) { listCursor--; listTop++; }
                                }
                                if (itemCursor == 0) showItemInfo(inventory[potionIndices[listTop + listCursor]][0], 75);
                                else showItemInfo(inventory[equipIndices[listTop + listCursor]][0], 75);
                            }
                            break;
                        case -1:
                            if (itemKindCount != 0) {
                                // Up moves only when an earlier entry exists. At cursor row 0 it
                                // scrolls the window back one row.
                                if (listCursor + listTop - 1 >= 0) { listCursor--; if (listCursor < 0) { listCursor++; listTop--; } }
                                if (itemCursor == 0) showItemInfo(inventory[potionIndices[listTop + listCursor]][0], 75);
                                else showItemInfo(inventory[equipIndices[listTop + listCursor]][0], 75);
                            }
                            break;
                        default: break;
                    }
                } else if (subState == 3) {
                    switch (key) {
                        // Back from the pop-up to the list.
                        case -7: subState = 2; break;
                        case -6:
                        case -5:
                            // For potions, row 0 uses the potion on heroIndex and row 1 opens the
                            // sale prompt. Equipment goes straight to the sale prompt.
                            if (itemCursor == 0) {
                                switch (confirmCursor) {
                                    case 0:
                                        if (useItem((itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop], heroIndex)) {
                                            // Using the last unit removes the row and shifts later
                                            // rows, so both lists are rebuilt and the cursor is
                                            // pulled back if it now points past the end. Example:
                                            // with 3 potions and index 2 selected, using its last
                                            // unit leaves 2 entries and the cursor moves to index
                                            // 1.
                                            potionIndices = getPotionIndices();
                                            equipIndices = getEquipIndices();
                                            if (listCursor + listTop >= (itemCursor == 0 ? potionIndices : equipIndices).length) { listCursor--; if (listCursor < 0) { listCursor = 0; if (listTop != 0) listTop--; } }
                                        }
                                        break;
                                    case 1: subState = 4; return;
                                }
                                // Returns to the list, or to the category picker when the category
                                // is now empty.
                                potionIndices = getPotionIndices();
                                equipIndices = getEquipIndices();
                                if ((itemCursor == 0 ? potionIndices : equipIndices).length == 0) { subState = 1; }
                                else { subState = 2; showItemInfo(inventory[(itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]][0], 75); }
                            } else { subState = 4; }
                            break;
                        case -2:
                        case -1:
                            // Only the potion pop-up has two rows to toggle between.
                            if (itemCursor == 0) confirmCursor = ++confirmCursor % 2;
                            break;
                        default: break;
                    }
                } else if (subState == 4) {
                    switch (key) {
                        // The right soft key cancels the sale.
                        case -7: subState = 2; break;
                        case -6:
                            // The left soft key sells one unit for half of stats column 1,
                            // truncated, so 75 gives 37. The lists and cursor are then repaired
                            // the same way as after using an item.
                            short id = inventory[(itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]][0];
                            gold += GameScreen.itemStats[id][1] / 2;
                            removeIndex((itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]);
                            potionIndices = getPotionIndices(); equipIndices = getEquipIndices();
                            if (listCursor + listTop >= (itemCursor == 0 ? potionIndices : equipIndices).length) { listCursor--; if (listCursor < 0) { listCursor = 0; if (listTop != 0) listTop--; } }
                            if ((itemCursor == 0 ? potionIndices : equipIndices).length == 0) { subState = 1; }
                            else { subState = 2; showItemInfo(inventory[(itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]][0], 75); }
                            break;
                        default: break;
                    }
                }
                break;

            case 3:
                // Skill list. skillIds comes from paintSkillInfo, so it matches the hero shown in
                // the last paint.
                if (subState == 1) {
                    switch (key) {
                        case -7: heroIndex = 0; listCursor = 0; listTop = 0; subState = 0; scrolling = false; lines.removeAllElements(); tabFocus = true; break;
                        case -6:
                        case -5:
                            // Only a skill whose upgrade status is 0 opens the cost confirmation.
                            // Other statuses ignore the key.
                            if (GameScreen.heroes[heroIndex].skillUpgradeStatus(skillIds[listCursor + listTop]) == 0) subState = 2;
                            break;
                        case -4: case -3: break;
                        case -2:
                            // Same 8-row windowing as the other lists. The text is wrapped at 162
                            // px here, but paintSkillInfo rewraps it at 75 px on every frame.
                            if (listCursor + listTop + 1 < skillIds.length) { listCursor++; if (listCursor == 8) { listCursor--; listTop++; } }
                            showText(Actor2.skillText(skillIds[listCursor + listTop], GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop])), 162);
                            break;
                        case -1:
                            if (--listCursor < 0) { listCursor++; if (--listTop < 0) listTop = 0; }
                            showText(Actor2.skillText(skillIds[listCursor + listTop], GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop])), 162);
                            break;
                        default: break;
                    }
                } else if (subState == 2) {
                    switch (key) {
                        // Upgrade confirmation. The cost is 2000 times the next level, so a level
                        // 2 skill costs 6000.
                        case -7: subState = 1; break;
                        case -6:
                        case -5:
                            // When GfxUtil.isLevelUnlocked accepts the cost, gold is charged and
                            // skillLevels at the list position goes up, which is the same position
                            // skillIds uses. Otherwise subState 3 shows the failure screen.
                            if (GfxUtil.isLevelUnlocked((GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop]) + 1) * 2000)) {
                                gold -= (GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop]) + 1) * 2000;
                                GameScreen.heroes[heroIndex].skillLevels[listCursor + listTop]++; subState = 4;
                            } else { subState = 3; }
                            break;
                        default: break;
                    }
                } else if (subState == 3 || subState == 4) {
                    switch (key) {
                        // The result screens close on either soft key or fire.
                        case -7: case -6: case -5: subState = 1; break;
                        default: break;
                    }
                }
                break;

            case 4:
                // Mission tab: itemCursor 0 selects the main mission lists and 1 the sub-mission
                // lists. Up or down toggles between them.
                if (subState == 1) {
                    switch (key) {
                        case -7: subState = 0; tabFocus = true; break;
                        case -6:
                        case -5:
                            textViewHeight = 200; scrolling = true; listTop = 0; listCursor = 0;
                            // A mission in state 0 shows a placeholder instead of its text. The
                            // lists hold name and description pairs, so entry n's description is
                            // at 2n+1; mission 3 uses index 7.
                            showText((itemCursor == 0 ? GameScreen.missionStates : GameScreen.subMissionStates)[listCursor + listTop] == 0 ? "??????????" : (itemCursor == 0 ? GameScreen.missionList : GameScreen.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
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
                            // Same 8-row windowing as the other lists. The entry's state decides
                            // between placeholder and description.
                            if (listCursor + listTop + 1 < (itemCursor == 0 ? GameScreen.missionStates : GameScreen.subMissionStates).length) {
                                listCursor++; if (listCursor == 8) { listCursor--; listTop++; }
                            }
                            if ((itemCursor == 0 ? GameScreen.missionStates : GameScreen.subMissionStates)[listCursor + listTop] == 0) showText("??????????", 75);
                            else showText((itemCursor == 0 ? GameScreen.missionList : GameScreen.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
                            break;
                        case -1:
                            if (listCursor + listTop - 1 >= 0) { listCursor--; if (listCursor < 0) { listCursor++; listTop--; } }
                            if ((itemCursor == 0 ? GameScreen.missionStates : GameScreen.subMissionStates)[listCursor + listTop] == 0) showText("??????????", 75);
                            else showText((itemCursor == 0 ? GameScreen.missionList : GameScreen.subMissionList)[(listCursor + listTop) * 2 + 1], 75);
                            break;
                        default: break;
                    }
                }
                break;

            // System menu with six options, moved with up and down and wrapped.
            case 5:
                switch (subState) {
                    case 1:
                        switch (key) {
                            case -7: subState = 0; tabFocus = true; break;
                            case -6:
                            case -5:
                                switch (itemCursor) {
                                    // Setting tab 10 defers closing to the next paint, which
                                    // releases the images and leaves the menu.
                                    case 0: tab = 10; return;
                                    // Save and load open the same 3-slot list, as subState 2 or 3.
                                    case 1: itemCursor = 0; subState = 2; break;
                                    case 2: itemCursor = 0; subState = 3; break;
                                    // Toggles music and returns at once, so the menu stays on this
                                    // option.
                                    case 3: GameConfig.musicOn = !GameConfig.musicOn; if (GameConfig.musicOn) { GameConfig.music.play(-1); GameConfig.music.resume(); } else GameConfig.music.stop(); return;
                                    // Story viewer: opens on page 0 with storyText[1] wrapped at
                                    // 220 px in a 175 px view.
                                    case 4: scrollTick = 0; scrollY = 0; scrolling = true; textViewHeight = 175; lines.removeAllElements(); GfxUtil.wrapTextByWidth(lines, MainMenuScreen.storyText[1], 220); itemCursor = 0; subState = 4; break;
                                    // Opens the quit confirmation.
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
                            // Back puts the cursor on the option that opened the list: save
                            // (subState 2) returns to option 1 and load (subState 3) to option 2.
                            case -7: itemCursor = subState - 1; subState = 1; break;
                            case -6:
                            case -5:
                                // Adding 6 turns 2 into 8 and 3 into 9. Saving accepts any slot.
                                // Loading needs a slot whose name differs from the empty-slot
                                // marker.
                                if (subState == 2) subState += 6;
                                else if (!GameConfig.saveSlotInfo[itemCursor][0].equals("\u65e0\u8bb0\u5f55")) subState += 6;
                                break;
                            case -2: itemCursor = ++itemCursor > 2 ? 0 : itemCursor; break;
                            case -1: itemCursor = --itemCursor < 0 ? 2 : itemCursor; break;
                            default: break;
                        }
                        break;

                    case 4:
                        switch (key) {
                            // Back returns to option 4, the story entry, and stops the scroll.
                            case -7: scrolling = false; itemCursor = 4; subState = 1; lines.removeAllElements(); break;
                            case -6: break;
                            case -4:
                            case -3:
                                // Three pages with wrap. Pages 0 and 1 show storyText[1] and [3],
                                // and page 2 joins every text from index 5 onward.
                                if (key == -3) itemCursor = --itemCursor < 0 ? 2 : itemCursor;
                                else if (key == -4) itemCursor = ++itemCursor > 2 ? 0 : itemCursor;
                                scrollTick = 0; scrollDir = 1; scrollY = 0;
                                if (itemCursor < 2) { showText(MainMenuScreen.storyText[itemCursor * 2 + 1], 220); break; }
                                lines.removeAllElements();
                                for (int i = 0; i < MainMenuScreen.storyText.length - 5; i++) GfxUtil.wrapTextByWidth(lines, MainMenuScreen.storyText[5 + i], 220);
                                break;
                            default: break;
                        }
                        break;

                    case 5:
                        switch (key) {
                            case -7: subState = 1; break;
                            // Quitting zeroes gold before switching to scene 3.
                            case -6: subState = 0; gold = 0; GameMIDlet.canvas.switchScene(3); break;
                            default: break;
                        }
                        break;

                    case 8:
                        // Fire saves and then falls through into the back case, so after saving
                        // subState drops from 8 to 2. Back alone cancels without saving.
                        switch (key) { case -6: case -5: saveGame(itemCursor); case -7: subState -= 6; break; default: break; }
                        break;

                    case 9:
                        switch (key) {
                            case -7: subState -= 6; break;
                            case -6: case -5:
                                // Loading records slot + 2 in GameConfig.loadRecord, switches to
                                // scene 4 and resets the menu cursors.
                                loadGame(itemCursor); tab = 0; subState = 0; heroIndex = 0; itemCursor = 0; listCursor = 0; listTop = 0; battleItemCount = 0;
                                break;
                            default: break;
                        }
                        break;
                }
                break;

            default: break;
        }
    }

    /**
     * The low byte of stats column 0 is the item kind. Slots 0 to 3 accept kinds where kind/3
     * equals the slot and kind%3 equals the hero's type, giving one kind per slot and type; a type
     * 1 hero in slot 2 takes kind 7. Slot 4 takes kind 12 and slot 5 kind 13.
     */
    private void filterItems(int category) {
        filteredItems = null;
        for (int i = 0; i < itemKindCount; i++) {
            matches = false;
            switch (category) {
                case 0: case 1: case 2: case 3:
                    if ((GameScreen.itemStats[inventory[i][0]][0] & 255) / 3 == category && (GameScreen.itemStats[inventory[i][0]][0] & 255) % 3 == GameScreen.heroes[heroIndex].typeIndex) matches = true;
                    break;
                case 4: if ((GameScreen.itemStats[inventory[i][0]][0] & 255) == 12) matches = true; break;
                case 5: if ((GameScreen.itemStats[inventory[i][0]][0] & 255) == 13) matches = true; break;
            }
            if (matches) {
                // Grows the result by one element per match, copying the old array. It stays null
                // when no row matches.
                if (filteredItems == null) { filteredItems = new int[1]; filteredItems[0] = i; }
                else { int[] newArr = new int[filteredItems.length + 1]; System.arraycopy(filteredItems, 0, newArr, 0, filteredItems.length); newArr[newArr.length - 1] = i; filteredItems = null; filteredItems = newArr; }
            }
        }
    }

    /**
     * Takes one unit from row idx. When it held the last unit, later rows move up by one, so any
     * row index past idx taken before the call is off by one afterward.
     */
    public static void removeIndex(int idx) {
        if (itemKindCount <= 0) return;
        if (inventory[idx][1] == 1) {
            for (; idx < itemKindCount - 1; idx++) { inventory[idx][0] = inventory[idx + 1][0]; inventory[idx][1] = inventory[idx + 1][1]; }
            itemKindCount--;
        } else {
            inventory[idx][1]--;
        }
    }

    /**
     * Finds the first row holding itemId. If that row has at least count units, one unit is
     * removed through removeIndex. The search stops at the first match either way.
     */
    public static void consumeItem(int itemId, int count) {
        for (int i = 0; i < itemKindCount; i++) {
            if (inventory[i][0] != itemId) continue;
            if (inventory[i][1] >= count) removeIndex(i);
            return;
        }
    }

    /**
     * Counts first and fills second, so the array has exactly one entry per potion row. Kind 100
     * marks potions.
     */
    private static int[] getPotionIndices() {
        int count = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameScreen.itemStats[inventory[i][0]][0] & 255) == 100) count++; }
        int[] result = new int[count];
        int j = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameScreen.itemStats[inventory[i][0]][0] & 255) == 100) { result[j] = i; j++; } }
        return result;
    }

    /**
     * Every non-potion row, in inventory order. Together with getPotionIndices, each valid row
     * appears in exactly one list.
     */
    private static int[] getEquipIndices() {
        int count = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameScreen.itemStats[inventory[i][0]][0] & 255) != 100) count++; }
        int[] result = new int[count];
        int j = 0;
        for (int i = 0; i < itemKindCount; i++) { if ((GameScreen.itemStats[inventory[i][0]][0] & 255) != 100) { result[j] = i; j++; } }
        return result;
    }

    public static void addItem(int itemId, int count) {
        // Grows when fewer than two spare rows remain, because the insert shift below writes up to
        // row itemKindCount + 1. With 9 kinds in 10 rows, the table grows to 19 rows.
        if (itemKindCount + 1 >= inventory.length) { short[][] newArr = new short[itemKindCount + 10][2]; System.arraycopy(inventory, 0, newArr, 0, itemKindCount); inventory = newArr; }
        // Merges into the first row of the same id whose total stays under 99. Otherwise a new row
        // is made, so one id can fill several rows.
        for (int i = 0; i < itemKindCount; i++) { if (inventory[i][0] == itemId && inventory[i][1] + count < 99) { inventory[i][1] += count; return; } }
        // Keeps potions at the front, sorted by id. A new potion goes before the first non-potion
        // row or before the first row with a larger id: potion rows with ids 4 and 9 plus a new id
        // 6 give 4, 6, 9.
        if ((GameScreen.itemStats[itemId][0] & 255) == 100) {
            for (int i = 0; i < itemKindCount; i++) {
                if ((GameScreen.itemStats[inventory[i][0]][0] & 255) != 100) {
                    for (int k = itemKindCount; k >= i; k--) { inventory[k + 1][0] = inventory[k][0]; inventory[k + 1][1] = inventory[k][1]; }
                    inventory[i][0] = (short) itemId; inventory[i][1] = (short) count; itemKindCount++; return;
                }
                if (inventory[i][0] > itemId) {
                    for (int k = itemKindCount; k >= i; k--) { inventory[k + 1][0] = inventory[k][0]; inventory[k + 1][1] = inventory[k][1]; }
                    inventory[i][0] = (short) itemId; inventory[i][1] = (short) count; itemKindCount++; return;
                }
            }
        }
        // Non-potions, and potions that fit nowhere earlier, go after the last valid row.
        inventory[itemKindCount][0] = (short) itemId;
        inventory[itemKindCount][1] = (short) count;
        itemKindCount++;
    }

    private static void loadGame(int slot) {
        // GameConfig.loadRecord is set to slot + 2 before scene 4 starts, so that scene can read
        // which record to restore.
        GameConfig.loadRecord = slot + 2;
        GameMIDlet.canvas.switchScene(4);
    }

    /**
     * Sets the slot label, date and time shown in the slot list. It then writes the game state to
     * record slot and the purchase counters to record 3.
     */
    private void saveGame(int slot) {
        DataOutputStream out = null;
        ByteArrayOutputStream bos = null;
        GameConfig.saveSlotInfo[slot][0] = ScriptSystem.sceneName;
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, hence the + 1. No field is zero-padded.
        buffer.append(cal.get(Calendar.YEAR)); buffer.append("/"); buffer.append(cal.get(Calendar.MONTH) + 1); buffer.append("/"); buffer.append(cal.get(Calendar.DAY_OF_MONTH));
        GameConfig.saveSlotInfo[slot][1] = buffer.toString();
        buffer.delete(0, buffer.length());
        buffer.append(cal.get(Calendar.HOUR_OF_DAY)); buffer.append(":"); buffer.append(cal.get(Calendar.MINUTE)); buffer.append(":"); buffer.append(cal.get(Calendar.SECOND));
        GameConfig.saveSlotInfo[slot][2] = buffer.toString();
        buffer.delete(0, buffer.length());
        // DataOutputStream writes straight into the byte array, so toByteArray sees every byte
        // written so far without a flush.
        bos = new ByteArrayOutputStream();
        out = new DataOutputStream(bos);
        try {
            // The write order is the record format, and a reader must take the fields in the same
            // order: scene, camera, weather, music, party, hero data, NPCs, inventory, gold, star
            // points, mission data, boxes, mission states and achievements.
            out.writeInt(GameConfig.sceneNumber);
            out.writeInt(MapView.cameraCol());
            out.writeInt(MapView.cameraRow());
            out.writeByte(GameScreen.weatherType);
            out.writeByte(ScriptSystem.musicId);
            out.writeByte(GameScreen.heroes.length);
            int i;
            for (i = 0; i < GameScreen.heroes.length; i++) out.writeByte(GameScreen.heroes[i].typeIndex);
            for (i = 0; i < MainMenuScreen.heroes.length; i++) MainMenuScreen.heroes[i].save(out);
            for (i = 0; i < GameScreen.npcs.length; i++) { out.writeInt(GameScreen.npcs[i].x); out.writeInt(GameScreen.npcs[i].y); out.writeInt(GameScreen.npcs[i].pixelX); out.writeInt(GameScreen.npcs[i].pixelY); out.writeInt(GameScreen.npcs[i].mode); }
            out.writeShort(itemKindCount);
            out.writeShort(battleItemCount);
            for (i = 0; i < itemKindCount; i++) for (int k = 0; k < 2; k++) out.writeShort(inventory[i][k]);
            out.writeInt(gold);
            out.writeInt(starPoints);
            out.writeShort(GameScreen.missionData.length);
            for (i = 0; i < GameScreen.missionData.length; i++) out.writeByte(GameScreen.missionData[i]);
            System.out.println(GameScreen.boxOpened.length);
            out.writeInt(GameScreen.boxOpened.length);
            for (i = 0; i < GameScreen.boxOpened.length; i++) { out.writeByte(GameScreen.boxOpened[i]); System.out.println(GameScreen.boxOpened[i]); }
            for (i = 0; i < GameScreen.missionStates.length; i++) out.writeByte(GameScreen.missionStates[i]);
            for (i = 0; i < GameScreen.subMissionStates.length; i++) out.writeByte(GameScreen.subMissionStates[i]);
            // Achievement flags are stored inverted: 0 when active.
            for (i = 0; i < Achievements.slots.length; i++) for (int k = 0; k < Achievements.slots[i].length; k++) out.writeByte(Achievements.slots[i][k].active ? 0 : 1);
            SaveStore.writeRecord(slot, bos.toByteArray());
            // Empties the byte array so record 3 holds only the counter pairs.
            bos.reset();
            for (i = 0; i < SmsPurchaseScreen.usageCounts.length; i++) { out.writeByte(SmsPurchaseScreen.usageCounts[i]); out.writeByte(SmsPurchaseScreen.purchaseCounts[i]); }
            SaveStore.writeRecord(3, bos.toByteArray());
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean useItem(int invSlot, int heroIdx) {
        // Restarts the frame counter at each use.
        tick = 0;
        short itemId = inventory[invSlot][0];
        // Kinds 0 to 13 are equipment. The hero can equip an item only when its level is at least
        // the requirement in column 5.
        switch (GameScreen.itemStats[itemId][0] & 255) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
                if (GameScreen.itemStats[itemId][5] <= GameScreen.heroes[heroIndex].level) { equipItem(heroIdx, itemId, invSlot); message = "\u88c5\u5907\u6210\u529f"; return true; }
                message = "\u7b49\u7ea7\u4e0d\u591f"; return false;
            case 100:
                // Bits 12 and 13 of column 0 must be 0 for the potion to work here. Bit 14 chooses
                // the whole party over heroIdx. Bits 8 and 9 choose HP (0), MP (1) or both (2).
                if ((GameScreen.itemStats[itemId][0] >> 12 & 3) == 0) {
                    if ((GameScreen.itemStats[itemId][0] >> 12 & 4) != 0) {
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            case 0:
                                // Gain = ((max << 10) / 100 * column 2 + column 3) >> 10, because
                                // + binds before >>. Column 2 is a percent of the maximum and
                                // column 3 a flat amount in 1/1024 steps. With maxHp 500, 20 and
                                // 0: 512000 / 100 = 5120, times 20 = 102400, shifted right by 10 =
                                // 100 HP, capped at the maximum.
                                for (int i = 0; i < GameScreen.heroes.length; i++) { GameScreen.heroes[i].hp += (GameScreen.heroes[i].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp; }
                                break;
                            case 1:
                                for (int i = 0; i < GameScreen.heroes.length; i++) { GameScreen.heroes[i].mp += (GameScreen.heroes[i].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp; }
                                break;
                            case 2:
                                for (int i = 0; i < GameScreen.heroes.length; i++) { GameScreen.heroes[i].hp += (GameScreen.heroes[i].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[i].hp > GameScreen.heroes[i].maxHp) GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp; GameScreen.heroes[i].mp += (GameScreen.heroes[i].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[i].mp > GameScreen.heroes[i].maxMp) GameScreen.heroes[i].mp = GameScreen.heroes[i].maxMp; }
                                break;
                        }
                    } else {
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            // Same formula and capping, applied to heroIdx alone.
                            case 0: GameScreen.heroes[heroIdx].hp += (GameScreen.heroes[heroIdx].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[heroIdx].hp > GameScreen.heroes[heroIdx].maxHp) GameScreen.heroes[heroIdx].hp = GameScreen.heroes[heroIdx].maxHp; break;
                            case 1: GameScreen.heroes[heroIdx].mp += (GameScreen.heroes[heroIdx].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[heroIdx].mp > GameScreen.heroes[heroIdx].maxMp) GameScreen.heroes[heroIdx].mp = GameScreen.heroes[heroIdx].maxMp; break;
                            case 2: GameScreen.heroes[heroIdx].hp += (GameScreen.heroes[heroIdx].maxHp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[heroIdx].hp > GameScreen.heroes[heroIdx].maxHp) GameScreen.heroes[heroIdx].hp = GameScreen.heroes[heroIdx].maxHp; GameScreen.heroes[heroIdx].mp += (GameScreen.heroes[heroIdx].maxMp << 10) / 100 * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3] >> 10; if (GameScreen.heroes[heroIdx].mp > GameScreen.heroes[heroIdx].maxMp) GameScreen.heroes[heroIdx].mp = GameScreen.heroes[heroIdx].maxMp; break;
                        }
                    }
                    // A unit is used up only when the potion took effect.
                    removeIndex(invSlot);
                    message = "\u4f7f\u7528\u6210\u529f";
                    return true;
                }
                message = "\u6b64\u836f\u54c1\u65e0\u6cd5\u4f7f\u7528";
                return false;
            // Other kinds report success without any change.
            default: return true;
        }
    }

    /**
     * Adds statDelta, which must describe this item against the current piece in the slot.
     */
    private void equipItem(int heroIdx, int itemId, int invSlot) {
        GameScreen.heroes[heroIdx].attack += statDelta[0];
        GameScreen.heroes[heroIdx].defense += statDelta[1];
        GameScreen.heroes[heroIdx].block += statDelta[2];
        GameScreen.heroes[heroIdx].spirit += statDelta[3];
        GameScreen.heroes[heroIdx].magicDefense += statDelta[4];
        GameScreen.heroes[heroIdx].crit += statDelta[5];
        GameScreen.heroes[heroIdx].maxHp += statDelta[6];
        GameScreen.heroes[heroIdx].maxMp += statDelta[7];
        // A lowered maximum also trims the current HP or MP down to it.
        if (GameScreen.heroes[heroIdx].maxHp < GameScreen.heroes[heroIdx].hp) GameScreen.heroes[heroIdx].hp = GameScreen.heroes[heroIdx].maxHp;
        if (GameScreen.heroes[heroIdx].maxMp < GameScreen.heroes[heroIdx].mp) GameScreen.heroes[heroIdx].mp = GameScreen.heroes[heroIdx].maxMp;
        // With no slot cursor set (-1), the slot is derived from the item kind.
        if (itemCursor == -1) {
            switch (GameScreen.itemStats[itemId][0] & 255) { case 0: case 1: case 2: case 3: itemCursor = 0; break; case 4: itemCursor = 1; break; case 5: itemCursor = 2; break; case 6: itemCursor = 3; break; case 7: case 8: itemCursor = 4; break; }
        }
        // The old piece goes back to the bag before the new one's row is removed. Equipment is
        // only merged or appended, never inserted earlier, so invSlot still points at the new
        // item's row.
        if (GameScreen.heroes[heroIndex].equipment[itemCursor] != -1) addItem(GameScreen.heroes[heroIndex].equipment[itemCursor], 1);
        GameScreen.heroes[heroIndex].equipment[itemCursor] = (short) itemId;
        removeIndex(invSlot);
    }

    private void computeStatDelta(int equipSlot, int itemId) {
        statDelta[0] = statDelta[1] = statDelta[2] = statDelta[3] = statDelta[4] = statDelta[5] = statDelta[6] = statDelta[7] = 0;
        // An empty slot, or -1, compares against a zeroed row, so the delta equals the new item's
        // own stats. With -1 no case below matches and the deltas stay zero.
        short[] current = equipSlot == -1 || GameScreen.heroes[heroIndex].equipment[equipSlot] == -1 ? new short[7] : GameScreen.itemStats[GameScreen.heroes[heroIndex].equipment[equipSlot]];
        // Stats columns 2 to 4 map to different stats per slot. In slot 0, column 2 is attack,
        // column 3 spirit and column 4 crit: a new column 2 of 30 against an equipped 20 gives
        // attack +10.
        switch (equipSlot) {
            case 0: statDelta[0] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[3] = GameScreen.itemStats[itemId][3] - current[3]; statDelta[5] = GameScreen.itemStats[itemId][4] - current[4]; return;
            case 1: statDelta[1] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[6] = GameScreen.itemStats[itemId][4] - current[4]; statDelta[4] = GameScreen.itemStats[itemId][3] - current[3]; return;
            case 2: statDelta[6] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[7] = GameScreen.itemStats[itemId][4] - current[4]; statDelta[4] = GameScreen.itemStats[itemId][3] - current[3]; return;
            case 3: statDelta[6] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[7] = GameScreen.itemStats[itemId][4] - current[4]; statDelta[4] = GameScreen.itemStats[itemId][3] - current[3]; return;
            case 4: statDelta[6] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[7] = GameScreen.itemStats[itemId][3] - current[3]; return;
            case 5: statDelta[0] = GameScreen.itemStats[itemId][2] - current[2]; statDelta[5] = GameScreen.itemStats[itemId][4] - current[4]; statDelta[3] = GameScreen.itemStats[itemId][3] - current[3]; return;
        }
    }

    /**
     * Draws the frame, tab bar, party bar and gold, then the current tab's content, then the
     * message box last so it sits on top.
     */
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
        GfxUtil.drawImageRegion(g, images[44], 0, 0, 6, 6, GameConfig.screenWidth - 6, 0, Sprite.TRANS_MIRROR);
        g.setClip(9, 0, GameConfig.screenWidth - 18, GameConfig.screenHeight);
        for (int i = 0; i < 24; i++) { g.drawImage(images[45], 0 + i * 10, 27, 0); }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[3], 0, 24, 0);
        GfxUtil.drawImageRegion(g, images[3], 0, 0, images[3].getWidth(), images[3].getHeight(), GameConfig.screenWidth - images[3].getWidth(), 24, Sprite.TRANS_MIRROR);
        // Each tab shows its own cell of the tab images through a clip. The selected tab is drawn
        // at a different y, which shows another row of the image.
        for (int i = 0; i < 6; i++) {
            g.setClip(GameConfig.halfWidth - 90 + i * 32, 4, 20, 22);
            g.drawImage(images[1], i == tab ? GameConfig.halfWidth - 90 + i * 32 - i * 20 : GameConfig.halfWidth - 90 + i * 32 - i * 20, i == tab ? 4 : -18, 0);
            g.setClip(GameConfig.halfWidth - 90 + i * 32 - 1, 31, 23, 11);
            g.drawImage(images[2], i == tab ? GameConfig.halfWidth - 90 + i * 32 - i * 23 - 1 : GameConfig.halfWidth - 90 + i * 32 - i * 23 - 1, i == tab ? 20 : 31, 0);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(images[13], 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The party bar gives each hero a 78 px column with a portrait and HP, MP and mana bars.
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            animation.setMode(GameScreen.heroes[i].typeIndex + 3);
            animation.draw(g, 18 + i * 78, GameConfig.screenHeight - 52);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[14], 3 + i * 78, GameConfig.screenHeight - 56, 0);
            for (int j = 0; j < 3; j++) { g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + j * 10, 36, 5); g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + j * 10 - 15, 0); }
            // Bar fill width is current/max scaled to 36 px by GfxUtil.scaleValue. The clip crops
            // the full bar image to that width.
            int bw = GfxUtil.scaleValue(36, GameScreen.heroes[i].hp, GameScreen.heroes[i].maxHp);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 0, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 0, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 0, 5, 7);
            // One 5 by 7 cell from the digit strip is drawn between current and maximum; the
            // maximum goes right of it and the current value right-aligned left of it.
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 0, 0);
            GfxUtil.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxHp), GameScreen.heroes[i].maxHp, 4);
            GfxUtil.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].hp), GameScreen.heroes[i].hp, 4);
            bw = GfxUtil.scaleValue(36, GameScreen.heroes[i].mp, GameScreen.heroes[i].maxMp);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 10, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 10 - 5, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 10, 5, 7);
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 10, 0);
            GfxUtil.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMp), GameScreen.heroes[i].maxMp, 4);
            GfxUtil.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 10, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mp), GameScreen.heroes[i].mp, 4);
            bw = GfxUtil.scaleValue(36, GameScreen.heroes[i].mana, GameScreen.heroes[i].maxMana);
            g.setClip(41 + i * 78, GameConfig.screenHeight - 48 + 20, bw, 5);
            g.drawImage(images[15], 41 + i * 78, GameConfig.screenHeight - 48 + 20 - 10, 0);
            g.setClip(60 + i * 78, GameConfig.screenHeight - 55 + 20, 5, 7);
            g.drawImage(images[6], 60 + i * 78 - 50, GameConfig.screenHeight - 55 + 20, 0);
            GfxUtil.drawTiledDigitsSpaced(g, images[6], 60 + i * 78 + 5, GameConfig.screenHeight - 55 + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].maxMana), GameScreen.heroes[i].maxMana, 4);
            GfxUtil.drawTiledDigitsRight(g, images[6], 60 + i * 78, GameConfig.screenHeight - 55 + 20, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].mana), GameScreen.heroes[i].mana, 4);
        }
        // Party gold in the bottom panel.
        GfxUtil.drawTiledDigitsSpaced(g, images[6], 117, GameConfig.screenHeight - 15, 5, 7, GfxUtil.countDigits(gold), gold, 4);
        // Tab 10 closes the menu here, after the key handler has set it.
        switch (tab) { case 0: drawStatus(g); break; case 1: paintEquipment(g); break; case 2: paintItems(g); break; case 3: paintSkillInfo(g); break; case 4: paintMissions(g); break; case 5: paintSystemMenu(g); break; case 10: releaseImages(); GameScreen.itemMenuOpen = false; GameScreen.sceneState = 0; break; default: break; }
        // A 176 by 26 box centred on screen with three nested fills and ornaments, holding the
        // message.
        if (!message.equals("")) { int mx = (GameConfig.screenWidth - 176) / 2; int my = GameConfig.halfHeight - 15; g.setClip(mx, my, 176, 26); g.setColor(7723); g.fillRect(mx, my, 176, 26); g.setColor(6788237); g.fillRect(mx + 1, my + 1, 174, 24); g.setColor(14914); g.fillRect(mx + 2, my + 2, 172, 22); g.drawImage(images[17], mx + 88, my + 1, Graphics.TOP | Graphics.HCENTER); g.drawImage(images[17], mx + 88, my + 26 - 2, Graphics.TOP | Graphics.HCENTER); g.setColor(12832398); g.drawString(message, GameConfig.halfWidth, my + 2, Graphics.TOP | Graphics.HCENTER); }
    }

    /**
     * Draws one 78 px column per hero with level, portrait, six stats, experience and experience
     * to the next level.
     */
    private void drawStatus(Graphics g) {
        for (int i = 0; i < GameScreen.heroes.length; i++) {
            drawPanel(g, 4 + i * 78, 45, 76, 221, 3040867);
            drawPanel(g, 8 + i * 78, 49, 68, 27, 1068116);
            g.drawImage(images[5], 17 + i * 78, 80, 0);
            GfxUtil.drawTiledDigitsSpaced(g, images[6], 17 + i * 78 + 30, 84, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].level), GameScreen.heroes[i].level, 4);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[43], 8 + i * 78 + 68 - 7, 49, 0);
            GfxUtil.drawImageRegion(g, images[43], 0, 0, 7, 27, 8 + i * 78, 49, Sprite.TRANS_MIRROR);
            g.drawImage(images[0], 8 + i * 78 - 1, 45, 0);
            g.setClip(8 + i * 78 + 35 - images[47].getWidth() / 2, 56, images[47].getWidth(), images[47].getHeight() / 3);
            // images[47] stacks three portraits. The clip shows one third, shifted up by typeIndex
            // thirds.
            g.drawImage(images[47], 8 + i * 78 + 35 - images[47].getWidth() / 2, 56 - GameScreen.heroes[i].typeIndex * (images[47].getHeight() / 3), 0);
            int[] stats = new int[6];
            stats[0] = GameScreen.heroes[i].attack; stats[1] = GameScreen.heroes[i].defense; stats[2] = GameScreen.heroes[i].blockChance(); stats[3] = GameScreen.heroes[i].spirit; stats[4] = GameScreen.heroes[i].magicDefense; stats[5] = GameScreen.heroes[i].critChance();
            // Stat label icons come from images[8] in rows 11 px tall, selected by j.
            for (int j = 0; j < 6; j++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[7], 8 + i * 78, 105 + j * 17, 0); g.setClip(8 + i * 78 + 7, 105 + j * 17 + 2, 22, 11); g.drawImage(images[8], 8 + i * 78 + 7 - 22, 105 + j * 17 + 2 - 22 - j * 11, 0); GfxUtil.drawTiledDigitsSpaced(g, images[6], 8 + i * 78 + 38, 105 + j * 17 + 4, 5, 6, GfxUtil.countDigits(stats[j]), stats[j], 4); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(images[9], 4 + i * 78 + 10, 215, 0);
            g.drawImage(images[11], 8 + i * 78, 230, 0);
            g.drawImage(images[11], 8 + i * 78, 245, 0);
            g.setClip(8 + i * 78 + 4, 231, 33, 11);
            g.drawImage(images[8], 8 + i * 78 + 4, 231, 0);
            GfxUtil.drawTiledDigitsRight(g, images[6], 8 + i * 78 + 63, 235, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].experience), GameScreen.heroes[i].experience, 4);
            g.setClip(8 + i * 78 + 4, 246, 33, 11);
            g.drawImage(images[8], 8 + i * 78 + 4, 235, 0);
            GfxUtil.drawTiledDigitsRight(g, images[6], 8 + i * 78 + 63, 250, 5, 7, GfxUtil.countDigits(GameScreen.heroes[i].expToNextLevel), GameScreen.heroes[i].expToNextLevel, 4);
        }
    }

    /**
     * Draws the hero's current stats and the preview deltas on the right, the description below,
     * and the slot or fitting-item list on the left.
     */
    private void paintEquipment(Graphics g) {
        for (int i = 0; i < 6; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[18], 121, 47 + 13 * i - 1, 0); g.setClip(129, 47 + 13 * i, 22, 11); g.drawImage(images[8], 107, 47 + 13 * i - i * 11 - 22, 0); }
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 0, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].attack), GameScreen.heroes[heroIndex].attack, 4);
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 13, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].defense), GameScreen.heroes[heroIndex].defense, 4);
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 26, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].blockChance()), GameScreen.heroes[heroIndex].blockChance(), 4);
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 39, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].spirit), GameScreen.heroes[heroIndex].spirit, 4);
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 52, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].magicDefense), GameScreen.heroes[heroIndex].magicDefense, 4);
        GfxUtil.drawTiledDigitsRight(g, images[6], 195, 50 + 65, 5, 7, GfxUtil.countDigits(GameScreen.heroes[heroIndex].critChance()), GameScreen.heroes[heroIndex].critChance(), 4);
        // Only the first six deltas are drawn. Frame 0 of images[46] marks a gain and frame 1 a
        // loss. Block and crit (indices 2 and 5) are divided by 100 before display, so 250 shows
        // as 2.
        for (int i = 0; i < 6; i++) { if (statDelta[i] != 0) { if (statDelta[i] > 0) GfxUtil.drawImageOffsetX(g, images[46], 0, 200, 50 + i * 13, 7, 7); else GfxUtil.drawImageOffsetX(g, images[46], 1, 200, 50 + i * 13, 7, 7); if (i == 2 || i == 5) GfxUtil.drawTiledDigitsSpaced(g, images[6], 207, 50 + i * 13, 5, 7, GfxUtil.countDigits(Math.abs(statDelta[i] / 100)), Math.abs(statDelta[i] / 100), 4); else GfxUtil.drawTiledDigitsSpaced(g, images[6], 207, 50 + i * 13, 5, 7, GfxUtil.countDigits(Math.abs(statDelta[i])), Math.abs(statDelta[i]), 4); } }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GfxUtil.drawButton(g, 120, 127, 116, 139, 1784890);
        g.setClip(132, 137, 95, textViewHeight);
        g.setColor(16777215);
        // Lines are drawn upward by scrollY inside the description clip.
        for (int i = 0; i < lines.size(); i++) { g.drawString((String) lines.elementAt(i), 132, 137 + i * GfxUtil.lineHeight - scrollY, Graphics.TOP | Graphics.LEFT); }
        drawPanel(g, 4, 45, 115, 221, 3040867);
        drawPanel(g, 7, 50, 108, 27, 1068116);
        g.drawImage(images[0], 6, 46, 0);
        g.drawImage(images[43], 115, 50, Graphics.TOP | Graphics.RIGHT);
        switch (subState) {
            // subState 1 also draws the selected slot's label, then falls through to draw the
            // equipped items like subState 0.
            case 1: g.setClip(50, 58, 22, 11); g.drawImage(images[8], 50, 58 - itemCursor * 11 - 22, 0); // fall through
            case 0:
                for (int i = 0; i < 6; i++) { String label = ""; if (GameScreen.heroes[heroIndex].equipment[i] != -1) label = GameScreen.itemTexts[GameScreen.heroes[heroIndex].equipment[i]][0]; drawItemSlot(g, label, i, 10, 85 + i * 30, 100, 26, GameScreen.heroes[heroIndex].equipment[i] != -1 ? GameScreen.itemStats[GameScreen.heroes[heroIndex].equipment[i]][6] : 0); } break;
            case 2:
                // List mode draws up to six fitting items from listTop. The icon row uses
                // itemCursor, so every row shows the chosen slot's icon.
                for (int i = 0; i < 6; i++) { if (filteredItems != null && listTop + i < filteredItems.length) drawItemSlot(g, GameScreen.itemTexts[inventory[filteredItems[listTop + i]][0]][0], itemCursor, 10, 85 + i * 30, 100, 26, GameScreen.itemStats[inventory[filteredItems[listTop + i]][0]][6]); } break;
        }
        if (subState == 1) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[34], 4, 92 + itemCursor * 30, 0); } else if (subState == 2) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[34], 4, 92 + listCursor * 30, 0); }
        // Marker under the chosen hero's column on the party bar.
        if (subState >= 1) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[55], 30 + heroIndex * 78, 255, 0); }
    }

    /**
     * Draws the category tabs on the left, the item list in the middle and the description pane on
     * the right, plus the pop-up or sale prompt.
     */
    private void paintItems(Graphics g) {
        GfxUtil.drawButton(g, 4, 47, 232, 219, 1068116);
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
        if (subState == 0) { g.drawImage(images[52], 4, 47, 0); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 4, 62, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 4, 90, 0); GfxUtil.drawScrollBar(g, 133, 67, 0, 180, 0, 7, images[38]); }
        if (subState >= 1) {
            if (itemCursor == 0) { g.drawImage(images[53], 4, 47, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 15, 62, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 4, 90, 0); }
            else { g.drawImage(images[52], 4, 47, 0); g.setClip(15, 62, 11, 36); g.drawImage(images[41], 4, 62, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[53], 4, 111, 0); g.setClip(15, 126, 11, 36); g.drawImage(images[41], 15, 90, 0); }
            g.setColor(0);
            // Draws up to 8 rows from listTop, each with a name and a count. Equipment names are
            // coloured by palette.
            if (itemCursor == 0) { for (int i = listTop; i < listTop + 8 && i < potionIndices.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawString(GameScreen.itemTexts[inventory[potionIndices[i]][0]][0], 44, 80 + (i - listTop) * 25 - 1, Graphics.BOTTOM | Graphics.LEFT); GfxUtil.drawTiledDigitsSpaced(g, images[6], 112, 80 + (i - listTop) * 25 - 18 + 5, 5, 7, GfxUtil.countDigits(inventory[potionIndices[i]][1]), inventory[potionIndices[i]][1], 4); } GfxUtil.drawScrollBar(g, 133, 67, potionIndices.length, 180, listTop, 7, images[38]); }
            else { for (int i = listTop; i < listTop + 8 && i < equipIndices.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(palette[GameScreen.itemStats[inventory[equipIndices[i]][0]][6]]); g.drawString(GameScreen.itemTexts[inventory[equipIndices[i]][0]][0], 44, 80 + (i - listTop) * 25 - 1, Graphics.BOTTOM | Graphics.LEFT); GfxUtil.drawTiledDigitsSpaced(g, images[6], 112, 80 + (i - listTop) * 25 - 18 + 5, 5, 7, GfxUtil.countDigits(inventory[equipIndices[i]][1]), inventory[equipIndices[i]][1], 4); } GfxUtil.drawScrollBar(g, 133, 67, equipIndices.length, 180, listTop, 7, images[38]); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[55], 30 + heroIndex * 78, 255, 0);
        }
        // Description pane and row pointer, shown once a list is open.
        if (subState >= 2) { g.setClip(152, 57, 75, 200); for (int i = 0; i < lines.size(); i++) { g.setColor(16777215); g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); } g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 30, 65 + listCursor * 25, 0); }
        // The pop-up shows both actions for potions and only secondAction for equipment. The sale
        // prompt shows the same half price that the sale pays.
        if (subState == 3) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[36], 105, 120, 0); GfxUtil.drawImageRegion(g, images[36], 0, 0, images[36].getWidth(), images[36].getHeight(), 105 + images[36].getWidth(), 120, Sprite.TRANS_MIRROR); g.setColor(11451523); if (itemCursor == 0) { g.drawString(firstAction, 133, 125, Graphics.TOP | Graphics.HCENTER); g.drawString(secondAction, 133, 145, Graphics.TOP | Graphics.HCENTER); g.drawImage(images[54], 90, 130 + confirmCursor * 20, 0); } else { g.drawString(secondAction, 133, 125, Graphics.TOP | Graphics.HCENTER); g.drawImage(images[54], 90, 130 + confirmCursor * 20, 0); } }
        else if (subState == 4) { g.setColor(0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5356\u51fa\u53ef\u83b7\u5f97" + (GameScreen.itemStats[inventory[(itemCursor == 0 ? potionIndices : equipIndices)[listCursor + listTop]][0]][1] / 2) + "\u91d1\u94b1", GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER); g.drawString("\u662f", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT); g.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT); }
    }

    /**
     * Draws a bordered box with an icon from images[16], whose 26 px rows are chosen by row, and
     * the name in palette colour paletteIdx.
     */
    private void drawItemSlot(Graphics g, String name, int row, int x, int y, int w, int h, int paletteIdx) {
        g.setClip(x, y, w, h);
        g.setColor(7723); g.fillRect(x, y, w, h);
        g.setColor(6788237); g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(14914); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.drawImage(images[17], x + 50, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], x + 50, y + h - 2, Graphics.TOP | Graphics.HCENTER);
        g.setClip(x, y, 26, 26); g.drawImage(images[16], x, y - row * 26, 0);
        g.setClip(x, y, w, h); g.setColor(palette[paletteIdx]); g.drawString(name, x + 28, y + 2, 0);
    }

    /**
     * Same box as drawItemSlot without icon or name, with ornaments at three x positions along the
     * top and bottom edges.
     */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(7723); g.fillRect(x, y, w, h);
        g.setColor(6788237); g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(14914); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.drawImage(images[17], x + 50, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], x + 50, y + h - 2, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], GameConfig.halfWidth, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], GameConfig.halfWidth, y + h - 2, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], GameConfig.screenWidth - 50, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(images[17], GameConfig.screenWidth - 50, y + h - 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Rebuilds skillIds for the current hero on every frame, then draws the names, status icons
     * and description.
     */
    private void paintSkillInfo(Graphics g) {
        drawPanel(g, 4, 45, 232, 221, 3040867);
        skillIds = null;
        skillIds = new int[GameScreen.heroes[heroIndex].attackSkills.length + GameScreen.heroes[heroIndex].magicSkills.length];
        for (int i = 0; i < GameScreen.heroes[heroIndex].attackSkills.length; i++) skillIds[i] = GameScreen.heroes[heroIndex].attackSkills[i];
        for (int i = 0; i < GameScreen.heroes[heroIndex].magicSkills.length; i++) skillIds[i + GameScreen.heroes[heroIndex].attackSkills.length] = GameScreen.heroes[heroIndex].magicSkills[i];
        // showText resets the scroll, so saving and restoring it keeps the auto-scroll running
        // while the text is rewrapped each frame.
        int savedScrollTick = scrollTick, savedScrollY = scrollY, savedScrollDir = scrollDir;
        showText(Actor2.skillText(skillIds[listCursor + listTop], GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop])), 75);
        scrollTick = savedScrollTick; scrollY = savedScrollY; scrollDir = savedScrollDir;
        for (int i = 0; i < 8; i++) {
            // Each skill's status icon is a 20 px row of images[24], picked by its upgrade status.
            if (i + listTop < skillIds.length) { g.setColor(0); g.drawString(Actor2.skillNames[skillIds[i + listTop]][0], 60, 79 + i * 25, Graphics.BOTTOM | Graphics.LEFT); g.setClip(15, 59 + i * 25, 100, 20); g.drawImage(images[24], 15, 59 + i * 25 - GameScreen.heroes[heroIndex].skillUpgradeStatus(skillIds[i + listTop]) * 20, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); }
            g.setColor(10975288); g.drawImage(images[23], 15, 80 + i * 25, 0);
        }
        g.setColor(1784890); g.fillRect(149, 54, 80, 206);
        g.setColor(7723); g.drawRect(149, 54, 80, 206);
        g.setColor(3040867); g.drawRect(149, 54, 0, 0); g.drawRect(229, 54, 0, 0); g.drawRect(149, 260, 0, 0); g.drawRect(229, 260, 0, 0);
        g.setColor(9939622); g.drawLine(150, 260, 228, 260);
        // The cost prompt uses the same (level + 1) * 2000 that the confirmation charges.
        if (subState == 1) { g.setClip(152, 57, 75, 200); g.setColor(16777215); for (int i = 0; i < lines.size(); i++) g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 4, 65 + listCursor * 25, 0); }
        else if (subState == 2) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5347\u7ea7\u9700\u8981" + ((GameScreen.heroes[heroIndex].skillLevelOf(skillIds[listCursor + listTop]) + 1) * 2000) + "\u4e24", GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER); g.drawString("\u786e\u5b9a", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT); g.drawString("\u8fd4\u56de", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT); }
        else if (subState == 3) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u91d1\u94b1\u4e0d\u591f", GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER); }
        else if (subState == 4) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(0); g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.setColor(16777215); g.drawString("\u5347\u7ea7\u6210\u529f", GameConfig.halfWidth, GameConfig.halfHeight, Graphics.TOP | Graphics.HCENTER); }
    }

    /**
     * Draws the mission list with windowing, a description pane and an "index/total" counter.
     */
    private void paintMissions(Graphics g) {
        GfxUtil.drawButton(g, 4, 47, 232, 219, 1068116);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(3040867); g.fillRect(37, 50, 193, 213);
        g.setColor(7723); g.drawLine(36, 47, 36, 265);
        g.setColor(3372152); g.fillRect(40, 69, 90, 190);
        for (int i = 0; i < 8; i++) g.drawImage(images[37], 39, 90 + i * 24, 0);
        g.drawImage(images[49], 86, 51, Graphics.TOP | Graphics.HCENTER);
        g.setColor(7723); g.drawRect(39, 68, 92, 192);
        g.setColor(1784890); g.fillRect(149, 54, 80, 206);
        g.setColor(7723); g.drawRect(149, 54, 80, 206);
        g.setColor(3040867); g.drawRect(149, 54, 0, 0); g.drawRect(229, 54, 0, 0); g.drawRect(149, 260, 0, 0); g.drawRect(229, 260, 0, 0);
        g.setColor(9939622); g.drawLine(150, 260, 228, 260);
        if (subState == 0) { g.drawImage(images[52], 4, 47, 0); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 4, 68, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 4, 108, 0); GfxUtil.drawScrollBar(g, 133, 67, 0, 180, 0, 7, images[38]); }
        if (subState >= 1) {
            if (itemCursor == 0) { g.drawImage(images[53], 4, 47, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 15, 68, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[52], 4, 111, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 4, 108, 0); }
            else { g.drawImage(images[52], 4, 47, 0); g.setClip(15, 68, 11, 24); g.drawImage(images[48], 4, 68, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[53], 4, 111, 0); g.setClip(15, 132, 11, 24); g.drawImage(images[48], 15, 108, 0); }
            g.setColor(0);
            // Missions in state 0 show a placeholder name. States 0 and 1 are drawn white and
            // other states in another colour.
            if (itemCursor == 0) { for (int i = listTop; i < listTop + 8 && i < GameScreen.missionStates.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (GameScreen.missionStates[i] == 0) g.setColor(16777215); else if (GameScreen.missionStates[i] == 1) g.setColor(16777215); else g.setColor(11447468); g.drawString(GameScreen.missionStates[i] == 0 ? "????" : GameScreen.missionList[i * 2], 86, 90 + (i - listTop) * 24 - 1, Graphics.BOTTOM | Graphics.HCENTER); } GfxUtil.drawScrollBar(g, 133, 67, GameScreen.missionStates.length, 180, listTop, 7, images[38]); }
            else { for (int i = listTop; i < listTop + 8 && i < GameScreen.subMissionStates.length; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (GameScreen.subMissionStates[i] == 0) g.setColor(16777215); else if (GameScreen.subMissionStates[i] == 1) g.setColor(16777215); else g.setColor(11447468); g.drawString(GameScreen.subMissionStates[i] == 0 ? "????" : GameScreen.subMissionList[i * 2], 86, 90 + (i - listTop) * 24 - 1, Graphics.BOTTOM | Graphics.HCENTER); } GfxUtil.drawScrollBar(g, 133, 67, GameScreen.subMissionStates.length, 180, listTop, 7, images[38]); }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // The counter shows the 1-based position and the total: selected index 4 of 12 shows 5 and
        // 12.
        if (subState >= 2) { g.setClip(152, 57, 75, 200); for (int i = 0; i < lines.size(); i++) { g.setColor(16777215); g.drawString((String) lines.elementAt(i), 152, 57 + i * 20 - scrollY, 0); } g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[54], 30, 75 + listCursor * 24, 0); int total = (itemCursor == 0 ? GameScreen.missionStates : GameScreen.subMissionStates).length; GfxUtil.drawTiledDigitsSpaced(g, images[6], 89, 55, 5, 7, GfxUtil.countDigits(total), total, 4); g.setClip(84, 55, 5, 7); g.drawImage(images[6], 34, 55, 0); GfxUtil.drawTiledDigitsRight(g, images[6], 84, 55, 5, 7, GfxUtil.countDigits(listCursor + listTop + 1), listCursor + listTop + 1, 4); }
    }

    /**
     * Draws the system menu sub-screens: option list, slot list with prompts, story view and quit
     * prompt.
     */
    private void paintSystemMenu(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (subState) {
            case 0: case 1:
                g.drawImage(images[31], GameConfig.halfWidth, 60, Graphics.TOP | Graphics.HCENTER);
                // Option labels are eight-row strips of images[28], one row per option. The
                // selected option gets a highlight and a pointer.
                for (int i = 0; i < 6; i++) { g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (subState == 1 && i == itemCursor) { g.drawImage(images[26], GameConfig.halfWidth, 85 + i * 24, Graphics.TOP | Graphics.HCENTER); g.drawImage(images[34], GameConfig.halfWidth - 40, 90 + i * 24, 0); } g.setClip(GameConfig.halfWidth - images[28].getWidth() / 2, 85 + i * 24 + 3, images[28].getWidth(), images[28].getHeight() / 8); g.drawImage(images[28], GameConfig.halfWidth - images[28].getWidth() / 2, 85 + i * 24 + 3 - i * (images[28].getHeight() / 8), 0); }
                // The music icon is shifted within its clip to show its on or off frame.
                if (GameConfig.musicOn) { g.setClip(GameConfig.halfWidth + 12, 160, 13, 13); g.drawImage(images[27], GameConfig.halfWidth + 12, 160, 0); }
                else { g.setClip(GameConfig.halfWidth + 12, 160, 13, 13); g.drawImage(images[27], GameConfig.halfWidth - 1, 160, 0); }
                break;
            case 2: case 3: case 8: case 9:
                // Three slots, each with its name and its date and time from
                // GameConfig.saveSlotInfo.
                for (int i = 0; i < 3; i++) { if (i == itemCursor) g.drawImage(images[33], GameConfig.halfWidth, 50 + i * 70, Graphics.TOP | Graphics.HCENTER); else g.drawImage(images[32], GameConfig.halfWidth, 50 + i * 70, Graphics.TOP | Graphics.HCENTER); g.setColor(12832398); g.drawString(GameConfig.saveSlotInfo[i][0], GameConfig.halfWidth, 58 + i * 70, Graphics.TOP | Graphics.HCENTER); g.drawString(GameConfig.saveSlotInfo[i][1] + " " + GameConfig.saveSlotInfo[i][2], GameConfig.halfWidth, 78 + i * 70, Graphics.TOP | Graphics.HCENTER); }
                String prompt = null;
                // Saving over a used slot and saving to an empty slot use different prompts, told
                // apart by the empty-slot marker.
                if (subState == 8) { if (!GameConfig.saveSlotInfo[itemCursor][0].equals("\u65e0\u8bb0\u5f55")) prompt = "\u662f\u5426\u66ff\u6362\u8bb0\u5f55"; else prompt = "\u662f\u5426\u5b58\u50a8\u8bb0\u5f55"; }
                else if (subState == 9) prompt = "\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55";
                if (prompt != null) { drawFrame(g, 10, GameConfig.halfHeight - 20, 220, 27); g.setColor(16777215); g.drawString(prompt, GameConfig.halfWidth, GameConfig.halfHeight - 18, Graphics.TOP | Graphics.HCENTER); }
                break;
            case 4:
                drawFrame(g, 4, 47, 232, 27);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); g.drawImage(images[0], 3, 43, 0); g.drawImage(images[43], 236, 47, Graphics.TOP | Graphics.RIGHT);
                for (int i = 0; i < 3; i++) { g.setClip(20 + i * 70, 50, 61, 21); g.drawImage(images[29], 20 + i * 70 - i * 61, 50, 0); g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); if (itemCursor == i) g.drawImage(images[34], 10 + i * 70, 55, 0); }
                GfxUtil.drawButton(g, 4, 75, 232, 190, 1784890);
                g.setClip(10, 83, 220, textViewHeight);
                g.setColor(16777215);
                for (int i = 0; i < lines.size(); i++) { g.drawString((String) lines.elementAt(i), 10, 83 + i * GfxUtil.lineHeight - scrollY, Graphics.TOP | Graphics.LEFT); }
                break;
            case 5:
                GfxUtil.drawButton(g, 4, 45, 232, 220, 1784890);
                g.setColor(16777215); g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", GameConfig.halfWidth, 140, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Draws a 2 px outer border, a 1 px inner line, then the body in color.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(72223); g.fillRect(x, y, w, h);
        g.setColor(9939622); g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(color); g.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    /**
     * Drops every image reference so the menu's images can be freed. reset reloads them.
     */
    public final void releaseImages() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) { images[i] = null; }
            images = null;
        }
    }

    static {
        // Inventory starts null and needs clearInventory before use.
        inventory = null;
        // Eleven colours, indexed by stats column 6.
        palette = new int[]{16777215, 2031360, 1236212, 14372351, 15571465, 16580352, 16711680, 986895, 16773120, 15793935, 1048335};
        // Starting gold.
        gold = 1000;
        starPoints = 0;
    }
}
