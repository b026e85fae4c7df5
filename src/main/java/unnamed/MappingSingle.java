/*
 * Single that applies a mapper to the source's result: each subscription wraps the downstream
 * observer in a new MappingObserver and subscribes that to the source. Nothing reaches the source
 * until someone subscribes.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

public final class MappingSingle extends Single {
    public final SingleSource source;
    public final Function mapper;

    public MappingSingle(Single source, Function mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void subscribeActual(SingleObserver observer) {
        MappingObserver mappingObserver = new MappingObserver(this.mapper, observer);
        ((Single) this.source).subscribe(mappingObserver);
    }
}
