/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.beldelix.deeper.animation;

class SceneViewClosure {}
