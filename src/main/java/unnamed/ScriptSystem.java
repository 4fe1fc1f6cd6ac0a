/*
 * Interprets the scene scripts of a tile-based game and loads the scene files that hold them.
 * loadScene reads one scene resource, which fills the NPC, box, zone, trigger and monster tables
 * of GameScreen and stores every script as an array of byte lines in scripts. playScriptAt or
 * playScriptData picks the lines to run and retires the old command slots. Each call to
 * updateCommands advances the active slots and, when none of them blocks, lets runScript decode
 * the next line. A decoded line either changes game state at once or allocates a Slot. render
 * draws the slot, and onKey or onKeyReleased can mark it done. All state is static and shared with
 * GameScreen, BattleScreen, MapView and ItemMenu, so only one script runs at a time.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static. The constructor only records the GameScreen whose instance members some
 * opcodes use: toastText, upgradeScreen, onKey and moveHero.
 */
public final class ScriptSystem {
    public static String sceneName = "";
    public static byte mapId = 0;
    public static byte musicId = 0;
    public static byte musicType = 0; // 0=midi, 1=mp3
    public static int viewCol = 0;
    public static int viewRow = 0;
    /**
     * loadScene replaces this only when the scene's encounter size byte is non-zero. When that
     * byte is zero, the table from the previous scene stays in place.
     */
    public static byte[] encounterTable = null;
    /**
     * Keys are script ids converted with Integer.toString, and each value is a byte[][] holding
     * one byte array per script line. reset clears the table, and loadScene refills it.
     */
    public static Hashtable scripts = new Hashtable();
    /**
     * Holds the lines being executed. lineIndex points at the next line that runScript will
     * decode.
     */
    public static byte[][] currentScript = null;
    /**
     * Holds the id that playScriptAt looks up in scripts. It is set by a matching entry condition
     * in loadScene or by opcode 42.
     */
    public static int startScript = 0;
    public static int dialogX = 0;
    /**
     * This is the base position for the dialog text. The two text rows are drawn at dialogY+7 and
     * dialogY+27, the portrait at dialogY, and the name box 26 pixels above it.
     */
    public static int dialogY = GameConfig.screenHeight - 60;
    /**
     * This reveal counter is shared by three kinds of slot. The dialog (0) and full-screen text
     * (6) use it as a character count, and the message box (7) uses it as a frame count. runScript
     * sets it back to zero before every line.
     */
    public static int charsShown = 0;
    public static Image pressImage = null;
    public static Image dialogBox = GfxUtil.loadImage("/dialogbox.png");
    public static Image nameBox = GfxUtil.loadImage("/heronamebox.png");
    public static boolean scriptDone = false;
    /**
     * Opcode 22 fills entries 0 to 2 from script bytes and zeroes entry 3, at the same moment that
     * shaking is turned on.
     */
    public static int[] shakeParams = new int[4];
    public static Vector pendingList = new Vector();
    /**
     * A value of -1 means no overlay. Otherwise render fills the whole screen with this colour
     * before anything else is drawn.
     */
    public static int overlayColor = -1;
    public static boolean shaking = false;
    public static char[] textChars = null;
    /**
     * Holds triples of (first index, last index inclusive, 0xRRGGBB colour) over positions in
     * textChars. The value is null when the line defines no ranges.
     */
    public static int[] colorRanges = null;
    /**
     * This is the index in textChars of the first character of the dialog page on screen. A page
     * holds two rows of charsPerLine characters.
     */
    public static int textOffset = 0;
    public static String speakerName = "";
    /**
     * The value is recomputed by each text opcode. For a dialog it is
     * (screenWidth-8)/cjkCharWidth-1, for full-screen text it is (screenWidth-20)/cjkCharWidth,
     * and for a choice box it is 160/cjkCharWidth.
     */
    public static int charsPerLine = 0;
    /**
     * render sets this when the dialog page has finished revealing. onKey then turns the page or
     * ends the dialog instead of skipping the reveal.
     */
    public static boolean pageFull = false;
    /**
     * This is true while a speech bubble is shown over the speaker. render holds back the dialog
     * box while the bubble's mode is non-zero.
     */
    public static boolean bubbleVisible = false;
    public static Animation cacheAnim = null;
    public static Animation bubbleAnim = new Animation("/animationFile/paopao2", 0);
    public static Animation portraitAnim = null;
    public static Animation buttonAnim = null;
    /**
     * The value is passed to getAnimation. Zero and above select activeSprites, and negative
     * values select heroes.
     */
    public static int speakerIndex = 0;
    public static StringBuffer textBuilder = new StringBuffer();
    /**
     * This records whether a branch of the current conditional block has already been entered.
     * Opcodes 34 to 36 use it to skip the remaining branches, and opcode 37 clears it.
     */
    public static boolean branchTaken = false;
    /**
     * Opcode 39 stores the confirmed choice here, and branch kind 2 tests it. reset sets it to -1,
     * so no option index matches until a choice is made.
     */
    public static int selectedOption = 0;
    /**
     * This is a pool of command slots. Slots marked done are reused by allocCommand, and the array
     * grows by ten when every entry is busy.
     */
    private static Slot[] commands = new Slot[5];
    /**
     * The height in pixels of the black bars at the top and bottom of the screen. It moves between
     * 0 and 24 in steps of 4.
     */
    private static int bannerHeight = 0;
    /**
     * A value of 1 grows the bars and 2 shrinks them. While it is non-zero, render draws only the
     * bars and updateCommands returns without running anything.
     */
    public static int bannerState = 0;
    public static GameScreen game = null;

    public ScriptSystem(GameScreen gameScreen) {
        game = gameScreen;
    }

