package com.velnetro.miniball.model;

/**
 * Implementation of {@link PointSet} that contains a array of coordinates.
 */
public final class ArrayPointSet implements PointSet {
  // dimension of the points
  private int dimension;
  // number of points
  private int numPoints;
  // coordinates, stored point by point
  private double[] coords;

  /**
   * Constructs an empty point set of given dimensionality and number of points
   * (those can be set using {@link #set(int, int, double)} later).
   *
   * @param dimension total number of dimensions
   * @param numPoints total number of points
   */
  public ArrayPointSet(int dimension, int numPoints) {
    this.dimension = dimension;
    this.numPoints = numPoints;
    this.coords = new double[numPoints*dimension];
  }

  public int size() {
    return numPoints;
  }

  public int dimension() {
    return dimension;
  }

  public double coord(int pointId, int dim) {
	  assert pointId >= 0 && pointId < numPoints;
	  assert dim >= 0 && dim < dimension;	  
	  return coords[dimension*pointId + dim];
  }
  
  /**
   * Set the value of the i-th coordinate of the point with index pointId.
   *
   * @param pointId index of the point
   * @param dim     coordinate within a point
   * @param val     value to be set
   */
  public void set(int pointId, int dim, double val) {
	  assert pointId >= 0 && pointId < numPoints;
	  assert dim >= 0 && dim < dimension;	  
	  coords[dimension*pointId + dim] = val;	  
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
	  for (int pointId=0; pointId < numPoints; pointId++){
		  s.append('[');
		  for (int dim=0; dim < dimension; dim++){
			  s.append(coord(pointId, dim));
			  if (dim < dimension - 1) {
				  s.append(",");
			  }
		  }
		  s.append(']');
		  if (pointId < numPoints - 1) {
			  s.append(", ");
		  }
	  }
	  s.append('}');	  
	  return s.toString();
  }
}
