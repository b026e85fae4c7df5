package unnamed

/** The class or package that declares a reflected property. */
interface DeclarationContainer

/** The compiled description of a reflected property. */
interface PropertyDescriptorModel

/** A reflected property, built from its descriptor or from its name and JVM signature. */
abstract class PropertyImplBase private constructor(
    @JvmField val container: DeclarationContainer,
    @JvmField val descriptor: PropertyDescriptorModel?,
    @JvmField val name: String?,
    @JvmField val signature: String?,
    @JvmField val boundReceiver: Any?,
) {
    /**
     * Built from a descriptor alone: name, signature and bound receiver all stay null.
     */
    constructor(container: DeclarationContainer, descriptor: PropertyDescriptorModel) :
        this(container, descriptor, null, null, null)

    /**
     * Built without a descriptor, which stays null; boundReceiver may be null.
     */
    constructor(container: DeclarationContainer, name: String, signature: String, boundReceiver: Any?) :
        this(container, null, name, signature, boundReceiver)
}

/** A reflected property that can be written through its setter. */
interface MutablePropertyModel {
    val setter: SetterModel
}

/** The setter of a mutable reflected property. */
interface SetterModel

class SetterImpl(@JvmField val property: LazySetterProperty) : SetterModel

/** Builds the setter of the property it was made for. */
class LazyTask(private val property: LazySetterProperty, @Suppress("UNUSED_PARAMETER") id: Int) : () -> Any {
    /**
     * Builds a new SetterImpl on every call; nothing is cached here.
     */
    override fun invoke(): Any = SetterImpl(property)
}

/** Computes its value on the first invoke() and returns the same value afterwards. */
class LazyValue(initializer: () -> Any?) : () -> Any? {
    /**
     * lazy() is synchronized by default, so the initializer runs at most once even across threads,
     * and a null result is kept rather than recomputed.
     */
    private val value by lazy(initializer)

    override fun invoke(): Any? = value
}

/** Checks whether two types are the same. */
interface TypeMarker

/** The default type checker. */
object TypeDefaults
