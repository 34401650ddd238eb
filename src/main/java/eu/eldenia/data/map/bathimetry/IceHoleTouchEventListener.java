/*
 * Passes each vector-element click to the renderer's onIceHoleClick and returns true for every
 * click.
 */
package eu.eldenia.data.map.bathimetry;

import com.rallevia.layers.VectorElementEventListener;
import com.rallevia.ui.VectorElementClickInfo;

public class IceHoleTouchEventListener extends VectorElementEventListener {
  private ChartRenderer renderer;
  public IceHoleTouchEventListener(ChartRenderer renderer){
    this.renderer = renderer;
  }

  @Override
  public boolean onVectorElementClicked(VectorElementClickInfo info) {
    renderer.onIceHoleClick(info);
    return true;
  }
}
