package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animation subclass with effect actors, state flags, bob offsets and a regen value; its render
 * hook does nothing.
 */
public class Panel extends Animation {

    public Actor[] effects;

    public boolean effectHit;

		public boolean dirty = false;

		public boolean focused = false;

    public boolean alive = true;

    public int bobX, bobY;

    public int regen;

    public Panel(String path, int unused) {
        super(path, unused);
    }


    /**
     * Empty hook; subclasses override it to draw with the fight effects.
     */
    public void render(FightEffects fightEffects, Graphics g) {

    }
}
