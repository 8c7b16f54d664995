/*
 * Holds one report-menu entry as six strings and picks a drawable selector for it from its name.
 * The entry can also be passed between Android components through a Parcel. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them (type, name, pg, typeId,
 * level, sort), and CREATOR is what Android calls to rebuild the object.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.biz.sjf.shuijingfangdms.R;

public class PowerBiListEntity implements Parcelable {
    public String type;
    public String name;
    public String pg;
    public String typeId;
    public String level;
    public String sort;

    public PowerBiListEntity() {
    }

    /**
     * Compares name with four fixed labels using TextUtils.equals, so a null name matches none of
     * them and does not throw.
     */
    public int getIcon() {
        if (TextUtils.equals(name, "总体呈现")) {
            return R.drawable.reports_form_overall_show_selector;
        } else if (TextUtils.equals(name, "进货分析")) {
            return R.drawable.reports_form_instock_analysis_selector;
        } else if (TextUtils.equals(name, "出货分析")) {
            return R.drawable.reports_form_outstock_analysis_selector;
        } else if (TextUtils.equals(name, "库存分析")) {
            return R.drawable.reports_form_stock_analysis_selector;
        }
        // Any other name, including null, falls back to the same selector as the second label.
        return R.drawable.reports_form_instock_analysis_selector;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the reads in the Parcel constructor, or fields will
        // swap values.
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.pg);
        dest.writeString(this.typeId);
        dest.writeString(this.level);
        dest.writeString(this.sort);
    }

    protected PowerBiListEntity(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.pg = in.readString();
        this.typeId = in.readString();
        this.level = in.readString();
        this.sort = in.readString();
    }

    public static final Creator<PowerBiListEntity> CREATOR = new Creator<PowerBiListEntity>() {
        @Override
        public PowerBiListEntity createFromParcel(Parcel source) {
            return new PowerBiListEntity(source);
        }

        @Override
        public PowerBiListEntity[] newArray(int size) {
            return new PowerBiListEntity[size];
        }
    };
}
