/*
 * Ordered list split into three consecutive sections, each kept sorted by an integer key. The keys
 * sit in a parallel array whose indices match the items, and two counters mark where the first and
 * second sections end. Section values of 1 or less go into the first section, 2 into the second,
 * and anything larger into the third.
 */
package com.lanreren.deeper.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

class SectionedList<T>  {

    private final ArrayList<T> items = new ArrayList<>();
    private int[] sortKeys = new int[16];
    private int firstSectionSize;
    private int firstTwoSectionsSize;

    public SectionedList() {
        super();
        firstSectionSize = firstTwoSectionsSize = 0;
    }

    // Items are kept sorted by key within each of the three sections
    public final void insert(T item, int section, int sortKey) {

        // Inserting into an earlier section shifts every later boundary, so a first-section insert
        // raises both counters and a second-section insert raises only the second.
        boolean insert1 = (section <= 1);
        boolean insert2 = (section <= 2);

        int start = 0;
        int end;
        if (section <= 1) {
            end = firstSectionSize;
        }
        else
        if (section == 2) {
            start = firstSectionSize;
            end = firstTwoSectionsSize;
        }
        else {
            start = firstTwoSectionsSize;
            end = items.size();
        }

        if (end > start) {
            // A missing key comes back as -(insertion point) - 1. Example: keys [2, 5, 9], insert
            // 7: the search returns -3, which converts to 2. For a key already present, the new
            // item goes before the match that was found.
            start = Arrays.binarySearch(sortKeys, start, end, sortKey);
            if (start < 0) {
                start++;
                start = -start;
            }
        }
        items.add(start, item);

        final int n = items.size();
        // Doubling once is enough because each call adds exactly one item.
        if (n > sortKeys.length) {
            sortKeys = Arrays.copyOf(sortKeys, sortKeys.length * 2);
        }

        // Shifts the keys right from the insertion point so they stay aligned with items.
        System.arraycopy(sortKeys, start, sortKeys, start + 1, n - start - 1);
        sortKeys[start] = sortKey;

        if (insert1) { firstSectionSize++; }
        if (insert2) { firstTwoSectionsSize++; }
    }

    public final Collection<T> getItems() {
        // Returns a read-only view that reflects later inserts, or an empty list while nothing has
        // been inserted.
        return (items.size() == 0) ? Collections.<T>emptyList() : Collections.unmodifiableCollection(items);
    }

    public final int size() {
        return items.size();
    }
}
