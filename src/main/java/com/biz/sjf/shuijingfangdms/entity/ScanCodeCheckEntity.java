/*
 * Holds the outcome of a scan check: two integer counts and a message string. Parcelable support
 * lets the outcome move between Android components. The counts are written before the message, and
 * the Parcel constructor reads them back in that same order.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanCodeCheckEntity implements Parcelable {
    public int scanCaseNum; // 箱数
    public int scanBoxNum; // 散箱
    public String msg;

    public ScanCodeCheckEntity(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the three reads in the Parcel constructor.
        dest.writeInt(this.scanCaseNum);
        dest.writeInt(this.scanBoxNum);
        dest.writeString(this.msg);
    }

    protected ScanCodeCheckEntity(Parcel in) {
        this.scanCaseNum = in.readInt();
        this.scanBoxNum = in.readInt();
        this.msg = in.readString();
    }

    public static final Creator<ScanCodeCheckEntity> CREATOR = new Creator<ScanCodeCheckEntity>() {
        @Override
        public ScanCodeCheckEntity createFromParcel(Parcel source) {
            return new ScanCodeCheckEntity(source);
        }

        @Override
        public ScanCodeCheckEntity[] newArray(int size) {
            return new ScanCodeCheckEntity[size];
        }
    };
}
