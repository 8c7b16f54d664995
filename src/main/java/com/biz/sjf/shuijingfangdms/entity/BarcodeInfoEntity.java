/*
 * Describes a scanned barcode with its descriptive string fields and a list of
 * BarcodeInfoDetailEntity records held in Date, and passes between Android components as a
 * Parcelable. On both write and read, the nine strings come first and the list comes last.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BarcodeInfoEntity implements Parcelable {

    public String area;
    public String createTime;
    public String description;
    public String barCode;
    public String type;
    public String code;
    public String name;
    public String series;
    public String boxCode;
    public ArrayList<BarcodeInfoDetailEntity> Date;

    public BarcodeInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.area);
        dest.writeString(this.createTime);
        dest.writeString(this.description);
        dest.writeString(this.barCode);
        dest.writeString(this.type);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.series);
        dest.writeString(this.boxCode);
        // Writes the element count, then each element through its own writeToParcel. A null list
        // is recorded as such, so it reads back as null rather than empty.
        dest.writeTypedList(this.Date);
    }

    protected BarcodeInfoEntity(Parcel in) {
        this.area = in.readString();
        this.createTime = in.readString();
        this.description = in.readString();
        this.barCode = in.readString();
        this.type = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.series = in.readString();
        this.boxCode = in.readString();
        // Rebuilds each element through BarcodeInfoDetailEntity.CREATOR. This must stay the last
        // read so it matches the write side.
        this.Date = in.createTypedArrayList(BarcodeInfoDetailEntity.CREATOR);
    }

    public static final Parcelable.Creator<BarcodeInfoEntity> CREATOR = new Parcelable.Creator<BarcodeInfoEntity>() {
        @Override
        public BarcodeInfoEntity createFromParcel(Parcel source) {
            return new BarcodeInfoEntity(source);
        }

        @Override
        public BarcodeInfoEntity[] newArray(int size) {
            return new BarcodeInfoEntity[size];
        }
    };
}
