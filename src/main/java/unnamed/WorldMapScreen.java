/*
 * Lets the player pick a scene from a list. load() is called repeatedly and reads one
 * /scene/N.sbin header per call into parallel name and entry-count lists until a file is missing.
 * render() shows eleven rows starting at top. Fire or the left soft key stores the chosen scene
 * and a valid entry index in GameConfig, then switches scenes.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// World map (scene 11): reached from a map exit whose target map is 0; GameConfig.entryIndex then holds
// the exit's target entry. Lists the scenes /scene/1.sbin, /scene/2.sbin, ... by their names.
public final class WorldMapScreen extends Scene {

    private Vector names = new Vector();

    private Vector entryCounts = new Vector();

    /**
     * Entry index copied at step 0. It carries over to whichever scene is chosen, but only if that
     * scene has that many entries.
     */
    private int arrivedEntry = 0;

    private int cursor = 0;

    /**
     * First visible row. render draws rows top to top+10, 24 px apart.
     */
    private int top = 0;

    public WorldMapScreen(MainCanvas game) {
        this.game = game;
    }

    // one scene file per step; true when the next one is missing
    public final boolean load() {
        // Step 0 only records the arrival entry and empties both lists, so a reused screen starts
        // its list afresh.
        if (step == 0) {
            arrivedEntry = GameConfig.entryIndex;
            names.removeAllElements();
            entryCounts.removeAllElements();
            step++;
            return false;
        }
        // Step n reads /scene/n.sbin, so list index i always holds scene i+1.
        InputStream in = "".getClass().getResourceAsStream("/scene/" + step + ".sbin");
        if (in == null) return true;
        try {
            DataInputStream din = new DataInputStream(in);
            names.addElement(din.readUTF());
            // Three header bytes and a counted run of flag bytes are skipped. Only the name and
            // the trailing entry count are kept, one per file, so both vectors stay the same
            // length.
            din.readByte();
            din.readByte();
            din.readByte();
            byte flagCount = din.readByte();
            for (int i = 0; i < flagCount; i++) din.readByte();
            entryCounts.addElement(new Integer(din.readByte()));
            din.close();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        step++;
        return false;
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16773120);
        g.drawString("\u4e16\u754c\u5730\u56fe", GameConfig.halfWidth, 10, Graphics.TOP | Graphics.HCENTER);
        for (int i = top; i < names.size() && i < top + 11; i++) {
            if (i == cursor) { g.setColor(3040867); g.fillRect(20, 40 + (i - top) * 24, GameConfig.screenWidth - 40, 22); }
            g.setColor(16777215);
            g.drawString((String) names.elementAt(i), GameConfig.halfWidth, 43 + (i - top) * 24, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void update() {
    }

    // Key codes: -5 fire, -6 left soft key, -2 down, -1 up
    public final void onKey(int key) {
        switch (key) {
            case -1: if (cursor > 0) cursor--; if (cursor < top) top = cursor; break;
            // Scrolls to keep the cursor visible: cursor 11 with top 0 sets top to 1, showing rows
            // 1 to 11.
            case -2: if (cursor < names.size() - 1) cursor++; if (cursor >= top + 11) top = cursor - 10; break;
            case -5:
            case -6:
                GameConfig.sceneNumber = cursor + 1;
                // Out-of-range entries fall back to 0. For example, arrived entry 2 and a scene
                // with 2 entries (valid 0 and 1) gives 0.
                GameConfig.entryIndex = arrivedEntry >= 0 && arrivedEntry < ((Integer) entryCounts.elementAt(cursor)).intValue() ? arrivedEntry : 0;
                GameConfig.loadRecord = 0;
                GameMIDlet.canvas.switchScene(4);
                break;
            default: break;
        }
    }

    public final void onKeyReleased(int key) {
    }

    public final void release() {
        names.removeAllElements();
        entryCounts.removeAllElements();
    }
}
