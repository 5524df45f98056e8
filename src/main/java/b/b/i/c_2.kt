package b.b.i

import b.b.d.f_2

/**
 * Adapts a one-argument lambda to f_2, passing the value through unchanged.
 */
internal class c_2(private val a: (Any?) -> Unit): f_2<Any?>
{
    override fun a(p1: Any?)
    {
        this.a.invoke(p1)
    }

}
