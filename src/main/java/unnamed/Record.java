/*
 * Root of the stored score entries that ResultPanel shows: the last hole index stored, 100 when
 * unset. It is declared here so that the name does not resolve to java.lang.Record.
 */
package unnamed;

public abstract class Record {
    public byte lastIndex;
}
