package com.velnetro.miniball.model;

/**
 * Implementation of {@link PointSet} that contains a array of coordinates.
 */
public final class ArrayPointSet implements PointSet {
  // dimension of the points
  private int b;
  // number of points
  private int c;
  // coordinates, stored point by point
  private double[] d;

  /**
   * Constructs an empty point set of given dimensionality and number of points
   * (those can be set using {@link #a(int, int, double)} later).
   *
   * @param dimension total number of dimensions
   * @param numPoints total number of points
   */
  public ArrayPointSet(int dimension, int numPoints) {
    this.b = dimension;
    this.c = numPoints;
    this.d = new double[numPoints*dimension];
  }

  public int a() {
    return c;
  }

  public int b() {
    return b;
  }

  public double a(int pointId, int dim) {
	  assert pointId >= 0 && pointId < c;
	  assert dim >= 0 && dim < b;	  
	  return d[b*pointId + dim];
  }
  
  /**
   * Set the value of the i-th coordinate of the point with index pointId.
   *
   * @param pointId index of the point
   * @param dim     coordinate within a point
   * @param val     value to be set
   */
  public void a(int pointId, int dim, double val) {
	  assert pointId >= 0 && pointId < c;
	  assert dim >= 0 && dim < b;	  
	  d[b*pointId + dim] = val;	  
  }

  /**
   * Returns a string representation of the point set, in the following format:
   * <code>{[coord(0,0), ..., coord(0,dimension-1)], ...,
   *         [coord(nPoints-1,0), ..., coord(nPoints-1,dimension-1)]}</code>
   *
   * @return string representation of point set       
   */
  public String toString(){
	  StringBuffer s = new StringBuffer("{");
	  for (int pointId=0; pointId < c; pointId++){
		  s.append('[');
		  for (int dim=0; dim < b; dim++){
			  s.append(a(pointId, dim));
			  if (dim < b - 1) {
				  s.append(",");
			  }
		  }
		  s.append(']');
		  if (pointId < c - 1) {
			  s.append(", ");
		  }
	  }
	  s.append('}');	  
	  return s.toString();
  }
}
