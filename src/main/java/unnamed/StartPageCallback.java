/*
 * One callback type serving both as an Rx consumer and as an activity-result callback for a
 * StartPageActivity, forwarding each value to a static activity method chosen by listenerId. The
 * same id means different targets in the two roles: id 1 as a result callback goes to
 * onNotificationsToggled, but as a consumer it goes to removeInstructionsFragmentFromActivity.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import io.reactivex.rxjava3.functions.Consumer;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.screens.login.OAuthActivity;
import se.synenia.media.reader.screens.startpage.StartPageDestination;
import se.synenia.media.reader.screens.startpage.StartPageModel;
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect;

public final class StartPageCallback implements Consumer<Object>, ActivityResultCallback<Object> {
    public final int listenerId;
    public final StartPageActivity activity;

    public StartPageCallback(StartPageActivity startPageActivity, int i) {
        this.listenerId = i;
        this.activity = startPageActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        // Only id 0 is the login result; every other id treats the value as the notification
        // toggle Boolean.
        switch (listenerId) {
            case 0:
                StartPageActivity.handleLoginResult(this.activity, (OAuthActivity.LoginResult) obj);
                return;
            default:
                StartPageActivity.onNotificationsToggled(this.activity, (Boolean) obj);
                return;
        }
    }

    @Override
    public void accept(Object obj) {
        // Ids 0 to 5 each have their own handler and any other id falls to onResumeDestination;
        // each cast throws ClassCastException if the stream emits another type.
        switch (listenerId) {
            case 0:
                StartPageActivity.onResumeTitlePicker(this.activity, obj);
                return;
            case 1:
                StartPageActivity.removeInstructionsFragmentFromActivity(this.activity, (Boolean) obj);
                return;
            case 2:
                StartPageActivity.onResumeShowInstructions(this.activity, obj);
                return;
            case 3:
                StartPageActivity.showTransferFavoritesEffect(this.activity, (ShowFavoritesEffect) obj);
                return;
            case 4:
                StartPageActivity.handleConsentIntentResult(this.activity, (Boolean) obj);
                return;
            case 5:
                StartPageActivity.handleStartPageModel(this.activity, (StartPageModel) obj);
                return;
            default:
                StartPageActivity.onResumeDestination(this.activity, (StartPageDestination) obj);
                return;
        }
    }
}
