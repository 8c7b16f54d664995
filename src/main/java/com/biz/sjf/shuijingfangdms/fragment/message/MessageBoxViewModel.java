/*
 * Holds the message box screen's request state and results. messageBox sends the current status
 * filter, posts the result on messageBoxData, and sends a second request whose total unread count
 * goes out on EventBus.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxEntity;
import com.biz.sjf.shuijingfangdms.model.MessageModel;

import org.greenrobot.eventbus.EventBus;

public class MessageBoxViewModel extends BaseViewModel {

    /**
     * The status filter sent with messageBox; the fragment's tab listener sets it.
     */
    public String status = "";
    public MutableLiveData<MessageBoxEntity> messageBoxData = new MutableLiveData<>();
    public MutableLiveData<Boolean> messageBoxDelete = new MutableLiveData<>();


    public void setStatus(String status) {
        this.status = status;
    }

    public void messageBox() {
        // Success posts the entity to the fragment's observer; failure goes through sendError to
        // the error LiveData.
        submitRequest(MessageModel.messageBox(status), json -> {
            if (json.isOk()) {
                messageBoxData.postValue(json.data);
            } else {
                sendError(json);
            }
        });

        // 不区分类型再请求一次，用于更新未读总数
        submitRequest(MessageModel.messageBox(""),json->{
                // Only a successful response with data posts the count; a failed second request
                // changes nothing and reports no error.
                if(json.isOk() && json!=null && json.data!=null){
                    EventBus.getDefault().post(new MessageBoxRedCountEvent(json.data.getTotalNotReadNum()));
                }
        });
    }

    /**
     * A successful delete posts true on messageBoxDelete; a failure goes through sendError.
     */
    public void messageBoxDelete(String id){
        submitRequest(MessageModel.messageBoxDelete(id), json -> {
            if (json.isOk()) {
                messageBoxDelete.postValue(true);
            } else {
                sendError(json);
            }
        });
    }
}
