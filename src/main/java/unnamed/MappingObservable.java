package unnamed;

/**
 * Single task that maps the source's result; each subscription wraps the observer and subscribes
 * it upstream.
 */
public final class MappingObservable extends SingleTask {
    public final SingleTaskSource source;
    public final MapFunction mapper;

    public MappingObservable(SingleTask source, MapFunction mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void subscribeActual(SingleTaskObserver observer) {
        MappingObserver mappingObserver = new MappingObserver(this.mapper, observer);
        ((SingleTask) this.source).subscribe(mappingObserver);
    }
}