    /**
     * Returns the first slot that is null or done. A reused slot keeps its old values array, so
     * callers always set opcode and must replace values when they read them. For example, with
     * five active slots the array becomes fifteen long and the new slot sits at index 5.
     */
    private static Slot allocCommand() {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] == null) {
                commands[i] = new Slot();
                return commands[i];
            }
            // Clearing done here makes the slot count as active for render, onKey and
            // updateCommands from this call on.
            if (commands[i].done) {
                commands[i].done = false;
                return commands[i];
            }
        }
        Slot[] newEffects = new Slot[commands.length + 10];
        System.arraycopy(commands, 0, newEffects, 0, commands.length);
        commands = null;
        commands = newEffects;
        // The index commands.length-10 equals the old length, which is the first empty entry of
        // the grown array.
        commands[commands.length - 10] = new Slot();
        return commands[commands.length - 10];
    }

    /**
     * Holds the id passed to the CgScene built by opcode 51.
     */
    public static int cgIndex = 0;
    public static CgScene cgScene = null;
    public static TextPanel subtitle = null;
    /**
     * Draws the overlay and the bars first, then each active slot in array order, using the opcode
     * to choose how to draw it. Slots of kinds 0, 6, 7, 39 and 41 fill or clear parts of the
     * screen, so a slot later in the array paints over an earlier one.
     */
    public static final void render(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (overlayColor != -1) {
            graphics.setColor(overlayColor);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // The bars are drawn on every call. At height 0 the fillRect calls cover nothing.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, bannerHeight);
        graphics.fillRect(0, GameConfig.screenHeight - bannerHeight, GameConfig.screenWidth, bannerHeight);
        // While the bars animate, this returns before any slot is drawn. Growing from 0 takes six
        // calls to reach 24, and the seventh call resets bannerState and goes on to draw.
        if (bannerState == 1) {
            if (bannerHeight < 24) {
                bannerHeight += 4;
                return;
            }
            bannerState = 0;
        } else if (bannerState == 2) {
            if (bannerHeight > 0) {
                bannerHeight -= 4;
                return;
            }
            bannerState = 0;
        }
        // Case 7 and case 39 both fill in these box bounds.
        int boxWidth = 0;
        int boxHeight = 0;
        int boxX = 0;
        int boxY = 0;
        graphics.setFont(GfxUtil.font);
        int i = 0;
        // The counter is advanced by hand because the skip branch uses continue and bypasses the
        // increment at the end of the loop.
        while (i < commands.length) {
            if (commands[i] == null || commands[i].done) {
                ++i;
                continue;
            }
            switch (commands[i].opcode) {
                // Draws a dialog line: an optional bubble, the portrait, the box, up to two rows
                // of fading text, the page-full marker and the speaker's name.
                case 0: {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    // While the bubble's mode is non-zero, only the bubble is drawn and the method
                    // returns, which also skips every later slot. When advance() returns true,
                    // bubbleVisible is cleared and the dialog box appears on the next call.
                    if (bubbleVisible) {
                        // When subState is 4 or no bubble animation exists, the bubble is dropped
                        // and the dialog box is drawn straight away.
                        if (bubbleAnim != null && GameScreen.subState != 4) {
                            bubbleAnim.draw(graphics, getAnimation(speakerIndex).x, getAnimation(speakerIndex).y);
                            if (bubbleAnim.mode != 0) {
                                if (bubbleAnim.advance()) {
                                    bubbleVisible = false;
                                }
                                return;
                            }
                            // In mode 0 the bubble keeps animating while the dialog box is drawn
                            // in the same call.
                            bubbleAnim.advance();
                        } else {
                            bubbleVisible = false;
                        }
                    }
                    if (portraitAnim != null) {
                        portraitAnim.draw(graphics, dialogX, dialogY);
                    }
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(dialogBox, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    int col = 0;
                    int pos = textOffset;
                    // first line, characters fade in over five frames
                    while (col < charsPerLine && pos < textChars.length && col < charsShown) {
                        // Each character fades in over five steps, with a strength of min(5,
                        // charsShown-col). For example, with charsShown at 7, columns 0 to 2 get
                        // 5, column 3 gets 4 and column 6 gets 1. With the default fontColor 0 and
                        // textColor 0xffffff, each channel comes out as 51*strength, so a fully
                        // shown character is 255.
                        int alpha = charsShown - col >= 5 ? 5 : charsShown - col;
                        graphics.setColor(
                                (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha,
                                (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha,
                                (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha
                        );
                        // The first range that contains pos replaces the colour. Each of its
                        // channels is divided by 5 before multiplying by the strength, so 200
                        // stays 200 at full strength while 202 becomes 200.
                        if (colorRanges != null) {
                            for (int k = 0; k < colorRanges.length; k += 3) {
                                if (pos < colorRanges[k] || pos > colorRanges[k + 1]) {
                                    continue;
                                }
                                graphics.setColor(
                                        (colorRanges[k + 2] >> 16 & 0xff) / 5 * alpha,
                                        (colorRanges[k + 2] >> 8 & 0xff) / 5 * alpha,
                                        (colorRanges[k + 2] & 0xff) / 5 * alpha
                                );
                                break;
                            }
                        }
                        graphics.drawChar(textChars[pos], dialogX + 12 + col * GfxUtil.cjkCharWidth, dialogY + 7, Graphics.TOP | Graphics.LEFT);
                        ++col;
                        ++pos;
                    }
                    // The second row is drawn only once the first row is full. It reads from
                    // textOffset+charsPerLine, and its fade counts from charsShown-charsPerLine.
                    if (col >= charsPerLine) {
                        pos = textOffset + charsPerLine;
                        int j = 0;
                        while (j < charsPerLine && pos < textChars.length && j < charsShown - charsPerLine) {
                            int alpha = charsShown - charsPerLine - j >= 5 ? 5 : charsShown - charsPerLine - j;
                            graphics.setColor(
                                    (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha,
                                    (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha,
                                    (fontColor >> 16 & 0xff) - ((fontColor >> 16 & 0xff) - (textColor >> 16 & 0xff)) / 5 * alpha
                            );
                            if (colorRanges != null) {
                                for (int k = 0; k < colorRanges.length; k += 3) {
                                    if (pos < colorRanges[k] || pos > colorRanges[k + 1]) {
                                        continue;
                                    }
                                    graphics.setColor(
                                            (colorRanges[k + 2] >> 16 & 0xff) / 5 * alpha,
                                            (colorRanges[k + 2] >> 8 & 0xff) / 5 * alpha,
                                            (colorRanges[k + 2] & 0xff) / 5 * alpha
                                    );
                                    break;
                                }
                            }
                            graphics.drawChar(textChars[pos], dialogX + 12 + j * GfxUtil.cjkCharWidth, dialogY + 27, Graphics.TOP | Graphics.LEFT);
                            ++j;
                            ++pos;
                        }
                    }
                    // The cap is 2*charsPerLine+6. The last character of a full page reaches full
                    // strength at 2*charsPerLine+4, so the cap is past that point. With
                    // charsPerLine 10 the counter stops at 26.
                    if (charsShown < (charsPerLine << 1) + 6) {
                        charsShown++;
                    }
                    pageFull = false;
                    // pos reaches the end of textChars as soon as every remaining character has
                    // started to draw. A short last page therefore counts as full before its fade
                    // has finished.
                    if (charsShown == (charsPerLine << 1) + 6 || pos >= textChars.length) {
                        pageFull = true;
                    }
                    if (pageFull) {
                        // The marker frame cycles through 0 to 3, based on blinkFrame, which
                        // updateCommands advances.
                        GfxUtil.drawImageOffsetX(graphics, pressImage, blinkFrame % 4, GameConfig.screenWidth - 16, GameConfig.screenHeight - 18, 12, 13);
                    }
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(nameBox, GameConfig.screenWidth, dialogY - 26, Graphics.TOP | Graphics.RIGHT);
                    graphics.setColor(0xfcf4cf);
                    graphics.drawString(speakerName, GameConfig.screenWidth - 50, dialogY - 24, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                // Draws full-screen text. values[0] is the background colour and values[2] is the
                // top y. Characters wrap every charsPerLine characters on 24-pixel rows with a
                // 10-pixel left margin.
                case 6: {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setColor(commands[i].values[0]);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setColor(commands[i].values[1]);
                    graphics.setFont(GfxUtil.font);
                    int m = 0;
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    for (; m < textChars.length && m < charsShown; ++m) {
                        int alpha = charsShown - m >= 5 ? 5 : charsShown - m;
                        // 3355443 is 0x333333, so a strength of 1 to 5 gives greys from 0x333333
                        // up to 0xFFFFFF. Colour ranges replace this grey the same way as in the
                        // dialog.
                        graphics.setColor(alpha * 3355443);
                        if (colorRanges != null) {
                            for (int k = 0; k < colorRanges.length; k += 3) {
                                if (m < colorRanges[k] || m > colorRanges[k + 1]) {
                                    continue;
                                }
                                graphics.setColor(
                                        (colorRanges[k + 2] >> 16 & 0xff) / 5 * alpha,
                                        (colorRanges[k + 2] >> 8 & 0xff) / 5 * alpha,
                                        (colorRanges[k + 2] & 0xff) / 5 * alpha
                                );
                                break;
                            }
                        }
                        graphics.drawChar(textChars[m], 10 + m % charsPerLine * GfxUtil.cjkCharWidth, commands[i].values[2] + m / charsPerLine * 24, Graphics.TOP | Graphics.LEFT);
                    }
                    // This counter goes up on every draw. Once all characters are drawn, m equals
                    // textChars.length, so the slot ends by itself 21 draws later unless a key
                    // ends it first.
                    if (++charsShown > m + 20) {
                        commands[i].done = true;
                    }
                    break;
                }
                // Draws a centred message box 170 pixels wide. Its height grows by 20 for each
                // extra line: three lines give a height of 72 with its top at halfHeight-36.
                case 7: {
                    boxWidth = 170;
                    boxX = GameConfig.halfWidth - 85;
                    boxY = GameConfig.halfHeight - 16 - (lines.length - 1) * 10;
                    boxHeight = 32 + (lines.length - 1) * 20;
                    // The box is drawn as three nested fills, each inset by one pixel, which gives
                    // a two-pixel border around the inner colour.
                    graphics.setClip(boxX, boxY, boxWidth, boxHeight);
                    graphics.setColor(0x1E2B);
                    graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                    graphics.setColor(0x67948D);
                    graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
                    graphics.setColor(0x3A42);
                    graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setColor(0xc3ce8e);
                    // Line n is drawn at halfHeight-9-(lines.length-1)*10+n*20, so the block of
                    // lines is centred vertically the same way as the box.
                    for (int n = 0; n < lines.length; ++n) {
                        graphics.drawString(lines[n], GameConfig.halfWidth, GameConfig.halfHeight - 9 - (lines.length - 1) * 10 + n * 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
                // Draws a bubble over the animation named by values[0] in mode values[1].
                // values[2] is the frame, which goes up by one on every draw.
                case 18: {
                    bubbleAnim.setMode(commands[i].values[1]);
                    bubbleAnim.setFrame(commands[i].values[2]++);
                    bubbleAnim.draw(graphics, getAnimation(commands[i].values[0]).x, getAnimation(commands[i].values[0]).y);
                    break;
                }
                // Draws the choice box. values[0..3] are the bounds, values[4] is the option count
                // and values[5] the highlighted option, followed by each option's length and
                // characters.
                case 39: {
                    boxX = commands[i].values[0];
                    boxY = commands[i].values[1];
                    boxWidth = commands[i].values[2];
                    boxHeight = commands[i].values[3];
                    graphics.setClip(boxX, boxY, boxWidth, boxHeight);
                    graphics.setColor(0x1E2B);
                    graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                    graphics.setColor(0x67948D);
                    graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
                    graphics.setColor(0x3A42);
                    graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
                    int pos = 6;
                    int line = 0;
                    // each option: a length followed by its characters, centred when shorter than a line
                    for (int option = 0; option < commands[i].values[4]; ++option) {
                        int col = 0;
                        int firstLine = line;
                        // The value is one more than the length because the loop pre-decrements.
                        // The body therefore runs exactly length times, and not at all for length
                        // 0.
                        int remaining = commands[i].values[pos++] + 1;
                        // Options shorter than a row are indented to centre them. For example,
                        // with charsPerLine 10, a length of 4 and a 16-pixel character, the indent
                        // is 48.
                        int indent = remaining - 1 >= charsPerLine ? 0 : (charsPerLine - (remaining - 1)) * GfxUtil.cjkCharWidth / 2;
                        graphics.setColor(0xc3ce8e);
                        while (--remaining != 0) {
                            graphics.drawChar((char) commands[i].values[pos++], commands[i].values[0] + 8 + indent + col * GfxUtil.cjkCharWidth, commands[i].values[1] + 8 + line * GfxUtil.lineHeight, 0);
                            // A row normally wraps after charsPerLine characters. When the
                            // character just drawn was the last one, the limit is charsPerLine+1,
                            // so an option that exactly fills a row does not open an empty row.
                            if (++col == (remaining == 1 ? charsPerLine + 1 : charsPerLine)) {
                                col = 0;
                                ++line;
                                // The indent for the next row is worked out from the characters
                                // still left, so a short final row is centred as well.
                                indent = remaining - 1 >= charsPerLine ? 0 : (charsPerLine - (remaining - 1)) * GfxUtil.cjkCharWidth / 2;
                            }
                        }
                        // Each option ends on its own row, so the next option starts on a new
                        // line.
                        ++line;
                        // The highlighted option gets a frame covering the rows from firstLine up
                        // to the current line.
                        if (commands[i].values[5] == option) {
                            graphics.setColor(0xfff685);
                            graphics.drawRect(commands[i].values[0] + 4, commands[i].values[1] + 6 + firstLine * GfxUtil.lineHeight, commands[i].values[2] - 9, (line - firstLine) * GfxUtil.lineHeight);
                        }
                    }
                    break;
                }
                // Draws the fade. values[3] onward is a band of ARGB pixels screenWidth wide and
                // 16 rows high. The band is repeated at every 16-pixel step, with
                // (screenHeight>>4)+1 bands so that a partial band at the bottom is still covered.
                case 41: {
                    for (int row = 0; row < (GameConfig.screenHeight >> 4) + 1; ++row) {
                        graphics.drawRGB(commands[i].values, 3, GameConfig.screenWidth, 0, row << 4, GameConfig.screenWidth, 16, true);
                    }
                    break;
                }
                // Draws the button prompt next to the target animation. The offset depends on the
                // code in values[1]: 64 above for -1, 5 below for -2, and 30 to the left or right
                // and 20 up for -3 or -4.
                case 47: {
                    buttonAnim.advance();
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    switch (commands[i].values[1]) {
                        case -1: {
                            buttonAnim.draw(graphics, getAnimation(commands[i].values[0]).x, getAnimation(commands[i].values[0]).y - 64);
                            break;
                        }
                        case -2: {
                            buttonAnim.draw(graphics, getAnimation(commands[i].values[0]).x, getAnimation(commands[i].values[0]).y + 5);
                            break;
                        }
                        case -3: {
                            buttonAnim.draw(graphics, getAnimation(commands[i].values[0]).x - 30, getAnimation(commands[i].values[0]).y - 20);
                            break;
                        }
                        case -4: {
                            buttonAnim.draw(graphics, getAnimation(commands[i].values[0]).x + 30, getAnimation(commands[i].values[0]).y - 20);
                            break;
                        }
                    }
                    break;
                }
                case 51: {
                    cgScene.render(graphics);
                    break;
                }
                case 52: {
                    subtitle.drawPanel(graphics);
                    break;
                }
            }
            ++i;
        }
    }
    /**
     * This text is printed by the error handler in loadScene to show how far loading got.
     */
    public static String initStage = "";
    /**
     * Holds the last opcode read. runScript negates command opcodes so the switch can use positive
     * case labels.
     */
    public static int opCode = 0;
    /**
     * Decodes the line at lineIndex and then advances lineIndex. A line may chain several
     * commands, each read from the current position i. Some commands return and drop the rest of
     * the line. The branch opcodes set rerun, so the next line runs within the same call. Once the
     * lines run out, scriptDone is set and sceneState goes back to subState.
     */
    private static void runScript() {
        try {
            boolean rerun = false;
            if (lineIndex < currentScript.length) {
                // Resetting the counter means any text slot this line creates begins revealing
                // from zero.
                charsShown = 0;
                // lineIndex advances before decoding, so a line that throws is still used up and
                // is not tried again.
                byte[] script = currentScript[lineIndex++];
                int i = 0;
                while (i < script.length) {
                    opCode = script[i++];
                    // non-negative opcodes start a dialog line, negative ones are commands
                    if (opCode >= 0) {
                        // Any earlier portrait is released even when the new line has no portrait.
                        if (portraitAnim != null) {
                            portraitAnim.release();
                            portraitAnim = null;
                        }
                        // A dialog line holds a portrait mode byte, a speaker index, a bubble mode
                        // (-1 for none) and a colour range count. Then come 7-byte ranges, a name
                        // of 2-byte characters ended by -230, and the rest of the line as 2-byte
                        // text characters. An opcode of 0 means no portrait.
                        byte b = script[i++];
                        if (opCode > 0) {
                            portraitAnim = new Animation("/animationFile/ap" + opCode, 0);
                            portraitAnim.setMode(b);
                        }
                        speakerIndex = script[i++];
                        bubbleVisible = (b = script[i++]) != -1;
                        if (bubbleVisible) {
                            bubbleAnim.setMode(b);
                        }
                        textOffset = 0;
                        colorRanges = null;
                        if ((b = script[i++]) > 0) {
                            // Each range takes 7 bytes: a start byte, an end byte and a four-byte
                            // colour. Java evaluates the script[i++] arguments from left to right.
                            colorRanges = new int[b * 3];
                            int k = 0;
                            for (int j = 0; j < colorRanges.length; j += 3) {
                                colorRanges[k++] = script[i++];
                                colorRanges[k++] = script[i++];
                                colorRanges[k] = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                                k++;
                            }
                        }
                        short s;
                        // speaker name ends with the marker -230
                        while ((s = GfxUtil.bytesToShort(script[i++], script[i++])) != -230) {
                            textBuilder.append((char) s);
                        }
                        speakerName = "";
                        speakerName = textBuilder.toString();
                        // textBuilder is shared by every dialog line, so it is emptied once the
                        // name has been copied out.
                        textBuilder.delete(0, textBuilder.length());
                        textChars = null;
                        // The shift binds more loosely than the subtraction, so this is (bytes
                        // left)/2. For example, 20 remaining bytes give 10 characters.
                        textChars = new char[script.length - i >> 1];
                        for (int j = 0; i < script.length; ++j) {
                            s = GfxUtil.bytesToShort(script[i++], script[i++]);
                            textChars[j] = (char) s;
                        }
                        charsPerLine = (GameConfig.screenWidth - 8) / GfxUtil.cjkCharWidth - 1;
                        // Every byte has been read at this point, so continue ends the loop and
                        // the dialog slot holds the script until onKey finishes it.
                        allocCommand().opcode = 0;
                        continue;
                    }
                    opCode = -opCode;
                    switch (opCode) {
                        // A non-negative id consumes that many of the item. Id -1 takes the amount
                        // from gold, unless GfxUtil.isLevelUnlocked(amount) is false. In that case
                        // sceneState becomes 0 and a toast message is set. Other negative ids read
                        // their five bytes and change nothing.
                        case 1: {
                            byte b = script[i++];
                            int amount = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                            if (b >= 0) {
                                ItemMenu.consumeItem(b, amount);
                                break;
                            }
                            switch (b) {
                                case -1: {
                                    if (!GfxUtil.isLevelUnlocked(amount)) {
                                        GameScreen.sceneState = 0;
                                        game.toastText = "\u91d1\u94b1\u4e0d\u8db3";
                                        break;
                                    }
                                    ItemMenu.gold -= amount;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // The byte is read unsigned. Values 201 to 255 become stat codes -55
                            // to -1, followed by a hero index and a 2-byte amount. Smaller values
                            // are item ids followed by a count byte.
                            int item = script[i++] & 0xff;
                            if (item > 200) {
                                int stat = item - 256;
                                byte hero = script[i++];
                                short value = GfxUtil.bytesToShort(script[i++], script[i++]);
                                GameScreen.heroes[hero].addStat(stat, value);
                                break;
                            }
                            ItemMenu.addItem(item, script[i++]);
                            break;
                        }
                        // This is a wait. updateCommands counts the signed byte down to zero while
                        // holding back the next line, so 10 waits ten updates and 0 or a negative
                        // value waits one.
                        case 3: {
                            Slot slot = allocCommand();
                            slot.opcode = 3;
                            slot.values = new int[]{script[i++]};
                            break;
                        }
                        case 4: {
                            overlayColor = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                            break;
                        }
                        // Pans the camera to a target tile at a given speed. values[0] and
                        // values[2] are the horizontal and vertical step counts, |delta|*24/speed,
                        // and values[1] and values[3] are the scroll codes. For example, a delta
                        // of -2 at speed 8 gives 6 steps with code 2. A speed byte of 0 throws
                        // ArithmeticException, which the handler below prints.
                        case 5: {
                            Slot slot = allocCommand();
                            slot.opcode = 5;
                            slot.values = new int[4];
                            int dx = script[i++] - MapView.cameraCol();
                            int dy = script[i++] - MapView.cameraRow();
                            MapView.scrollSpeed = script[i++];
                            slot.values[0] = Math.abs(dx) * 24 / MapView.scrollSpeed;
                            slot.values[1] = dx == 0 ? 0 : (dx > 0 ? 3 : 2);
                            slot.values[2] = Math.abs(dy) * 24 / MapView.scrollSpeed;
                            slot.values[3] = dy == 0 ? 0 : (dy > 0 ? 1 : 0);
                            break;
                        }
                        // Shows full-screen text. It reads two 4-byte colours, the colour ranges,
                        // then 2-byte characters up to the end of the line.
                        case 6: {
                            Slot slot = allocCommand();
                            slot.opcode = 6;
                            slot.values = new int[3];
                            slot.values[0] = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                            slot.values[1] = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                            colorRanges = null;
                            byte b;
                            if ((b = script[i++]) > 0) {
                                colorRanges = new int[b * 3];
                                int k = 0;
                                for (int j = 0; j < colorRanges.length; j += 3) {
                                    colorRanges[k++] = script[i++];
                                    colorRanges[k++] = script[i++];
                                    colorRanges[k] = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                                    k++;
                                }
                            }
                            textChars = null;
                            textChars = new char[script.length - i >> 1];
                            int j = 0;
                            while (i < script.length) {
                                short s = GfxUtil.bytesToShort(script[i++], script[i++]);
                                textChars[j] = (char) s;
                                ++j;
                            }
                            charsPerLine = (GameConfig.screenWidth - 20) / GfxUtil.cjkCharWidth;
                            // The shift applies to the whole difference, so the text block is
                            // centred. For example, with a screenHeight of 320, 30 characters and
                            // charsPerLine 10, the top is (320-72-24)/2 = 112.
                            slot.values[2] = GameConfig.screenHeight - textChars.length / charsPerLine * 24 - 24 >> 1;
                            break;
                        }
                        // Shows a message box. The text is split into lines of at most
                        // 160/cjkCharWidth characters, and render and updateCommands pace it.
                        case 7: {
                            allocCommand().opcode = 7;
                            colorRanges = null;
                            byte b;
                            if ((b = script[i++]) > 0) {
                                colorRanges = new int[b * 3];
                                int k = 0;
                                for (int j = 0; j < colorRanges.length; j += 3) {
                                    colorRanges[k++] = script[i++];
                                    colorRanges[k++] = script[i++];
                                    colorRanges[k] = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                                    k++;
                                }
                            }
                            textChars = null;
                            textChars = new char[script.length - i >> 1];
                            int j = 0;
                            while (i < script.length) {
                                short s = GfxUtil.bytesToShort(script[i++], script[i++]);
                                textChars[j] = (char) s;
                                ++j;
                            }
                            int perLine = 160 / GfxUtil.cjkCharWidth;
                            int col = 0;
                            int lineCount = 1;
                            // '\\' and '/' force a line break
                            for (int k = 0; k < textChars.length; ++k) {
                                if (textChars[k] == '\\' || textChars[k] == '/') {
                                    ++lineCount;
                                    col = 0;
                                    continue;
                                }
                                ++col;
                                if ((col %= perLine) != 0 || k == textChars.length - 1) continue;
                                ++lineCount;
                            }
                            lines = new String[lineCount];
                            j = 0;
                            // This pass splits the text by the same rule used to count lines, so
                            // each entry of lines gets the matching stretch of characters.
                            for (int k = 0; k < lines.length; ++k) {
                                col = 0;
                                while (j < textChars.length) {
                                    if (textChars[j] == '\\' || textChars[j] == '/') {
                                        ++j;
                                        break;
                                    }
                                    // A line starts from its first character. The break character
                                    // itself is skipped, not stored.
                                    lines[k] = col == 0 ? String.valueOf(textChars[j]) : new StringBuffer().append(lines[k]).append(textChars[j]).toString();
                                    ++col;
                                    if ((col %= perLine) != 0 || j == textChars.length - 1) {
                                        ++j;
                                        continue;
                                    }
                                    ++j;
                                    break;
                                }
                            }
                            break;
                        }
                        // Sets the target's mode and frame at once, without creating a slot.
                        case 8: {
                            byte target = script[i++];
                            byte action = script[i++];
                            getAnimation(target).setMode(action);
                            byte frame = script[i++];
                            getAnimation(target).setFrame(frame);
                            break;
                        }
                        // Moves the target. It reads the target, direction, action, speed and
                        // frame count, and stores {target, direction, speed, frames}, which
                        // updateCommands applies once per update.
                        case 9: {
                            Slot slot = allocCommand();
                            slot.opcode = 9;
                            byte target = script[i++];
                            byte direction = script[i++];
                            byte action = script[i++];
                            getAnimation(target).setMode(action);
                            slot.values = new int[]{target, direction, script[i++], script[i++]};
                            break;
                        }
                        // Places the target on a tile. x is the tile's horizontal centre and y its
                        // bottom edge, so tile (3,5) gives (84,144).
                        case 10: {
                            byte target = script[i++];
                            int x = script[i++] * 24 + 12;
                            int y = script[i++] * 24 + 24;
                            getAnimation(target).setPosition(x, y);
                            getAnimation(target).updateBounds();
                            getAnimation(target).setMode(script[i++]);
                            getAnimation(target).ready = true;
                            GameScreen.updateEntities();
                            break;
                        }
                        // Places the target at exact pixel coordinates given as two 2-byte values.
                        case 11: {
                            byte target = script[i++];
                            getAnimation(target).pixelX = GfxUtil.bytesToShort(script[i++], script[i++]);
                            getAnimation(target).pixelY = GfxUtil.bytesToShort(script[i++], script[i++]);
                            getAnimation(target).updateBounds();
                            getAnimation(target).setMode(script[i++]);
                            getAnimation(target).ready = true;
                            GameScreen.updateEntities();
                            break;
                        }
                        // Hides the target by moving it to (-1000,-1000) instead of removing it.
                        case 12: {
                            byte target = script[i++];
                            getAnimation(target).setPosition(-1000, -1000);
                            getAnimation(target).updateBounds();
                            break;
                        }
                        case 13: {
                            byte target = script[i++];
                            byte action = script[i++];
                            getAnimation(target).setMode(action);
                            break;
                        }
                        // A frame count of -1 sets looping with no slot. Any other count creates a
                        // slot that advances the animation that many times while holding back the
                        // script.
                        case 14: {
                            byte target = script[i++];
                            byte frames;
                            if ((frames = script[i++]) == -1) {
                                getAnimation(target).looping = true;
                                break;
                            }
                            Slot slot = allocCommand();
                            slot.opcode = 14;
                            slot.values = new int[]{target, frames};
                            break;
                        }
                        case 15: {
                            getAnimation(script[i++]).looping = false;
                            break;
                        }
                        case 16: {
                            getAnimation(script[i++]).cameraFollow = true;
                            break;
                        }
                        case 17: {
                            getAnimation(script[i++]).cameraFollow = false;
                            break;
                        }
                        case 18: {
                            Slot slot = allocCommand();
                            // Holds {target, mode, starting frame 0}. Opcode 19 ends the first
                            // bubble slot that has the same target.
                            slot.opcode = 18;
                            slot.values = new int[]{script[i++], script[i++], 0};
                            break;
                        }
                        case 19: {
                            byte target = script[i++];
                            for (int j = 0; j < commands.length; ++j) {
                                if (commands[j] == null || commands[j].opcode != 18 || commands[j].values[0] != target) continue;
                                commands[j].done = true;
                                break;
                            }
                            break;
                        }
                        // Sets the scene number and entry index that loadScene reads, then asks
                        // the canvas for scene 4.
                        case 20: {
                            GameConfig.sceneNumber = script[i++];
                            GameConfig.entryIndex = script[i++];
                            GameMIDlet.canvas.switchScene(4);
                            break;
                        }
                        // The flag index is read unsigned, so -56 becomes 200. NPCs are refreshed
                        // after the change.
                        case 21: {
                            int flag = script[i++];
                            byte value = script[i++];
                            if (flag < 0) {
                                flag += 256;
                            }
                            GameScreen.missionData[flag] = value;
                            GameScreen.refreshNpcs();
                            break;
                        }
                        case 22: {
                            shakeParams[0] = script[i++];
                            shakeParams[1] = script[i++];
                            shakeParams[2] = script[i++];
                            shakeParams[3] = 0;
                            shaking = true;
                            break;
                        }
                        // Sets up a scripted battle. It reads the monster count, two type bytes
                        // per monster, the reward count and skipped rewards, then an escape flag.
                        // Random spawning is turned off, and GameScreen.loading is set.
                        case 23: {
                            byte monsterCount = script[i++];
                            BattleScreen.monsters = new Enemy[monsterCount];
                            BattleScreen.monsterTypes = new byte[monsterCount * 2];
                            for (int k = 0; k < monsterCount * 2; k += 2) {
                                BattleScreen.monsterTypes[k] = script[i++];
                                BattleScreen.monsterTypes[k + 1] = script[i++];
                            }
                            byte rewardCount = script[i++];
                            BattleScreen.rewards = null;
                            // reward entries are skipped
                            for (int j = 0; j < rewardCount; ++j) {
                                i++;
                            }
                            BattleScreen.escapeAllowed = script[i++] != 0;
                            BattleScreen.randomSpawn = false;
                            GameScreen.loading = true;
                            break;
                        }
                        // Returns before any later bytes of the line are read. The line stays used
                        // up because lineIndex has already moved on.
                        case 24: {
                            GameScreen.loading = true;
                            return;
                        }
                        // Stores a 2-byte value and a byte as the battle's script trigger, and
                        // returns sceneState to subState.
                        case 25: {
                            BattleScreen.scriptTrigger = new int[]{GfxUtil.bytesToShort(script[i++], script[i++]), script[i++]};
                            GameScreen.sceneState = GameScreen.subState;
                            break;
                        }
                        case 26: {
                            game.upgradeScreen = null;
                            game.upgradeScreen = new EquipUpgradeScreen();
                            // i is not advanced because the method returns straight after, and
                            // nothing else on the line is read.
                            game.upgradeScreen.open(script[i]);
                            GameScreen.sceneState = 7;
                            return;
                        }
                        // Adds a hero to the party. If a member with that typeIndex is already
                        // present, only the trails are reset. Otherwise
                        // MainMenuScreen.heroes[heroId] is added at the end of a copy one longer.
                        case 27: {
                            boolean inParty = false;
                            byte heroId = script[i++];
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                if (GameScreen.heroes[k].typeIndex != heroId) continue;
                                inParty = true;
                                break;
                            }
                            if (inParty) {
                                for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                    GameScreen.heroes[k].trailIndex = 0;
                                }
                                break;
                            }
                            Actor2[] actors = new Actor2[GameScreen.heroes.length + 1];
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                actors[k] = GameScreen.heroes[k];
                            }
                            actors[actors.length - 1] = MainMenuScreen.heroes[heroId];
                            GameScreen.heroes = actors;
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                GameScreen.heroes[k].trailIndex = 0;
                            }
                            break;
                        }
                        // Removes a hero. Every member is first moved onto the first hero's
                        // position, mode and frame. Then the others are copied into an array one
                        // shorter, which expects exactly one member with that typeIndex.
                        case 28: {
                            byte heroId = script[i++];
                            for (int j = 0; j < GameScreen.heroes.length; ++j) {
                                GameScreen.heroes[j].trailIndex = 0;
                                GameScreen.heroes[j].setPosition(GameScreen.heroes[0].pixelX, GameScreen.heroes[0].pixelY);
                                GameScreen.heroes[j].setMode(GameScreen.heroes[0].mode);
                                GameScreen.heroes[j].setFrame(GameScreen.heroes[0].step);
                            }
                            Actor2[] actors = new Actor2[GameScreen.heroes.length - 1];
                            int j = 0;
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                if (GameScreen.heroes[k].typeIndex == heroId) continue;
                                actors[j++] = GameScreen.heroes[k];
                            }
                            GameScreen.heroes = actors;
                            break;
                        }
                        // The current weather is released before the new type is set up.
                        case 29: {
                            GameScreen.releaseWeather(GameScreen.weatherType);
                            GameScreen.initWeather(script[i++]);
                            break;
                        }
                        case 30: {
                            musicId = script[i++];
                            musicType = script[i++];
                            // The file name is the music id followed by .mid when musicType is 0,
                            // and by .mp3 otherwise.
                            GameConfig.music.fileName = musicType == 0 ? new StringBuffer().append(musicId).append(".mid").toString() : new StringBuffer().append(musicId).append(".mp3").toString();
                            GameConfig.music.stop();
                            // The track is always stopped, but it is restarted only when
                            // GameConfig.musicOn is set.
                            if (GameConfig.musicOn) {
                                GameConfig.music.play(-1);
                                GameConfig.music.resume();
                                break;
                            }
                            break;
                        }
                        // Ids below missionStates.length mark a main mission, and larger ids are
                        // offset into subMissionStates. With 10 main missions, id 12 sets
                        // subMissionStates[2] to 1.
                        case 31: {
                            int[] array;
                            int index;
                            byte mission;
                            if ((mission = script[i++]) < GameScreen.missionStates.length) {
                                array = GameScreen.missionStates;
                                index = mission;
                            } else {
                                array = GameScreen.subMissionStates;
                                index = mission - GameScreen.missionStates.length;
                            }
                            array[index] = 1;
                            GameScreen.showNewMission = true;
                            break;
                        }
                        // Sets the mission to 2, using the same split between main and sub
                        // missions as opcode 31.
                        case 32: {
                            byte mission;
                            if ((mission = script[i++]) >= GameScreen.missionStates.length) {
                                GameScreen.subMissionStates[mission - GameScreen.missionStates.length] = 2;
                                break;
                            }
                            GameScreen.missionStates[mission] = 2;
                            break;
                        }
                        case 34:
                        case 35:
                        case 36: {
                            // conditional branch: test the condition, otherwise skip to the next branch or the end marker
                            if (!branchTaken) {
                                check: while (true) {
                                    // The condition is read again from index 2 of whichever line
                                    // script now holds. After a failed test this can be a later 35
                                    // line found by the skip loop. script[1] gives the kind of
                                    // test.
                                    i = 2;
                                    byte kind;
                                    if ((kind = script[1]) == 2) {
                                        if (selectedOption == script[i++]) {
                                            branchTaken = true;
                                            break;
                                        }
                                    }
                                    // The && stops the byte from being read unless kind is 3.
                                    if (kind == 3 && BattleScreen.battleResult == script[i++]) {
                                        branchTaken = true;
                                        break;
                                    }
                                    // Every (flag, value) pair must match missionData. The first
                                    // mismatch leaves the labelled block, so the branch is not
                                    // taken.
                                    if (kind == 4) test: {
                                        byte flagCount = script[i++];
                                        for (int j = 0; j < flagCount; ++j) {
                                            int flag;
                                            if ((flag = script[i++]) < 0) {
                                                flag += 256;
                                            }
                                            if (GameScreen.missionData[flag] != script[i++]) {
                                                break test;
                                            }
                                        }
                                        branchTaken = true;
                                        break;
                                    }
                                    // Skips lines without running them. A 37 line ends the block,
                                    // a 36 line enters that branch unconditionally, and a 35 line
                                    // loops back to test its own condition.
                                    do {
                                        opCode = -(script = currentScript[lineIndex++])[0];
                                        if (opCode == 37) {
                                            branchTaken = false;
                                            break check;
                                        }
                                        if (opCode == 36) {
                                            branchTaken = true;
                                            break check;
                                        }
                                    } while (opCode != 35);
                                }
                            } else {
                                // An earlier branch has already run, so reaching another branch
                                // line means skipping every line up to and including the 37 end
                                // marker.
                                do {
                                    opCode = -(script = currentScript[lineIndex++])[0];
                                } while (opCode != 37);
                                branchTaken = false;
                            }
                            // rerun makes runScript call itself once this line is done. The chosen
                            // branch body, or the line after the block, then runs in the same
                            // update.
                            rerun = true;
                            continue;
                        }
                        case 37: {
                            branchTaken = false;
                            break;
                        }
                        case 38: {
                            GameMIDlet.canvas.switchScene(3);
                            return;
                        }
                        // Builds a choice box. It reads the option count, a total character count
                        // used to size values, and then each option's length and 2-byte
                        // characters.
                        case 39: {
                            int lineCount = 0;
                            charsPerLine = 160 / GfxUtil.cjkCharWidth;
                            Slot slot = allocCommand();
                            slot.opcode = 39;
                            byte options = script[i++];
                            int chars = script[i++] & 0xff;
                            slot.values = null;
                            slot.values = new int[6 + options + chars];
                            slot.values[4] = options;
                            slot.values[5] = 0;
                            int pos = 6;
                            for (int k = 0; k < options; ++k) {
                                int length = script[i++] & 0xff;
                                slot.values[pos++] = length;
                                for (int m = 0; m < length; ++m) {
                                    slot.values[pos++] = GfxUtil.bytesToShort(script[i++], script[i++]);
                                }
                                // Each option takes the ceiling of length/charsPerLine rows. For
                                // example, with charsPerLine 10, lengths 4 and 13 need 1+2 = 3
                                // rows.
                                lineCount += length / charsPerLine + (length % charsPerLine == 0 ? 0 : 1);
                            }
                            // The box is 176 pixels wide, centred on screen, with 8 pixels of
                            // padding above and below the rows.
                            slot.values[0] = GameConfig.screenWidth - 176 >> 1;
                            slot.values[1] = GameConfig.screenHeight - lineCount * GfxUtil.lineHeight - 16 >> 1;
                            slot.values[2] = 176;
                            slot.values[3] = lineCount * GfxUtil.lineHeight + 16;
                            break;
                        }
                        // Builds a fade. values[0] is the direction: +1 when the flag byte is 0,
                        // starting transparent, and -1 otherwise, starting opaque. values[1] is
                        // the current alpha and values[2] counts the steps. From index 3 come
                        // screenWidth*16 pixels of the colour.
                        case 41: {
                            int color = GfxUtil.bytesToInt(script[i++], script[i++], script[i++], script[i++]);
                            int alpha = script[i++] == 0 ? 0 : 255;
                            Slot slot = allocCommand();
                            slot.opcode = 41;
                            slot.values = new int[GameConfig.screenWidth * 16 + 3];
                            slot.values[0] = alpha == 0 ? 1 : -1;
                            slot.values[1] = alpha;
                            for (int j = 3; j < slot.values.length; ++j) {
                                slot.values[j] = alpha << 24 | color & 0xffffff;
                            }
                            break;
                        }
                        // Jumps to another script. It reads the script id into startScript and the
                        // start line passed to playScriptAt, then returns so nothing more of the
                        // old line is decoded.
                        case 42: {
                            startScript = script[i++];
                            playScriptAt(script[i]);
                            return;
                        }
                        case 43: {
                            bannerState = 1;
                            break;
                        }
                        case 44: {
                            bannerState = 2;
                            break;
                        }
                        // Starts a free-walk section. updateCommands lets the hero move while this
                        // slot is active, without holding back the script, and opcode 46 ends it.
                        case 45: {
                            allocCommand().opcode = 45;
                            buttonAnim = new Animation("/animationFile/anniu", 0);
                            break;
                        }
                        // Ends every free-walk slot, not only the first, and releases the shared
                        // button animation.
                        case 46: {
                            for (int j = 0; j < commands.length; ++j) {
                                if (commands[j] == null || commands[j].opcode != 45) continue;
                                commands[j].done = true;
                            }
                            if (buttonAnim != null) {
                                buttonAnim.release();
                                buttonAnim = null;
                            }
                            break;
                        }
                        // Shows a key prompt over the target. Direction bytes 0 to 3 map to prompt
                        // codes -1 to -4 and button animation modes 2, 8, 4 and 6. It needs
                        // buttonAnim to have been loaded by opcode 45. onKeyReleased ends the
                        // prompt when the released key normalises to the stored code.
                        case 47: {
                            Slot slot = allocCommand();
                            slot.opcode = 47;
                            slot.values = new int[]{script[i++], 0};
                            switch (script[i++]) {
                                case 0: {
                                    slot.values[1] = -1;
                                    buttonAnim.setMode(2);
                                    break;
                                }
                                case 1: {
                                    slot.values[1] = -2;
                                    buttonAnim.setMode(8);
                                    break;
                                }
                                case 2: {
                                    slot.values[1] = -3;
                                    buttonAnim.setMode(4);
                                    break;
                                }
                                case 3: {
                                    slot.values[1] = -4;
                                    buttonAnim.setMode(6);
                                    break;
                                }
                            }
                            break;
                        }
                        // The opcode carries one operand byte, which is skipped.
                        case 48: {
                            ++i;
                            break;
                        }
                        // Feeds a key event to the game as if it had happened in scene state
                        // state. Codes 1 to 7 are negated, and afterwards sceneState is forced to
                        // 1.
                        case 49: {
                            byte state = script[i++];
                            byte event = script[i++];
                            // codes 1..7 are passed on negated
                            if (event >= 1 && event <= 7) {
                                event = (byte) -event;
                            }
                            GameScreen.sceneState = state;
                            game.onKey(event);
                            GameScreen.sceneState = 1;
                            break;
                        }
                        case 50: {
                            byte b = script[i++];
                            MainCanvas.splashRenderer.selectProduct(b);
                            break;
                        }
                        // Starts a CG scene. Its slot is updated, drawn and given keys until the
                        // scene reports that it has finished.
                        case 51: {
                            cgIndex = script[i++];
                            allocCommand().opcode = 51;
                            cgScene = new CgScene(cgIndex);
                            break;
                        }
                        // The first operand byte is skipped. The count byte is read unsigned, and
                        // each text is a signed length byte followed by that many 2-byte
                        // characters.
                        case 52: {
                            i++;
                            String[] texts = new String[script[i++] & 0xff];
                            for (int j = 0; j < texts.length; ++j) {
                                byte length = script[i++];
                                for (int k = 0; k < length; ++k) {
                                    texts[j] = k == 0 ? String.valueOf((char) GfxUtil.bytesToShort(script[i++], script[i++])) : (new StringBuffer().append(texts[j]).append((char) GfxUtil.bytesToShort(script[i++], script[i++])).toString());
                                }
                            }
                            allocCommand().opcode = 52;
                            subtitle = new TextPanel(texts);
                            break;
                        }
                        case 53: {
                            Actor2.restoreParty(script[i++]);
                            break;
                        }
                    }
                }
            } else {
                // With no lines left, the script is marked done and sceneState goes back to the
                // state saved in subState.
                scriptDone = true;
                GameScreen.sceneState = GameScreen.subState;
            }
            if (rerun) {
                runScript();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ScriptSystem have a Error at: update()->SS_NATRAL:").append("-------------->>Error").toString());
            e.printStackTrace();
            return;
        }
    }
    /**
     * Marks every slot done but keeps the objects, so allocCommand can reuse them.
     */
    private static void clearCommands() {
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] == null) continue;
            commands[i].done = true;
        }
    }
    public static final boolean startScriptOnHit(int hit) {
        if (hit > 1) {
            playScriptAt(0);
            return true;
        }
        return false;
    }
    /**
     * Passes a key press to every active slot, so more than one slot can react to the same key.
     */
    public static final void onKey(int key) {
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] == null || commands[i].done) continue;
            switch (commands[i].opcode) {
                case 0: {
                    // Keys are ignored while the speech bubble is still animating.
                    if (bubbleVisible && bubbleAnim.mode != 0) break;
                    // A full page either turns by two rows or ends the dialog. For example, with
                    // charsPerLine 10 and 35 characters, the offset goes from 0 to 20, and the
                    // next press ends the slot because 40 is not below 35.
                    if (pageFull) {
                        if (textOffset + (charsPerLine << 1) < textChars.length) {
                            charsShown = 0;
                            textOffset += charsPerLine << 1;
                            break;
                        }
                        commands[i].done = true;
                        break;
                    }
                    // A press during the reveal jumps straight to the cap, so render treats the
                    // page as full on its next draw.
                    charsShown = (charsPerLine << 1) + 6;
                    break;
                }
                // Key -5 confirms the highlighted option into selectedOption. Keys -2 and -1 move
                // the highlight and wrap around, so with 3 options, -2 from option 2 goes to 0.
                case 39: {
                    switch (key) {
                        case -5: {
                            selectedOption = commands[i].values[5];
                            commands[i].done = true;
                            break;
                        }
                        case -2: {
                            commands[i].values[5] = ++commands[i].values[5] >= commands[i].values[4] ? 0 : commands[i].values[5];
                            break;
                        }
                        case -1: {
                            commands[i].values[5] = --commands[i].values[5] < 0 ? commands[i].values[4] - 1 : commands[i].values[5];
                        }
                    }
                    break;
                }
                // The first press shows every character. Later presses end the slot only after
                // render has counted more than ten draws past the last character.
                case 6: {
                    if (charsShown < textChars.length) {
                        charsShown = textChars.length;
                        break;
                    }
                    if (charsShown > textChars.length + 10) {
                        commands[i].done = true;
                    }
                    break;
                }
                // The box ignores keys until updateCommands has counted it past 7 updates.
                case 7: {
                    if (charsShown <= 7) break;
                    commands[i].done = true;
                    break;
                }
                // Key -6 closes the panel. Key -7 closes it and also sets sceneState to 0.
                case 52: {
                    if (key == -6) {
                        commands[i].done = true;
                        break;
                    }
                    if (key != -7) break;
                    commands[i].done = true;
                    GameScreen.sceneState = 0;
                    break;
                }
                // Key -7 ends the slot only once the CG scene reports that it has finished. Every
                // other key is passed to the scene.
                case 51: {
                    if (key == -7) {
                        if (cgScene.isFinished()) {
                            commands[i].done = true;
                        }
                        break;
                    }
                    cgScene.onKey(key);
                }
            }
        }
    }
    /**
     * Only the key prompts of opcode 47 react to key release.
     */
    public static final void onKeyReleased(int key) {
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] == null || commands[i].done) continue;
            switch (commands[i].opcode) {
                case 47: {
                    if (KeyInput.normalizeKey(key) != commands[i].values[1]) break;
                    commands[i].done = true;
                    break;
                }
            }
        }
    }

    /**
     * Advances every active slot once and runs the next script line only when none of them blocks.
     * Call playScriptAt or playScriptData first, so that currentScript is set.
     */
    public static final void updateCommands() {
        // While the bars animate, slots are frozen and no line runs.
        if (bannerState != 0) {
            return;
        }
        // Every opcode that reaches runNext = next sets next to false. The next line therefore
        // waits for any active slot except those handled by continue.
        boolean runNext = true;
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] == null || commands[i].done) continue;
            boolean next;
            switch (commands[i].opcode) {
                case 0: {
                    // The counter wraps to keep it small. It only drives the four-frame page
                    // marker.
                    if (++blinkFrame > 100000) {
                        blinkFrame = 0;
                    }
                    next = false;
                    break;
                }
                case 3: {
                    if (--commands[i].values[0] <= 0) {
                        commands[i].done = true;
                    }
                    next = false;
                    break;
                }
                // Each update takes one step on each axis that still has steps left. When both
                // counts are used up, the normal scroll speed comes back and the slot ends.
                case 5: {
                    if (commands[i].values[0] > 0) {
                        --commands[i].values[0];
                        MapView.scroll(commands[i].values[1]);
                    }
                    if (commands[i].values[2] > 0) {
                        --commands[i].values[2];
                        MapView.scroll(commands[i].values[3]);
                    }
                    if (commands[i].values[0] <= 0 && commands[i].values[2] <= 0) {
                        MapView.scrollSpeed = MapView.defaultScrollSpeed;
                        commands[i].done = true;
                    }
                    next = false;
                    break;
                }
                case 6: {
                    next = false;
                    break;
                }
                // The message box closes by itself on the 21st update after its line ran, because
                // runScript reset charsShown to 0.
                case 7: {
                    if (++charsShown > 20) {
                        commands[i].done = true;
                    }
                    next = false;
                    break;
                }
                // Moves the target by its direction and speed on every update. If the target has
                // cameraFollow set, the map scrolls with it at the same speed.
                case 9: {
                    getAnimation(commands[i].values[0]).move(commands[i].values[1], commands[i].values[2]);
                    getAnimation(commands[i].values[0]).advance();
                    getAnimation(commands[i].values[0]).updateBounds();
                    getAnimation(commands[i].values[0]).ready = true;
                    if (getAnimation(commands[i].values[0]).cameraFollow) {
                        MapView.scrollSpeed = commands[i].values[2];
                        MapView.scroll(commands[i].values[1]);
                    }
                    if (--commands[i].values[3] <= 0) {
                        MapView.scrollSpeed = MapView.defaultScrollSpeed;
                        commands[i].done = true;
                    }
                    next = false;
                    break;
                }
                case 14: {
                    getAnimation(commands[i].values[0]).advance();
                    if (--commands[i].values[1] <= 0) {
                        commands[i].done = true;
                    }
                    next = false;
                    break;
                }
                case 39: {
                    next = false;
                    break;
                }
                // The alpha changes by 25 in the fade direction on each update, for ten updates:
                // from 0 up to 250, or from 255 down to 5. The pixel band is rewritten with the
                // new alpha each time.
                case 41: {
                    commands[i].values[1] = commands[i].values[1] + commands[i].values[0] * 25;
                    int n = 3;
                    while (n < commands[i].values.length) {
                        commands[i].values[n] = commands[i].values[1] << 24 | commands[i].values[n++] & 0xffffff;
                    }
                    // A fade that goes from transparent to opaque leaves its colour as the
                    // overlay, so the screen stays covered once the slot ends.
                    if (++commands[i].values[2] == 10) {
                        commands[i].done = true;
                        if (commands[i].values[0] == 1) {
                            overlayColor = commands[i].values[3] & 0xffffff;
                        }
                    } else {
                        runNext = false;
                    }
                    // A fade from opaque to transparent clears the overlay on its first update, so
                    // only the fading band is drawn.
                    if (commands[i].values[0] == -1 && overlayColor != -1) {
                        overlayColor = -1;
                    }
                    // continue skips runNext = next. A fade holds back the script only through the
                    // runNext = false set while it is unfinished.
                    continue;
                }
                // A free-walk slot lets the hero move with the current key state without holding
                // back the script.
                case 45: {
                    game.moveHero(KeyInput.keyState, true);
                    GameScreen.updateEntities();
                    continue;
                }
                case 47: {
                    next = false;
                    break;
                }
                // A CG scene is updated and then falls into the case below, so it blocks the
                // script the same way a subtitle panel does.
                case 51:
                    cgScene.update();
                case 52: {
                    next = false;
                    break;
                }
                // Other opcodes, such as 18, do not block and need no per-update work here.
                default: {
                    continue;
                }
            }
            runNext = next;
        }
        GameScreen.updateEntities();
        if (runNext) {
            runScript();
        }
    }

    /**
     * Zero and above index GameScreen.activeSprites. A negative index -k selects
     * GameScreen.heroes[k-1], so -1 is the first hero.
     */
    private static Animation getAnimation(int index) {
        if (index >= 0) {
            return GameScreen.activeSprites[index];
        }
        return GameScreen.heroes[Math.abs(index) - 1];
    }

    /**
     * These two colours are the ends of the dialog fade-in ramp. render reads only their red
     * bytes.
     */
    public static int fontColor = 0;
    public static int textColor = 0xffffff;
    /**
     * Holds the lines of the message box that opcode 7 splits and render draws.
     */
    public static String[] lines = null;
    public static int blinkFrame = 0;
    /**
     * Clears the per-scene script state before a new scene loads. It leaves the command slots
     * alone; playScriptAt and playScriptData retire those.
     */
    public static final void reset() {
        sceneName = "";
        mapId = 0;
        musicId = 0;
        viewCol = 0;
        viewRow = 0;
        if (scripts != null) {
            scripts.clear();
        }
        startScript = 0;
        charsShown = 0;
        pressImage = null;
        pendingList.removeAllElements();
        overlayColor = -1;
        shaking = false;
        textChars = null;
        colorRanges = null;
        textOffset = 0;
        speakerName = "";
        charsPerLine = 0;
        pageFull = false;
        if (cacheAnim != null) {
            cacheAnim.release();
            cacheAnim = null;
        }
        opCode = 0;
        lineIndex = 0;
        blinkFrame = 0;
        branchTaken = false;
        selectedOption = -1;
        bannerState = 0;
    }
    /**
     * Sets startScript before calling this, because the script is looked up by that id while
     * startLine only chooses where in it to begin.
     */
    public static final void playScriptAt(int startLine) {
        scriptDone = false;
        ensurePressImage();
        clearCommands();
        branchTaken = false;
        lineIndex = startLine;
        currentScript = (byte[][]) scripts.get(Integer.toString(startScript));
    }
    public static final void playScriptData(byte[][] script) {
        scriptDone = false;
        ensurePressImage();
        clearCommands();
        branchTaken = false;
        lineIndex = 0;
        currentScript = script;
    }
    private static void ensurePressImage() {
        if (pressImage == null) {
            pressImage = GfxUtil.loadImage("/press.png");
        }
    }
    public static int lineIndex = 0;
    /**
     * Reads /scene/<sceneNumber>.sbin in a fixed order: header, encounter table, entry points,
     * zones, NPCs, boxes, triggers, monsters and scripts. Each count is a signed byte, so every
     * section is read in full to keep the stream aligned. When an entry condition matches, its
     * script starts.
     */
    public static final void loadScene() {
        boolean found = false;
        // The String class is used only to find the resource. The path begins with a slash, so it
        // is taken from the root.
        DataInputStream din = new DataInputStream(" ".getClass().getResourceAsStream(new StringBuffer().append("/scene/").append(GameConfig.sceneNumber).append(".sbin").toString()));
        byte monsterVariant = 0;
        try {
            System.out.println("===1");
            sceneName = din.readUTF();
            mapId = din.readByte();
            musicId = din.readByte();
            din.readByte();
            GameScreen.monsters = null;
            byte encounterSize;
            // The size includes the variant byte. A size of 4 reads one variant byte and three
            // table bytes.
            if ((encounterSize = din.readByte()) != 0) {
                monsterVariant = din.readByte();
                encounterTable = new byte[encounterSize - 1];
                for (int i = 0; i < encounterSize - 1; ++i) {
                    encounterTable[i] = din.readByte();
                }
            }
            System.out.println("===2");
            byte entryCount = din.readByte();
            System.out.println("===3");
            // only the entry point matching GameConfig.entryIndex is used, the rest are skipped
            for (int i = 0; i < entryCount; ++i) {
                // The entry that matches GameConfig.entryIndex reads five bytes: view column, view
                // row, hero column, hero row and facing. Then come its conditions as (flag, value,
                // script id) triples. Every other entry skips the same five bytes and count*3
                // bytes.
                if (i == GameConfig.entryIndex) {
                    viewCol = din.readByte();
                    viewRow = din.readByte();
                    int col = din.readByte();
                    int row = din.readByte();
                    // A hero tile of (0,0) means the hero starts on the view tile.
                    if (col == 0 && row == 0) {
                        col = viewCol;
                        row = viewRow;
                    }
                    MainMenuScreen.heroes[0].setPosition(col * 24 + 12, row * 24 + 24);
                    MainMenuScreen.heroes[0].setMode(din.readByte() + 4);
                    byte conditionCount = din.readByte();
                    found = false;
                    for (int j = 0; j < conditionCount; ++j) {
                        int flag = din.readByte();
                        byte value = din.readByte();
                        byte scriptId = din.readByte();
                        if (flag < 0) {
                            flag += 256;
                        }
                        // The first condition whose mission flag matches chooses the start script.
                        // Later triples are still read so the stream stays aligned.
                        if (!found && GameScreen.missionData[flag] == value) {
                            startScript = scriptId;
                            found = true;
                        }
                    }
                    continue;
                }
                din.readByte();
                din.readByte();
                din.readByte();
                din.readByte();
                din.readByte();
                din.skip(din.readByte() * 3);
            }
            System.out.println("===4");
            byte zoneCount;
            // Each zone is six signed bytes followed by an event count and count*3 signed event
            // bytes.
            GameScreen.zoneRects = new byte[zoneCount = din.readByte()][6];
            GameScreen.zoneEvents = new byte[zoneCount][];
            for (int i = 0; i < zoneCount; ++i) {
                for (int j = 0; j < 6; ++j) {
                    GameScreen.zoneRects[i][j] = din.readByte();
                }
                byte eventCount = din.readByte();
                GameScreen.zoneEvents[i] = new byte[eventCount * 3];
                for (int j = 0; j < GameScreen.zoneEvents[i].length; ++j) {
                    GameScreen.zoneEvents[i][j] = din.readByte();
                }
            }
            System.out.println("===5");
            // Each NPC has an animation name, an initial action, a tile column and row, flags and
            // event triples. NPC i gets typeIndex 50+i, which keeps NPCs apart from boxes at
            // 150+i.
            byte npcCount = din.readByte();
            GameScreen.npcs = null;
            GameScreen.npcs = new Npc[npcCount];
            for (int i = 0; i < GameScreen.npcs.length; ++i) {
                GameScreen.npcs[i] = new Npc(new StringBuffer().append("/animationFile/").append(din.readUTF()).toString(), 0);
                GameScreen.npcs[i].initialAction = din.readByte();
                GameScreen.npcs[i].setMode(GameScreen.npcs[i].initialAction);
                int x = din.readByte() * 24 + 12;
                int y = din.readByte() * 24 + 24;
                // Tile (0,0) maps to (12,24). That position is moved far off-screen so the NPC
                // exists but is not seen.
                if (x == 12 && y == 24) {
                    x = -10000;
                }
                GameScreen.npcs[i].setPosition(x, y);
                GameScreen.npcs[i].typeIndex = 50 + i;
                GameScreen.npcs[i].active = true;
                GameScreen.npcs[i].flags = din.readByte();
                // Flag values 0 and 3 are swapped on load, and every other value is kept as read.
                if (GameScreen.npcs[i].flags == 0) {
                    GameScreen.npcs[i].flags = 3;
                } else if (GameScreen.npcs[i].flags == 3) {
                    GameScreen.npcs[i].flags = 0;
                }
                GameScreen.npcs[i].type = 1;
                byte eventCount = din.readByte();
                GameScreen.npcs[i].eventData = new int[eventCount * 3];
                for (int j = 0; j < eventCount; ++j) {
                    GameScreen.npcs[i].eventData[j * 3] = din.readByte();
                    if (GameScreen.npcs[i].eventData[j * 3] < 0) {
                        // For a negative byte, 256-|v| equals v+256, so -56 is stored as 200, the
                        // same unsigned reading used for mission flags.
                        GameScreen.npcs[i].eventData[j * 3] = 256 - Math.abs(GameScreen.npcs[i].eventData[j * 3]);
                    }
                    GameScreen.npcs[i].eventData[j * 3 + 1] = din.readByte();
                    GameScreen.npcs[i].eventData[j * 3 + 2] = din.readByte();
                }
            }
            System.out.println("===6");
            byte boxCount;
            // Each box has a tile column and row, a box type that picks both the animation and the
            // flags, and event triples. A box already recorded as opened in boxOpened, at
            // boxOffsets[sceneNumber]+i, starts in mode 2.
            GameScreen.boxes = new Npc[boxCount = din.readByte()];
            for (int i = 0; i < boxCount; ++i) {
                int x = din.readByte() * 24 + 12;
                int y = din.readByte() * 24 + 24;
                byte boxType = din.readByte();
                GameScreen.boxes[i] = new Npc(new StringBuffer().append("/animationFile/box").append(boxType).toString(), 0);
                GameScreen.boxes[i].setPosition(x, y);
                GameScreen.boxes[i].ready = true;
                GameScreen.boxes[i].active = true;
                GameScreen.boxes[i].flags = boxType;
                GameScreen.boxes[i].typeIndex = 150 + i;
                byte eventCount = din.readByte();
                GameScreen.boxes[i].eventData = new int[eventCount * 3];
                for (int j = 0; j < eventCount; ++j) {
                    GameScreen.boxes[i].eventData[j * 3] = din.readByte();
                    if (GameScreen.boxes[i].eventData[j * 3] < 0) {
                        GameScreen.boxes[i].eventData[j * 3] = 256 - Math.abs(GameScreen.boxes[i].eventData[j * 3]);
                    }
                    GameScreen.boxes[i].eventData[j * 3 + 1] = din.readByte();
                    GameScreen.boxes[i].eventData[j * 3 + 2] = din.readByte();
                }
                if (GameScreen.boxOpened[GameScreen.boxOffsets[GameConfig.sceneNumber] + i] != 1) continue;
                GameScreen.boxes[i].setMode(2);
            }
            System.out.println("===7");
            byte triggerCount;
            // Each trigger is five signed bytes followed by count*3 event bytes, which are read
            // unsigned here.
            GameScreen.triggerZones = new int[triggerCount = din.readByte()][5];
            GameScreen.triggerEvents = new int[triggerCount][];
            for (int i = 0; i < triggerCount; ++i) {
                for (int j = 0; j < 5; ++j) {
                    GameScreen.triggerZones[i][j] = din.readByte();
                }
                GameScreen.triggerEvents[i] = new int[din.readByte() * 3];
                for (int j = 0; j < GameScreen.triggerEvents[i].length; ++j) {
                    GameScreen.triggerEvents[i][j] = din.readUnsignedByte();
                }
            }
            System.out.println("===8");
            byte monsterCount;
            GameScreen.monsters = new Monster[monsterCount = din.readByte()];
            for (int i = 0; i < monsterCount; ++i) {
                byte x = din.readByte();
                byte y = din.readByte();
                byte monsterType = din.readByte();
                boolean aggressive = false;
                String monsterPath = "/animationFile/guai";
                // When missionData[15] is 5, each monster has a 5 in 100 chance of being
                // aggressive with the guai1 animation. Otherwise variant 1 picks guai2.
                if (GameScreen.missionData != null && GameScreen.missionData[15] == 5) {
                    if (GfxUtil.randomBelow(100) < 5) {
                        aggressive = true;
                        monsterPath = new StringBuffer().append(monsterPath).append("1").toString();
                    } else if (monsterVariant == 1) {
                        monsterPath = new StringBuffer().append(monsterPath).append("2").toString();
                    }
                } else if (monsterVariant == 1) {
                    monsterPath = new StringBuffer().append(monsterPath).append("2").toString();
                }
                GameScreen.monsters[i] = new Monster(monsterPath, 0, monsterType);
                GameScreen.monsters[i].placeAt(x, y);
                GameScreen.monsters[i].aggressive = aggressive;
            }
            System.out.println("===9");
            // Each script is an id byte and a 2-byte line count. Each line is a 2-byte length
            // followed by that many bytes, all stored under the id's decimal string.
            byte scriptCount = din.readByte();
            for (int i = 0; i < scriptCount; ++i) {
                byte scriptId = din.readByte();
                short lineCount;
                byte[][] scriptData = new byte[lineCount = din.readShort()][];
                for (int m = 0; m < lineCount; ++m) {
                    scriptData[m] = new byte[din.readShort()];
                    din.readFully(scriptData[m]);
                }
                scripts.put(Integer.toString(scriptId), scriptData);
            }
            System.out.println("==10");
            initStage = "\u521d\u59cb\u5316\u811a\u672c\u52a8\u753b";
            if (found) {
                byte[][] scriptData = (byte[][]) scripts.get(Integer.toString(startScript));
                // flyMode is cleared unless the start script is a single line whose first byte is
                // -29.
                if (scriptData.length != 1 || scriptData[0][0] != -29) {
                    if (GameScreen.flyMode) {
                        GameScreen.flyMode = false;
                    }
                }
                playScriptAt(0);
                // sceneState 1 is set only when an entry condition matched. Otherwise the scene
                // loads with no script running.
                GameScreen.sceneState = 1;
            }
            System.out.println("==10");
            initStage = "\u521d\u59cb\u5316\u56fe\u7247";
            System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
            din.close();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("------------------------------ScriptSystem have a Error at : ").append(initStage).append("------------------------------------>>>Error").toString());
            e.printStackTrace();
            return;
        }
    }
}
