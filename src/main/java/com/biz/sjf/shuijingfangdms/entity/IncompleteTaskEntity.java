/*
 * Describes an unfinished task: object code and name, case and box counts, type, status, creation
 * date, receiving counts and order code. It moves between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel share a fixed field order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IncompleteTaskEntity implements Parcelable {

    private String objCode;
    private String objName;
    private int caseNum;
    private int boxNum;
    private int type;
    private String status;
    private String createDate;
    private int shouldReceivingNum;
    private int alreadyReceivingNum;
    /**
     * Among this class's methods, only the Parcel constructor assigns orderCode; getOrderCode
     * reads it.
     */
    private String orderCode;


    /**
     * Reads in write order: two strings, three ints, two strings, two ints, then a string. For
     * example, caseNum is the third value read and boxNum the fourth, so swapping the two lines
     * would exchange the counts.
     */
    protected IncompleteTaskEntity(Parcel in) {
        objCode = in.readString();
        objName = in.readString();
        caseNum = in.readInt();
        boxNum = in.readInt();
        type = in.readInt();
        status = in.readString();
        createDate = in.readString();
        shouldReceivingNum = in.readInt();
        alreadyReceivingNum = in.readInt();
        orderCode = in.readString();
    }

    /**
     * Every field written here must be read back in the same position by the Parcel constructor
     * above, or later fields take the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objCode);
        dest.writeString(objName);
        dest.writeInt(caseNum);
        dest.writeInt(boxNum);
        dest.writeInt(type);
        dest.writeString(status);
        dest.writeString(createDate);
        dest.writeInt(shouldReceivingNum);
        dest.writeInt(alreadyReceivingNum);
        dest.writeString(orderCode);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel unpacking looks up this public static field by the name CREATOR to rebuild instances
     * and arrays.
     */
    public static final Creator<IncompleteTaskEntity> CREATOR = new Creator<IncompleteTaskEntity>() {
        @Override
        public IncompleteTaskEntity createFromParcel(Parcel in) {
            return new IncompleteTaskEntity(in);
        }

        @Override
        public IncompleteTaskEntity[] newArray(int size) {
            return new IncompleteTaskEntity[size];
        }
    };

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public int getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(int caseNum) {
        this.caseNum = caseNum;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getShouldReceivingNum() {
        return shouldReceivingNum;
    }

    public void setShouldReceivingNum(int shouldReceivingNum) {
        this.shouldReceivingNum = shouldReceivingNum;
    }

    public int getAlreadyReceivingNum() {
        return alreadyReceivingNum;
    }

    public void setAlreadyReceivingNum(int alreadyReceivingNum) {
        this.alreadyReceivingNum = alreadyReceivingNum;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * The no-argument constructor leaves the strings null and the counts zero until setters fill
     * them.
     */
    public IncompleteTaskEntity() {
    }

}
