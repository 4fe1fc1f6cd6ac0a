package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite: several actions, each a sequence of frames, drawn with an anchor at (x, y).
 * "/animationFile/NAME" is two files: NAME.png holds the frames as equal cells (left to right,
 * top to bottom); NAME.bin (big-endian) is short cellW, cellH, anchorX, anchorY; byte actionCount;
 * then per action byte length and length unsigned cell numbers.
 */
public class Animation {

    public String name;
    public int x, y;
    public int pixelX, pixelY;
    public int mode;
    public int step;
    public int typeIndex;
    public int flags;
    public boolean visible = true;
    public boolean active = true;
    public boolean ready;
    public boolean looping = true;
    public boolean cameraFollow;
    public boolean flipped;

    private Image image;
    private int cellW, cellH, anchorX, anchorY;
    private byte[][] frames;

    public Animation(String path, int unused) {
        name = path;
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path + ".bin"));
            cellW = in.readShort();
            cellH = in.readShort();
            anchorX = in.readShort();
            anchorY = in.readShort();
            frames = new byte[in.readByte()][];
            for (int a = 0; a < frames.length; a++) {
                frames[a] = new byte[in.readByte()];
                in.readFully(frames[a]);
            }
            in.close();
            image = Image.createImage(path + ".png");
        } catch (Exception e) {
            // a blank animation long enough for every caller: 16 actions of 21 frames
            System.out.println("loading animation error! " + path);
            image = null;
            frames = new byte[16][21];
        }
    }

    public void setMode(int a) {
        if (a >= 0 && a < frames.length) {
            mode = a;
        }
        step = 0;
    }

    public void setFrame(int f) {
        step = f % frames[mode].length;
    }

    // one frame on, back to 0 after the last; true when the new frame is the last
    public boolean advance() {
        step = step >= frames[mode].length - 1 ? 0 : step + 1;
        return isDone();
    }

    public boolean isDone() {
        return step == frames[mode].length - 1;
    }

    public int stepCount() {
        return frames[mode].length;
    }

    public void draw(Graphics g, int px, int py) {
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameConfig.screenWidth, GameConfig.screenHeight);
        if (image != null) {
            int cell = frames[mode][step] & 0xff;
            int cols = image.getWidth() / cellW;
            g.drawRegion(image, cell % cols * cellW, cell / cols * cellH, cellW, cellH,
                    flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    flipped ? px + anchorX - cellW : px - anchorX, py - anchorY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paint(Graphics g) {
        draw(g, x, y);
    }

    public void release() {
        image = null;
    }

    // map sprites, once per tick: screen position from the world position; true when on screen
    public boolean updateMovement() {
        updateBounds();
        return ready;
    }

    public void updateBounds() {
        x = pixelX + MapView.cameraX - MapView.mapX * 24;
        y = pixelY + MapView.cameraY - MapView.mapY * 24;
        ready = x > -48 && x < GameConfig.screenWidth + 48 && y > -48 && y < GameConfig.screenHeight + 48;
    }

    public void setPosition(int px, int py) {
        pixelX = px;
        pixelY = py;
    }

    // world pixels; dir 0 up, 1 down, 2 left, 3 right
    public void move(int dir, int speed) {
        switch (dir) {
            case 0:
                pixelY -= speed;
                break;
            case 1:
                pixelY += speed;
                break;
            case 2:
                pixelX -= speed;
                break;
            case 3:
                pixelX += speed;
                break;
        }
    }

    // a 24x24 box centred on the anchor, edges excluded, so sprites on neighbouring tiles never touch
    public boolean contains(int sx, int sy) {
        return Math.abs(sx - x) < 12 && Math.abs(sy - y) < 12;
    }
}
