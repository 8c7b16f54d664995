/*
 * Describes a dealer by code, name, status and category, and travels between Android components as
 * a Parcelable.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DealerEntity implements Parcelable {
    public String agentCode;
    public String agentName;
    public int agentStatus;
    public int categoryId;
    public String categoryName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is code, name, status, category id, then category name. The Parcel
        // constructor reads in the same order, so any new field needs a matching line in both
        // places.
        dest.writeString(this.agentCode);
        dest.writeString(this.agentName);
        dest.writeInt(this.agentStatus);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
    }

    public DealerEntity() {
    }

    /**
     * Each int is read where an int was written. Out of step, agentStatus would take bytes meant
     * for a string.
     */
    protected DealerEntity(Parcel in) {
        this.agentCode = in.readString();
        this.agentName = in.readString();
        this.agentStatus = in.readInt();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
    }

    public static final Parcelable.Creator<DealerEntity> CREATOR = new Parcelable.Creator<DealerEntity>() {
        @Override
        public DealerEntity createFromParcel(Parcel source) {
            return new DealerEntity(source);
        }

        @Override
        public DealerEntity[] newArray(int size) {
            return new DealerEntity[size];
        }
    };
}
