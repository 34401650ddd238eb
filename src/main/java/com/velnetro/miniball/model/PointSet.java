package com.velnetro.miniball.model;

/**
 * The points on which the enclosing ball is to be computed, regarded as a
 * two dimensional array of values.
 */
public interface PointSet {
  /**
   * Return the number of points in the point set.
   *
   * @return number of points
   */
  int size();

  /**
   * Return the dimension of the points in the point set.
   *
   * @return dimension of the points
   */
  int dimension();

  /**
   * Return i-th coordinate of the point with index pointId.
   *
   * @param pointId index of the point
   * @param i       coordinate within that point
   * @return coordinate
   */
  double coord(int pointId, int i);
}
