/*
 * Carries one barcode record's bar, box and bottle scan and input codes, each in plain and
 * encrypted form, plus an int type, and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * Parcel holds only a sequence of values with no names attached.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeInfoDetailEntity implements Parcelable {

    public String barScanCode;
    public String barEncryptCode;
    public String boxScanEncryptCode;
    public String boxInputEncryptCode;
    public String bottleScanEncryptCode;
    public String bottleInputEncryptCode;
    public String boxScanCode;
    public String boxInputCode;
    public String bottleScanCode;
    public String bottleInputCode;
    public int type;

    public BarcodeInfoDetailEntity() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sets the wire order: ten strings, then type. A null string field is written as null
        // and reads back as null.
        dest.writeString(this.barScanCode);
        dest.writeString(this.barEncryptCode);
        dest.writeString(this.boxScanEncryptCode);
        dest.writeString(this.boxInputEncryptCode);
        dest.writeString(this.bottleScanEncryptCode);
        dest.writeString(this.bottleInputEncryptCode);
        dest.writeString(this.boxScanCode);
        dest.writeString(this.boxInputCode);
        dest.writeString(this.bottleScanCode);
        dest.writeString(this.bottleInputCode);
        dest.writeInt(this.type);
    }

    /**
     * Reads the values back in write order. Swapping two lines would silently put, for example,
     * boxScanCode into boxInputCode, since both are strings.
     */
    protected BarcodeInfoDetailEntity(Parcel in) {
        this.barScanCode = in.readString();
        this.barEncryptCode = in.readString();
        this.boxScanEncryptCode = in.readString();
        this.boxInputEncryptCode = in.readString();
        this.bottleScanEncryptCode = in.readString();
        this.bottleInputEncryptCode = in.readString();
        this.boxScanCode = in.readString();
        this.boxInputCode = in.readString();
        this.bottleScanCode = in.readString();
        this.bottleInputCode = in.readString();
        this.type = in.readInt();
    }

    /**
     * BarcodeInfoEntity uses this CREATOR to rebuild each element of its Date list.
     */
    public static final Creator<BarcodeInfoDetailEntity> CREATOR = new Creator<BarcodeInfoDetailEntity>() {
        @Override
        public BarcodeInfoDetailEntity createFromParcel(Parcel source) {
            return new BarcodeInfoDetailEntity(source);
        }

        @Override
        public BarcodeInfoDetailEntity[] newArray(int size) {
            return new BarcodeInfoDetailEntity[size];
        }
    };
}
