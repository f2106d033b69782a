/*
 * Carries one speed-mode choice across processes as a Parcelable. writeToParcel stores the enum's
 * position as a single int, with -1 for a null value, and the Parcel constructor, reached through
 * CREATOR, maps that int back to the constant at that position.
 */
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 速度模式
 */
public final class SpeedMode implements Parcelable {

    private SpeedModeValue speedModeValue;

    public SpeedModeValue getSpeedModeValue() {
        return speedModeValue;
    }

    public void setSpeedModeValue(SpeedModeValue speedModeValue) {
        this.speedModeValue = speedModeValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written int is the constant's position in SpeedModeValue, so SLOWMODE is 0 and
        // FASTMODE is 1, and reordering the constants changes the meaning of parcelled data.
        dest.writeInt(this.speedModeValue == null ? -1 : this.speedModeValue.ordinal());
    }

    public SpeedMode() {
    }

    protected SpeedMode(Parcel in) {
        int tmpSpeedModeValue = in.readInt();
        // An int other than -1 outside 0..1 throws ArrayIndexOutOfBoundsException here.
        this.speedModeValue = tmpSpeedModeValue == -1 ? null : SpeedModeValue.values()[tmpSpeedModeValue];
    }

    public static final Parcelable.Creator<SpeedMode> CREATOR = new Parcelable.Creator<SpeedMode>() {
        @Override
        public SpeedMode createFromParcel(Parcel source) {
            return new SpeedMode(source);
        }

        @Override
        public SpeedMode[] newArray(int size) {
            return new SpeedMode[size];
        }
    };


    /**
     * 速度模式取值
     */
    public enum SpeedModeValue {
        /**
         *  慢速模式
         */
        SLOWMODE,
        /**
         * 快速模式
         */
        FASTMODE
    }
}
