/*
 * Common part of a profile's course entries: the last hole index stored, 100 when unset.
 */
package unnamed;

public abstract class StateBase extends Record {
    public byte lastIndex;
}
