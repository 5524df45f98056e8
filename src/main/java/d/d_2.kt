/*
 * Immutable serializable pair whose toString prints "(a, b)".
 */
package d

import java.io.Serializable

data class d_2<out A, out B>(
        val a: A,
        val b: B
) : Serializable {
    override fun toString(): String = "($a, $b)"
}
