/*
 * A subinterface of okio's Sink that declares no methods of its own.
 */
package unnamed;

import okio.Sink;

public interface Marker extends Sink {}
