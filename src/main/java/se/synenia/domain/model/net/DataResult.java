/*
 * Wraps either data or an error. success sets no error, so indicatesSuccess is true even when the
 * data itself is null.
 */
package se.synenia.domain.model.net;

/**
 * The outcome of a request: the data on success, or the error that stopped it.
 */
public final class DataResult<T> {
    private final T data;
    private final Throwable error;

    private DataResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> DataResult<T> success(T data) {
        return new DataResult<>(data, null);
    }

    public static <T> DataResult<T> failure(Throwable error) {
        return new DataResult<>(null, error);
    }

    public boolean indicatesSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Rethrows the stored error as it is rather than wrapped; on success it returns the data,
     * which may be null.
     */
    public T getOrThrow() throws Throwable {
        if (error != null) {
            throw error;
        }
        return data;
    }
}
