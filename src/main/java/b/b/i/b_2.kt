package b.b.i

import io.reactivex.functions.Action

/**
 * Adapts a no-argument lambda to Action; run() runs it once per call.
 */
internal class b_2(private val a: () -> Unit) : Action {
    override fun run() {
        this.a.invoke()
    }
}
