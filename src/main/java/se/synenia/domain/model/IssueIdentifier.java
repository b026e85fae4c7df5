/*
 * Holds the immutable key of an issue and lets it travel through Android parcels. Equality and the
 * hash code combine the title id and the issue id, so two identifiers with the same pair match in
 * maps and sets. The parcel form writes the int and then the string, the same order in which
 * createFromParcel reads them back.
 */
package se.synenia.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The key of an issue: its title and its issue id.
 */
public final class IssueIdentifier implements Parcelable {
    private final int titleId;
    private final String issueId;

    public IssueIdentifier(int titleId, String issueId) {
        this.titleId = titleId;
        this.issueId = issueId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getIssueId() {
        return issueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IssueIdentifier)) return false;
        IssueIdentifier other = (IssueIdentifier) o;
        // Objects.equals lets two null issue ids count as equal instead of throwing.
        return titleId == other.titleId && Objects.equals(issueId, other.issueId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleId, issueId);
    }

    @Override
    public String toString() {
        // For example, title 12 with issue "a1" prints as 12:a1.
        return titleId + ":" + issueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleId);
        dest.writeString(issueId);
    }

    public static final Creator<IssueIdentifier> CREATOR = new Creator<IssueIdentifier>() {
        @Override
        public IssueIdentifier createFromParcel(Parcel source) {
            return new IssueIdentifier(source.readInt(), source.readString());
        }

        @Override
        public IssueIdentifier[] newArray(int size) {
            return new IssueIdentifier[size];
        }
    };
}
