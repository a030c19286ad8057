/*
 * Time entry of one course in mode 2. Every triple holds minutes, seconds and milliseconds; the
 * split arrays hold the time of each hole. size is the length of the record that Pet.saveSlot
 * writes for it.
 */
package unnamed;

public final class AdultState extends StateBase {
    public int size = 21 + 4 * ChildState.HOLES;
    public byte markHours;
    public byte markMinutes;
    public short markSeconds;
    public byte lastHours;
    public byte lastMinutes;
    public short lastSeconds;
    public byte savedHours;
    public byte savedMinutes;
    public short savedSeconds;
    public byte elapsedHours;
    public byte elapsedMinutes;
    public short elapsedSeconds;
    public byte endHours;
    public byte endMinutes;
    public short endSeconds;
    public byte[] splitHours = new byte[ChildState.HOLES];
    public byte[] splitMinutes = new byte[ChildState.HOLES];
    public short[] splitSeconds = new short[ChildState.HOLES];
}
