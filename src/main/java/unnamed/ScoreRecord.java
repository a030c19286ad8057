/*
 * Score entry of one course in modes 0, 1 and 3: strokes, strokes against par and medal per hole,
 * with their totals. The per-hole values start unset (100). size is the length of the record that
 * Pet.saveSlot writes for it.
 */
package unnamed;

public final class ScoreRecord extends Record {
    /** Holes in a course. */
    static final int HOLES = 18;
    static int focusIndex;
    public int size = 12 + 3 * HOLES;
    public int strokeTotal;
    public int overParTotal;
    public byte parTotal;
    public byte courseMedal;
    public byte award;
    public byte[] holeMedals = new byte[HOLES];
    public byte[] holeStrokes = new byte[HOLES];
    public byte[] holeOverPar = new byte[HOLES];

    public ScoreRecord() {
        for (int i = 0; i < HOLES; i++)
            holeMedals[i] = holeStrokes[i] = holeOverPar[i] = 100;
    }
}
