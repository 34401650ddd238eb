/*
 * Immutable holder for one sonar reading. equals uses Float.compare, so NaN equals NaN and 0.0
 * differs from -0.0. hashCode maps both zeros to 0, which still gives equal objects equal hashes.
 */
package eu.eldenia.data.map.bathimetry;

public class SonarMeasurements {
  public final float depth;
  public final byte kind;
  public final float intensity;
  public final boolean valid;

  public SonarMeasurements(float depth, byte kind, float intensity, boolean valid){
    this.depth = depth;
    this.kind = kind;
    this.intensity = intensity;
    this.valid = valid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SonarMeasurements that = (SonarMeasurements) o;

    if (Float.compare(that.depth, depth) != 0) return false;
    if (kind != that.kind) return false;
    if (Float.compare(that.intensity, intensity) != 0) return false;
    return valid == that.valid;

  }

  @Override
  public int hashCode() {
    int result = (depth != +0.0f ? Float.floatToIntBits(depth) : 0);
    result = 31 * result + (int) kind;
    result = 31 * result + (intensity != +0.0f ? Float.floatToIntBits(intensity) : 0);
    result = 31 * result + (valid ? 1 : 0);
    return result;
  }
}
