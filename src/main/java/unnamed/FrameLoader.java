/*
 * Loads game resources through one shared ResourceLoader: frame tables, images, raw bytes and
 * streams. The frame parser reads a short header, unpacks its bits into static scratch buffers,
 * and then walks a column-major data block to give each Frame ten short values. The image helpers
 * request garbage collection around decoding. swapChunkData exchanges bytes at the start of a
 * PNG's palette data with a caller's buffer, so a second call with the same buffer undoes the
 * first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class FrameLoader
{
    /**
     * Every loading method here goes through this single instance.
     */
    private static final ResourceLoader loader = new ResourceLoader();

    private FrameLoader() {}

    public static Frame[] loadFrames(int resId)
    {
        return parseFrames(resId, openStream(resId));
    }

    /**
     * Scratch buffers are allocated on the first parse and reused by every later one, and the same
     * values array is passed to each frame's setValues in turn.
     */
    private static boolean[] flags;
    private static byte[] cellTypes;
    private static short[] values;
    private static char sheetKey;

    private static Frame[] parseFrames(int resId, DataInputStream dis) {
        try {
            // ORs the top six bits of resId, masked by 0xFC00, into the first char of the stream.
            sheetKey = (char) ((resId & 0xFC00) | dis.readChar());

            dis.readByte();
            // The stored length also counts the two chars read next, so 4 is taken off to size the
            // rest of the data.
            int dataLen = dis.readShort() - 4;
            byte[] data = new byte[dataLen];

            char lowWord = dis.readChar();
            char highWord = dis.readChar();
            dis.readFully(data);

            if (flags == null) {
                System.gc();
                flags = new boolean[20];
                cellTypes = new byte[10];
                values = new short[10];
            }

            // The four high bits of highWord go into flags 16 to 19, starting from bit 15. Its low
            // 12 bits are the frame count, so a table holds at most 4095 frames.
            int mask = 0x8000;
            for (int bit = 0; bit < 4; bit++) {
                flags[bit + 16] = (highWord & mask) != 0;
                mask >>= 1;
            }

            int frameCount = highWord & 0xFFF;

            // A flag is true where its bit in lowWord is clear, the reverse of how highWord's bits
            // are read.
            for (int bit = 0; bit < 16; bit++) {
                flags[bit] = ((lowWord >> bit) & 1) == 0;
            }

            // Cell width per column: 0 = absent, 1 = one byte, 2 = two bytes
            int flagIdx = 5;
            int cellIdx = 0;

            // Flags 0..2 switch on three column groups: columns 0-1, columns 2-5 and columns 6-9.
            // Each column of an enabled group takes the next flag from 5 upward to choose two
            // bytes over one, so at most flags 5..14 are used. Example: lowWord 0xFFFE enables
            // only group 0, and because bits 5 and 6 are set, both of its columns are one byte
            // wide.
            for (int group = 0; group < 3; group++) {
                int subCount = group == 0 ? 2 : 4;
                for (int j = 0; j < subCount; j++) {
                    cellTypes[cellIdx++] = flags[group] ? (flags[flagIdx++] ? (byte) 2 : (byte) 1) : (byte) 0;
                }
            }

            System.gc();
            Frame[] frames = new Frame[frameCount];
            for (int k = 0; k < frames.length; k++) {
                frames[k] = new Frame();
            }
            // Frame.init receives the frames before any values are set.
            Frame.init(frames, sheetKey);

            for (int f = 0; f < frames.length; f++) {
                int offset = 0;

                // Each present column is a block of frameCount cells of its own width. For every
                // frame, offset walks again from block to block, starting at 0.
                for (int col = 0; col < values.length; col++) {
                    int value = 0;
                    int shift = cellTypes[col] - 1;

                    if (shift >= 0) {
                        // Frame f's cell lies f cells into the current column block.
                        int pos = offset + (f << shift);

                        if (shift == 0) {
                            value = data[pos];
                            // One-byte cells in columns 0, 1, 6 and 7 keep their sign; other
                            // columns read 0..255.
                            boolean unsigned = col > 1 && col != 6 && col != 7;
                            if (unsigned) {
                                value &= 0xFF;
                            }
                        } else {
                            // Two-byte cells are big-endian. The short cast below turns values
                            // above 32767 negative.
                            int high = (data[pos] & 0xFF) << 8;
                            int low = data[pos + 1] & 0xFF;
                            value = high | low;
                        }

                        // Equals the block start plus frameCount cells, which is where the next
                        // column begins. Example with 3 frames, column 0 one byte wide and column
                        // 1 two bytes wide: column 0 fills bytes 0-2, column 1 starts at 3, and
                        // frame 1's column-1 cell sits at 3 + 2 = 5.
                        offset = pos + ((frames.length - f) << shift);
                    }

                    // Absent columns store 0.
                    values[col] = (short) value;
                }

                frames[f].setValues(values);
            }

            return frames;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Image createImage(byte[] data, int offset, int length)
    {
        System.gc();
        Image img = Image.createImage(data, offset, length);
        System.gc();
        return img;
    }

    public static Image loadImage(int resId)
    {
        return loadImageById(resId);
    }

    public static Image loadImageById(int resId)
    {
        return loader.loadImage(resId, null);
    }

    /**
     * Offset of the current chunk's data, counted from destStartOffset. It stays set after each
     * call.
     */
    private static int dataOffset;

    public static void swapChunkData(byte[] dest, int destStartOffset, byte[] swapData)
    {
        if (swapData == null)
            return;

        DataInputStream dis = newStream(dest, destStartOffset, dest.length - destStartOffset);

        try {
            // Skips the 8-byte PNG signature. Each chunk after it is a 4-byte length, a 4-byte
            // type, the data and a 4-byte CRC.
            dis.skipBytes(8);
            dataOffset = 8;
            int paletteLength = -1;

            while (true) {
                int length = dis.readInt();
                int type = dis.readInt();
                dataOffset += 8;

                // PNG chunk type "PLTE"
                boolean isPalette = 1347179589 == type;
                if (isPalette) {
                    paletteLength = length;
                    // Stops with dataOffset on the first byte of the palette data.
                    break;
                }

                // PNG chunk type "IEND"
                boolean isEnd = 1229278788 == type;
                if (isEnd)
                    break;

                // Steps over the data and its CRC to reach the next chunk header.
                dis.skipBytes(length + 4);
                dataOffset += length + 4;
            }

            // paletteLength only marks that a palette was found; swapData.length sets how many
            // bytes are exchanged. If the data ends before either chunk appears, readInt throws
            // and nothing is swapped.
            if (paletteLength != -1) {
                int swapLen = swapData.length;
                int destStart = destStartOffset + dataOffset;

                // Bytes are exchanged rather than copied, so swapData ends up holding dest's old
                // bytes.
                for (int i = 0; i < swapLen; ) {
                    byte temp = dest[destStart];
                    dest[destStart++] = swapData[i];
                    swapData[i++] = temp;
                }
            }

        } catch (Exception ignored) {
        }
    }

    public static byte[] loadBytes(int resId)
    {
        return loader.loadBytes(resId);
    }

    public static DataInputStream openStream(int resId)
    {
        DataInputStream stream = loader.openStream(resId);
        // Marks the start where the stream supports it, so a reset can return there.
        if (stream.markSupported())
            stream.mark(0);
        return stream;
    }

    public static byte loadByte(int resId)
    {
        return loader.readByte(resId);
    }

    public static int loadInt(int resId)
    {
        return loader.readInt(resId);
    }

    public static void clearCache()
    {
        loader.clear();
    }

    public static GameCanvas loadModel(int modelId)
    {
        return GameCanvas.loadModel(modelId);
    }

    /**
     * ByteArrayInputStream reads the given array in place, without copying it.
     */
    public static DataInputStream newStream(byte[] data, int offset, int length) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, length);
        return new DataInputStream(bais);
    }

    public static void runGc() {
        System.gc();
    }
}
