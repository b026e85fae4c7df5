/*
 * Writes an Address into a Firebase encoder context as three named fields (name, code and
 * address), using descriptors built once and a single shared instance.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution.Signal;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class AddressEncoder implements ObjectEncoder {

	public static final AddressEncoder INSTANCE = new AddressEncoder();
	public static final FieldDescriptor NAME_KEY = FieldDescriptor.of("name");
	public static final FieldDescriptor CODE_KEY = FieldDescriptor.of("code");
	public static final FieldDescriptor ADDRESS_KEY = FieldDescriptor.of("address");

	@Override
	public final void encode(Object o, Object o1) throws IOException {
		// Both casts must succeed: the object has to be an Address (reached through Signal) and
		// the context an ObjectEncoderContext, or a ClassCastException is thrown before any field
		// is written.
		Signal addressable = (Signal) o;
		ObjectEncoderContext encoder = (ObjectEncoderContext) o1;
		Address address = (Address) addressable;
		String name = address.name;
		encoder.add(NAME_KEY, name);
		String code = address.code;
		encoder.add(CODE_KEY, code);
		encoder.add(ADDRESS_KEY, address.address);
	}
}
