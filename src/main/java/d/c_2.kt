package d

/**
 * An error indicating that an operation is not implemented.
 */
class c_2(message: String = "An operation is not implemented.") : Error(message)
