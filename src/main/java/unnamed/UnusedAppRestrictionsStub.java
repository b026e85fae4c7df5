/*
 * A binder stub that keeps its backport service and registers itself under the backport interface
 * descriptor, so that in-process lookups return this object directly.
 */
package unnamed;

import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService;
import androidx.core.content.UnusedAppRestrictionsBackportService;

public final class UnusedAppRestrictionsStub extends UnusedAppRestrictionsServiceStub {

    public final UnusedAppRestrictionsBackportService service;

    public UnusedAppRestrictionsStub(UnusedAppRestrictionsBackportService service) {
        this.service = service;
        attachInterface(this, IUnusedAppRestrictionsBackportService.DESCRIPTOR);
    }
}
