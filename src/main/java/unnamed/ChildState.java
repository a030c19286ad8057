/*
 * Score entry of one course in modes 0, 1 and 3: strokes, strokes against par and medal per hole,
 * with their totals. The per-hole values start unset (100). size is the length of the record that
 * Pet.saveSlot writes for it.
 */
package unnamed;

public final class ChildState extends StateBase {
    /** Holes in a course. */
    static final int HOLES = 18;
    static int focusIndex;
    public int size = 12 + 3 * HOLES;
    public int amount;
    public int bonus;
    public byte levelSum;
    public byte durability;
    public byte rate;
    public byte[] fieldLevels = new byte[HOLES];
    public byte[] amounts = new byte[HOLES];
    public byte[] bonuses = new byte[HOLES];

    public ChildState() {
        for (int i = 0; i < HOLES; i++)
            fieldLevels[i] = amounts[i] = bonuses[i] = 100;
    }
}
