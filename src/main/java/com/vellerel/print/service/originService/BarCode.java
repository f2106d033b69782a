/*
 * Parcelable description of a barcode to print, passed across the service's binder interface. Each
 * constructor fills a different set of placement fields and records which set it used in type,
 * from BARCODE_TYPE_1 to BARCODE_TYPE_5. Fields a constructor leaves out stay 0 or null.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order.
 */
package com.vellerel.print.service.originService;

import android.os.Parcel;
import android.os.Parcelable;

public class BarCode implements Parcelable {

    /**
     * Tags set by the constructors: 1 for content only, 2 for size and offsets, 3 for offsets
     * only, 4 for alignment and size, 5 for alignment only.
     */
    public  final static int BARCODE_TYPE_1 = 1;
    public  final static int BARCODE_TYPE_2 = 2;
    public  final static int BARCODE_TYPE_3 = 3;
    public  final static int BARCODE_TYPE_4 = 4;
    public  final static int BARCODE_TYPE_5 = 5;
    /**
     * Alignment comes from this package and must be Parcelable, since it is written with
     * writeParcelable; it stays null for types 1 to 3.
     */
    private Alignment align;
    /**
     * No constructor sets offset, expectedHeight or expectedWidth; they get values only through
     * their setters.
     */
    private int offset;
    private int expectedHeight;
    private int expectedWidth;
    private int codeWidth;
    private int codeHeight;
    private int columnOff;
    private int lineOff;
    private int type;
    private String barcode;


    /**
     * Content only; every size and offset stays 0 and align stays null.
     */
    public BarCode( String barcode) {
        this.barcode = barcode;
        type=BARCODE_TYPE_1;

    }

    public BarCode(int codeWidth, int codeHeight, int columnOff, int lineOff, String barcode) {
        this.codeWidth = codeWidth;
        this.codeHeight = codeHeight;
        this.columnOff = columnOff;
        this.lineOff = lineOff;
        this.barcode = barcode;
        type=BARCODE_TYPE_2;
    }

    public BarCode(int columnOff, int lineOff, String barcode) {
        this.columnOff = columnOff;
        this.lineOff = lineOff;
        this.barcode = barcode;
        type=BARCODE_TYPE_3;

    }



    public BarCode(Alignment align,int codeWidth, int codeHeight, String barcode) {
        this.codeWidth = codeWidth;
        this.codeHeight = codeHeight;
        this.align=align;
        this.barcode = barcode;
        type=BARCODE_TYPE_4;
    }

    public BarCode(Alignment align,String barcode){
        this.align=align;
        this.barcode=barcode;
        type=BARCODE_TYPE_5;
    }

    public Alignment getAlign() {
        return align;
    }

    public void setAlign(Alignment align) {
        this.align = align;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getExpectedHeight() {
        return expectedHeight;
    }

    public void setExpectedHeight(int expectedHeight) {
        this.expectedHeight = expectedHeight;
    }

    public int getExpectedWidth() {
        return expectedWidth;
    }

    public void setExpectedWidth(int expectedWidth) {
        this.expectedWidth = expectedWidth;
    }


    public int getCodeWidth() {
        return codeWidth;
    }

    public void setCodeWidth(int codeWidth) {
        this.codeWidth = codeWidth;
    }

    public int getCodeHeight() {
        return codeHeight;
    }

    public void setCodeHeight(int codeHeight) {
        this.codeHeight = codeHeight;
    }

    public int getColumnOff() {
        return columnOff;
    }

    public void setColumnOff(int columnOff) {
        this.columnOff = columnOff;
    }

    public int getLineOff() {
        return lineOff;
    }

    public void setLineOff(int lineOff) {
        this.lineOff = lineOff;
    }


    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getType() {
        return type;
    }

    /**
     * setType changes the tag without touching the fields, so the tag and the filled fields can
     * disagree.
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
        // writeParcelable writes a null marker when align is null, so a barcode with no alignment
        // still makes the round trip.
        dest.writeParcelable(this.align, flags);
        dest.writeInt(this.offset);
        dest.writeInt(this.expectedHeight);
        dest.writeInt(this.expectedWidth);
        dest.writeInt(this.codeWidth);
        dest.writeInt(this.codeHeight);
        dest.writeInt(this.columnOff);
        dest.writeInt(this.lineOff);
        // barcode is written before type, and the Parcel constructor reads them in that same
        // order.
        dest.writeString(this.barcode);
        dest.writeInt(this.type);
    }

    protected BarCode(Parcel in) {
        // The Alignment class loader is passed so readParcelable can find the nested type's
        // CREATOR.
        this.align = in.readParcelable(Alignment.class.getClassLoader());
        this.offset = in.readInt();
        this.expectedHeight = in.readInt();
        this.expectedWidth = in.readInt();
        this.codeWidth = in.readInt();
        this.codeHeight = in.readInt();
        this.columnOff = in.readInt();
        this.lineOff = in.readInt();
        this.barcode = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<BarCode> CREATOR = new Parcelable.Creator<BarCode>() {
        @Override
        public BarCode createFromParcel(Parcel source) {
            return new BarCode(source);
        }

        @Override
        public BarCode[] newArray(int size) {
            return new BarCode[size];
        }
    };
}
