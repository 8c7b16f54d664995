/*
 * An order row that moves between screens inside an Intent as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order, and CREATOR is what the
 * platform uses to rebuild the object.
 */
package com.biz.sjf.shuijingfangdms.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One group-buy order row. status is the Chinese label ("待出库", "已出库", "已取消", "部分出库").
 * isRemain is set only by the list screen: 1 marks the order of the unfinished task. The parcel
 * keeps the field order below: seven strings, canScan as a nullable value, receivingCode, then
 * isRemain.
 */
data class OrderEntity(
    var orderCode: String?,
    var status: String?,
    var receivingName: String?,
    var sendName: String?,
    var createTime: String?,
    var orderType: String?,
    var reason: String?,
    var canScan: Boolean?,
    var receivingCode: String?,
    var isRemain: Int = 0
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel wrote. A new field must be added at the same
     * position in both places, or every later field is read from the wrong slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderCode)
        parcel.writeString(status)
        parcel.writeString(receivingName)
        parcel.writeString(sendName)
        parcel.writeString(createTime)
        parcel.writeString(orderType)
        parcel.writeString(reason)
        // writeValue keeps null apart from false.
        parcel.writeValue(canScan)
        parcel.writeString(receivingCode)
        // Written last and read last with readInt, so the default 0 survives a round trip
        // unchanged.
        parcel.writeInt(isRemain)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static member with the exact name CREATOR; the companion object named
     * CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<OrderEntity> {
        override fun createFromParcel(parcel: Parcel): OrderEntity {
            return OrderEntity(parcel)
        }

        /**
         * Returns an array of nulls for the platform to fill when it unparcels an array of orders.
         */
        override fun newArray(size: Int): Array<OrderEntity?> {
            return arrayOfNulls(size)
        }
    }
}
