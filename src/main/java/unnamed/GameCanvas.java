/*
 * Holds a sprite model read from a packed binary stream. Parts are base sprites; glyphs are lists
 * of part references with pixel offsets and flag bits; composites in glyphInfo are lists of glyph
 * references with offsets. loadModel decodes every table once, and setParts must supply the Sprite
 * array before any glyph is measured or drawn. getGlyph and getMirrored compute bounding boxes
 * lazily and cache one Frame per index, while drawGlyph draws a glyph's parts directly. Reference
 * words in partRefFlags and partIndices hold the index in bits 22 and up, a signed x offset in
 * bits 12 to 21 and a signed y offset in bits 2 to 11.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
    private Sprite[] parts;
    int[] glyphInfo;
    byte[] partAttrs;
    int[] partIndices;
    private char[] glyphStarts;
    private int[] glyphRanges;
    private int[] partRefFlags;
    private int[] partOffsets;
    private char[] partSizes;
    char[] charMap;
    private Frame[] glyphCache;
    private Frame[] transformedCache;
    /**
     * One shared four-entry box (x, y, width, height), refilled by every bounds computation before
     * it is handed to a new Frame.
     */
    private static int[] scratchBounds;
    /**
     * Static so the read helpers can share it; loadModel sets it and clears it afterwards, so two
     * loads must not run at once.
     */
    private static DataInputStream reader;

    GameCanvas() {
    }

    /**
     * Builds the Frame for composite n. glyphInfo[n] gives the start of its references in
     * partIndices (high 16 bits) and their count (low 10 bits). Each referenced glyph's box,
     * shifted by the reference offset, is merged into one box, and the Frame is created with -n
     * rather than n.
     */
    final Frame getMirrored(final int n) {
        if (this.transformedCache == null) {
            this.transformedCache = new Frame[this.glyphInfo.length];
        }
        Frame frame;
        if ((frame = this.transformedCache[n]) == null) {
            final int[] scratchBounds = GameCanvas.scratchBounds;
            final GameCanvas gameCanvas = this;
            final int n2 = gameCanvas.glyphInfo[n] & 0x3FF;
            int min = Integer.MAX_VALUE;
            int min2 = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int max2 = Integer.MIN_VALUE;
            final int n3 = gameCanvas.glyphInfo[n] >>> 16;
            for (int i = 0; i < n2; ++i) {
                final int n4 = gameCanvas.partIndices[n3 + i];
                final int n5 = n4 >>> 22;
                final int n6 = n4 << 10 >> 22;
                final int n7 = n4 << 20 >> 22;
                final Frame glyph;
                // Calling getGlyph fills the glyph cache as a side effect; the glyph's frame-0 box
                // is then moved by the reference's x and y.
                final int n8 = (glyph = gameCanvas.getGlyph(n5)).getX(0) + n6;
                final int n9 = glyph.getY(0) + n7;
                min = Math.min(min, n8);
                min2 = Math.min(min2, n9);
                max = Math.max(max, n8 + glyph.getWidth(0));
                max2 = Math.max(max2, n9 + glyph.getHeight(0));
            }
            scratchBounds[0] = min;
            scratchBounds[1] = min2;
            // With no references the extremes are never touched, so the size is reported as 0
            // instead of overflowing; x and y then stay at Integer.MAX_VALUE.
            scratchBounds[2] = ((min == Integer.MAX_VALUE && max == Integer.MIN_VALUE) ? 0 : (max - min));
            scratchBounds[3] = ((min2 == Integer.MAX_VALUE && max2 == Integer.MIN_VALUE) ? 0 : (max2 - min2));
            frame = new Frame(this, -n, GameCanvas.scratchBounds);
            this.transformedCache[n] = frame;
        }
        return frame;
    }

    /**
     * Measures glyph n once and caches the Frame. glyphRanges[n] holds the first reference in
     * partRefFlags in its high 16 bits and the reference count in its low 8 bits. Each part sprite
     * is moved by its reference offset, mirrored as its flags say, and merged into one box.
     */
    public final Frame getGlyph(final int n) {
        if (this.glyphCache == null) {
            this.glyphCache = new Frame[this.glyphRanges.length];
        }
        Frame frame;
        if ((frame = this.glyphCache[n]) == null) {
            final int[] scratchBounds = GameCanvas.scratchBounds;
            final int n2 = this.glyphRanges[n];
            int n3 = n2 >>> 16;
            final int n4 = n3 + (n2 & 0xFF);
            int min = Integer.MAX_VALUE;
            int min2 = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int max2 = Integer.MIN_VALUE;
            while (n3 < n4) {
                final int n6 = this.partRefFlags[n3++];
                final int n5 = n6 & 0x3;
                final Sprite sprite = this.parts[n6 >>> 22];
                final int x = sprite.x + (n6 << 10 >> 22);
                final int y = sprite.y + (n6 << 20 >> 22);
                // flag bit 1 mirrors horizontally, bit 0 vertically
                final int n9;
                if ((n5 & 0x4) != 0x0) {
                    n9 = (n5 & 0x1) == 0x0 ? y : -(y + sprite.height);
                } else {
                    // A mirrored edge runs from -(x + width) to -x; e.g. sprite x 2, width 5 and
                    // offset 3 give x 5 and a span from -10 to -5.
                    n9 = (n5 & 0x2) == 0x0 ? x : -(x + sprite.width);
                }
                final int n8;
                if ((n5 & 0x4) != 0x0) {
                    n8 = (n5 & 0x2) == 0x0 ? x : -(x + sprite.width);
                } else {
                    n8 = (n5 & 0x1) == 0x0 ? y : -(y + sprite.height);
                }
                // Right and bottom edges are the chosen left and top plus the sprite's size.
                final int n14 = n9 + ((n5 & 0x4) == 0x0 ? sprite.width : sprite.height);
                final int n15 = n8 + ((n5 & 0x4) == 0x0 ? sprite.height : sprite.width);
                min = Math.min(min, n9);
                min2 = Math.min(min2, n8);
                max = Math.max(max, n14);
                max2 = Math.max(max2, n15);
            }
            scratchBounds[0] = min;
            scratchBounds[1] = min2;
            scratchBounds[2] = ((min == Integer.MAX_VALUE && max == Integer.MIN_VALUE) ? 0 : (max - min));
            scratchBounds[3] = ((min2 == Integer.MAX_VALUE && max2 == Integer.MIN_VALUE) ? 0 : (max2 - min2));
            frame = new Frame(this, n, GameCanvas.scratchBounds);
            this.glyphCache[n] = frame;
        }
        return frame;
    }

    /**
     * Draws glyph n at (n2, n3) part by part. Each reference's offset is added to the shared
     * sprite's position for the draw and taken off right after, so every sprite ends where it
     * began. The reference's flag bits are XORed with n4, so a caller's flag toggles each part's
     * own flag.
     */
    public final void drawGlyph(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int n5 = this.glyphRanges[n];
        int n6 = n5 >>> 16;
        final int n7 = n6 + (n5 & 0xFF);
        while (n6 < n7) {
            final int n9;
            final int n10 = (n9 = this.partRefFlags[n6++]) << 10 >> 22;
            final int n11 = n9 << 20 >> 22;
            final Sprite sprite = this.parts[n9 >>> 22];
            sprite.x += n10;
            sprite.y += n11;
            sprite.draw(graphics, n2, n3, (n9 & 0x3) ^ n4);
            sprite.x -= n10;
            sprite.y -= n11;
        }
    }

    public final Sprite[] getParts() {
        return this.parts;
    }

    public final void setParts(final Sprite[] parts) {
        this.parts = parts;
    }

    /**
     * Decodes model n from FrameLoader's stream in a fixed order: composite table, part
     * references, glyph ranges and flags, glyph reference bits, per-glyph extra counts with their
     * offset and size tables, then the character map. Any exception ends decoding quietly and
     * returns the model with whatever arrays were filled, the rest left null.
     */
    static GameCanvas loadModel(final int n) {
        System.gc();
        final GameCanvas gameCanvas = new GameCanvas();
        try {
            GameCanvas.reader = FrameLoader.openStream(n);
            // The first byte is read and discarded.
            GameCanvas.reader.read();
            int value = GameCanvas.reader.readChar();
            gameCanvas.glyphInfo = new int[value];
            final int partCount = readRanges(gameCanvas.glyphInfo);
            for (int j = 0; j < value; ++j) {
                // Six bits from the stream go into bits 10 to 15 of each composite entry, just
                // above its 10-bit count.
                gameCanvas.glyphInfo[j] |= (0x3F & readSignedPacked()) << 10;
            }
            gameCanvas.partAttrs = new byte[partCount];
            gameCanvas.partIndices = new int[partCount];
            for (int k = 0; k < partCount; ++k) {
                value = readPackedInt();
                // The low byte of each value becomes the part's attribute, and the remaining bits
                // seed its reference word before readIndexBits ORs in the index and offsets.
                gameCanvas.partAttrs[k] = (byte)value;
                gameCanvas.partIndices[k] = value >> 8;
            }
            readIndexBits(gameCanvas.partIndices);
            final char char2 = GameCanvas.reader.readChar();
            gameCanvas.glyphStarts = new char[char2];
            gameCanvas.glyphRanges = new int[char2];
            final int refCount = readRanges(gameCanvas.glyphRanges);
            gameCanvas.partRefFlags = new int[refCount];
            // two flag bits per reference, packed four to a value
            int bits = 0;
            for (int k2 = 0; k2 < refCount; ++k2) {
                if (bits == 0) {
                    value = readPackedInt();
                    bits = 8;
                }
                bits -= 2;
                gameCanvas.partRefFlags[k2] = 0x3 & value >> bits;
            }
            readIndexBits(gameCanvas.partRefFlags);
            int n4 = 0;
            for (int k3 = 0; k3 < char2; ++k3) {
                final int packedInt2 = readPackedInt();
                // A second per-glyph count goes into bits 8 to 15, and glyphStarts records the
                // running total; e.g. counts 2 and 3 give starts 0 and 2, with 5 entries in all.
                gameCanvas.glyphRanges[k3] |= packedInt2 << 8;
                gameCanvas.glyphStarts[k3] = (char)n4;
                n4 += packedInt2;
            }
            gameCanvas.partOffsets = new int[n4];
            gameCanvas.partSizes = new char[n4];
            for (int n8 = 0; n8 < n4; ++n8) {
                // partOffsets packs an 11-bit signed value into bits 21 to 31, the low 11 bits of
                // a second signed value into bits 10 to 20, and an unsigned value ORed into the
                // low bits. partSizes puts one value shifted left by 6 above a second.
                gameCanvas.partOffsets[n8] = readSignedPacked() << 21;
            }
            for (int k4 = 0; k4 < n4; ++k4) {
                gameCanvas.partOffsets[k4] |= (readSignedPacked() << 21 >>> 11);
            }
            for (int k5 = 0; k5 < n4; ++k5) {
                gameCanvas.partOffsets[k5] |= readPackedInt();
            }
            for (int k6 = 0; k6 < n4; ++k6) {
                gameCanvas.partSizes[k6] = (char)(readPackedInt() << 6);
            }
            for (int k7 = 0; k7 < n4; ++k7) {
                gameCanvas.partSizes[k7] |= (char)readPackedInt();
            }
            final char char3;
            // The character map length is a plain two-byte count, not a packed value.
            gameCanvas.charMap = new char[char3 = GameCanvas.reader.readChar()];
            for (int k8 = 0; k8 < char3; ++k8) {
                gameCanvas.charMap[k8] = (char)readPackedInt();
            }
        } catch (Exception ex) {}
        // Cleared on success and failure alike, so the stream is not kept.
        GameCanvas.reader = null;
        return gameCanvas;
    }

    /**
     * Reads an unsigned value: a single byte from 0 to 254, or, after the escape byte 255, a
     * two-byte value; e.g. bytes 255, 1, 0 give 256.
     */
    private static int readPackedInt() throws IOException {
        final int read;
        if ((read = GameCanvas.reader.read()) == 255) {
            return GameCanvas.reader.readChar();
        }
        return read;
    }

    /**
     * Signed counterpart: a byte from -127 to 127, or, after the escape byte -128, a signed
     * two-byte value.
     */
    private static int readSignedPacked() throws IOException {
        final byte byte1;
        if ((byte1 = GameCanvas.reader.readByte()) == -128) {
            return GameCanvas.reader.readShort();
        }
        return byte1;
    }

    // each entry gets its start offset in the high 16 bits and its count in the low bits
    private static int readRanges(final int[] array) throws IOException {
        int total = 0;
        int i = 0;
        while (i < array.length) {
            final int packedInt = readPackedInt();
            // e.g. counts 3 and 2 give entries 0<<16|3 and 3<<16|2 and a return value of 5.
            array[i++] = total << 16 | packedInt;
            total += packedInt;
        }
        return total;
    }

    /**
     * Reads the stream column by column: first every index into bits 22 and up, then every x
     * offset, then every y offset. Each signed offset is cut to its low 10 bits before it is
     * shifted into place.
     */
    private static void readIndexBits(final int[] array) throws IOException {
        final int len = array.length;
        int j = 0;
        while (j < len) {
            array[j++] |= readPackedInt() << 22;
        }
        int k2 = 0;
        while (k2 < len) {
            array[k2++] |= readSignedPacked() << 22 >>> 10;
        }
        int k = 0;
        while (k < len) {
            array[k++] |= readSignedPacked() << 22 >>> 20;
        }
    }

    static {
        GameCanvas.scratchBounds = new int[4];
        GameCanvas.reader = null;
    }
}
