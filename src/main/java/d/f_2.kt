/*
 * Open ClassCastException subclass, constructed with or without a message.
 */
package d

open class f_2 : ClassCastException {

    constructor() : super()

    constructor(message: String?) : super(message)
}
