/*
 * Declares no members of its own beyond those inherited from SceneResource.
 */
package com.beldelix.deeper.animation;

public interface Renderable extends SceneResource {

}
