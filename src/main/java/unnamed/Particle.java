/*
 * Models one rising sprite particle: update moves it by its velocity each tick, respawns it
 * through reset when it leaves the left, right or top edge, and rerolls speed and lifetime when
 * age reaches life. The constructor sets only the vertical spawn band, so reset gives a new
 * particle its position, speed and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle {

    public int x = 0;
    public int y = 0;
    public int vx = 0;
    public int vy = 0;
    public int age = 0;
    public int life = 0;
    public int kind = 0;
    public int width = 0;
    public int height = 0;
    public int rangeMin = 0;
    public int rangeMax = 0;

    public Particle(int rangeMin, int rangeMax) {
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }

    public final void update() {
        x += vx;
        y += vy;
        age++;
        if (isOffscreen()) {
            reset();
        }
        // This runs after any respawn, so a fresh particle (age 0, life at least 2) is not
        // rerolled in the same tick.
        if (age == life) {
            vx = GfxUtil.randomRange(-3, 3);
            // vy is always negative, so particles only rise, which is why isOffscreen ignores the
            // bottom edge.
            vy = GfxUtil.randomRange(-5, -2);
            life = GfxUtil.randomRange(2, 50);
            age = 0;
        }
    }

    public final void reset() {
        x = GfxUtil.randomRange(50, 250);
        y = GfxUtil.randomRange(rangeMin, rangeMax);
        vx = GfxUtil.randomRange(-3, 3);
        vy = GfxUtil.randomRange(-5, -2);
        life = GfxUtil.randomRange(2, 50);
        age = 0;
        kind = GfxUtil.randomBelow(3);
        switch (kind) {
            case 0:
                height = width = 9;
                break;
            case 1:
                height = width = 7;
                break;
            case 2:
                height = width = 4;
                break;
        }
    }

    private boolean isOffscreen() {
        if (x + width <= 0) return true;
        if (x >= GameConfig.screenWidth) return true;
        if (y + height <= 0) return true;
        return false;
    }

    public final void draw(Graphics g, Image img) {
        g.setClip(x, y, width, height);
        // The three frames sit side by side in img, and shifting the image left slides the chosen
        // frame under the clip. For example, kind 1 shows image columns 9 to 15.
        switch (kind) {
            case 0:
                g.drawImage(img, x, y, 0);
                break;
            case 1:
                g.drawImage(img, x - 9, y, 0);
                break;
            case 2:
                g.drawImage(img, x - 16, y, 0);
                break;
        }
    }
}
