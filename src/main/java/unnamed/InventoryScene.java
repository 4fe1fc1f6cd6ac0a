/*
 * Wraps an ItemMenu as a canvas scene: load resets the menu, then update, render and key presses
 * pass straight to it, and release frees its images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scene 10: the game menu (ItemMenu) as a canvas scene. Nothing requests scene 10 today.
public final class InventoryScene extends Scene {

    private ItemMenu menu = new ItemMenu();

    public InventoryScene(MainCanvas game) {
        this.game = game;
    }

    public final boolean load() {
        menu.reset();
        return true;
    }

    public final void render(Graphics g) {
        menu.paint(g);
    }

    public final void update() {
        menu.update();
    }

    public final void onKey(int key) {
        menu.onKey(key);
    }

    /**
     * Key releases are not passed to the menu.
     */
    public final void onKeyReleased(int key) {
    }

    public final void release() {
        menu.releaseImages();
    }
}
