/*
 * Stores long samples in a fixed ring. index starts at -size, so with size 10 the first add writes
 * slot 0, and it wraps after the last slot.
 */
package eu.eldenia.data.map.bathimetry;

public class MovingAverage {
  private final long[] samples;
  private int index;

  public MovingAverage(int size){
    samples = new long[size];
    index = -size;
  }

  public void add(long value){
    int i = index >= 0 ? index : samples.length + index;
    samples[i] = value;
    index++;
    if (index == samples.length){
      index = 0;
    }
  }
}
