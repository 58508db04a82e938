/*
 * An immutable value of four integers with data-class equality and copy.
 */
package mvg.dragonmoney.app.presentation.root

data class Padding(val l: Int, val t: Int, val r: Int, val b: Int)
