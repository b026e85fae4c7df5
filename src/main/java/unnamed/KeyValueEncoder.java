package unnamed;

import java.io.IOException;

public final class KeyValueEncoder implements ObjectEncoder {
    public static final KeyValueEncoder INSTANCE = new KeyValueEncoder();
    public static final FieldDescriptor KEY_DESCRIPTOR = FieldDescriptor.a("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = FieldDescriptor.a("value");

    @Override
    public final void a(Object source, Object target) throws IOException {
        KeyValueEntry entry = (KeyValueEntry) source;
        ValueEncoder valueEncoder = (ValueEncoder) target;
        KeyValueEntryImpl entryImpl = (KeyValueEntryImpl) entry;
        valueEncoder.add(KEY_DESCRIPTOR, entryImpl.key);
        valueEncoder.add(VALUE_DESCRIPTOR, entryImpl.value);
    }
}
