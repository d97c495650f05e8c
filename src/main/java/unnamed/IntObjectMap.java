/*
 * Sorted map from int keys to objects, kept in two parallel arrays with keys in ascending order
 * and found by binary search. Deletes only mark a slot with a tombstone and set the garbage flag.
 * compact squeezes those slots out before size, keyAt or valueAt read positions, and put may reuse
 * a tombstoned slot or compact before growing.
 */
package unnamed;

public class IntObjectMap {
	private static final Object tombstone = new Object();

	private boolean garbage = false;
	private int[] keys;
	private Object[] values;
	private int size;

	public IntObjectMap() {
		this(10);
	}

	public IntObjectMap(int initialCapacity) {
		initialCapacity = idealSize(initialCapacity);
		this.keys = new int[initialCapacity];
		this.values = new Object[initialCapacity];
		this.size = 0;
	}

    /**
     * Returns the key's index, or the bitwise complement of the position where it would be
     * inserted. In [2, 5, 9], key 5 gives 1, key 7 gives ~2 = -3, and key 10 gives ~3 = -4.
     */
    private static int binarySearch(int[] a, int start, int len, int key) {
        int high = start + len, low = start - 1, guess;

        while (high - low > 1) {
            guess = (high + low) / 2;

            if (a[guess] < key)
                low = guess;
            else
                high = guess;
        }

        if (high == start + len)
            guess = ~(start + len);
        else if (a[high] == key)
            guess = high;
        else
            guess = ~high;

        return guess;
    }
	
	/**
	 * Moves live entries down over tombstones while keeping their order; p counts the survivors.
	 */
	private void compact() {
		final int size = this.size;
		final int[] keys = this.keys;
		final Object[] values = this.values;

		int p = 0;
		for (int i = 0; i < size; i++) {
			Object value = values[i];
			if (value != tombstone) {
				if (i != p) {
					keys[p] = keys[i];
					values[p] = value;
				}
				p++;
			}
		}
		this.garbage = false;
		this.size = p;
	}

	/**
	 * Rounds up to the smallest value 2^i - 12 (i from 4 upward) that holds the request, so 40
	 * becomes 64 - 12 = 52.
	 */
	static int computeCapacity(int desiredCapacity) {
		int n = desiredCapacity;

		{
			for (int i = 4; i < 32; i++) {
				if (n <= (1 << i) - 12) {
					n = (1 << i) - 12;
					break;
				}
			}
		}

		return n;
	}

	/**
	 * Gives the capacity in entries; idealSize(10) = computeCapacity(40) / 4 = 52 / 4 = 13, which
	 * is the default capacity.
	 */
	static int idealSize(int n) {
		return computeCapacity(4 * n) / 4;
	}

	public int size() {
		if (this.garbage) {
			compact();
		}
		return this.size;
	}

	public Object get(int key) {
		return getOrDefault(key, null);
	}

	/**
	 * Searches without compacting first; tombstoned keys still sit in sorted order and simply
	 * yield the default.
	 */
	public Object getOrDefault(int key, Object defaultValue) {
		Object value = defaultValue;
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			Object v = values[i];
			if (v != tombstone) {
				value = v;
			}
		}
		return value;
	}

	/**
	 * Values are nulled so they can be garbage-collected, while keys are left in place because
	 * size bounds every search.
	 */
	public void clear() {
		final int size = this.size;
		final Object[] values = this.values;
		for (int i = 0; i < size; i++) {
			values[i] = null;
		}
		this.size = 0;
		this.garbage = false;
	}

	public void delete(int key) {
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			if (values[i] != tombstone) {
				values[i] = tombstone;
				garbage = true;
			}
		}
	}

	public void put(int key, Object value) {
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i;

			// Reusing this slot keeps the keys sorted, since the tombstoned key here is larger
			// than the new key and the key before it is smaller.
			if (i < size && values[i] == tombstone) {
				keys[i] = key;
				values[i] = value;
				return;
			}

			if (garbage && size >= keys.length) {
				compact();

				// Search again because indices may have changed.
				i = ~binarySearch(keys, 0, size, key);
			}

			// Growing a full 13-slot map gives idealSize(14) = computeCapacity(56) / 4 = 116 / 4 =
			// 29 slots.
			if (size >= keys.length) {
				int n = idealSize(size + 1);
				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			// Shifts the entries from i upward by one place to open the slot for the new key.
			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			keys[i] = key;
			values[i] = value;
			size++;
		}
	}

	public void remove(int key) {
		delete(key);
	}

	/**
	 * The index refers to the raw arrays and is not compacted first, unlike keyAt and valueAt.
	 */
	public void removeAt(int index) {
		if (values[index] != tombstone) {
			values[index] = tombstone;
			garbage = true;
		}
	}

	public int keyAt(int index) {
		if (garbage) {
			compact();
		}

		return keys[index];
	}

	public Object valueAt(int index) {
		if (garbage) {
			compact();
		}

		return values[index];
	}

}
