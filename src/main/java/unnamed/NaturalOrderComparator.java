/*
 * Orders two Comparables by their own compareTo and rejects null arguments through Kotlin's
 * parameter checks. reversed returns Kotlin's reverse-order comparator rather than wrapping this
 * one.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NaturalOrderComparator implements Comparator {

	public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

	@Override
	public final int compare(Object o, Object o1) {
		Comparable comparable = (Comparable) o;
		Comparable comparable1 = (Comparable) o1;
		// A null argument throws a NullPointerException here, before compareTo is called.
		Intrinsics.checkNotNullParameter(comparable, "a");
		Intrinsics.checkNotNullParameter(comparable1, "b");
		return comparable.compareTo(comparable1);
	}

	@Override
	public final Comparator reversed() {
		return ComparisonsKt.reverseOrder();
	}
}
