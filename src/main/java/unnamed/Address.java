package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution.Signal;

/**
 * The signal of a crash report's execution (name, code and fault address), kept in fields that
 * the encoder reads directly.
 */
public final class Address extends Signal {
    /**
     * The fields are public so the encoder can read them without calling the getters. The getters
     * return these same values.
     */
    public final String name;
    public final String code;
    public final long address;

    public Address(String name, String code, long address) {
        this.name = name;
        this.code = code;
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public long getAddress() {
        return address;
    }
}
