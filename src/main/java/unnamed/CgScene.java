/*
 * Shows a picture with particles and outlined captions that scroll upward through a fixed band, in
 * two layouts chosen by kind. Kinds 0 to 2 center a 176-wide panel and loop their captions
 * endlessly, and isFinished reports true for them at once. Kinds 3 to 5 slide the picture down to
 * y 25 in phase 0, then wait in phase 1 until onKey sees key code -6. That moves them to phase 2,
 * where only the whole picture and particles are drawn and isFinished turns true. The constructor
 * loads images, wraps captions and builds particles; update advances the same fields that render
 * draws from.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CgScene {

    /**
     * Picks the layout: 0 to 2 use the centered panel and 3 to 5 the full-width sliding layout;
     * for any other value the constructor loads nothing, render returns at once and update does
     * nothing.
     */
    public int kind = 0;

    /**
     * Used only by kinds 3 to 5: 0 while the picture slides, 1 once it has stopped and a key is
     * awaited, 2 after that key, when the picture is drawn whole without captions.
     */
    public int phase = 0;

    public Image image = null;

    public Image particleImage = null;

    /**
     * Vertical offset of the caption block, lowered by 2 each update; kinds 0 to 2 start at 0 and
     * kinds 3 to 5 at 50, which in each layout puts the first line just below its text band.
     */
    public int scrollY = 0;

    /**
     * Top edge of the picture for kinds 3 to 5 in phases 0 and 1; update raises it by 1 per frame.
     */
    public int imageY = 0;

    public Particle[] particles = null;

    /**
     * Caption lines after wrapping, filled once by the constructor; render places line i at i * 23
     * pixels below the first, and update uses the count to know when the block has scrolled out.
     */
    private Vector lines = new Vector();

    /**
     * One row of caption strings for each kind from 0 to 5; the constructor wraps every string of
     * the row for its kind.
     */
    public String[][] captions = {{"\u78a7\u7389\u8292", "\u65e5\u5195\u955c\u4e13\u5c5e", "\u6b66\u529b+4 \u7075\u529b+8 \u4f1a\u5fc3+2", "\u78a7\u7389\u5957\u88c5", "\u5343\u5e74\u78a7\u7389\u96d5\u7422\u800c\u6210"},
        {"\u4e7e\u5764\u5957\u88c5", "\u517d\u7075\u4e13\u5c5e", "20\u7ea7\u5957\u88c5", "\u5929\u5730\u7075\u6c14\u51dd\u805a\u800c\u6210"},
        {"\u78a7\u7389\u5957\u88c5", "\u5668\u7075\u4e13\u5c5e", "20\u7ea7\u5957\u88c5", "\u5343\u5e74\u78a7\u7389\u96d5\u7422\u800c\u6210"},
        {"\u6d63\u82b1\u6eaa\u4e0a\u89c1\u537f\u537f", "\u773c\u6ce2\u79cb\u6c34\u660e", "\u9edb\u7709\u8f7b", "\u7eff\u4e91\u9ad8\u7efe", "\u91d1\u7c07\u5c0f\u873b\u8713", "\u597d\u662f\u95ee\u4ed6\u6765\u5f97\u4e48", "\u548c\u7b11\u9053", "\u83ab\u591a\u60c5"},
        {"\u5b9d\u9afb\u677e\u677e\u633d\u5c31", "\u94c5\u534e\u6de1\u6de1\u5986\u6210", "\u9752\u70df\u7fe0\u96fe\u7f69\u8f7b\u76c8", "\u98de\u7d6e\u6e38\u4e1d\u65e0\u5b9a", "\u76f8\u89c1\u4e89\u5982\u4e0d\u89c1", "\u6709\u60c5\u4f55\u4f3c\u65e0\u60c5", "\u7b19\u6b4c\u6563\u540e\u9152\u521d\u9192", "\u6df1\u9662\u6708\u659c\u4eba\u9759"},
        {"\u4f3c\u5456\u5456\u83ba\u58f0\u82b1\u5916\u556d", "\u884c\u4e00\u6b65\u53ef\u4eba\u601c", "\u89e3\u821e\u8170\u679d\u5a07\u53c8\u8f6f", "\u5343\u822c\u8885\u5a1c", "\u4e07\u822c\u65d6\u65ce", "\u4f3c\u5782\u67f3\u5728\u665a\u98ce\u524d"}};

    /**
     * Loads the picture named after kind plus the shared particle image, wraps the caption row and
     * creates 15 particles; the two branches differ in particle arguments and ranges and in the
     * starting scroll and picture position.
     */
    public CgScene(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                image = GfxUtil.loadImage("/CG/cg" + this.kind + ".png");
                particleImage = GfxUtil.loadImage("/CG/lizi.png");
                particles = new Particle[15];
                for (int i = 0; i < particles.length; i++) {
                    particles[i] = new Particle(150, 170);
                    particles[i].reset();
                }
                // Clearing first keeps the list to this kind's lines only, since every caption of
                // the row is wrapped into the same list.
                lines.removeAllElements();
                for (int i = 0; i < captions[this.kind].length; i++) {
                    GfxUtil.wrapTextByWidth(lines, captions[this.kind][i], 176);
                }
                break;
            case 3:
            case 4:
            case 5:
                image = GfxUtil.loadImage("/CG/cg" + this.kind + ".png");
                particleImage = GfxUtil.loadImage("/CG/lizi.png");
                // Puts the picture's bottom 110 pixels above the screen bottom; e.g. with a
                // 320-pixel screen and a 200-pixel picture this gives 10, and update needs 15
                // frames to bring it to 25.
                imageY = GameConfig.screenHeight - 110 - image.getHeight();
                scrollY = 50;
                lines.removeAllElements();
                for (int i = 0; i < captions[this.kind].length; i++) {
                    GfxUtil.wrapTextByWidth(lines, captions[this.kind][i], 176);
                }
                // Unlike the panel layout, these particles are built with 210 and 230 and get
                // rangeMin 295 and rangeMax 320 after their reset.
                particles = new Particle[15];
                for (int i = 0; i < particles.length; i++) {
                    particles[i] = new Particle(210, 230);
                    particles[i].reset();
                    particles[i].rangeMin = 295;
                    particles[i].rangeMax = 320;
                }
                break;
        }
    }

    /**
     * Draws each frame from scratch: clears to black, then draws picture, particles and captions
     * under clips that confine each to its band. Kinds 0 to 2 and phase 2 end with a label in the
     * bottom-right corner; phases 0 and 1 return before it, and phase 1 draws a different label at
     * the bottom left instead.
     */
    public final void render(Graphics g) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Shifts the origin so a 176 by 204 panel is centered; e.g. on a 240 by 320 screen
                // it moves by 32 and 58, and every coordinate until the matching translate below
                // is panel-relative.
                g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
                // The 200-row clip keeps picture, particles and captions inside the panel's top
                // 200 rows.
                g.setClip(0, 0, 176, 200);
                g.drawImage(image, 88, 0, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < particles.length; i++) {
                    // The y test keeps particles out of the caption band that starts at panel row
                    // 150.
                    if (particles[i].x < 150 && particles[i].y < 150) {
                        particles[i].draw(g, particleImage);
                    }
                }
                g.setClip(0, 150, 176, 50);
                // outlined text: eight offset copies in the outline color, then the text on top
                for (int i = 0; i < lines.size(); i++) {
                    g.setColor(0x0934A8);
                    g.drawString((String) lines.elementAt(i), 87, 200 + scrollY + i * 23 - 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 89, 200 + scrollY + i * 23 + 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 87, 200 + scrollY + i * 23 + 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 89, 200 + scrollY + i * 23 - 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 88, 200 + scrollY + i * 23 - 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 88, 200 + scrollY + i * 23 + 1,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 87, 200 + scrollY + i * 23,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString((String) lines.elementAt(i), 89, 200 + scrollY + i * 23,
                            Graphics.TOP | Graphics.HCENTER);

                    g.setColor(0x14DFB6);
                    g.drawString((String) lines.elementAt(i), 88, 200 + scrollY + i * 23,
                            Graphics.TOP | Graphics.HCENTER);
                }
                // Negating before the division still truncates toward zero in Java, so this
                // exactly undoes the shift above even when a width or height difference is odd.
                g.translate(- (GameConfig.screenWidth - 176) / 2, - (GameConfig.screenHeight - 204) / 2);
                break;
            case 3:
            case 4:
            case 5:
                // Phases 0 and 1 share one frame layout and return before the bottom-right label;
                // phase 2 breaks out and gets it.
                switch (phase) {
                    case 0:
                    case 1:
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(0x000000);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // The picture is clipped to rows 25 to 209 and drawn at imageY, so as
                        // imageY grows it slides down inside this window.
                        g.setClip(0, 25, GameConfig.screenWidth, 185);
                        g.drawImage(image, 0, imageY, 0);
                        // Captions use rows 210 to 259; as in the panel layout, line i's top is
                        // 210 + scrollY + i * 23, centered on halfWidth.
                        g.setClip(0, 210, GameConfig.screenWidth, 50);
                        for (int i = 0; i < lines.size(); i++) {
                            g.setColor(0x0934A8);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth - 1, 210 + scrollY + i * 23 - 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth + 1, 210 + scrollY + i * 23 + 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth - 1, 210 + scrollY + i * 23 + 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth + 1, 210 + scrollY + i * 23 - 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth, 210 + scrollY + i * 23 - 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth, 210 + scrollY + i * 23 + 1,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth - 1, 210 + scrollY + i * 23,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth + 1, 210 + scrollY + i * 23,
                                    Graphics.TOP | Graphics.HCENTER);

                            g.setColor(0x14DFB6);
                            g.drawString((String) lines.elementAt(i), GameConfig.halfWidth, 210 + scrollY + i * 23,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        for (int i = 0; i < particles.length; i++) {
                            if (particles[i].y > 25 && particles[i].y < 210) {
                                particles[i].draw(g, particleImage);
                            }
                        }
                        // Only phase 1, when onKey is ready to move on, adds a white label at the
                        // bottom left, drawn under a full-screen clip so the caption clip cannot
                        // cut it.
                        if (this.phase == 1) {
                            g.setColor(0xFFFFFF);
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.drawString("\u786e\u5b9a", 0, GameConfig.screenHeight,
                                    Graphics.BOTTOM | Graphics.LEFT);
                        }
                        return;
                    // Phase 2 drops captions and the slide: the picture sits at y 25 under the
                    // full-screen clip, and particles are shown down to row 295.
                    case 2:
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.setColor(0x000000);
                        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(image, 0, 25, 0);
                        for (int i = 0; i < particles.length; i++) {
                            if (particles[i].y > 25 && particles[i].y < 295) {
                                particles[i].draw(g, particleImage);
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        // Reached by kinds 0 to 2 and by phase 2; the clip is reset first so no clip left from the
        // panel or captions cuts the corner label.
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawString("\u8fd4\u56de", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Advances one frame for kinds 0 to 5: every particle is updated and the captions move up 2
     * pixels, restarting once the whole block has passed; kinds 3 to 5 also slide the picture in
     * phase 0.
     */
    public final void update() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                for (int i = 0; i < particles.length; i++) {
                    particles[i].update();
                }
                this.scrollY -= 2;
                // The limit grows with the line count: with 5 lines it is -165, so scrollY resets
                // at -166, when the last line's top is at 200 - 166 + 92 = 126, above the band
                // that starts at 150.
                if (this.scrollY < -(lines.size() * 23) - 50) {
                    this.scrollY = 0;
                }
                break;
            case 3:
            case 4:
            case 5:
                switch (this.phase) {
                    case 0:
                        this.imageY++;
                        // The test is equality and imageY rises by 1, so phase 1 is reached only
                        // if the constructor started imageY at or below 25; captions keep
                        // scrolling in the same frame either way.
                        if (this.imageY == 25) {
                            this.phase = 1;
                        }
                        this.scrollY -= 2;
                        if (this.scrollY < -(lines.size() * 23) - 50) {
                            // Kinds 3 to 5 restart at 50 rather than 0, their starting value, so
                            // the first line again enters from just below the band.
                            this.scrollY = 50;
                        }
                        for (int i = 0; i < particles.length; i++) {
                            particles[i].update();
                        }
                        break;
                    case 1:
                        this.scrollY -= 2;
                        if (this.scrollY < -(lines.size() * 23) - 50) {
                            this.scrollY = 50;
                        }
                        for (int i = 0; i < particles.length; i++) {
                            particles[i].update();
                        }
                        break;
                    case 2:
                        this.scrollY -= 2;
                        if (this.scrollY < -(lines.size() * 23) - 50) {
                            this.scrollY = 50;
                        }
                        for (int i = 0; i < particles.length; i++) {
                            particles[i].update();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Only key code -6 acts, and only for kinds 3 to 5 in phase 1, where it moves to phase 2; a
     * press during the phase 0 slide is ignored, so the slide must finish first.
     */
    public final void onKey(int key) {
        switch (key) {
            case -6:
                switch (kind) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        switch (phase) {
                            case 1:
                                this.phase = 2;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Kinds 0 to 2 count as finished at once, kinds 3 to 5 only in phase 2, and any other kind or
     * phase falls through to true.
     */
    public final boolean isFinished() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                return true;
            case 3:
            case 4:
            case 5:
                switch (phase) {
                    case 0:
                    case 1:
                        return false;
                    case 2:
                        return true;
                }
                break;
        }
        return true;
    }
}
