/*
 * Describes one product line: name, code, three integer counts and a use code. getProductUseCH
 * turns that use code into one of two display labels, or "--". When parcelled, productCode comes
 * before productName, unlike the declaration order. The Parcel constructor reads in exactly that
 * same order.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class ProductEntity implements Parcelable {
    public String productName;
    public String productCode;
    public int boxNum;
    public int caseNum;
    public int minNum;

    public String productUse;

    public ProductEntity() {
    }

    /*产品用途*/
    public String getProductUseCH(){
        // Exact string matches for "1" and "2" are tried first, before any parsing.
        if ("1".equals(productUse)){
            return "本品酒";
        }else if ("2".equals(productUse)){
            return "赠品酒";
        }else {
            // Parsing catches forms such as "2.00". new BigDecimal("2.00").intValue() is 2, so it
            // gets the second label. Because intValue truncates, "1.9" also yields the first
            // label. A null or non-numeric value throws, the exception is swallowed, and the
            // method falls through to "--".
            try {
                if (1 == new BigDecimal(productUse).intValue()){
                    return "本品酒";
                }else if (2 == new BigDecimal(productUse).intValue()) {
                    return "赠品酒";
                }
            } catch (Exception e) {
            }
            // Reached for any other number, such as "3", and for input that fails to parse.
            return "--";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field.
        dest.writeString(this.productCode);
        dest.writeString(this.productName);
        dest.writeInt(this.boxNum);
        dest.writeInt(this.caseNum);
        dest.writeInt(this.minNum);
        dest.writeString(this.productUse);
    }

    protected ProductEntity(Parcel in) {
        this.productCode = in.readString();
        this.productName = in.readString();
        this.boxNum = in.readInt();
        this.caseNum = in.readInt();
        this.minNum = in.readInt();
        this.productUse = in.readString();
    }

    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel source) {
            return new ProductEntity(source);
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };
}
