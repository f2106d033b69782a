// Stand-in for the print service's parcelable Factor (declared in its .aidl files): the scale
// factor of a monochrome bitmap. Written like its siblings ScaleMode and SpeedMode: the value
// travels as its ordinal, -1 for null.
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

public class Factor implements Parcelable {

    FactorValue factorValue;

    public FactorValue getFactorValue() {
        return factorValue;
    }

    public void setFactorValue(FactorValue factorValue) {
        this.factorValue = factorValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.factorValue == null ? -1 : this.factorValue.ordinal());
    }

    public Factor() {
    }

    protected Factor(Parcel in) {
        int tmpFactorValue = in.readInt();
        this.factorValue = tmpFactorValue == -1 ? null : FactorValue.values()[tmpFactorValue];
    }

    public static final Parcelable.Creator<Factor> CREATOR = new Parcelable.Creator<Factor>() {
        @Override
        public Factor createFromParcel(Parcel source) {
            return new Factor(source);
        }

        @Override
        public Factor[] newArray(int size) {
            return new Factor[size];
        }
    };

    public enum FactorValue {
        BMP1X1, BMP2X2, BMP3X3, BMP4X4, BMP5X5
    }
}
