package b.b.i

import io.reactivex.functions.Consumer

/**
 * Adapts a one-argument lambda to Consumer, passing the value through unchanged.
 */
internal class c_2(private val a: (Any?) -> Unit): Consumer<Any?>
{
    override fun accept(p1: Any?)
    {
        this.a.invoke(p1)
    }

}
