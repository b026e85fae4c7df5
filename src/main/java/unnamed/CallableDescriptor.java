/*
 * Describes a reflective handle on a callable: calling it with positional or named arguments, and
 * reading its name, parameters, return type, type parameters, visibility and modality.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

public interface CallableDescriptor extends KAnnotatedElement {

	Object call(Object... args);

	Object callBy(Map args);

	String getName();

	List getParameters();

	KType getReturnType();

	List getTypeParameters();

	KVisibility getVisibility();

	boolean isAbstract();

	boolean isFinal();

	boolean isOpen();
}
