/*
 * Growable list of small ints (state and string ids). items is stored as int, so -1 and ids above
 * 127 come back unchanged; items may be longer than count.
 */
package unnamed;

public final class ByteList {
    public int count;
    public int[] items = new int[8];

    public final void add(int value) {
        if (count == items.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = value;
    }

    public final int get(int index) {
        return items[index];
    }

    public final int size() {
        return count;
    }

    public final void remove(int index) {
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        --count;
    }

    public final void clear() {
        count = 0;
    }
}
