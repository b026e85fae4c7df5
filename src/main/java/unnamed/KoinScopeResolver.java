/*
 * A no-argument function that resolves one dependency from the Koin scope of the given component.
 * An int selector fixed at construction chooses which type it returns: the SSL configuration
 * provider, the user manager or the audio player view model.
 */
package unnamed;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;

import se.synenia.media.reader.audio.AudioPlayerViewModel;
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider;
import se.synenia.media.reader.usermanager.UserManager;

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
		// The selector never changes after construction, so each instance always resolves the same
		// type. The scope is looked up again on every invoke, with nothing cached here.
		int selector = this.selector;
		ComponentCallbacks callbacks = this.callbacks;
		switch (selector) {
			case 0:
				// The two nulls mean no qualifier and no injection parameters, so the unqualified
				// definition for the class is returned.
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(PrenlySSLConfigurationProvider.class), null, null);
			case 1:
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(UserManager.class), null, null);
			// Any selector other than 0 or 1 resolves AudioPlayerViewModel.
			default:
				return AndroidKoinScopeExtKt.getKoinScope(callbacks).get(Reflection.getOrCreateKotlinClass(AudioPlayerViewModel.class), null, null);
		}
	}
}
