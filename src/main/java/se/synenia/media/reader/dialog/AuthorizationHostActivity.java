package se.synenia.media.reader.dialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.net.authorization.BaseAuthority;
import unnamed.BillingProduct;

/** A screen that can run the sign-in and purchase flows: it starts their screens and gets their results. */
public interface AuthorizationHostActivity {
    /** Starts an authority's own sign-in screen; its result goes to the authority's onResult. */
    void startAuthorityActivity(BaseAuthority authority, Class<? extends Activity> activityClass, int requestCode, Bundle extras);

    /** Opens the sign-in server's authorization page at [uri]. */
    void startOAuthActivity(Uri uri);

    /**
     * Starts the store purchase of [product] for the issue [issueIdentifier], with
     * [purchaseArgument] passed along.
     */
    void initiatePurchaseFlow(BillingProduct product, String purchaseArgument, IssueIdentifier issueIdentifier);

    /**
     * The host is told whether one of its dialogs is open.
     */
    void setDialogIsOpen(boolean isOpen);
}
