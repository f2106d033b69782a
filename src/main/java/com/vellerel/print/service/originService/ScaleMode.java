/*
 * Carries one scale-mode choice across processes as a Parcelable. writeToParcel stores the enum's
 * position as a single int, with -1 standing for no value, and the Parcel constructor, reached
 * through CREATOR, maps that int back to the constant at that position.
 */
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片比例模式
 */
public class ScaleMode implements Parcelable {


    ScaleModeValue scaleModeValue;


    public ScaleModeValue getScaleModeValue() {
        return scaleModeValue;
    }

    public void setScaleModeValue(ScaleModeValue scaleModeValue) {
        this.scaleModeValue = scaleModeValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled values depend on constant order, so reordering ScaleModeValue changes what an
        // already written int means; NORMAL is 0 and BASE16X8 is 1.
        dest.writeInt(this.scaleModeValue == null ? -1 : this.scaleModeValue.ordinal());

    }

    public ScaleMode() {
    }

    protected ScaleMode(Parcel in) {
        int tmpScaleModeValue = in.readInt();
        // Any int other than -1 outside 0..1 makes the values() lookup throw
        // ArrayIndexOutOfBoundsException.
        this.scaleModeValue = tmpScaleModeValue == -1 ? null : ScaleModeValue.values()[tmpScaleModeValue];

    }

    public static final Parcelable.Creator<ScaleMode> CREATOR = new Parcelable.Creator<ScaleMode>() {
        @Override
        public ScaleMode createFromParcel(Parcel source) {
            return new ScaleMode(source);
        }

        @Override
        public ScaleMode[] newArray(int size) {
            return new ScaleMode[size];
        }
    };

    /**
     * 比例模式取值
     */
    public enum ScaleModeValue {
        NORMAL, //正常模式
        BASE16X8//16X8模式
    }
}
