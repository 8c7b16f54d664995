/*
 * Carries one questionnaire record as thirteen strings: identifiers, name, creation and update
 * info, status, time window, content, push type and url. Its only behaviour is Parcelable support,
 * so the record can travel between Android components. Each field goes through writeString and
 * readString in declaration order, and null values survive the round trip.
 */
package com.biz.sjf.shuijingfangdms.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionnaireSurveyEntity implements Parcelable {
    public String id;
    public String questionnaireId;
    public String questionnaireName;
    public String createTime;
    public String updateTime;
    public String creatorId;
    public String updateId;
    public String status;
    public String beginTime;
    public String endTime;
    public String content;
    public String pushType;
    public String url;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all thirteen fields in declaration order; the Parcel constructor below depends on
        // this exact sequence.
        dest.writeString(this.id);
        dest.writeString(this.questionnaireId);
        dest.writeString(this.questionnaireName);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.creatorId);
        dest.writeString(this.updateId);
        dest.writeString(this.status);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.content);
        dest.writeString(this.pushType);
        dest.writeString(this.url);
    }

    public QuestionnaireSurveyEntity() {
    }

    /**
     * Reads the fields back in the same order they were written. Adding a field means inserting it
     * at the same position in both methods.
     */
    protected QuestionnaireSurveyEntity(Parcel in) {
        this.id = in.readString();
        this.questionnaireId = in.readString();
        this.questionnaireName = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.creatorId = in.readString();
        this.updateId = in.readString();
        this.status = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.content = in.readString();
        this.pushType = in.readString();
        this.url = in.readString();
    }

    /**
     * Android uses this factory to rebuild single instances and to allocate typed arrays when
     * unparcelling.
     */
    public static final Creator<QuestionnaireSurveyEntity> CREATOR = new Creator<QuestionnaireSurveyEntity>() {
        @Override
        public QuestionnaireSurveyEntity createFromParcel(Parcel source) {
            return new QuestionnaireSurveyEntity(source);
        }

        @Override
        public QuestionnaireSurveyEntity[] newArray(int size) {
            return new QuestionnaireSurveyEntity[size];
        }
    };
}
