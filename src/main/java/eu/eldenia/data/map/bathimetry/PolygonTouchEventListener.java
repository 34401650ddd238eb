/*
 * Passes each vector-element click to the renderer's onPolygonClick and returns true for every
 * click.
 */
package eu.eldenia.data.map.bathimetry;

import com.rallevia.layers.VectorElementEventListener;
import com.rallevia.ui.VectorElementClickInfo;

public class PolygonTouchEventListener extends VectorElementEventListener {
  private ChartRenderer renderer;
  public PolygonTouchEventListener(ChartRenderer renderer){
    this.renderer = renderer;
  }

  @Override
  public boolean onVectorElementClicked(VectorElementClickInfo info) {
    renderer.onPolygonClick(info);
    return true;
  }
}
