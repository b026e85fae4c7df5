/*
 * Callable that writes one entry id and key to the owner's current log and always returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class DeleteEntryTask implements Callable {
    public final ReportController owner;
    public final long entryId;
    public final String entryKey;

    public DeleteEntryTask(ReportController owner, long entryId, String entryKey) {
        this.owner = owner;
        this.entryId = entryId;
        this.entryKey = entryKey;
    }

    @Override
    public final Object call() {
        ReportController owner = this.owner;
        UncaughtHandler handler = owner.exceptionHandler;
        // A missing handler counts as not handling, so the write is skipped only while an
        // exception is being handled.
        if (handler == null || !handler.handlingException.get()) {
            owner.logManager.currentLog.writeEntry(this.entryId, this.entryKey);
        }
        return null;
    }
}
