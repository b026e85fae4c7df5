package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.CustomAttribute;

/** A custom key/value attribute of a crash report, kept in fields that the encoder reads directly. */
public final class KeyValueEntryImpl extends CustomAttribute {
    public final String key;
    public final String value;

    /**
     * Null keys or values are stored as given; nothing here checks them.
     */
    public KeyValueEntryImpl(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
