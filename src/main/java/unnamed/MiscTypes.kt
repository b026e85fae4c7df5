package unnamed

import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Function

/** A shape whose outline is made for a size packed into a long (the bits of a Compose Size). */
interface ShapeModel {
    /**
     * The size is packed as PackedSize describes; read it with PackedSize.width and
     * PackedSize.height.
     */
    fun createOutline(size: Long, layoutDirection: LayoutDirection, density: Density): Outline
}

/** Passes each success value through [mapper] before handing it on; a failing mapper ends in onError. */
class MappingObserver<T : Any, R : Any>(
    private val mapper: Function<in T, out R>,
    private val downstream: SingleObserver<in R>,
) : SingleObserver<T> {
    /**
     * The upstream Disposable is passed straight on, so disposing downstream reaches the source.
     */
    override fun onSubscribe(d: Disposable) = downstream.onSubscribe(d)

    override fun onSuccess(t: T) {
        val value = try {
            mapper.apply(t)
        } catch (e: Throwable) {
            // Fatal errors are rethrown instead of reaching onError.
            Exceptions.throwIfFatal(e)
            onError(e)
            // Returns so downstream gets only onError, never onSuccess as well.
            return
        }
        downstream.onSuccess(value)
    }

    override fun onError(e: Throwable) = downstream.onError(e)
}

/** The value a ValueWrapper shows. */
interface ValueSource

class DefaultHandler

class DefaultFactory

interface MarkerBase

interface Interceptor

/** The result a ResultCallback handles. */
interface Result
