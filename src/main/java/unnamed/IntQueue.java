/*
 * Queue of timed entries: a kind and its int data.
 */
package unnamed;

import java.util.Vector;

public final class IntQueue {
    private Vector kinds;
    private Vector data;

    public IntQueue(int capacity) {
        kinds = new Vector(capacity);
        data = new Vector(capacity);
    }

    public final void add(int kind, int[] values) {
        kinds.addElement(new Integer(kind));
        data.addElement(values);
    }
}
