/*
 * Callback with separate boolean-returning handlers, one for an exception and one for a Result.
 */
package unnamed;

public interface ResultCallback {

	boolean handleError(Exception error);

	boolean handleResult(Result result);
}
