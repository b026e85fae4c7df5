/*
 * Gives an AndroidViewModel a two-state lifecycle for AutoDispose. A BehaviorSubject starts at
 * CREATED and moves to CLEARED in onCleared, and every subscription bound to this scope is
 * disposed at that event. Binding after clearing fails with LifecycleEndedException.
 */
package se.synenia.media.reader.utils

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import autodispose2.lifecycle.CorrespondingEventsFunction
import autodispose2.lifecycle.LifecycleEndedException
import autodispose2.lifecycle.LifecycleScopeProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A view model whose Rx subscriptions made with `autoDispose(this)` end when it is cleared.
 */
abstract class AutoDisposeViewModel(application: Application) :
    AndroidViewModel(application), LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    enum class ViewModelEvent { CREATED, CLEARED }

    private val lifecycleEvents = BehaviorSubject.createDefault(ViewModelEvent.CREATED)

    override fun lifecycle(): Observable<ViewModelEvent> = lifecycleEvents.hide()

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> = CorrespondingEventsFunction {
        // A subscription made while CREATED ends at CLEARED; if the current event is already
        // CLEARED the scope is over, so binding throws.
        if (it == ViewModelEvent.CREATED) ViewModelEvent.CLEARED else throw LifecycleEndedException()
    }

    override fun peekLifecycle(): ViewModelEvent? = lifecycleEvents.value

    override fun onCleared() {
        // Emitted before the base class clears, so bound subscriptions are disposed first.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
    }
}
