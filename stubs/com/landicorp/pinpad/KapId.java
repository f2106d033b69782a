// Stand-in for the Landi pinpad KapId: identifies a KAP by type and index (the two values
// IKapAccessController.checkKapAccess takes), parcelable for getAccessiblePrivateKapIds.
package com.landicorp.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class KapId implements Parcelable {

    public int mKapType;
    public int mKapIndex;

    protected KapId(Parcel in) {
        mKapType = in.readInt();
        mKapIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKapType);
        dest.writeInt(mKapIndex);
    }

    public static final Parcelable.Creator<KapId> CREATOR = new Parcelable.Creator<KapId>() {
        @Override
        public KapId createFromParcel(Parcel source) {
            return new KapId(source);
        }

        @Override
        public KapId[] newArray(int size) {
            return new KapId[size];
        }
    };
}
