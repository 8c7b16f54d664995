/*
 * Holds one traceability scan log row as five strings: log id, add status, barcode, product name
 * and creation time. Its only behaviour is Parcelable support. Fields are written and read in
 * declaration order, and null values pass through unchanged.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TraceabilityScanEntity implements Parcelable {
    public String logId;
    public String addStatus;
    public String barcode;
    public String productName;
    public String createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order; the Parcel constructor reads in the same sequence.
        dest.writeString(this.logId);
        dest.writeString(this.addStatus);
        dest.writeString(this.barcode);
        dest.writeString(this.productName);
        dest.writeString(this.createTime);
    }

    public TraceabilityScanEntity() {
    }

    /**
     * Reads back in the order written. Reordering either method shifts values into the wrong
     * fields.
     */
    protected TraceabilityScanEntity(Parcel in) {
        this.logId = in.readString();
        this.addStatus = in.readString();
        this.barcode = in.readString();
        this.productName = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Android uses this factory to unparcel single instances and to allocate arrays of them.
     */
    public static final Creator<TraceabilityScanEntity> CREATOR = new Creator<TraceabilityScanEntity>() {
        @Override
        public TraceabilityScanEntity createFromParcel(Parcel source) {
            return new TraceabilityScanEntity(source);
        }

        @Override
        public TraceabilityScanEntity[] newArray(int size) {
            return new TraceabilityScanEntity[size];
        }
    };
}
