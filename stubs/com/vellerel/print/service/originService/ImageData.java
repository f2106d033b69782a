// Stand-in for the print service's parcelable ImageData (declared in its .aidl files): an image to
// print. Like its sibling BarCode, type records which constructor built it and so which fields are
// set: 1 raw data with width and height at an offset, 2 a file path at an offset, 3 a file path
// with alignment, 4 encoded image bytes at an offset, 5 encoded image bytes with alignment.
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable {

    private int type;
    private int offset;
    private int width;
    private int height;
    private byte[] imageData;
    private String imagePath;
    private Alignment align;

    public ImageData(int offset, int width, int height, byte[] imageData) {
        this.offset = offset;
        this.width = width;
        this.height = height;
        this.imageData = imageData;
        this.type = 1;
    }

    public ImageData(int offset, String imagePath) {
        this.offset = offset;
        this.imagePath = imagePath;
        this.type = 2;
    }

    public ImageData(Alignment align, String imagePath) {
        this.align = align;
        this.imagePath = imagePath;
        this.type = 3;
    }

    public ImageData(int offset, byte[] imageData) {
        this.offset = offset;
        this.imageData = imageData;
        this.type = 4;
    }

    public ImageData(Alignment align, byte[] imageData) {
        this.align = align;
        this.imageData = imageData;
        this.type = 5;
    }

    public int getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Alignment getAlign() {
        return align;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.offset);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeByteArray(this.imageData);
        dest.writeString(this.imagePath);
        dest.writeParcelable(this.align, flags);
    }

    protected ImageData(Parcel in) {
        this.type = in.readInt();
        this.offset = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imageData = in.createByteArray();
        this.imagePath = in.readString();
        this.align = in.readParcelable(Alignment.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
