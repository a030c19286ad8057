/*
 * Stack of a profile's course entries; index 0 is the top that peek returns. pop on an empty stack
 * does nothing.
 */
package unnamed;

import java.util.Vector;

public final class EntryStack {
    private Vector entries;

    public EntryStack(int capacity) {
        entries = new Vector(capacity);
    }

    public final boolean hasEntries() {
        return !entries.isEmpty();
    }

    public final void insert(int index, Object entry) {
        entries.insertElementAt(entry, index);
    }

    public final Object peek() {
        return entries.isEmpty() ? null : entries.elementAt(0);
    }

    public final void pop() {
        if (!entries.isEmpty())
            entries.removeElementAt(0);
    }
}
