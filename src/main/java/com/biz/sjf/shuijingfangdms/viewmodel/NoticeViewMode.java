/*
 * Loads the notice list with a query map built by the caller and exposes the result through a
 * single LiveData field.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.NoticeListEntity;
import com.biz.sjf.shuijingfangdms.model.DocumentsModel;

import java.util.HashMap;
import java.util.List;

public class NoticeViewMode extends BaseViewModel {
    private MutableLiveData<List<NoticeListEntity>> noticeListEntity = new MutableLiveData<>();

    public MutableLiveData<List<NoticeListEntity>> getNoticeListEntity() {
        return noticeListEntity;
    }

    public void getNoticeListInfo(HashMap<String, Object> map) {
        submitRequest(DocumentsModel.getNoticeListInfo(map), json -> {
            if (json.isOk()) {
                // Only the data part is posted; a failure goes to sendError and leaves the
                // previous list in place.
                noticeListEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

}
