/*
 * Represents one sale order: an order number, a date, its ProductEntity list and a UI selection
 * flag. When parcelled, the products are written through ProductEntity's own Parcelable code.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SalesEntity implements Parcelable {
    public String orderNum;
    public String inSaleDate;
    public List<ProductEntity> products;
    /**
     * Starts unchecked. The flag is parcelled as well, so a selection survives being passed
     * between components.
     */
    public boolean isChecked = false;

    public SalesEntity(){}

    protected SalesEntity(Parcel in) {
        orderNum = in.readString();
        inSaleDate = in.readString();
        // Rebuilds each product with ProductEntity.CREATOR. A list written as null reads back as
        // null rather than empty.
        products = in.createTypedArrayList(ProductEntity.CREATOR);
        // The boolean travels as a byte; any nonzero value reads back as true.
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderNum);
        parcel.writeString(inSaleDate);
        parcel.writeTypedList(products);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }

    public static final Creator<SalesEntity> CREATOR = new Creator<SalesEntity>() {
        @Override
        public SalesEntity createFromParcel(Parcel in) {
            return new SalesEntity(in);
        }

        @Override
        public SalesEntity[] newArray(int size) {
            return new SalesEntity[size];
        }
    };
}
