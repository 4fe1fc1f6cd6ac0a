/*
 * Plays an opening sequence between two black 70-pixel bars: load works through numbered steps,
 * then update drives a small state machine that render draws from. A scrolling text state (0) and
 * two picture states (1 and 2) each end with a fade to black built from a translucent overlay, and
 * state 2 ends by calling game.switchScene(4). Two pictures are copied into pixel arrays so their
 * alpha can be rescaled each frame and drawn with drawRGB. The fields fade and fadeDir are shared
 * by all states: negative fade drives the black overlay, positive fade the picture alpha.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OpeningScene extends Scene {

    /**
     * Opening pictures loaded in load step 0; entries 5 and 7 are set to null once their pixels
     * have been copied out.
     */
    private Image[] images = null;

    /**
     * Current stage for update and render: 0 text scroll, 1 first picture sequence, 2 second
     * picture sequence; 5 is set when switching scenes and matches no case.
     */
    private int state = 0;

    /**
     * ARGB copy of the picture being faded (entry 5, later entry 7), whose alpha bytes are
     * rewritten on each fade step.
     */
    private int[] pixels = null;

    /**
     * Each pixel's original alpha times 1000, or 0 for fully transparent pixels, which are never
     * rewritten.
     */
    private int[] alphas = null;

    /**
     * One 18-row strip of black pixels sharing one alpha; render stamps it ten times to cover rows
     * 70 to 249.
     */
    private int[] overlay = null;

    /**
     * Fade counter: negative values set the overlay darkness (-20 is fully black), positive values
     * up to 21 scale the picture alpha.
     */
    private int fade = 0;

    /**
     * Step added to fade each update, +1 or -1.
     */
    private int fadeDir = 0;

    /**
     * True while offsetX climbs to 240 in state 2, false while it falls back to 170.
     */
    private boolean scrolling = true;

    /**
     * Horizontal offset of the state 2 picture, which is drawn at x = -offsetX.
     */
    private int offsetX = 0;

    /**
     * Shared by two states: the text scroll distance in state 0, and how far picture 0 has dropped
     * in state 1.
     */
    private int scrollY = 0;

    /**
     * How far picture 3 has moved out to the left in state 1.
     */
    private int offsetLeft = 0;

    /**
     * How far picture 4 has moved out to the right in state 1.
     */
    private int offsetRight = 0;

    private Vector lines = new Vector();

    /**
     * Counts updates and wraps to 0 after passing 100000.
     */
    private int tick = 0;

    /**
     * Each call does the work for the current step, if any, then advances step and returns false;
     * only steps 0, 4 and 7 do work, and the call at step 20 returns true without advancing, so
     * the 21st call is the first to report done.
     */
    @Override
    public final boolean load() {
        switch (step) {
            case 0:
                images = new Image[8];
                images[0] = GfxUtil.loadImage("/opimage/op0.png");
                images[1] = GfxUtil.loadImage("/opimage/op1.png");
                images[2] = GfxUtil.loadImage("/opimage/op2.png");
                images[3] = GfxUtil.loadImage("/opimage/op3.png");
                images[4] = GfxUtil.loadImage("/opimage/op4.png");
                images[5] = GfxUtil.loadImage("/opimage/op5.png");
                images[6] = GfxUtil.loadImage("/opimage/op6.png");
                images[7] = GfxUtil.loadImage("/opimage/op7.png");
                break;
            case 4:
                pixels = null;
                pixels = new int[images[5].getWidth() * images[5].getHeight()];
                alphas = null;
                alphas = new int[pixels.length];
                images[5].getRGB(pixels, 0, images[5].getWidth(), 0, 0, images[5].getWidth(), images[5].getHeight());
                // Once copied, only the arrays hold this picture; render draws them with width 142
                // and height 42, so it assumes this picture has those dimensions.
                images[5] = null;
                // remember each pixel's original alpha so it can be faded in later
                for (int i = 0; i < pixels.length; i++) {
                    if ((pixels[i] & 0xff000000) != 0) {
                        // Stores alpha times 1000, e.g. 255 becomes 255000, so update can scale it
                        // by fade / 10000: fade 4 gives 102 and fade 10 would give back 255.
                        alphas[i] = ((pixels[i] >> 24) & 0xff) * 10000 / 10;
                        // The mask keeps the color and only the lowest alpha bit, so each pixel
                        // starts at alpha 0 or 1, practically invisible.
                        pixels[i] &= 0x01ffffff;
                    }
                }
                // Every overlay pixel starts at 0, fully transparent; update rewrites them all
                // with the current alpha.
                overlay = new int[GameConfig.screenWidth * 18];
                for (int i = 0; i < overlay.length; i++) {
                    overlay[i] = 0;
                }
                // Fills lines for state 0 from the story text at width 230.
                GfxUtil.wrapTextByWidth(lines, "\u6240\u8c13\u4fee\u4ed9\u4e4b\u9053\uff0c\u8bb2\u7a76\u4eba\u795e\u5408\u4e00\u3002\u51e1\u4fee\u4ed9\u8005\u5747\u9700\u5386\u5c3d\u78e8\u96be\uff0c\u4e5d\u4e5d\u5f52\u4e00\uff0c\u7ec8\u80fd\u4ed9\u672f\u5927\u6210\u3002\u4fee\u4ed9\u6709\u4fee\u9053\uff0c\u4fee\u771f\uff0c\u4fee\u9b54\u4e4b\u533a\u522b\uff0c\u800c\u6210\u4ed9\u4ea6\u6709\u6563\u4ed9\uff0c\u5730\u4ed9\uff0c\u9b3c\u4ed9\uff0c\u771f\u4ed9\uff0c\u5929\u4ed9\uff0c\u4e0a\u4ed9\u4e4b\u5206\u7c7b\u3002\u51e1\u4fee\u4ed9\u4e4b\u4eba\uff0c\u65e0\u4e0d\u5e0c\u671b\u81ea\u5df1\u80fd\u4fee\u6210\u6b63\u679c\uff0c\u5f97\u5929\u4e0b\u4e4b\u9053\uff0c\u6210\u4e0a\u4e58\u4e4b\u4ed9\u3002\u5728\u79c0\u7f8e\u7684\u9e7f\u5434\u5c71\u4e4b\u4e0a\uff0c\u4f4f\u7740\u4e00\u4f4d\u5f97\u9053\u7684\u65e0\u5c18\u4ed9\u4eba\uff0c\u4ed6\u53ea\u8eab\u4e00\u4eba\u5e26\u7740\u5f92\u513f\u747e\u745c\u5728\u5c71\u4e0a\u4fee\u884c\u3002\u65f6\u5149\u8f6c\u77ac\u5373\u901d\uff0c\u4e0d\u89c9\u95f4\u5341\u4f59\u8f7d\u8fc7\u53bb\uff0c\u747e\u745c\u5df2\u7136\u6210\u957f\u4e3a\u4e86\u4e00\u4e2a\u82f1\u4f1f\u7684\u7f8e\u5c11\u5e74\u3002", 230);
                break;
            case 7:
                // Sets the track name and music type first, and starts playback only when music is
                // enabled.
                GameConfig.music.fileName = "1.mid";
                ScriptSystem.musicType = 0;
                if (GameConfig.musicOn) {
                    GameConfig.music.play(-1);
                    GameConfig.music.resume();
                }
                // Starts state 1 with a fully black overlay (fade -20) that clears by one step per
                // update.
                fadeDir = 1;
                fade = -20;
                state = 1;
                break;
            case 20:
                return true;
        }
        step++;
        return false;
    }

    public OpeningScene(MainCanvas game) {
        this.game = game;
    }

    /**
     * This scene ignores key presses and releases.
     */
    @Override
    public final void onKey(int key) {
    }

    @Override
    public final void onKeyReleased(int key) {
    }

    /**
     * Each state draws its pictures or text, the faded picture while fade is positive and the
     * black overlay while fade is negative; the bars are painted last over everything.
     */
    @Override
    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (state) {
            case 0:
                g.setColor(0xffffff);
                g.setClip(0, 70, GameConfig.screenWidth, 180);
                for (int i = 0; i < lines.size(); i++) {
                    g.drawString((String) lines.elementAt(i), 5, 250 + i * 18 - scrollY, Graphics.LEFT | Graphics.TOP);
                }
                if (fade < 0) {
                    for (int i = 0; i < 10; i++) {
                        // Ten 18-row strips cover rows 70 to 249, reusing the one small overlay
                        // array.
                        g.drawRGB(overlay, 0, GameConfig.screenWidth, 0, 70 + i * 18, GameConfig.screenWidth, 18, true);
                    }
                }
                break;
            case 1:
                // Picture 0 is bottom-anchored at 250 + scrollY, so as scrollY grows toward 300 it
                // drops below the lower bar.
                g.drawImage(images[0], 0, 250 + scrollY, Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(images[3], -offsetLeft, 250, Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(images[4], GameConfig.screenWidth + offsetRight, 250, Graphics.BOTTOM | Graphics.RIGHT);
                if (fade > 0) {
                    // Scan length and size 142 by 42 must match the picture copied in load step 4;
                    // the last argument makes drawRGB honor the alpha channel.
                    g.drawRGB(pixels, 0, 142, 50, 130, 142, 42, true);
                }
                if (fade < 0) {
                    for (int jj = 0; jj < 10; jj++) {
                        g.drawRGB(overlay, 0, GameConfig.screenWidth, 0, 70 + jj * 18, GameConfig.screenWidth, 18, true);
                    }
                }
                break;
            case 2:
                g.drawImage(images[6], -offsetX, 70, Graphics.LEFT | Graphics.TOP);
                if (fade > 0) {
                    // The second faded picture is drawn as 212 by 87 at (14, 114), matching the
                    // picture copied when state 2 began.
                    g.drawRGB(pixels, 0, 212, 14, 114, 212, 87, true);
                }
                if (fade < 0) {
                    for (int jj = 0; jj < 10; jj++) {
                        g.drawRGB(overlay, 0, GameConfig.screenWidth, 0, 70 + jj * 18, GameConfig.screenWidth, 18, true);
                    }
                }
                break;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x000000);
        // The bars cover rows 0 to 69 and from row 250 down, hiding anything that slides or
        // scrolls past those edges.
        g.fillRect(0, 0, GameConfig.screenWidth, 70);
        g.fillRect(0, 250, GameConfig.screenWidth, 70);
    }

    /**
     * Advances the active state by one frame; a state ends by driving fade down to -20 and changes
     * only once fade reaches -20.
     */
    @Override
    public final void update() {
        switch (state) {
            case 0:
                scrollY += 2;
                // scrollY steps by 2 from 0 and the target 100 + 18 n is even, so this equality is
                // always met; e.g. 10 lines end at 280, when the last line is at 250 + 162 - 280 =
                // 132.
                if (scrollY == 100 + lines.size() * 18) {
                    fadeDir = -1;
                    fade = -1;
                }
                if (fade < 0) {
                    fade += fadeDir;
                    for (int i = 0; i < overlay.length; i++) {
                        // Overlay alpha is 12.75 times -fade, truncated: fade -1 gives 12, -10
                        // gives 127 and -20 gives 255, fully black.
                        overlay[i] = 127500 * -fade / 10000 << 24;
                    }
                    if (fade <= -20) {
                        // Entering state 1 with fade -20 and fadeDir +1 lets the overlay clear
                        // again over the next 20 updates.
                        scrollY = 0;
                        fadeDir = 1;
                        state = 1;
                    }
                }
                break;
            case 1:
                // Runs only once the overlay has cleared (fade back at 0): picture 3 moves out
                // left 18 pixels per update, then picture 4 moves out right while picture 0 drops
                // 5 per update, and when scrollY reaches 300 the picture fade begins.
                if (fade >= 0) {
                    if (offsetLeft < images[3].getWidth()) {
                        offsetLeft += 18;
                    } else {
                        if (offsetRight < images[4].getWidth()) {
                            offsetRight += 18;
                        }
                        if (scrollY < 300) {
                            scrollY += 5;
                        } else {
                            fade += fadeDir;
                            // fade climbs to 21 and then heads back down; alpha is only rewritten
                            // below 10, so e.g. a full-alpha pixel peaks at 229, set at fade 9,
                            // and returns to 0 at fade 0.
                            if (fade > 20) {
                                fadeDir = -1;
                            }
                            if (fade < 10) {
                                for (int j = 0; j < pixels.length; j++) {
                                    if (alphas[j] != 0) {
                                        pixels[j] = (pixels[j] & 0x00ffffff)
                                                | ((alphas[j] * fade / 10000) << 24);
                                    }
                                }
                            }
                        }
                    }
                }
                // After the picture fade, fadeDir is -1 and fade keeps falling below 0, so this
                // block darkens the overlay; at the start of state 1, with fadeDir +1, the same
                // block clears it.
                if (fade < 0) {
                    fade += fadeDir;
                    for (int i = 0; i < overlay.length; i++) {
                        overlay[i] = 127500 * -fade / 10000 << 24;
                    }
                    if (fade <= -20) {
                        // At full black the second picture, entry 7, is converted the same way as
                        // in load step 4, and state 2 begins at fade -20 so its overlay clears
                        // first.
                        pixels = null;
                        pixels = new int[images[7].getWidth() * images[7].getHeight()];
                        alphas = null;
                        alphas = new int[pixels.length];
                        images[7].getRGB(pixels, 0, images[7].getWidth(), 0, 0, images[7].getWidth(), images[7].getHeight());
                        images[7] = null;
                        for (int i = 0; i < pixels.length; i++) {
                            if ((pixels[i] & 0xff000000) != 0) {
                                alphas[i] = ((pixels[i] >> 24) & 0xff) * 10000 / 10;
                                pixels[i] &= 0x01ffffff;
                            }
                        }
                        fadeDir = 1;
                        state = 2;
                    }
                }
                break;
            case 2:
                // In state 2 fade makes three passes: up from -20 to clear the overlay, then the
                // picture fade in the positive range, then down from -1 to -20 to black out before
                // the scene switch.
                if (fade < 0) {
                    fade += fadeDir;
                    for (int i = 0; i < overlay.length; i++) {
                        overlay[i] = 127500 * -fade / 10000 << 24;
                    }
                    // On the clearing pass fade would stop at 0; jumping from -1 to 1 starts the
                    // picture fade instead, and the fadeDir test skips this on the final darkening
                    // pass, which also passes -1.
                    if (fadeDir > 0 && fade == -1) {
                        fade = 1;
                        return;
                    }
                    if (fade <= -20) {
                        fadeDir = 1;
                        state = 5;
                        // State 5 matches no case, so after the switch further updates of this
                        // scene only count ticks.
                        game.switchScene(4);
                    }
                    return;
                }
                // Same rise and fall as in state 1; once fade is back at 0, the following updates
                // move on to the pan.
                if (fade > 0) {
                    fade += fadeDir;
                    if (fade > 20) {
                        fadeDir = -1;
                    }
                    if (fade < 10) {
                        for (int j = 0; j < pixels.length; j++) {
                            if (alphas[j] != 0) {
                                pixels[j] = (pixels[j] & 0x00ffffff)
                                        | ((alphas[j] * fade / 10000) << 24);
                            }
                        }
                    }
                    return;
                }
                // offsetX rises by 5 from 0 to 240 in 48 updates, then falls by 10 to 170 in 7;
                // both distances divide evenly by their steps, so the equality tests are met.
                if (scrolling) {
                    if (offsetX == 240) {
                        scrolling = false;
                        break;
                    }
                    if (offsetX < 240) {
                        offsetX += 5;
                    }
                } else {
                    if (offsetX == 170) {
                        // fadeDir is still -1 from the picture fade, so fade -1 starts the final
                        // darkening pass.
                        fade = -1;
                        break;
                    }
                    if (offsetX > 170) {
                        offsetX -= 10;
                    }
                }
                break;
        }
        tick++;
        if (tick > 100000) {
            tick = 0;
        }
    }

    /**
     * Drops the references to every picture and pixel array and requests a garbage collection;
     * lines is left as it is.
     */
    @Override
    public final void release() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        pixels = null;
        alphas = null;
        overlay = null;
        System.gc();
    }
}
