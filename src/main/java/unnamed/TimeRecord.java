/*
 * Time entry of one course in mode 2. Every triple holds minutes, seconds and milliseconds; the
 * split arrays hold the time of each hole. size is the length of the record that Pet.saveSlot
 * writes for it.
 */
package unnamed;

public final class TimeRecord extends Record {
    public int size = 21 + 4 * ScoreRecord.HOLES;
    public byte markMinutes;
    public byte markSeconds;
    public short markMillis;
    public byte lastMinutes;
    public byte lastSeconds;
    public short lastMillis;
    public byte savedMinutes;
    public byte savedSeconds;
    public short savedMillis;
    public byte elapsedMinutes;
    public byte elapsedSeconds;
    public short elapsedMillis;
    public byte endMinutes;
    public byte endSeconds;
    public short endMillis;
    public byte[] splitMinutes = new byte[ScoreRecord.HOLES];
    public byte[] splitSeconds = new byte[ScoreRecord.HOLES];
    public short[] splitMillis = new short[ScoreRecord.HOLES];
}
