/*
 * Static drawing and helper routines for a MIDP canvas. Most drawing methods show one cell of a
 * sprite strip by clipping to a cell-sized rectangle and then offsetting the whole image so that
 * the wanted cell falls under the clip. Number renderers pick digits by division and modulo and
 * shift a 0–9 digit strip accordingly. The class also wraps text with the shared small system
 * font, draws framed boxes, buttons and scroll bars, makes random numbers, packs bytes into
 * integers and encodes strings as UTF-16 bytes.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {
    /**
     * Draws exactly digits cells from left to right and pads with leading zeros. For digits=3 and
     * value=472, radix starts at 1000 and the strip is shifted by 4, 7 and 2 cells. Digits above
     * the requested count are dropped, so 1472 also draws 472.
     */
    public static void drawTiledDigits(Graphics g, Image img, int x, int y, int cellW, int cellH, int digits, int value) {
        int radix = 10;
        for (int i = 0; i < digits - 1; i++) radix *= 10;
        for (int i = 0; i < digits; i++) {
            g.setClip(x + i * cellW, y, cellW, cellH);
            g.drawImage(img, x + i * cellW - cellW * (value % radix / (radix / 10)), y, 0);
            radix /= 10;
        }
    }

    /**
     * Same as drawTiledDigits, but cells are placed stride pixels apart while each clip stays
     * cellW wide.
     */
    public static void drawTiledDigitsSpaced(Graphics g, Image img, int x, int y, int cellW, int cellH, int digits, int value, int stride) {
        int radix = 10;
        for (int i = 0; i < digits - 1; i++) radix *= 10;
        for (int i = 0; i < digits; i++) {
            g.setClip(x + i * stride, y, cellW, cellH);
            g.drawImage(img, x + i * stride - cellW * (value % radix / (radix / 10)), y, 0);
            radix /= 10;
        }
    }

    /**
     * The last digit's cell starts at x - stride, so the number ends at x and grows to the left;
     * leading zeros pad up to digits cells.
     */
    public static void drawTiledDigitsRight(Graphics g, Image img, int x, int y, int cellW, int cellH, int digits, int value, int stride) {
        int radix = 10;
        for (int i = 0; i < digits - 1; i++) radix *= 10;
        for (int i = 0; i < digits; i++) {
            g.setClip(x - (digits - i) * stride, y, cellW, cellH);
            g.drawImage(img, x - (digits - i) * stride - cellW * (value % radix / (radix / 10)), y, 0);
            radix /= 10;
        }
    }

    /**
     * Returns at least 1, so 0 gives 1, 9 gives 1 and 10 gives 2; any value of 9 or below,
     * negatives included, counts as one digit.
     */
    public static int countDigits(int value) {
        int count = 0;
        while (value > 9) {
            value /= 10;
            count++;
        }
        return count + 1;
    }


    /**
     * Mode 0 breaks at any character and mode 1 breaks at spaces; any other mode adds nothing to
     * out.
     */
    public static void wrapText(Vector out, String text, int maxWidth, int mode) {
        if (mode == 0) {
            int start = 0, end = 0;
            for (int i = 0; i < text.length(); i++) {
                if (i == text.length() - 1) {
                    end = i + 1;
                    // On the last character, a run that has reached maxWidth is split so that the
                    // final character goes alone on an extra line.
                    if (font.substringWidth(text, start, end - start) >= maxWidth) {
                        out.addElement(text.substring(start, end - 1));
                        out.addElement(text.substring(end - 1, end));
                    }
                    else {
                        out.addElement(text.substring(start, end));
                    }
                }
                else {
                    end = i + 1;
                    // As soon as the width reaches maxWidth, the text before the current character
                    // becomes a line and the current character starts the next one.
                    if (font.substringWidth(text, start, end - start) >= maxWidth) {
                        out.addElement(text.substring(start, end - 1));
                        start = i;
                    }
                }
            }
        }
        else if (mode == 1) {
            Vector words = new Vector();
            int start = 0, end = 0;
            String s = text;
            char delim = ' ';
            int from = 0;
            // Every space separates words, so consecutive spaces produce empty words.
            while ((end = s.indexOf(delim, from)) != -1) {
                words.addElement(text.substring(start, end));
                start = end + 1;
                from = start;
            }
            words.addElement(text.substring(start));
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < words.size(); i++) {
                // The width test includes the trailing space already appended to line; if the
                // first word alone is too wide, an empty line is emitted before it.
                if (font.stringWidth(line.toString()) + font.stringWidth((String)words.elementAt(i)) > maxWidth) {
                    out.addElement(line.toString());
                    line.delete(0, line.length());
                }
                // Each word is appended with a space, so every emitted line ends with a space.
                line.append((String)words.elementAt(i)).append(' ');
                if (i == words.size() - 1) {
                    out.addElement(line.toString());
                    line.delete(0, line.length());
                }
            }
        }
    }

    /**
     * Character-level wrap identical to wrapText mode 0; empty text adds no lines.
     */
    public static void wrapTextByWidth(Vector out, String text, int maxWidth) {
        int start = 0, end = 0;
        for (int i = 0; i < text.length(); i++) {
            if (i == text.length() - 1) {
                end = i + 1;
                if (font.substringWidth(text, start, end - start) >= maxWidth) {
                    out.addElement(text.substring(start, end - 1));
                    out.addElement(text.substring(end - 1, end));
                }
                else {
                    out.addElement(text.substring(start, end));
                }
            }
            else {
                end = i + 1;
                if (font.substringWidth(text, start, end - start) >= maxWidth) {
                    out.addElement(text.substring(start, end - 1));
                    start = i;
                }
            }
        }
    }


    /**
     * Draws digits from least significant to most, moving left by cellW each time; the loop
     * condition with i == 0 makes 0 draw a single cell. With rightAlign, x first moves right by
     * the digit count times cellW, so 472 with cellW=8 draws its 2 at x+24, 7 at x+16 and 4 at
     * x+8.
     */
    public static void drawNumber(Graphics g, Image img, int value, int x, int y, int cellW, int cellH, boolean rightAlign) {
        int radix = 1;
        if (rightAlign) x += Integer.toString(value).length() * cellW;
        for (int i = 0; value / radix != 0 || i == 0; radix *= 10, i++) {
            g.setClip(x - i * cellW, y, cellW, cellH);
            g.drawImage(img, x - i * cellW - value / radix % 10 * cellW, y, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * With rightAlign, x moves right by (length-1)*stride, so the most significant digit lands at
     * the original x and the number extends to the right: for 472 with stride 10, the digits go to
     * x+20, x+10 and x. Without it, the lowest digit lands at x - stride and higher digits go
     * further left.
     */
    public static void drawNumberAligned(Graphics g, Image img, int value, int x, int y, int cellW, int cellH, int stride, boolean rightAlign) {
        if (rightAlign)
            x = x + (Integer.toString(value).length() * stride - stride);
        else
            x -= stride;
        for (int i = 0, radix = 1; value / radix != 0 || i == 0; radix *= 10, i++) {
            g.setClip(x - i * stride, y, cellW, cellH);
            g.drawImage(img, x - i * stride - value / radix % 10 * cellW, y, Graphics.TOP | Graphics.LEFT);
        }
    }


    public static final Random random = new Random();

    public static final int randomRange(int min, int max) {
        // The unsigned shift clears the sign bit, so the modulo is never negative. The result lies
        // in min..max inclusive; for min=3 and max=5 the span is 3.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    public static final int randomBelow(int bound) {
        // bound must be positive; 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }


    public static final void drawLineSegment(Graphics g, int len, int x, int y) {
        g.setColor(0xFFFFFF);
        // Runs down and to the left, two pixels down per pixel across: with len=3 it goes from (x,
        // y) to (x-2, y+5).
        g.drawLine(x, y, x - (len - 1), y + (len << 1) - 1);
    }


    /**
     * Big-endian: b1 is the high byte. The compound |= narrows to short, so bytes 0xFF and 0xFE
     * give -2.
     */
    public static final short bytesToShort(byte b1, byte b0) {
        short value = 0;
        value |= (b1 & 255) << 8;
        value |= b0 & 255;
        return value;
    }

    /**
     * Big-endian packing; masking with 255 keeps sign extension from filling the upper bits.
     */
    public static final int bytesToInt(byte b3, byte b2, byte b1, byte b0) {
        int value = 0;
        value |= (b3 & 255) << 24;
        value |= (b2 & 255) << 16;
        value |= (b1 & 255) << 8;
        value |= b0 & 255;
        return value;
    }


    /**
     * Fills the box, then draws three one-pixel outlines inset by 0, 1 and 2 pixels. drawRect with
     * w-1 covers exactly w pixels, so each inset size shrinks by 2.
     */
    public static void drawBeveledBox(Graphics g, int outer, int border, int inner, int fg, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(outer);
        g.fillRect(x, y, w, h);

        g.setColor(border);
        g.drawRect(x, y, w - 1, h - 1);

        g.setColor(inner);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);

        g.setColor(fg);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * Stacks filled rectangles inset by 0, 2, 3, 6 and 7 pixels; single-pixel lines mark the
     * corners of two of the layers. Each inset layer is 2*inset smaller, so w and h must exceed 14
     * for the innermost fill to appear.
     */
    public static void drawButton(Graphics g, int x, int y, int w, int h, int fillColor) {
        g.setClip(x, y, w, h);
        g.setColor(72223);
        g.fillRect(x, y, w, h);

        g.setColor(7504511);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);

        g.setColor(10146503);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + 2);
        g.drawLine(x + 2, y + h - 3, x + 2, y + h - 3);
        g.drawLine(x + w - 3, y + h - 3, x + w - 3, y + h - 3);
        g.setColor(9939622);
        g.drawLine(x + 2, y + 2, x + w - 3, y + 2);

        g.setColor(3040867);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);

        g.setColor(928556);
        g.fillRect(x + 6, y + 6, w - 12, h - 12);

        g.setColor(3040867);
        g.drawLine(x + 6, y + 6, x + 6, y + 6);
        g.drawLine(x + w - 7, y + 6, x + w - 7, y + 6);
        g.drawLine(x + 6, y + h - 7, x + 6, y + h - 7);
        g.drawLine(x + w - 7, y + h - 7, x + w - 7, y + h - 7);
        g.setColor(9939622);
        g.drawLine(x + 7, y + h - 7, x + w - 8, y + h - 7);
        g.setColor(fillColor);
        g.fillRect(x + 7, y + 7, w - 14, h - 14);
    }


    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Derived from font when the class initializes, so font must stay declared above it; the 3
     * adds spacing between lines.
     */
    public static int lineHeight = font.getHeight() + 3;
    public static int cjkCharWidth = font.charWidth('我');


 /**
  * The bar length is shared out over total - visible scroll positions, with at least one position.
  * Thumb offsets use 16.16 fixed point to keep fractions: for length=100, total=10 and visible=5,
  * segSize is 20<<16 and index 2 places the thumb 40 pixels down with a height of 20.
  */
 public static void drawScrollBar(Graphics g, int x, int y, int total, int length, int index, int visible, Image image) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (image == null) {
            g.setColor(16449433);
            g.drawLine(x, y - 2, x, y + length + 2);
            g.setColor(16760846);
            g.drawRect(x - 1, y - 3, 2, length + 6);

            int segments = total - visible;
            if (segments <= 0) segments = 1;
            int segSize = (length << 16) / segments;
            g.setColor(16449433);
            g.fillRect(x, y + (index * segSize >> 16), 1, segSize >> 16 < 1 ? 1 : segSize >> 16);
            g.setColor(16747520);
            g.drawRect(x - 1, y - 1 + (index * segSize >> 16), 2, (segSize >> 16 < 1 ? 1 : segSize >> 16) + 2);
        }
        else {
            // The image holds three 14-pixel-wide columns: the top cap at offset 0, the bottom cap
            // at 14 and the thumb graphics at 28.
            g.setClip(x, y - 14, 14, 14);
            g.drawImage(image, x, y - 14, 0);

            g.setClip(x, y + length, 14, 14);
            g.drawImage(image, x - 14, y + length, 0);

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(925727);
            g.fillRect(x + 4, y, 6, length);

            int segments = total - visible;
            if (segments <= 0) segments = 1;
            int thumbSize = length / segments;
            int offset = 0;
            int track;
            int steps;
            // the thumb is at least 17 pixels long; the remaining track is shared by the other steps
            if (thumbSize < 17) {
                thumbSize = 17;
                // With a 17-pixel thumb the remaining track is split over one step fewer, so the
                // last index lands at the bottom: for length=100 and 10 positions, the track is 83
                // pixels over 9 steps and index 9 sits at 83.
                track = length - 17 << 16;
                steps = segments - 1;
            }
            else {
                track = length << 16;
                steps = segments;
            }
            int segSize = track / steps;
            if (thumbSize > 17) {
                // A long thumb is built from three parts: image rows 0–8 as its top, rows 9–10
                // repeated every 2 pixels for the middle, and rows 11–16 for its last 6 pixels.
                g.setClip(x + 2, y + (index * segSize >> 16), 10, 9);
                g.drawImage(image, x - 28 + 2, y + (index * segSize >> 16), 0);
                for (int i = 9; i < thumbSize - 6; i += 2) {
                    g.setClip(x + 2, y + (index * segSize >> 16) + i, 10, 2);
                    g.drawImage(image, x - 28 + 2, y + (index * segSize >> 16) + i - 9, 0);
                }
                g.setClip(x + 2, y + (index * segSize >> 16) + thumbSize - 6, 10, 6);
                g.drawImage(image, x - 28 + 2, y + (index * segSize >> 16) + thumbSize - 6 - 11, 0);
            }
            else {
                g.setClip(x + 2, y + (index * segSize >> 16), 10, 17);
                g.drawImage(image, x - 28 + 2, y + (index * segSize >> 16), 0);
            }
        }
    }


    /**
     * Shows frame index of a horizontal strip whose frames are cellW wide.
     */
    public static void drawImageOffsetX(Graphics g, Image img, int index, int x, int y, int cellW, int cellH) {
        g.setClip(x, y, cellW, cellH);
        g.drawImage(img, x - index * cellW, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows frame index of a vertical strip whose frames are cellH tall.
     */
    public static void drawImageOffsetY(Graphics g, Image img, int index, int x, int y, int cellW, int cellH) {
        g.setClip(x, y, cellW, cellH);
        g.drawImage(img, x, y - index * cellH, Graphics.TOP | Graphics.LEFT);
    }


    public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int destX, int destY, int transform) {
        // An anchor of 0 is treated as TOP|LEFT by MIDP Graphics.
        g.drawRegion(img, srcX, srcY, width, height, transform, destX, destY, 0);
    }


    /**
     * Computes value1 * value2 / max in long arithmetic so that the product cannot overflow int;
     * the two factors of 1000 cancel. For 50, 200 and 100 it gives 100; max of 0 throws
     * ArithmeticException.
     */
    public static int scaleValue(int value1, int value2, int max) {
        return (int)(1000L * value1 * value2 / (1000L * max));
    }


    /**
     * Returns null when creation fails, so callers must check before drawing.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("loading image error! " + path);
            return null;
        }
    }


    /**
     * Each char becomes two big-endian bytes, high byte first, so "A" gives {0, 65}; a null entry
     * in strings throws NullPointerException.
     */
    public static byte[][] toUtf16Bytes(String[] strings) {
        byte[][] result = new byte[strings.length][];

        for (int i = 0; i < strings.length; i++) {
            char[] chars = strings[i].toCharArray();

            result[i] = new byte[chars.length * 2];

            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                byte high = (byte)(c >> 8);
                byte low = (byte)(c & 0xFF);

                result[i][j * 2] = high;
                result[i][j * 2 + 1] = low;
            }
        }

        return result;
    }

    /**
     * When gold is short and usageCounts[7] is 1, a purchase for product 0 is started; gold is
     * then read again, so the result reflects any change that call makes.
     */
    public static boolean isLevelUnlocked(int level) {
        boolean unlocked = ItemMenu.gold >= level;
        if (!unlocked && SmsPurchaseScreen.usageCounts[7] == 1) {
            MainCanvas.splashRenderer.selectProduct(0);
        }
        return ItemMenu.gold >= level;
    }
}
