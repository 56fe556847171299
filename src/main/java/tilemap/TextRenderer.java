/*
 * Draws text with a 12 by 12 bitmap font read from a binary resource. loadData must run first; it
 * fills static tables of styles, character codes, texts made of glyph codes, and packed glyph
 * bitmaps. Drawing decodes each glyph's bits into a reusable ARGB buffer, optionally builds a
 * one-pixel outline in a 14 by 14 buffer, and blits both with drawRGB, moving 12 pixels per glyph
 * or space. wrapRows splits a glyph array into row ranges that fit a width, and the width helpers
 * count 12 pixels per code.
 */
package tilemap;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    /**
     * Indexed by text id; each entry holds glyph codes whose top 4 bits pick a style and low 12
     * bits a glyph.
     */
    private static short[][] texts;
    /**
     * Nine shorts per glyph, 144 bits for its 12 by 12 pixels.
     */
    private static short[] glyphBits;
    /**
     * Each row: [0] is 1 for one colour and 0 for a colour per pixel row, [1] is 1 when an outline
     * is drawn, [2] or [2..13] hold the colours, [14] the outline colour.
     */
    private static int[][] styles;
    private static char[] charCodes;
    /**
     * Buffers are reused for every glyph; the outline buffer has a one-pixel border on every side
     * of the 12 by 12 glyph.
     */
    private static int[] glyphBuffer = new int[12 * 12];
    private static int[] maskBuffer = new int[12 * 12];
    private static int[] outlineBuffer = new int[14 * 14];

    /**
     * The stream must hold, in this order: style records, character codes, texts of glyph codes,
     * then the glyph bit masks. On any exception the trace is printed, and every table not yet
     * reached keeps its old value.
     */
    public static void loadData(String path) {
        try {
            InputStream input = "".getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(input);
            short infoCount = stream.readShort();
            styles = new int[infoCount][15];

            for(short index = 0; index < infoCount; ++index) {
                // Each style record starts with a flag: true means one colour follows, false means
                // twelve, one per pixel row; a second flag says whether an outline colour follows.
                if (stream.readBoolean()) {
                    styles[index][0] = 1;
                    styles[index][2] = stream.readInt();
                } else {
                    styles[index][0] = 0;

                    for(int color = 0; color < 12; ++color) {
                        styles[index][2 + color] = stream.readInt();
                    }
                }

                if (stream.readBoolean()) {
                    styles[index][1] = 1;
                    styles[index][14] = stream.readInt();
                } else {
                    styles[index][1] = 0;
                }
            }

            short count = stream.readShort();
            charCodes = new char[count];

            for(short index = 0; index < count; ++index) {
                charCodes[index] = stream.readChar();
            }

            count = stream.readShort();
            texts = new short[count][];

            for(short index = 0; index < count; ++index) {
                short length = stream.readShort();
                texts[index] = new short[length];

                for(short pos = 0; pos < length; ++pos) {
                    texts[index][pos] = stream.readShort();
                }
            }

            count = stream.readShort();
            glyphBits = new short[count * 9];

            for(int index = 0; index < count * 9; ++index) {
                glyphBits[index] = stream.readShort();
            }
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawGlyphs(Graphics g, short[] glyphs, int x, int y, int start, int end, int anchor) {
        drawStyledGlyphs(g, glyphs, x, y, start, end, anchor, -1);
    }

    private static void drawStyledGlyphs(Graphics g, short[] glyphs, int x, int y, int start, int end, int anchor, int style) {
        int drawX = x;
        int drawY = y;
        // These bits match Graphics anchors: 32 BOTTOM, 2 VCENTER, 8 RIGHT, 1 HCENTER; otherwise x
        // and y are the top-left. Example: 5 codes centred at x 100 start at 100 - 5*12/2 = 70.
        if ((anchor & 32) != 0) {
            drawY = y - 12;
        } else if ((anchor & 2) != 0) {
            drawY = y - 6;
        }

        if ((anchor & 8) != 0) {
            drawX = x - (end - start) * 12;
        } else if ((anchor & 1) != 0) {
            drawX = x - (end - start) * 12 / 2;
        }

        for(int index = start; index < end; ++index) {
            short glyph;
            // Code 0 draws nothing and takes no space.
            if ((glyph = glyphs[index]) == 0) {
                continue;
            }

            // code 1 is a blank space
            if (glyph == 1) {
                drawX += 12;
            } else {
                int styleIndex;
                if (style == -1) {
                    // The top 4 bits pick the style row and the low 12 bits pick the glyph. For
                    // example, 0x3005 uses style 3 and glyphBits from (5-2)*9 = 27.
                    styleIndex = (glyph & '\uf000') >> 12;
                } else {
                    // A fixed style from drawStyledText overrides the style bits of every glyph.
                    styleIndex = style;
                }

                int[] info = styles[styleIndex];
                int pixel = 0;
                // each glyph is a 12x12 bit mask stored in 9 shorts; glyph codes start at 2
                int cellStart = ((glyph & 4095) - 2) * 9;

                int cell;
                // All three buffers are zeroed first, and zero pixels have alpha 0, so they stay
                // transparent when drawn.
                for(cell = 0; cell < 144; ++cell) {
                    glyphBuffer[cell] = 0;
                    maskBuffer[cell] = 0;
                }

                for(cell = 0; cell < 196; ++cell) {
                    outlineBuffer[cell] = 0;
                }

                // The 144 bits fill the 12 by 12 buffer row by row, low bit first; each short
                // covers 16 pixels, so rows span shorts.
                for(cell = cellStart; cell < cellStart + 9; ++cell) {
                    short bits = glyphBits[cell];
                    int bit;
                    if (info[0] == 1) {
                        for(bit = 0; bit < 16; ++bit) {
                            int set = bits & 1 << bit;
                            glyphBuffer[pixel++] = set != 0 ? info[2] : 0;
                        }
                    } else {
                        // one color per pixel row
                        for(bit = 0; bit < 16; ++bit) {
                            int set = bits & 1 << bit;
                            // Example: pixel 30 is in row 2 and takes info[4].
                            int row = pixel / 12;
                            glyphBuffer[pixel++] = set != 0 ? info[2 + row] : 0;
                        }
                    }

                    if (info[1] == 1) {
                        for(bit = 0; bit < 12; ++bit) {
                            for(int column = 0; column < 12; ++column) {
                                if (glyphBuffer[bit * 12 + column] != 0) {
                                    // Offset 15 is one row (14) plus one column, so glyph pixel
                                    // (r, c) sits at (r+1, c+1) of the outline buffer; the four
                                    // neighbours left, right, above and below get the outline
                                    // colour.
                                    outlineBuffer[15 + bit * 14 + column - 1] = info[14];
                                    outlineBuffer[15 + bit * 14 + column + 1] = info[14];
                                    outlineBuffer[15 + bit * 14 + column - 14] = info[14];
                                    outlineBuffer[15 + bit * 14 + column + 14] = info[14];
                                }
                            }
                        }
                    }
                }

                if (info[1] == 1) {
                    // The outline is drawn one pixel up and left, and before the glyph, so glyph
                    // pixels cover it and only the ring around them shows.
                    g.drawRGB(outlineBuffer, 0, 14, drawX - 1, drawY - 1, 14, 14, true);
                }

                g.drawRGB(glyphBuffer, 0, 12, drawX, drawY, 12, 12, true);
                drawX += 12;
            }
        }

    }

    public static void drawText(Graphics g, int textId, int x, int y, int anchor) {
        // Each glyph keeps the style from its own top bits.
        drawGlyphs(g, texts[textId], x, y, 0, texts[textId].length, anchor);
    }

    public static void drawStyledText(Graphics g, int textId, int x, int y, int anchor, int style) {
        drawStyledGlyphs(g, texts[textId], x, y, 0, texts[textId].length, anchor, style);
    }

    public static void drawGlyphLine(Graphics g, short[] glyphs, int x, int y, int anchor) {
        // Anchor 6 is VCENTER with LEFT; only the VCENTER bit is handled, so the line is centred
        // on y 350 and starts at x.
        drawGlyphs(g, glyphs, x, 350, 0, glyphs.length, 6);
    }

    public static short[] wrapRows(short[] glyphs, int maxWidth) {
        short[] rows = new short[100];
        // Slot 0 is kept for the count, so pairs start at 1; n pairs leave pos at 2n+1, and pos >>
        // 1 gives n.
        int pos = 1;
        int width = 0;
        short length = 0;
        short rowStart = 0;

        // A code 0 ends a row and is left out of both rows; a glyph that would pass maxWidth
        // starts the next row. Example with maxWidth 36 and four glyphs: the fourth finds width 36
        // > 24, so rows are [0,3) and [3,4), giving {2, 0, 3, 3, 4}.
        for(short index = 0; index < glyphs.length; ++index) {
            short glyph;
            if ((glyph = glyphs[index]) == 0) {
                rows[pos++] = rowStart;
                rows[pos++] = index;
                rowStart = (short)(index + 1);
                width = 0;
                length = 0;
            } else if (width > maxWidth - 12) {
                rows[pos++] = rowStart;
                rows[pos++] = index;
                rowStart = index;
                width = 12;
                length = 1;
            } else {
                width += 12;
                ++length;
            }
        }

        // A trailing 0 leaves length 0, so no empty last row is added.
        if (length > 0) {
            rows[pos++] = rowStart;
            rows[pos++] = (short)(rowStart + length);
        }

        // first entry holds the number of (start, end) pairs
        rows[0] = (short)(pos >> 1);
        return rows;
    }

    public static short[] getText(int textId) {
        // Returns a copy so callers can change the codes without altering the loaded text.
        short[] copy = new short[texts[textId].length];
        System.arraycopy(texts[textId], 0, copy, 0, copy.length);
        return copy;
    }

    public static int textWidth(int textId) {
        // Counts every code at 12 pixels, including 0 and 1.
        return texts[textId].length * 12;
    }

    public static int glyphsWidth(short[] glyphs) {
        return glyphs.length * 12;
    }

    public static int rowWidth(int row, int length) {
        return length * 12;
    }
}
