/*
 * A product row of a scan document that moves between screens as a Parcelable. The getters expose
 * the server's counts, and getProductUseCH turns the productUse code into a label. Only orderNum
 * can be changed after creation.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of a scan document. boxNum/caseNum are the scanned counts, matterBox/matterCas the
 * book counts and usabelBox/usabelCas the usable counts of an inventory check. scanBoxNum and
 * scanCaseNum may be absent and then stay null. orderNum is stamped by the screen before the
 * product is handed on. writeToParcel and the Parcel constructor must keep one order: two
 * strings, two ints, one string, four ints, two strings, two nullable values, two ints.
 */
public class ScanCodeResultDetailsEntity implements Parcelable {

    private String productCode;
    private String productName;
    /**
     * Primitive ints, so an absent count is 0, not null, and 0 cannot tell "none scanned" apart
     * from "not sent".
     */
    private int boxNum;
    private int caseNum;
    private String productUse;
    private int matterBox;
    private int matterCas;
    private int usabelBox;
    private int usabelCas;
    private String inventoryType;
    private String orderNum;
    /**
     * Boxed, so a missing value is null; unboxing it into an int without a check throws a
     * NullPointerException.
     */
    private Integer scanBoxNum;
    private Integer scanCaseNum;
    private int planBoxNum;
    private int planCaseNum;

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public int getCaseNum() {
        return caseNum;
    }

    public String getProductUse() {
        return productUse;
    }

    /*产品用途*/
    public String getProductUseCH() {
        // Comparing against the literal first lets a null productUse fall through to "--" instead
        // of throwing. Example: "1" gives 本品酒, "2" gives 赠品酒, and "3" or null gives "--".
        if ("1".equals(productUse)) {
            return "本品酒";
        } else if ("2".equals(productUse)) {
            return "赠品酒";
        }
        return "--";
    }

    public int getMatterBox() {
        return matterBox;
    }

    public int getMatterCas() {
        return matterCas;
    }

    public int getUsabelBox() {
        return usabelBox;
    }

    public int getUsabelCas() {
        return usabelCas;
    }

    public String getInventoryType() {
        return inventoryType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public Integer getScanBoxNum() {
        return scanBoxNum;
    }

    public Integer getScanCaseNum() {
        return scanCaseNum;
    }

    public int getPlanBoxNum() {
        return planBoxNum;
    }

    public int getPlanCaseNum() {
        return planCaseNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: productCode, productName, boxNum, caseNum, productUse, the four matter and
        // usabel counts, inventoryType, orderNum, scanBoxNum, scanCaseNum, planBoxNum,
        // planCaseNum. The Parcel constructor reads the same sequence.
        dest.writeString(this.productCode);
        dest.writeString(this.productName);
        dest.writeInt(this.boxNum);
        dest.writeInt(this.caseNum);
        dest.writeString(this.productUse);
        dest.writeInt(this.matterBox);
        dest.writeInt(this.matterCas);
        dest.writeInt(this.usabelBox);
        dest.writeInt(this.usabelCas);
        dest.writeString(this.inventoryType);
        dest.writeString(this.orderNum);
        // writeValue keeps null apart from 0.
        dest.writeValue(this.scanBoxNum);
        dest.writeValue(this.scanCaseNum);
        dest.writeInt(this.planBoxNum);
        dest.writeInt(this.planCaseNum);
    }

    /**
     * A public empty constructor; without it, the only constructor would be the protected Parcel
     * one.
     */
    public ScanCodeResultDetailsEntity() {
    }

    /**
     * Protected, so code outside the package and its subclasses rebuilds instances through CREATOR
     * instead of calling this with a Parcel.
     */
    protected ScanCodeResultDetailsEntity(Parcel in) {
        this.productCode = in.readString();
        this.productName = in.readString();
        this.boxNum = in.readInt();
        this.caseNum = in.readInt();
        this.productUse = in.readString();
        this.matterBox = in.readInt();
        this.matterCas = in.readInt();
        this.usabelBox = in.readInt();
        this.usabelCas = in.readInt();
        this.inventoryType = in.readString();
        this.orderNum = in.readString();
        // readValue returns null for a value written as null, and the cast keeps it null; a 0
        // written as a value comes back as Integer 0.
        this.scanBoxNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.scanCaseNum = (Integer) in.readValue(Integer.class.getClassLoader());
        this.planBoxNum = in.readInt();
        this.planCaseNum = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds the object from
     * an Intent or a Bundle.
     */
    public static final Creator<ScanCodeResultDetailsEntity> CREATOR = new Creator<ScanCodeResultDetailsEntity>() {
        @Override
        public ScanCodeResultDetailsEntity createFromParcel(Parcel source) {
            return new ScanCodeResultDetailsEntity(source);
        }

        @Override
        public ScanCodeResultDetailsEntity[] newArray(int size) {
            return new ScanCodeResultDetailsEntity[size];
        }
    };
}
