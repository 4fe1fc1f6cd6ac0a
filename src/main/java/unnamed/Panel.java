package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Animation {

    public Actor[] effects;

    public boolean visible;

		public boolean dirty = false;

		public boolean focused = false;

    public boolean alive = true;

    public int bobX, bobY;

    public int regen;

    public Panel(String type, int anchor) {
        super(type, anchor);
    }


    public void render(FightEffects sprite, Graphics g) {

    }
}
