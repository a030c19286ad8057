/*
 * Reads the resources packed in the jar; each is a file named by its decimal id.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ResourceLoader {
    final DataInputStream openStream(int id) {
        InputStream in = getClass().getResourceAsStream("/" + id);
        if (in == null)
            throw new IllegalArgumentException("no resource " + id);
        return new DataInputStream(in);
    }

    final byte[] loadBytes(int id) {
        try {
            DataInputStream in = openStream(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A palette, when given, is swapped into the PNG's PLTE chunk before decoding.
     */
    final Image loadImage(int id, byte[] palette) {
        byte[] data = loadBytes(id);
        FrameLoader.swapChunkData(data, 0, palette);
        return FrameLoader.createImage(data, 0, data.length);
    }

    final byte readByte(int id) {
        return loadBytes(id)[0];
    }

    final int readInt(int id) {
        try {
            DataInputStream in = openStream(id);
            int value = in.readInt();
            in.close();
            return value;
        } catch (IOException e) {
            return 0;
        }
    }

    final void clear() {
        System.gc();
    }
}
