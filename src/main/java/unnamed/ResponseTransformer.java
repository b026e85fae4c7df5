/*
 * Turns each item of an RxJava stream into a success result and any stream error into a failure
 * result, so subscribers get the failure as the last item rather than through onError. The mode
 * field picks the result type for both paths. toHttpError maps the error first. For an HTTP 401 it
 * ends the local session and reports the rejected token to analytics. For other HTTP statuses and
 * for I/O failures it builds a typed HttpError. Any other throwable is passed on unchanged inside
 * the failure.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.FileNotFoundException;
import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import retrofit2.HttpException;
import se.synenia.domain.model.HttpError;
import se.synenia.domain.model.net.ApiEmptyResponse;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.utils.ReaderAnalyticsProvider;
import se.synenia.media.reader.utils.RepositoryEventBusProvider;

/**
 * Turns a REST request into the result the repository hands out: mode 0 gives an
 * ApiEmptyResponse, mode 1 a DataResult with the data. Failures become an HttpError in the
 * result instead of an error of the stream; a rejected token ends the local session and an
 * unreachable server is announced.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResponseTransformer implements ObservableTransformer {
    private final RepositoryEventBusProvider eventBus;
    private final ConfigProvider userSession;
    private final ReaderAnalyticsProvider analytics;
    // 0 selects ApiEmptyResponse and drops the item; any other value selects DataResult carrying
    // the item.
    private final int mode;

    public ResponseTransformer(RepositoryEventBusProvider eventBus, ConfigProvider userSession,
                               ReaderAnalyticsProvider analytics, int mode) {
        this.eventBus = eventBus;
        this.userSession = userSession;
        this.analytics = analytics;
        this.mode = mode;
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream
                .map(value -> mode == 0 ? ApiEmptyResponse.success() : DataResult.success(value))
                .onErrorReturn(error -> {
                    Throwable httpError = toHttpError((Throwable) error);
                    return mode == 0 ? ApiEmptyResponse.failure(httpError) : DataResult.failure(httpError);
                });
    }

    private Throwable toHttpError(Throwable error) {
        if (error instanceof HttpException) {
            int code = ((HttpException) error).code();
            // These side effects run once per failed request, before the failure item is emitted.
            if (code == 401) {
                userSession.logoutLocally();
                analytics.apiTokenInvalid();
                return new HttpError.InvalidAuthTokenError();
            }
            if (code == 403) {
                return new HttpError.AccessDeniedError();
            }
            // Any other status, for example 500, keeps its code and the exception's message.
            return new HttpError.PrenlyHttpError(code, ((HttpException) error).message());
        }
        // JsonProcessingException is an IOException in Jackson, so without this check a parse
        // failure would count as an unreachable server; here it falls through to be returned
        // unchanged.
        if (error instanceof IOException && !(error instanceof JsonProcessingException)) {
            // Only FileNotFoundException posts the no-connection event; other I/O failures become
            // ServerUnreachableError without it.
            if (error instanceof FileNotFoundException) {
                eventBus.postNoInternetConnection();
            }
            return new HttpError.ServerUnreachableError(error);
        }
        return error;
    }
}
