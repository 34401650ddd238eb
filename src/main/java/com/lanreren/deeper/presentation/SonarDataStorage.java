package com.lanreren.deeper.presentation;

/***
 * A {@link SonarDataStorage} is responsible for storing received Sonar data.
 */
public interface SonarDataStorage {

    /***
     * Adds the given data point (i.e. sonar data with additional meta fields like
     * time stamp) to the data set.
     * @param data
     */
    void add(SonarData data);
    
    /***
     * Returns latest sonar data points.
     * @param count if non-negative, the returned data points are limited to this number
     *   of most recent data points. Negative values mean that all data points
     *   should be returned.
     * @return array of sonar data points
     */
    SonarData[] getLatest(int count);

    void clear();
}
