package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Describes a callable member: invocation by position or by name, plus its signature and
 * modifiers.
 */
public interface CallableDescriptor extends Annotated {

	Object call(Object... args);

	Object callBy(Map args);

	String getName();

	List getParameters();

	ReturnType getReturnType();

	List getTypeParameters();

	Visibility getVisibility();

	boolean isAbstract();

	boolean isFinal();

	boolean isOpen();
}
