package unnamed;

/**
 * Adds no members to Sink.
 */
public interface Marker extends Sink {}
