/*
 * Holds the game's global settings and item tables as static fields, filled in once by the static
 * initializers when the class is first used. The first initializer derives the half-screen sizes;
 * the second loads saved state through SaveStore, then reads a bundled resource as a data stream.
 * When ready is false at that point, it parses three bracketed lists from that stream into
 * parallel item name, description and count arrays. Any failure while reading is printed and
 * leaves the defaults in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class GameConfig {
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static int halfWidth;
    public static int halfHeight;

    static {
        // Shifting right by one halves the value, so 240 and 320 give 120 and 160.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
    }

    public static String[] itemNames = null;
    public static String[] itemDescs = null;
    public static int[] itemCounts = null;

    public static boolean musicOn = false;


    public static MusicPlayer music = new MusicPlayer();
    public static int loadRecord = 0;
    public static int sceneNumber = 2;
    public static int entryIndex = 1;

    /**
     * Three rows of three strings each, one row per save slot.
     */
    public static String[][] saveSlotInfo = new String[3][3];

    public static boolean ready = true;
    public static boolean soundUnsupported = false;
    public static boolean soundOn = false;
    public static boolean levelReached = false;
    public static boolean muted = false;
    public static boolean cheatEnabled = false;

    static {
        // Saved state loads before the resource is read, so ready and the other flags hold their
        // stored values when the check below runs.
        SaveStore.loadState();
        InputStream in = new Object().getClass().getResourceAsStream("/scnb.png");
        DataInputStream din = new DataInputStream(in);
        try {
            // Skips a fixed 20-byte header before the first UTF string.
            din.skip(20L);
            String info = din.readUTF();
            screenWidth = 240;
            int rows = Integer.parseInt(info.substring(0, 3));
            screenHeight = 320;
            // Everything from index 4 to the end is parsed, so index 3 is treated as a separator
            // between the two numbers.
            int cols = Integer.parseInt(info.substring(4, info.length()));
            halfWidth = screenWidth >> 1;
            halfHeight = screenHeight >> 1;
            // Item tables are parsed only when ready is false at this point; otherwise they stay
            // null.
            if (!ready) {
                boolean load1 = din.readBoolean();
                int info1 = din.readInt();
                String idx1 = din.readUTF();
                String str1 = din.readUTF();
                String str2 = din.readUTF();
                // The first character of idx1 is the item count, a single digit, so at most 9
                // items are read; all three arrays get that same length.
                itemNames = new String[Integer.parseInt(idx1.substring(0, 1))];
                itemDescs = new String[Integer.parseInt(idx1.substring(0, 1))];
                itemCounts = new int[Integer.parseInt(idx1.substring(0, 1))];
                // Drops the count character so that only the bracketed names remain.
                idx1 = idx1.substring(1, idx1.length());
                // descriptions are split in two halves separated by ';'
                String descHead = str1.substring(0, str1.indexOf(';'));
                String descTail = str1.substring(str1.indexOf(';') + 1);
                // Each offset variable carries over between iterations, so every search starts
                // after the previous closing bracket and the i-th bracketed entry of each list is
                // read in step.
                int qIdx = 0;
                int offset1 = 0;
                int vIdx = 0;
                int offset2 = 0;
                int count = 0;
                int offset3 = 0;
                int numIdx = 0;
                int offset4 = 0;
                for (int i = 0; i < itemNames.length; i++) {
                    qIdx = idx1.indexOf("[", offset1) + 1;
                    // 93 is the char code of ']', so the name runs from just after '[' up to the
                    // next ']'.
                    offset1 = idx1.indexOf(93, qIdx);
                    itemNames[i] = idx1.substring(qIdx, offset1);
                    vIdx = descHead.indexOf("[", offset2) + 1;
                    offset2 = descHead.indexOf(93, vIdx);
                    count = descTail.indexOf("[", offset3) + 1;
                    offset3 = descTail.indexOf(93, count);
                    // Each description joins the i-th bracketed part of the head with the i-th
                    // bracketed part of the tail.
                    itemDescs[i] = (new StringBuffer()).append(descHead.substring(vIdx, offset2)).append(descTail.substring(count, offset3)).toString();
                    numIdx = str2.indexOf('[', offset4) + 1;
                    offset4 = str2.indexOf(']', numIdx);
                    // A non-numeric count throws NumberFormatException, which the catch below
                    // prints, and the loop stops at that item.
                    itemCounts[i] = Integer.parseInt(str2.substring(numIdx, offset4));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closing runs in its own try so that a failure while closing is also only
                // printed.
                din.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
