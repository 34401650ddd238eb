/*
 * A list of positions with a parallel array of their times. Only addTimed adds entries, and it
 * requires non-decreasing times. The other add, addAll and remove methods throw
 * UnsupportedOperationException; remove(int) throws through getPos. indexAt finds the sample
 * nearest a given time.
 */
package eu.eldenia.data.map.bathimetry;

import com.rallevia.core.MapPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class TravelPath extends ArrayList {
  /**
   * times[i] is the time of element i. It starts at 32 slots and doubles whenever full.
   */
  private long[] times = new long[32];

  @Override
  public void add(int position, Object pos) {
    insertPos(position, (MapPos) pos);
  }

  @Override
  public boolean add(Object pos){
    return addPos((MapPos) pos);
  }

  @Override
  public Object remove(int location) {
    return getPos(location);
  }

  /**
   * The time is checked and stored before super.add, since checkTime writes at the pre-add size.
   */
  public boolean addTimed(MapPos pos, long time) {
    checkTime(time);
    return super.add(pos);
  }

  private void checkTime(long time){
    int size = size();
    // Equal times are accepted; only a time earlier than the last one is rejected.
    if (size > 0 && times[size - 1] > time){
      throw new IllegalArgumentException("must add locations sorted by time");
    }
    if (size >= times.length){
      times = Arrays.copyOf(times, times.length * 2);
    }
    times[size] = time;
  }

  /**
   * Returns -1 for an empty path, otherwise the nearest index. For example, with times
   * [100,200,300] and time 240, binarySearch gives -3, so j=2; 40 ≤ 60 gives index 1. Ties go to
   * the earlier index, and times outside the range clamp to the first or last index.
   */
  public int indexAt(long time){
    if (size() == 0){
      return -1;
    }
    int i = Arrays.binarySearch(times, 0, size(), time);
    if (i >= 0){
      return i;
    } else {
      //i is next index but inverted and -1 times;
      int j = -(i + 1);
      if (j == 0){
        return j;
      } else
      if (j == size()){
        return j - 1;
      } else {
        return time - times[j - 1] <= times[j] - time ? j - 1 : j;
      }
    }
  }

  public long timeAt(int index) {
    if (index >= size() || index < 0) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return times[index];
  }

  public void insertPos(int location, MapPos object) {
    throw new UnsupportedOperationException("not allowed");
  }

  public boolean addPos(MapPos object) {
    throw new UnsupportedOperationException("not allowed");
  }

  @Override
  public boolean addAll(int location, Collection collection) {
    throw new UnsupportedOperationException("not allowed");
  }

  @Override
  public boolean addAll(Collection collection) {
    throw new UnsupportedOperationException("not allowed");
  }

  public MapPos getPos(int location) {
    throw new UnsupportedOperationException("not allowed");
  }

  @Override
  public boolean remove(Object object) {
    throw new UnsupportedOperationException("not allowed");
  }

  @Override
  public boolean removeAll(Collection collection) {
    throw new UnsupportedOperationException("not allowed");
  }

  @Override
  public boolean retainAll(Collection collection) {
    throw new UnsupportedOperationException("not allowed");
  }
}
