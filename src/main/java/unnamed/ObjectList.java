/*
 * Growable list of objects. Callers may shift items and lower count themselves after releaseAt.
 */
package unnamed;

/**
 * Growable object array: add grows the array when it is full, releaseAt nulls one slot without
 * changing count, and clear nulls every used slot before count reaches zero.
 */
public final class ObjectList {
    public int count;
    public Object[] items;

    public ObjectList(int capacity, byte unused) {
        items = new Object[capacity];
    }

    public final void add(Object item) {
        if (count == items.length) {
            // The +1 lets a list made with capacity 0 grow: its length goes 0, 1, 3, 7.
            Object[] grown = new Object[count * 2 + 1];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public final Object get(int index) {
        return items[index];
    }

    public final void releaseAt(int index) {
        items[index] = null;
    }

    public final void clear() {
        while (count > 0)
            items[--count] = null;
    }
}
