package se.synenia.media.reader.replica.renderer

/** A job that draws one tile of a replica page; a cancelled job that has not run yet draws nothing. */
interface TileJob : Runnable {
    /**
     * Called when a view shows something else or leaves the window.
     */
    fun cancel()
}
