package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The field map of the current scene, 24x24 pixel tiles. Everything is static.
// File /map/<ScriptSystem.mapId>.bin (written by src/main/resources/map/make_maps.py):
//   byte tileset (image /map/tile<tileset>.png, 24x24 cells, row-major), u8 cols, u8 rows,
//   cols*rows u8 ground tile, cols*rows u8 upper tile (0 = none, drawn over sprites), cols*rows u8 block (1 = blocked).
// World pixels: a sprite's feet. The screen shows the world from (mapX*24 - cameraX, mapY*24 - cameraY).
public final class MapView {

    public static int mapX = 0;
    public static int mapY = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static int tilesWide = 10;
    public static int tilesHigh = 14;
    public static int scrollStep = 4;
    public static int defaultScrollSpeed = 4;
    public static int scrollSpeed = 4;
    public static Image background = null;
    public static Graphics canvasGraphics = null;
    private static Image tileset = null;
    private static int cols = 0;
    private static int rows = 0;
    private static byte[] ground = null;
    private static byte[] upper = null;
    private static byte[] blocks = null;

    public static void loadMap() {
        try {
            // A failed read is only printed. The fields keep whatever was read before, and the
            // view is still set from them.
            DataInputStream in = new DataInputStream(MapView.class.getResourceAsStream("/map/" + ScriptSystem.mapId + ".bin"));
            tileset = GfxUtil.loadImage("/map/tile" + in.readByte() + ".png");
            cols = in.readUnsignedByte();
            rows = in.readUnsignedByte();
            ground = new byte[cols * rows];
            upper = new byte[cols * rows];
            blocks = new byte[cols * rows];
            in.readFully(ground);
            in.readFully(upper);
            in.readFully(blocks);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pixel size of the map. For example, 20 x 30 tiles gives 480 x 720.
        mapWidth = cols * 24;
        mapHeight = rows * 24;
        scrollSpeed = defaultScrollSpeed;
        // The starting view goes through setView, so it is clamped like any scroll.
        setView(ScriptSystem.viewCol * 24, ScriptSystem.viewRow * 24);

        // The off-screen buffer is created once and kept across maps; clearMap does not drop it.
        if (background == null) {
            background = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
            canvasGraphics = background.getGraphics();
        }
    }

    // the whole view is drawn again every frame (BattleScreen leaves its backdrop in background)
    public static void render(Graphics g) {
        canvasGraphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        canvasGraphics.setColor(0);
        canvasGraphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // One tile more than tilesWide and tilesHigh in each direction, because a sub-tile camera
        // offset shows part of an extra column and row.
        for (int row = mapY; row <= mapY + tilesHigh; row++) {
            for (int col = mapX; col <= mapX + tilesWide; col++) {
                drawTile(canvasGraphics, ground, col, row);
                drawTile(canvasGraphics, upper, col, row);
            }
        }

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // upper tiles over a sprite whose feet are at screen x, y
    public static void drawOverlay(Graphics g, int x, int y) {
        // The sprite covers x - 12..x + 11 and the 48 pixels above its feet. The screen is
        // converted back to map tiles; drawTile skips anything outside the map.
        int left = (x - 12 - cameraX) / 24 + mapX;
        int right = (x + 11 - cameraX) / 24 + mapX;
        int top = (y - 48 - cameraY) / 24 + mapY;
        int bottom = (y - 1 - cameraY) / 24 + mapY;

        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                drawTile(g, upper, col, row);
            }
        }
    }

    private static void drawTile(Graphics g, byte[] layer, int col, int row) {
        if (col < 0 || row < 0 || col >= cols || row >= rows || tileset == null) {
            return;
        }

        // Unsigned, so tile indices run 0..255.
        int tile = layer[row * cols + col] & 255;
        // Upper tile 0 means empty. Ground tile 0 is still drawn.
        if (layer == upper && tile == 0) {
            return;
        }

        // cameraX and cameraY are 0..-23, shifting every tile left and up by the partial-tile
        // offset.
        int x = (col - mapX) * 24 + cameraX;
        int y = (row - mapY) * 24 + cameraY;
        int perRow = tileset.getWidth() / 24;
        // Clipping to one cell and offsetting the whole tileset shows a single tile. For example,
        // with 8 tiles per row, tile 10 is column 2, row 1, so the image is drawn at x - 48, y -
        // 24.
        g.setClip(x, y, 24, 24);
        g.drawImage(tileset, x - tile % perRow * 24, y - tile / perRow * 24, Graphics.TOP | Graphics.LEFT);
    }

    // 1 = blocked (or outside the map), 0 = free; wx, wy are the feet in world pixels
    public static int checkTile(int wx, int wy) {
        // The feet sit just below the last pixel of their tile, so the row comes from wy - 1.
        // Valid wy is 1..mapHeight: wy 24 is row 0, wy 25 is row 1.
        if (wx < 0 || wy <= 0 || wx >= mapWidth || wy > mapHeight) {
            return 1;
        }

        return blocks[(wy - 1) / 24 * cols + wx / 24];
    }

    public static void scrollCamera(int dir) {
        shift(dir, scrollStep);
    }

    public static void scroll(int dir) {
        shift(dir, scrollSpeed);
    }

    // dir 0 up, 1 down, 2 left, 3 right
    private static void shift(int dir, int amount) {
        // Rebuilds the top-left world pixel from the tile and sub-tile parts.
        int left = mapX * 24 - cameraX;
        int top = mapY * 24 - cameraY;

        switch (dir) {
            case 0: {
                top -= amount;
                break;
            }
            case 1: {
                top += amount;
                break;
            }
            case 2: {
                left -= amount;
                break;
            }
            case 3: {
                left += amount;
                break;
            }
        }

        setView(left, top);
    }

    // top-left world pixel of the screen, kept inside the map
    private static void setView(int left, int top) {
        // On a map smaller than the screen, min goes negative and max pins the view to 0.
        left = Math.max(0, Math.min(left, mapWidth - GameConfig.screenWidth));
        top = Math.max(0, Math.min(top, mapHeight - GameConfig.screenHeight));
        mapX = left / 24;
        mapY = top / 24;
        // Splits the pixel into tile and remainder. For example, left 100 gives mapX 4 and cameraX
        // -4.
        cameraX = -(left % 24);
        cameraY = -(top % 24);
    }

    public static int cameraCol() {
        return mapX;
    }

    public static int cameraRow() {
        return mapY;
    }

    // after a battle: nothing to do, render draws the whole view again every frame
    public static void resetView() {
    }

    public static void clearMap() {
        tileset = null;
        ground = null;
        upper = null;
        blocks = null;
        cols = 0;
        rows = 0;
        mapWidth = 0;
        mapHeight = 0;
        mapX = 0;
        mapY = 0;
        cameraX = 0;
        cameraY = 0;
        // background and canvasGraphics survive, to be reused by the next loadMap.
        scrollSpeed = defaultScrollSpeed;
    }
}
