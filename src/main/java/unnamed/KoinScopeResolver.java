package unnamed;

import android.content.ComponentCallbacks;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

/**
 * Looks up one dependency from the component's Koin scope; selector picks which one.
 */
public final class KoinScopeResolver extends Lambda implements Function0 {

	public final int selector;
	public final ComponentCallbacks callbacks;

	public KoinScopeResolver(ComponentCallbacks callbacks, int selector) {
		super(0);
		this.selector = selector;
		this.callbacks = callbacks;
	}

	@Override
	public final Object invoke() {
		int selector = this.selector;
		ComponentCallbacks callbacks = this.callbacks;
		switch (selector) {
			case 0:
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.factory.getOrCreateKotlinClass(ScopedService.class), null, null);
			case 1:
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.factory.getOrCreateKotlinClass(ScopedDependency.class), null, null);
			// Any selector other than 0 or 1 resolves ScopedComponent.
			default:
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.factory.getOrCreateKotlinClass(ScopedComponent.class), null, null);
		}
	}
}
