/*
 * Parcelable print format with character size and scale for the Asc and Hz options, extra
 * horizontal and vertical spacing, and picture scale. A new Format leaves every option unset, as
 * null for the enums and -1 for the spacings. The static factories asc, hz, space and pic each
 * fill one group and leave the rest unset. Across the binder the enums travel by ordinal, with -1
 * standing for null.
 */
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

public class Format implements Parcelable{

    /**
     * Aliases of the enum constants, so callers can write Format.ASC_DOT24x12 instead of
     * Format.AscSize.DOT24x12.
     */
    public static final AscSize ASC_DOT5x7 = AscSize.DOT5x7;
    public static final AscSize ASC_DOT7x7 = AscSize.DOT7x7;
    public static final AscSize ASC_DOT16x8 = AscSize.DOT16x8;
    public static final AscSize ASC_DOT24x12 = AscSize.DOT24x12;
    public static final AscSize ASC_DOT24x8 = AscSize.DOT24x8;
    public static final AscSize ASC_DOT32x12 = AscSize.DOT32x12;

    public static final AscScale ASC_SC1x1 = AscScale.SC1x1;
    public static final AscScale ASC_SC2x1 = AscScale.SC2x1;
    public static final AscScale ASC_SC2x1SP = AscScale.SC2x1SP;
    public static final AscScale ASC_SC1x2 = AscScale.SC1x2;
    public static final AscScale ASC_SC2x2 = AscScale.SC2x2;
    public static final AscScale ASC_SC1x3 = AscScale.SC1x3;
    public static final AscScale ASC_SC2x3 = AscScale.SC2x3;
    public static final AscScale ASC_SC3x1 = AscScale.SC3x1;
    public static final AscScale ASC_SC3x2 = AscScale.SC3x2;
    public static final AscScale ASC_SC3x3 = AscScale.SC3x3;


    public static final HzSize HZ_DOT16x16 = HzSize.DOT16x16;
    public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;
    public static final HzSize HZ_DOT24x16 = HzSize.DOT24x16;
    public static final HzSize HZ_DOT32x24 = HzSize.DOT32x24;

    public static final HzScale HZ_SC1x1 = HzScale.SC1x1;
    public static final HzScale HZ_SC2x1 = HzScale.SC2x1;
    public static final HzScale HZ_SC1x2 = HzScale.SC1x2;
    public static final HzScale HZ_SC2x2 = HzScale.SC2x2;
    public static final HzScale HZ_SC1x3 = HzScale.SC1x3;
    public static final HzScale HZ_SC2x3 = HzScale.SC2x3;
    public static final HzScale HZ_SC3x1 = HzScale.SC3x1;
    public static final HzScale HZ_SC3x2 = HzScale.SC3x2;
    public static final HzScale HZ_SC3x3 = HzScale.SC3x3;

    public static final PicScale PIC_SC1x1 = PicScale.SC1x1;
    public static final PicScale PIC_SC2x2 = PicScale.SC2x2;
    public static final PicScale PIC_SC3x3 = PicScale.SC3x3;

    private AscScale mAscScale;
    private HzScale mHzScale;
    private AscSize mAscSize;
    private HzSize mHzSize;
    private int mXSpace;
    private int mYSpace;
    private PicScale mPicScale;


    /**
     * Null and -1 both mark an option as unset, and writeToParcel and the Parcel constructor keep
     * that mark.
     */
    public Format() {
        mAscScale = null;
        mHzScale = null;
        mAscSize = null;
        mHzSize = null;
        mXSpace = -1;
        mYSpace = -1;
        mPicScale = null;
    }

    /**
     * Either argument may be null; for example, asc(AscSize.DOT16x8) gives size DOT16x8 with no
     * scale and every Hz, spacing and picture option still unset.
     */
    public static Format asc(AscSize size, AscScale scale) {
        Format f = new Format();
        f.setAscSize(size);
        f.setAscScale(scale);
        return f;
    }

    public static Format asc(AscSize size) {
        return asc(size, null);
    }

    public static Format asc(AscScale scale) {
        return asc(null, scale);
    }

    /**
     * Same shape as asc but for the Hz options; the Asc options stay unset.
     */
    public static Format hz(HzSize size, HzScale scale) {
        Format f = new Format();
        f.setHzSize(size);
        f.setHzScale(scale);
        return f;
    }

    public static Format hz(HzSize size) {
        return hz(size, null);
    }

    public static Format hz(HzScale scale) {
        return hz(null, scale);
    }

    /**
     * Sets both spacings at once; passing -1 for one of them leaves that spacing unset.
     */
    public static Format space(int xspace, int yspace) {
        Format f = new Format();
        f.setXSpace(xspace);
        f.setYSpace(yspace);
        return f;
    }

    public AscSize getAscSize() {
        return mAscSize;
    }

    public void setAscSize(AscSize aAscSize) {
        mAscSize = aAscSize;
    }

    public AscScale getAscScale() {
        return mAscScale;
    }

    public void setAscScale(AscScale aAscScale) {
        mAscScale = aAscScale;
    }

    public HzSize getHzSize() {
        return mHzSize;
    }

