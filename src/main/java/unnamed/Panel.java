package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Animation {

    public Actor[] children;

    public boolean visible;

		public boolean dirty = false;

		public boolean focused = false;

    public Panel(String type, int anchor) {
        super(type, anchor);
    }


    public void render(FightEffects sprite, Graphics g) {

    }
}
