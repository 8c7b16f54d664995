/*
 * Response holder with two case counts and a list of SalesEntity. Parcelling cascades: each
 * SalesEntity in turn writes its ProductEntity list, so three levels of objects move through one
 * Parcel.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SalesListResEntity implements Parcelable {
    public int beReceivedCaseNum;
    public int checkCaseNum;
    public List<SalesEntity> inSales;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The two counts must come before the list, matching the read order in the Parcel
        // constructor.
        parcel.writeInt(beReceivedCaseNum);
        parcel.writeInt(checkCaseNum);
        parcel.writeTypedList(inSales);
    }

    public SalesListResEntity(){}

    protected SalesListResEntity(Parcel in) {
        beReceivedCaseNum = in.readInt();
        checkCaseNum = in.readInt();
        // Uses SalesEntity.CREATOR for every element. A null list stays null after the round trip.
        inSales = in.createTypedArrayList(SalesEntity.CREATOR);
    }

    public static final Creator<SalesListResEntity> CREATOR = new Creator<SalesListResEntity>() {
        @Override
        public SalesListResEntity createFromParcel(Parcel in) {
            return new SalesListResEntity(in);
        }

        @Override
        public SalesListResEntity[] newArray(int size) {
            return new SalesListResEntity[size];
        }
    };
}
