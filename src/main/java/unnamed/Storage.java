/*
 * Record store access and the string bank. Each record id is a record store of its own holding
 * one record. Records are read and written field by field through the shared buffers and cursors:
 * byte and boolean take 1 byte, short 2, int 4 and a string 2 plus one byte per character.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class Storage extends Screen {
    public static byte[] readBuffer;
    public static int readPos;
    public static byte[] writeBuffer;
    public static int writePos;

    /**
     * Null when the record does not exist.
     */
    static byte[] loadRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("record" + id, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    static void saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("record" + id, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    static void deleteRecord(int id) {
        try {
            RecordStore.deleteRecordStore("record" + id);
        } catch (RecordStoreException e) {
        }
    }

    static byte readByte() {
        return readBuffer[readPos++];
    }

    static boolean readBoolean() {
        return readByte() != 0;
    }

    static short readShort() {
        return (short) (readByte() << 8 | readByte() & 0xFF);
    }

    static int readInt() {
        return readShort() << 16 | readShort() & 0xFFFF;
    }

    static String readString() {
        char[] chars = new char[readShort()];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (readByte() & 0xFF);
        return new String(chars);
    }

    static void writeByte(int value) {
        writeBuffer[writePos++] = (byte) value;
    }

    static void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    static void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    static void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    static void writeString(String text) {
        writeShort(text.length());
        for (int i = 0; i < text.length(); i++)
            writeByte(text.charAt(i));
    }

    /**
     * Trims and upper-cases a property value, so " true" reads as TRUE.
     */
    public static String normalizeFlag(String value) {
        return value.trim().toUpperCase();
    }

    /**
     * The lines of a UTF-8 text resource.
     */
    static String[] readLines(int id) {
        String text;
        try {
            text = new String(FrameLoader.loadBytes(id), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(FrameLoader.loadBytes(id));
        }
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
            lines.addElement(text.substring(start, end));
        if (start < text.length())
            lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    final void setFont(Sprite[] font) {
        setFonts(font);
    }

    /**
     * Switches the string bank to the language whose strings are resource base.
     */
    final void loadStrings(int base) {
        strings = readLines(base);
    }

    public abstract void showNotify();

    public abstract void changeState(int state);
}
