/*
 * Parcelable record of a position, gap direction, per-span gaps and a flag, written to a Parcel in
 * a fixed order: position, gap direction, flag, then a length-prefixed int array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {

	public static final Parcelable.Creator<FullSpanItem> CREATOR = new FullSpanItemCreator(15);
	public int position;
	public int gapDir;
	public int[] gapPerSpan;
	public boolean hasUnwantedGapAfter;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final String toString() {
		return "FullSpanItem{mPosition=" + position + ", mGapDir=" + gapDir + ", mHasUnwantedGapAfter=" + hasUnwantedGapAfter + ", mGapPerSpan=" + Arrays.toString(gapPerSpan) + "}";
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(position);
		parcel.writeInt(gapDir);
		// Parcel has no plain boolean write here, so the flag is stored as 1 or 0.
		parcel.writeInt(hasUnwantedGapAfter ? 1 : 0);
		int[] gapPerSpan = this.gapPerSpan;
		// A null array and an empty array both write only a length of 0, so they look the same in
		// the parcel.
		if (gapPerSpan != null && gapPerSpan.length > 0) {
			parcel.writeInt(gapPerSpan.length);
			parcel.writeIntArray(this.gapPerSpan);
		} else {
			parcel.writeInt(0);
		}
	}
}
