package sentinel

/** Marks a missing link or end, where null is a value of its own. */
class EmptyNode private constructor() {
    companion object {
        @JvmField
        val INSTANCE = EmptyNode()
    }
}
