/*
 * Describes one historical document record: order number, object name, status, box, case and
 * bottle counts, receiving counts, type fields and a list of ScanCodeResultDetailsEntity products.
 * It moves between Android components as a Parcelable. writeToParcel fixes the field order, and
 * both the Parcel constructor and readFromParcel read that same order, so all three must change
 * together. readFromParcel refills an existing object in place, while the constructor builds a new
 * one through CREATOR.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HistoricRecordsDocumentsEntity implements Parcelable {

    /**
     * All fields are private and reached through the getters and setters below. The int counts
     * default to zero and the strings to null.
     */
    private String id;
    private String orderNum;
    private String objName;
    private String status;
    private int boxNum;
    private int caseNum;
    private int bottleNum;
    private String createDate;
    private String address;
    private int type;
    private int shouldReceivingNum;
    private int alreadyReceivingNum;
    private int invenType;
    private String orderCode;
    /**
     * The element type must be Parcelable with a CREATOR, because the list is written with
     * writeTypedList and rebuilt with createTypedArrayList.
     */
    private List<ScanCodeResultDetailsEntity> products;
    /**
     * groupOrder is written after the product list, so readers must consume the list before they
     * reach it.
     */
    private int groupOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public int getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(int caseNum) {
        this.caseNum = caseNum;
    }

    public int getBottleNum() {
        return bottleNum;
    }

    public void setBottleNum(int bottleNum) {
        this.bottleNum = bottleNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getInvenType() {
        return invenType;
    }

    public void setInvenType(int invenType) {
        this.invenType = invenType;
    }

    public List<ScanCodeResultDetailsEntity> getProducts() {
        return products;
    }

    /**
     * Stores the given list itself, so later changes to that list show up here and in any parcel
     * written afterwards.
     */
    public void setProducts(List<ScanCodeResultDetailsEntity> products) {
        this.products = products;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is four strings, three ints, two strings, four ints, a string, the product
        // list, then groupOrder. For example, inserting a field before boxNum without a matching
        // read would shift every later value by one slot.
        dest.writeString(this.id);
        dest.writeString(this.orderNum);
        dest.writeString(this.objName);
        dest.writeString(this.status);
        dest.writeInt(this.boxNum);
        dest.writeInt(this.caseNum);
        dest.writeInt(this.bottleNum);
        dest.writeString(this.createDate);
        dest.writeString(this.address);
        dest.writeInt(this.type);
        dest.writeInt(this.shouldReceivingNum);
        dest.writeInt(this.alreadyReceivingNum);
        dest.writeInt(this.invenType);
        dest.writeString(this.orderCode);
        // A null list is written as a marker and comes back null; an empty list comes back empty.
        dest.writeTypedList(this.products);
        dest.writeInt(this.groupOrder);
    }

    /**
     * Overwrites every field of this object from the parcel in write order. The parcel must be
     * positioned at the start of this object's data, or values land in the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.orderNum = source.readString();
        this.objName = source.readString();
        this.status = source.readString();
        this.boxNum = source.readInt();
        this.caseNum = source.readInt();
        this.bottleNum = source.readInt();
        this.createDate = source.readString();
        this.address = source.readString();
        this.type = source.readInt();
        this.shouldReceivingNum = source.readInt();
        this.alreadyReceivingNum = source.readInt();
        this.invenType = source.readInt();
        this.orderCode = source.readString();
        // Builds a new list on every call, replacing any list the object held before.
        this.products = source.createTypedArrayList(ScanCodeResultDetailsEntity.CREATOR);
        this.groupOrder = source.readInt();
    }

    public HistoricRecordsDocumentsEntity() {
    }

    /**
     * Reads the same sequence as readFromParcel; CREATOR calls this constructor to make fresh
     * instances.
     */
    protected HistoricRecordsDocumentsEntity(Parcel in) {
        this.id = in.readString();
        this.orderNum = in.readString();
        this.objName = in.readString();
        this.status = in.readString();
        this.boxNum = in.readInt();
        this.caseNum = in.readInt();
        this.bottleNum = in.readInt();
        this.createDate = in.readString();
        this.address = in.readString();
        this.type = in.readInt();
        this.shouldReceivingNum = in.readInt();
        this.alreadyReceivingNum = in.readInt();
        this.invenType = in.readInt();
        this.orderCode = in.readString();
        this.products = in.createTypedArrayList(ScanCodeResultDetailsEntity.CREATOR);
        this.groupOrder = in.readInt();
    }

    public static final Parcelable.Creator<HistoricRecordsDocumentsEntity> CREATOR = new Parcelable.Creator<HistoricRecordsDocumentsEntity>() {
        @Override
        public HistoricRecordsDocumentsEntity createFromParcel(Parcel source) {
            return new HistoricRecordsDocumentsEntity(source);
        }

        @Override
        public HistoricRecordsDocumentsEntity[] newArray(int size) {
            return new HistoricRecordsDocumentsEntity[size];
        }
    };
}
