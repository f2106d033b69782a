// Stand-in for the print service's parcelable Alignment (declared in its .aidl files): the
// alignment a client asks for. Written like its siblings ScaleMode and SpeedMode: the value travels
// as its ordinal, -1 for null.
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

public class Alignment implements Parcelable {

    AlignmentValue alignmentValue;

    public AlignmentValue getAlignmentValue() {
        return alignmentValue;
    }

    public void setAlignmentValue(AlignmentValue alignmentValue) {
        this.alignmentValue = alignmentValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.alignmentValue == null ? -1 : this.alignmentValue.ordinal());
    }

    public Alignment() {
    }

    protected Alignment(Parcel in) {
        int tmpAlignmentValue = in.readInt();
        this.alignmentValue = tmpAlignmentValue == -1 ? null : AlignmentValue.values()[tmpAlignmentValue];
    }

    public static final Parcelable.Creator<Alignment> CREATOR = new Parcelable.Creator<Alignment>() {
        @Override
        public Alignment createFromParcel(Parcel source) {
            return new Alignment(source);
        }

        @Override
        public Alignment[] newArray(int size) {
            return new Alignment[size];
        }
    };

    public enum AlignmentValue {
        LEFT, CENTER, RIGHT
    }
}
