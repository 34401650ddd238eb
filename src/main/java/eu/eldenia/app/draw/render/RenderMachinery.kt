package eu.eldenia.app.draw.render

import eu.eldenia.app.draw.animation.DialFlasher
import eu.eldenia.app.draw.animation.VerticalFlasher

/**
 * Holds two vertical flashers and a dial flasher together.
 */
class RenderMachinery(val flasher: VerticalFlasher, val zoomFlasher: VerticalFlasher, val dial: DialFlasher)
