/*
 * Stateless encoder, shared through INSTANCE, that writes a custom attribute as two fields, "key"
 * then "value", into the encoder context passed as the target.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.CustomAttribute;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class KeyValueEncoder implements ObjectEncoder {
    public static final KeyValueEncoder INSTANCE = new KeyValueEncoder();
    public static final FieldDescriptor KEY_DESCRIPTOR = FieldDescriptor.of("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = FieldDescriptor.of("value");

    @Override
    public final void encode(Object source, Object target) throws IOException {
        // The source must be a KeyValueEntryImpl and the target an ObjectEncoderContext; any other
        // type throws ClassCastException before anything is written.
        CustomAttribute entry = (CustomAttribute) source;
        ObjectEncoderContext valueEncoder = (ObjectEncoderContext) target;
        KeyValueEntryImpl entryImpl = (KeyValueEntryImpl) entry;
        valueEncoder.add(KEY_DESCRIPTOR, entryImpl.key);
        valueEncoder.add(VALUE_DESCRIPTOR, entryImpl.value);
    }
}
