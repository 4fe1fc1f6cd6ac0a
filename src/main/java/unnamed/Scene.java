/*
 * Base for game screens: subclasses draw, update, handle keys, release resources, and load in
 * stages tracked by step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    public MainCanvas game = null;

    public int step = 0;

    public abstract void render(Graphics g);

    public abstract void update();

    public abstract void onKey(int key);

    public abstract void onKeyReleased(int key);

    public abstract void release();

    public abstract boolean load();

}
