package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印位图对象
 * 数据按照 单色BMP图片 格式编码
 * BMP 结构
 * 偏移 0:长度=2(fix:"BM");
 * 偏移 2:长度=4;图片大小;
 * 偏移 6:长度=2;fix:0x0;
 * 偏移 8:长度=2;fix:0x0;
 * 偏移 10:长度=4
 * 偏移 14:长度=4;
 * 偏移 18:长度=4;bmp Width;
 * 偏移 22:长度=4;bmp Height;
 * 偏移 26:长度=2;fix:0x1;
 * 偏移 28:长度=2;fix:0x1;
 * 偏移 30:长度=4;fix:0x0;
 * 偏移 34:长度=4;BMP数据大小;
 * 偏移 38:长度=4;fix:0x0;
 * 偏移 42:长度=4;fix:0x0;
 * 偏移 46:长度=4;fix:0x0;
 * 偏移 50:长度=4;fix:0x02;
 * 偏移 54:长度=4;白色enc;
 * 偏移 58:长度=4;黑色enc;
 * 偏移 62:长度=bmp data;pixel array
 */
public class MonochromeBmp implements Parcelable {
    /**
     *  偏移 + 单色BMP数据
     */
    public static final int MONOCHROME_BMP_TYPE_1 = 1;
    /**
     *  偏移 + Factor对象 + 图片数据
     */
    public static final int MONOCHROME_BMP_TYPE_2 = 2;
    /**
     *  偏移 + Factor对象 + 图片文件路径
     */
    public static final int MONOCHROME_BMP_TYPE_3 = 3;
    /**
     *  偏移 + 图片文件路径
     */
    public static final int MONOCHROME_BMP_TYPE_4 = 4;
    /**
     * 偏移位置
     */
    private int offset;
    /**
     * 单色位图BMP的byte[];
     * 数据按照 单色BMP图片 格式编码
     */
    private byte[] bmpData;
    /**
     * Set only by types 2 and 3.
     */
    private Factor factor;
    /**
     *  图片数据
     */
    private byte[] imageData;
    /**
     *  图片文件路径
     */
    private String bmpPath;
    /**
     * Records which constructor filled the object: 1 uses bmpData, 2 factor and imageData, 3
     * factor and bmpPath, 4 bmpPath only. Fields of the other types stay null.
     */
    private int type;



    /**
     * 构造方法1
     *
     * @param offset  偏移位置
     * @param bmpData 图片byte[]
     */
    public MonochromeBmp(int offset, byte[] bmpData) {
        this.offset = offset;
        this.bmpData = bmpData;
        this.type = MONOCHROME_BMP_TYPE_1;
    }

    /**
     * 构造方法2
     *
     * @param offset
     * @param factor
     * @param imageData 图片byte[]
     */
    public MonochromeBmp(int offset, Factor factor, byte[] imageData) {
        this.offset = offset;
        this.factor = factor;
        this.imageData = imageData;
        this.type = MONOCHROME_BMP_TYPE_2;
    }

    /**
     * 构造方法3
     *
     * @param offset
     * @param factor
     * @param path
     */
    public MonochromeBmp(int offset, Factor factor, String path) {
        this.offset = offset;
        this.factor = factor;
        this.bmpPath = path;
        this.type = MONOCHROME_BMP_TYPE_3;
    }

    /**
     * 构造方法4
     *
     * @param offset
     * @param path
     */
    public MonochromeBmp(int offset, String path) {
        this.offset = offset;
        this.bmpPath = path;
        this.type = MONOCHROME_BMP_TYPE_4;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public byte[] getBmpData() {
        return bmpData;
    }

    public void setBmpData(byte[] bmpData) {
        this.bmpData = bmpData;
    }

    public Factor getFactor() {
        return factor;
    }

    public void setFactor(Factor factor) {
        this.factor = factor;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getBmpPath() {
        return bmpPath;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }

    public int getType() {
        return type;
    }

    /**
     * No setter changes type, and setType changes no field, so type and the filled fields can
     * drift apart after construction.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.offset);
        dest.writeByteArray(this.bmpData);
        dest.writeParcelable(this.factor, flags);
        dest.writeByteArray(this.imageData);
        dest.writeString(this.bmpPath);
        dest.writeInt(this.type);
    }

    /**
     * Reads in the same order writeToParcel writes. Null arrays, Factor and path come back as
     * null.
     */
    protected MonochromeBmp(Parcel in) {
        this.offset = in.readInt();
        this.bmpData = in.createByteArray();
        // The class loader of Factor lets the parcelable be found when the parcel comes from
        // another process.
        this.factor = in.readParcelable(Factor.class.getClassLoader());
        this.imageData = in.createByteArray();
        this.bmpPath = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<MonochromeBmp> CREATOR = new Parcelable.Creator<MonochromeBmp>() {
        @Override
        public MonochromeBmp createFromParcel(Parcel source) {
            return new MonochromeBmp(source);
        }

        @Override
        public MonochromeBmp[] newArray(int size) {
            return new MonochromeBmp[size];
        }
    };
}
