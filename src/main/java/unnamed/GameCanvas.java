/*
 * Holds a sprite model read from a packed binary stream. Parts are base sprites; glyphs are lists
 * of part references with pixel offsets and flag bits; composites in compositeInfo are lists of
 * glyph references with offsets. loadModel decodes every table once, and setParts must supply the
 * Sprite array before any glyph is measured or drawn. getGlyph and getComposite compute bounding
 * boxes lazily and cache one Frame per index, while drawGlyph draws a glyph's parts directly.
 * Reference words in partRefFlags and compositeRefs hold the index in bits 22 and up, a signed x
 * offset in bits 12 to 21 and a signed y offset in bits 2 to 11.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {
    private Sprite[] parts;
    int[] compositeInfo;
    byte[] partAttrs;
    int[] compositeRefs;
    private char[] glyphStarts;
    private int[] glyphRanges;
    private int[] partRefFlags;
    private int[] partOffsets;
    private char[] partSizes;
    char[] charMap;
    private Frame[] glyphCache;
    private Frame[] compositeCache;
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
     * Builds the Frame for composite compositeIndex. compositeInfo[compositeIndex] gives the start
     * of its references in compositeRefs (high 16 bits) and their count (low 10 bits). Each
     * referenced glyph's box, shifted by the reference offset, is merged into one box, and the
     * Frame is created with -compositeIndex rather than compositeIndex.
     */
    final Frame getComposite(final int compositeIndex) {
        if (this.compositeCache == null) {
            this.compositeCache = new Frame[this.compositeInfo.length];
        }
        Frame frame;
        if ((frame = this.compositeCache[compositeIndex]) == null) {
            final int refCount = this.compositeInfo[compositeIndex] & 0x3FF;
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            final int firstRef = this.compositeInfo[compositeIndex] >>> 16;
            for (int i = 0; i < refCount; ++i) {
                final int ref = this.compositeRefs[firstRef + i];
                final int glyphIndex = ref >>> 22;
                final int offsetX = ref << 10 >> 22;
                final int offsetY = ref << 20 >> 22;
                final Frame glyph;
                // Calling getGlyph fills the glyph cache as a side effect; the glyph's frame-0 box
                // is then moved by the reference's x and y.
                final int left = (glyph = this.getGlyph(glyphIndex)).getX(0) + offsetX;
                final int top = glyph.getY(0) + offsetY;
                minX = Math.min(minX, left);
                minY = Math.min(minY, top);
                maxX = Math.max(maxX, left + glyph.getWidth(0));
                maxY = Math.max(maxY, top + glyph.getHeight(0));
            }
            GameCanvas.scratchBounds[0] = minX;
            GameCanvas.scratchBounds[1] = minY;
            // With no references the extremes are never touched, so the size is reported as 0
            // instead of overflowing; x and y then stay at Integer.MAX_VALUE.
            GameCanvas.scratchBounds[2] = ((minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE) ? 0 : (maxX - minX));
            GameCanvas.scratchBounds[3] = ((minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE) ? 0 : (maxY - minY));
            frame = new Frame(this, -compositeIndex, GameCanvas.scratchBounds);
            this.compositeCache[compositeIndex] = frame;
        }
        return frame;
    }

    /**
     * Measures glyph glyphIndex once and caches the Frame. glyphRanges[glyphIndex] holds the first
     * reference in partRefFlags in its high 16 bits and the reference count in its low 8 bits. Each
     * part sprite is moved by its reference offset, mirrored as its flags say, and merged into one
     * box.
     */
    public final Frame getGlyph(final int glyphIndex) {
        if (this.glyphCache == null) {
            this.glyphCache = new Frame[this.glyphRanges.length];
        }
        Frame frame;
        if ((frame = this.glyphCache[glyphIndex]) == null) {
            final int range = this.glyphRanges[glyphIndex];
            int refIndex = range >>> 16;
            final int refEnd = refIndex + (range & 0xFF);
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            while (refIndex < refEnd) {
                final int ref = this.partRefFlags[refIndex++];
                final int flags = ref & 0x3;
                final Sprite sprite = this.parts[ref >>> 22];
                final int x = sprite.x + (ref << 10 >> 22);
                final int y = sprite.y + (ref << 20 >> 22);
                // flag bit 1 mirrors horizontally, bit 0 vertically
                final int left;
                if ((flags & 0x4) != 0x0) {
                    left = (flags & 0x1) == 0x0 ? y : -(y + sprite.height);
                } else {
                    // A mirrored edge runs from -(x + width) to -x; e.g. sprite x 2, width 5 and
                    // offset 3 give x 5 and a span from -10 to -5.
                    left = (flags & 0x2) == 0x0 ? x : -(x + sprite.width);
                }
                final int top;
                if ((flags & 0x4) != 0x0) {
                    top = (flags & 0x2) == 0x0 ? x : -(x + sprite.width);
                } else {
                    top = (flags & 0x1) == 0x0 ? y : -(y + sprite.height);
                }
                // Right and bottom edges are the chosen left and top plus the sprite's size.
                final int right = left + ((flags & 0x4) == 0x0 ? sprite.width : sprite.height);
                final int bottom = top + ((flags & 0x4) == 0x0 ? sprite.height : sprite.width);
                minX = Math.min(minX, left);
                minY = Math.min(minY, top);
                maxX = Math.max(maxX, right);
                maxY = Math.max(maxY, bottom);
            }
            GameCanvas.scratchBounds[0] = minX;
            GameCanvas.scratchBounds[1] = minY;
            GameCanvas.scratchBounds[2] = ((minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE) ? 0 : (maxX - minX));
            GameCanvas.scratchBounds[3] = ((minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE) ? 0 : (maxY - minY));
            frame = new Frame(this, glyphIndex, GameCanvas.scratchBounds);
            this.glyphCache[glyphIndex] = frame;
        }
        return frame;
    }

    /**
     * Draws glyph glyphIndex at (x, y) part by part. Each reference's offset is added to the shared
     * sprite's position for the draw and taken off right after, so every sprite ends where it
     * began. The reference's flag bits are XORed with flags, so a caller's flag toggles each part's
     * own flag.
     */
    public final void drawGlyph(final Graphics graphics, final int glyphIndex, final int x, final int y, final int flags) {
        final int range = this.glyphRanges[glyphIndex];
        int refIndex = range >>> 16;
        final int refEnd = refIndex + (range & 0xFF);
        while (refIndex < refEnd) {
            final int ref;
            final int offsetX = (ref = this.partRefFlags[refIndex++]) << 10 >> 22;
            final int offsetY = ref << 20 >> 22;
            final Sprite sprite = this.parts[ref >>> 22];
            sprite.x += offsetX;
            sprite.y += offsetY;
            sprite.draw(graphics, x, y, (ref & 0x3) ^ flags);
            sprite.x -= offsetX;
            sprite.y -= offsetY;
        }
    }

    public final Sprite[] getParts() {
        return this.parts;
    }

    public final void setParts(final Sprite[] parts) {
        this.parts = parts;
    }

    /**
     * Decodes model resId from FrameLoader's stream in a fixed order: composite table, part
     * references, glyph ranges and flags, glyph reference bits, per-glyph extra counts with their
     * offset and size tables, then the character map. Any exception ends decoding quietly and
     * returns the model with whatever arrays were filled, the rest left null.
     */
    static GameCanvas loadModel(final int resId) {
        System.gc();
        final GameCanvas model = new GameCanvas();
        try {
            GameCanvas.reader = FrameLoader.openStream(resId);
            // The first byte is read and discarded.
            GameCanvas.reader.read();
            int value = GameCanvas.reader.readChar();
            model.compositeInfo = new int[value];
            final int partCount = readRanges(model.compositeInfo);
            for (int i = 0; i < value; ++i) {
                // Six bits from the stream go into bits 10 to 15 of each composite entry, just
                // above its 10-bit count.
                model.compositeInfo[i] |= (0x3F & readSignedPacked()) << 10;
            }
            model.partAttrs = new byte[partCount];
            model.compositeRefs = new int[partCount];
            for (int i = 0; i < partCount; ++i) {
                value = readPackedInt();
                // The low byte of each value becomes the part's attribute, and the remaining bits
                // seed its reference word before readIndexBits ORs in the index and offsets.
                model.partAttrs[i] = (byte)value;
                model.compositeRefs[i] = value >> 8;
            }
            readIndexBits(model.compositeRefs);
            final char glyphCount = GameCanvas.reader.readChar();
            model.glyphStarts = new char[glyphCount];
            model.glyphRanges = new int[glyphCount];
            final int refCount = readRanges(model.glyphRanges);
            model.partRefFlags = new int[refCount];
            // two flag bits per reference, packed four to a value
            int bits = 0;
            for (int i = 0; i < refCount; ++i) {
                if (bits == 0) {
                    value = readPackedInt();
                    bits = 8;
                }
                bits -= 2;
                model.partRefFlags[i] = 0x3 & value >> bits;
            }
            readIndexBits(model.partRefFlags);
            int extraTotal = 0;
            for (int i = 0; i < glyphCount; ++i) {
                final int extraCount = readPackedInt();
                // A second per-glyph count goes into bits 8 to 15, and glyphStarts records the
                // running total; e.g. counts 2 and 3 give starts 0 and 2, with 5 entries in all.
                model.glyphRanges[i] |= extraCount << 8;
                model.glyphStarts[i] = (char)extraTotal;
                extraTotal += extraCount;
            }
            model.partOffsets = new int[extraTotal];
            model.partSizes = new char[extraTotal];
            for (int i = 0; i < extraTotal; ++i) {
                // partOffsets packs an 11-bit signed value into bits 21 to 31, the low 11 bits of
                // a second signed value into bits 10 to 20, and an unsigned value ORed into the
                // low bits. partSizes puts one value shifted left by 6 above a second.
                model.partOffsets[i] = readSignedPacked() << 21;
            }
            for (int i = 0; i < extraTotal; ++i) {
                model.partOffsets[i] |= (readSignedPacked() << 21 >>> 11);
            }
            for (int i = 0; i < extraTotal; ++i) {
                model.partOffsets[i] |= readPackedInt();
            }
            for (int i = 0; i < extraTotal; ++i) {
                model.partSizes[i] = (char)(readPackedInt() << 6);
            }
            for (int i = 0; i < extraTotal; ++i) {
                model.partSizes[i] |= (char)readPackedInt();
            }
            final char charCount;
            // The character map length is a plain two-byte count, not a packed value.
            model.charMap = new char[charCount = GameCanvas.reader.readChar()];
            for (int i = 0; i < charCount; ++i) {
                model.charMap[i] = (char)readPackedInt();
            }
        } catch (Exception ex) {}
        // Cleared on success and failure alike, so the stream is not kept.
        GameCanvas.reader = null;
        return model;
    }

    /**
     * Reads an unsigned value: a single byte from 0 to 254, or, after the escape byte 255, a
     * two-byte value; e.g. bytes 255, 1, 0 give 256.
     */
    private static int readPackedInt() throws IOException {
        final int firstByte;
        if ((firstByte = GameCanvas.reader.read()) == 255) {
            return GameCanvas.reader.readChar();
        }
        return firstByte;
    }

    /**
     * Signed counterpart: a byte from -127 to 127, or, after the escape byte -128, a signed
     * two-byte value.
     */
    private static int readSignedPacked() throws IOException {
        final byte firstByte;
        if ((firstByte = GameCanvas.reader.readByte()) == -128) {
            return GameCanvas.reader.readShort();
        }
        return firstByte;
    }

    // each entry gets its start offset in the high 16 bits and its count in the low bits
    private static int readRanges(final int[] array) throws IOException {
        int total = 0;
        int i = 0;
        while (i < array.length) {
            final int count = readPackedInt();
            // e.g. counts 3 and 2 give entries 0<<16|3 and 3<<16|2 and a return value of 5.
            array[i++] = total << 16 | count;
            total += count;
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
        int i = 0;
        while (i < len) {
            array[i++] |= readPackedInt() << 22;
        }
        int j = 0;
        while (j < len) {
            array[j++] |= readSignedPacked() << 22 >>> 10;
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
