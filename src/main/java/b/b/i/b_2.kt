package b.b.i

import b.b.d.a_2

/**
 * Adapts a no-argument lambda to a_2; a() runs it once per call.
 */
internal class b_2(private val a: () -> Unit) : a_2 {
    override fun a() {
        this.a.invoke()
    }
}
