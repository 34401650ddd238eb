/*
 * Keeps map positions in list order alongside a parallel array of timestamps, one per position,
 * and finds the position recorded nearest a given time. Only addTimed can append. It requires
 * times in non-decreasing order, which keeps the timestamp array sorted for binary search. Every
 * other add, addAll, remove, removeAll and retainAll route ends in UnsupportedOperationException.
 */
package com.lanreren.deeper;

import com.renvinor.core.MapPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class TravelPath extends ArrayList<MapPos> {

	/**
	 * Slot i holds the time of element i, and only the first size() slots count. The array doubles
	 * when full: 32, 64, 128.
	 */
	private long[] timestamps = new long[32];

	public TravelPath() {
		super();
	}

	@Override
	public boolean add(MapPos pos) {
		return addPosition(pos);
	}

	public boolean addTimed(MapPos pos, long timestamp) {
		// The time is recorded before the list grows, so size() still names the new slot. An
		// out-of-order time throws before the list changes.
		recordTime(timestamp);
		return super.add(pos);
	}

	private void recordTime(long timestamp) {
		int pos = size();
		if (pos > 0 && timestamps[pos - 1] > timestamp) {
			throw new IllegalArgumentException("must add locations sorted by time");
		}
		if (pos >= timestamps.length) { // need more
			timestamps = Arrays.copyOf(timestamps, timestamps.length * 2);
		}
		timestamps[pos] = timestamp;
	}

	public int indexOfTime(long timestamp) {
		if (size() == 0) {
			return -1;
		}
		int result = Arrays.binarySearch(timestamps, 0, size(), timestamp);
		if (result < 0) {
			// Turns the negative search result into the insertion point, then picks the closer
			// neighbour, with ties going to the earlier one. With times 10 and 20, a query of 15
			// gives 0, 18 gives 1, 5 gives 0 and 25 gives 1.
			result = -result - 1;
			if (result == 0) {
				result = 0;
			} else if (result == size()) {
				result = result - 1;
			} else if (timestamp - timestamps[result - 1] <= timestamps[result] - timestamp) {
				result = result - 1;
			}
		}
		return result;
	}

	public long timeAt(int index) {
		if (index >= size() || index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return timestamps[index];
	}

	@Override
	public void add(int location, MapPos object) {
		addAt(location, object);
	}

	@Override
	public MapPos remove(int index) {
		return removeAt(index);
	}

	public MapPos removeAt(int index) {
		throw new UnsupportedOperationException("not allowed");
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException("not allowed");
	}

	@Override
	public boolean addAll(int i, Collection<? extends MapPos> mapPoses) {
		throw new UnsupportedOperationException("not allowed");
	}

	@Override
	public boolean addAll(Collection<? extends MapPos> mapPoses) {
		throw new UnsupportedOperationException("not allowed");
	}

	@Override
	public boolean removeAll(Collection<?> objects) {
		throw new UnsupportedOperationException("not allowed");
	}

	@Override
	public boolean retainAll(Collection<?> objects) {
		throw new UnsupportedOperationException("not allowed");
	}

	public void addAt(int location, MapPos object) {
		throw new UnsupportedOperationException("not allowed");
	}

	public boolean addPosition(MapPos pos) {
		throw new UnsupportedOperationException("not allowed");
	}
}
