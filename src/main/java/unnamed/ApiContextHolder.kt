package unnamed

/**
 * The process-wide holder of the API context supplier.
 */
class ApiContextHolder(val supplier: ContextSupplier) {
    companion object {
        /**
         * Stays null until something assigns it; this class never sets it.
         */
        @JvmField
        var instance: ApiContextHolder? = null

        @JvmField
        val lock = Any()
    }
}

/** Hands out the API context. */
class ContextSupplier(val apiContext: ApiContext)
