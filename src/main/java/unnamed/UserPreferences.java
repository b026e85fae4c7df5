/*
 * Declares the device storage that the repository uses: the app configuration JSON with its save
 * time and version code, issues saved to and loaded from disk, the title group list, the user, the
 * token and the user's settings. Only signatures are given here, so the storage format rests with
 * the implementation.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;

import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.User;

/**
 * What the repository stores on the device: the app configuration and its age, issues, title
 * groups, the user and the user's settings.
 */
public interface UserPreferences {
    void clearStoredAppConfig();

    Set<Integer> getDownloadOfflineTitles();

    String getFirebaseInstanceId();

    boolean getNotificationsActivatedByUser();

    /**
     * Callers must handle the checked FileNotFoundException for an issue that is not on disk.
     */
    Issue loadIssueFromDisk(IssueIdentifier issueIdentifier) throws FileNotFoundException;

    long readAppConfigStoredMillis();

    String readStoredAppConfig();

    int readStoredAppConfigVersionCode();

    void saveAppConfigJson(String appConfigurationString, long updatedAt, int currentVersionCode);

    void saveIssueToDisk(IssueIdentifier identifier, String responseString, IssueInfo finalInfo);

    void saveTitleGroupList(String responseString);

    void setGlobalEventData(Map<String, String> globalEventData);

    void setNotificationsActivatedByUser(boolean notificationsActivatedByUser);

    void setPrenlyToken(String token);

    void setSharingEnabled(boolean force);

    void setUser(User user);

    void setUserCheckDate();

    void updateCachedUserInfoVersionCode();
}