    public void setHzSize(HzSize mHzSize) {
        this.mHzSize = mHzSize;
    }

    public HzScale getHzScale() {
        return mHzScale;
    }

    public void setHzScale(HzScale aHzScale) {
        mHzScale = aHzScale;
    }

    /**
     * Only the picture scale is set here; the text options stay unset.
     */
    public static Format pic(PicScale scale) {
        Format f = new Format();
        f.setPicScale(scale);
        return f;
    }

    public PicScale getPicScale() {
        return mPicScale;
    }

    public void setPicScale(PicScale aPicScale) {
        mPicScale = aPicScale;
    }

    public int getXSpace() {
        return mXSpace;
    }

    public void setXSpace(int aXSpace) {
        mXSpace = aXSpace;
    }

    public int getYSpace() {
        return mYSpace;
    }

    public void setYSpace(int aYSpace) {
        mYSpace = aYSpace;
    }

    /**
     * Each enum holds an int code separate from its ordinal. getValue is package-private, and
     * writeToParcel uses the ordinal, not this code. Here the codes 1 to 3 follow declaration
     * order.
     */
    public enum PicScale {
        SC1x1(1),
        SC2x2(2),
        SC3x3(3);

        private int mValue;

        PicScale(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }


    /**
     * Codes 1 to 4 follow declaration order, so each is the ordinal plus one.
     */
    public enum HzSize {
        DOT16x16(1),
        DOT24x24(2),
        DOT24x16(3),
        DOT32x24(4);

        private int mValue;

        HzSize(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    /**
     * The codes skip 3: SC2x1 is 2 and SC1x2 is 4. From SC1x2 on, the code is the ordinal plus
     * two; SC1x2, for example, has ordinal 2 and code 4.
     */
    public enum HzScale {
        SC1x1(1),
        SC2x1(2),
        SC1x2(4),
        SC2x2(5),
        SC1x3(6),
        SC2x3(7),
        SC3x1(8),
        SC3x2(9),
        SC3x3(10);

        private int mValue;

        HzScale(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    /**
     * Codes run from 1 to 6 in declaration order, each equal to the ordinal plus one.
     */
    public enum AscSize {
        DOT5x7(1),
        DOT7x7(2),
        DOT16x8(3),
        DOT24x12(4),
        DOT24x8(5),
        DOT32x12(6);

        private int mValue;

        AscSize(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    /**
     * Unlike HzScale, this enum has SC2x1SP at code 3, so every code equals the ordinal plus one;
     * SC1x2, for example, has ordinal 3 and code 4.
     */
    public enum AscScale {
        SC1x1(1),
        SC2x1(2),
        SC2x1SP(3),
        SC1x2(4),
        SC2x2(5),
        SC1x3(6),
        SC2x3(7),
        SC3x1(8),
        SC3x2(9),
        SC3x3(10);

        private int mValue;

        AscScale(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum is written as its ordinal, or -1 for null. The ordinal ties the parcel to
        // declaration order, so both ends must share the same order of constants. The two spacings
        // are written as they are, -1 included.
        dest.writeInt(this.mAscScale == null ? -1 : this.mAscScale.ordinal());
        dest.writeInt(this.mHzScale == null ? -1 : this.mHzScale.ordinal());
        dest.writeInt(this.mAscSize == null ? -1 : this.mAscSize.ordinal());
        dest.writeInt(this.mHzSize == null ? -1 : this.mHzSize.ordinal());
        dest.writeInt(this.mXSpace);
        dest.writeInt(this.mYSpace);
        dest.writeInt(this.mPicScale == null ? -1 : this.mPicScale.ordinal());
    }

    /**
     * Fields are first reset to the unset defaults and then overwritten from the parcel in the
     * order writeToParcel used.
     */
    protected Format(Parcel in) {
        this.mAscScale = null;
        this.mHzScale = null;
        this.mAscSize = null;
        this.mHzSize = null;
        this.mXSpace = -1;
        this.mYSpace = -1;
        this.mPicScale = null;
        int tmpMAscScale = in.readInt();
        // -1 restores null, and any other value indexes values(), so 2 gives AscScale.SC2x1SP; a
        // value outside the array throws ArrayIndexOutOfBoundsException.
        this.mAscScale = tmpMAscScale == -1 ? null : AscScale.values()[tmpMAscScale];
        int tmpMHzScale = in.readInt();
        this.mHzScale = tmpMHzScale == -1 ? null : HzScale.values()[tmpMHzScale];
        int tmpMAscSize = in.readInt();
        this.mAscSize = tmpMAscSize == -1 ? null : AscSize.values()[tmpMAscSize];
        int tmpMHzSize = in.readInt();
        this.mHzSize = tmpMHzSize == -1 ? null : HzSize.values()[tmpMHzSize];
        // Spacings come back unchanged, so -1 still means unset.
        this.mXSpace = in.readInt();
        this.mYSpace = in.readInt();
        int tmpMPicScale = in.readInt();
        this.mPicScale = tmpMPicScale == -1 ? null : PicScale.values()[tmpMPicScale];
    }

    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild a Format from a
     * Parcel.
     */
    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel source) {
            return new Format(source);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };
}
