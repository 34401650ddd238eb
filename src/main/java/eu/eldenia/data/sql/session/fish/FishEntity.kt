/*
 * Holds a fish's species code and its length, both readable from outside but set only through a
 * constructor.
 */
package eu.eldenia.data.sql.session.fish

import java.math.BigDecimal

class FishEntity {

    var species: Int
        private set
    var length: Float
        private set

    constructor(species: Int, length: Float) {
        this.species = species
        this.length = length
    }

    /**
     * @param lengthRaw - length multiplied by 100; stored divided by 100 and rounded to two decimals
     */
    constructor(species: Int, lengthRaw: Int) {
        this.species = species
        // Example: a raw length of 1234 becomes 12.34.
        this.length = roundTwoDecimals(lengthRaw.toFloat() / 100)
    }

    private fun roundTwoDecimals(length: Float): Float {
        // Building from the float's string form rounds its shortest decimal text rather than its
        // exact binary value.
        val bd = BigDecimal(length.toString())
        val rounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        return rounded.toFloat()
    }


}
