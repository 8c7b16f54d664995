/*
 * Hosts a web chat page in a WebView and connects the page's file inputs to native camera,
 * gallery, video and file pickers. The activity's intent extras choose the chat mode and an extra
 * query suffix, and loadUrl builds the page address from the logged-in user's id and name. When
 * the page asks for a file, the chrome client stores the pending WebView callback in uploadMessage
 * or uploadMessageAboveL and opens a chooser dialog. onActivityResult then compresses photos with
 * Luban or passes video and file URIs through, and handleActivityResult or onActivityResultAboveL
 * answer whichever callback is pending. Answered callbacks are set back to null, and cancel paths
 * answer them with null.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.util.PhotoUtil;
import com.biz.util.VideoUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 在线客服
 */

public class OnlineCustomerServiceFragment extends BaseLiveDataFragment{
    private WebView webView;
    /**
     * Read from the "KEY_CODE" extra; it is -1 when the extra is absent, and loadUrl only loads a
     * page for 1 or 2.
     */
    private int chatMode;
    /**
     * Set through the callbacks passed to PhotoUtil.photo and VideoUtil.photo; after a successful
     * compression mUriCamera is overwritten with the compressed file's URI.
     */
    private Uri mUriCamera, mUriVideo;
    /**
     * Appended unencoded after the nickName parameter in mode 2, so it must already carry its own
     * separator and encoding.
     */
    private String businessParam;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is available once attached, so both extras are in place before
        // onViewCreated calls loadUrl.
        chatMode = getActivity().getIntent().getIntExtra("KEY_CODE",-1);
        businessParam = getActivity().getIntent().getStringExtra("KEY_VALUE");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the wb_view WebView that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_online_costume, container,false);
    }
    /**
     * Single-URI callback from the openFileChooser overloads; uploadMessageAboveL below holds the
     * array callback from onShowFileChooser, and handleActivityResult checks the array one first.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("在线客服");
        webView = findViewById(R.id.wb_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MB application cache limit.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getBaseActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The chat page is script driven, so it will not run without JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            // These openFileChooser methods have no @Override because they are not public
            // WebChromeClient API; older WebView versions find and call them by signature.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                showPhotoSelector();
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                if (acceptType.contains("image")) {
                    showPhotoSelector();
                } else if (acceptType.contains("video")) {
                    showVideoSelector();
                } else {
                    showFileSelector();
                }
            }

            @SuppressWarnings("all")
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                if (acceptType.contains("image")) {
                    showPhotoSelector();
                } else if (acceptType.contains("video")) {
                    showVideoSelector();
                } else {
                    showFileSelector();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = uploadMsg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<String> strings = Arrays.asList(fileChooserParams.getAcceptTypes());
                    String type = strings.get(0);
                    if (type.contains("image")) {
                        showPhotoSelector();
                    } else if (type.contains("video")) {
                        showVideoSelector();
                    } else {
                        showFileSelector();
                    }
                }
                // Returning true tells WebView the app owns uploadMsg and will answer it later.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is kept inside this WebView rather than handed to an external
                // browser.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress indicator that loadUrl shows before starting the request.
                setProgressVisible(false);
            }
        });
        loadUrl();
        // The right toolbar button triggers onToolbarRightClicked, which reloads the chat.
        setToolbarRightText("刷新");
    }

    /**
     * The visitor id is the login id and the nickname is percent-encoded, so "Ann Lee" becomes
     * nickName=Ann%20Lee; for any other mode, including the -1 default, no request is made.
     */
    private void loadUrl() {
        setProgressVisible(true);
        String nickName = UserModel.getInstance().getLoginInfo().getName();
        String id = String.valueOf(UserModel.getInstance().getLoginInfo().getId());
        if (chatMode == 1) {
            String url = "https://im.7x24cc.com/phone_webChat.html?accountId=YOUR_ACCOUNT_ID&chatId=YOUR_CHAT_ID" + "&visitorId=" + id + "&nickName=" + Uri.encode(nickName) ;
            webView.loadUrl(url);
        }
        if(chatMode == 2){
            // Same address as mode 1 with businessParam appended verbatim at the end.
            String url = "https://im.7x24cc.com/phone_webChat.html?accountId=YOUR_ACCOUNT_ID&chatId=YOUR_CHAT_ID" + "&visitorId=" + id + "&nickName=" + Uri.encode(nickName) + businessParam;
            webView.loadUrl(url);
        }
    }
    @Override
    protected void onToolbarRightClicked() {
        // Rebuilds the URL rather than reloading, so the current login name and id are used again.
        loadUrl();
    }
    public void showFileSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        String[] items = new String[]{"文件管理器", "取消"};
        builder.setTitle("选择文件");
        // Dismissing by back press or touching outside must still answer the pending callback,
        // since WebView does not offer another file pick while one is unanswered.
        builder.setOnCancelListener(dialog -> cancelFilePathCallback());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The chosen file comes back through onActivityResult, which reads it from the
                    // result intent's data.
                    VideoUtil.filesGallery(getBaseActivity());
                    dialog.dismiss();
                } else if (which == 1) {
                    cancelFilePathCallback();
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void showVideoSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        // Item indices map to which: 0 records a video, 1 opens the gallery, 2 cancels.
        String[] items = new String[]{"录制视频", "手机相册", "取消"};
        builder.setTitle("选择视频");
        builder.setOnCancelListener(dialog -> cancelFilePathCallback());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The recording target URI is kept so that REQUEST_RECORD can hand it to the
                    // page.
                    VideoUtil.photo(getBaseActivity(), uri -> mUriVideo = uri);
                    dialog.dismiss();
                } else if (which == 1) {
                    VideoUtil.gallery(getBaseActivity());
                    dialog.dismiss();
                } else if (which == 2) {
                    cancelFilePathCallback();
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void showPhotoSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        // Item indices map to which: 0 takes a photo, 1 opens the gallery, 2 cancels.
        String[] items = new String[]{"相机拍照", "手机相册", "取消"};
        builder.setTitle("选择照片");
        builder.setOnCancelListener(dialog -> cancelFilePathCallback());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The capture URI is kept because REQUEST_CAMERA reads it from mUriCamera, not
                    // from the result intent.
                    PhotoUtil.photo(getBaseActivity(), uri -> mUriCamera = uri);
                    dialog.dismiss();
                } else if (which == 1) {
                    PhotoUtil.gallery(getBaseActivity());
                    dialog.dismiss();
                } else if (which == 2) {
                    cancelFilePathCallback();
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // With no callback pending there is no one to hand the result to, so it is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            // Photos come back with PhotoUtil's request codes, videos and files with VideoUtil's.
            if (requestCode == PhotoUtil.REQUEST_CAMERA) {
                Uri result = mUriCamera;
                // Files smaller than 120 KB are left uncompressed. The uncompressed capture URI is
                // captured in result, so the fallback paths can still send it after mUriCamera
                // changes.
                Luban.with(getActivity()).load(PhotoUtil.getPath(getActivity(), result))
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                setProgressVisible(true);
                            }

                            @Override
                            public void onSuccess(File file) {
                                setProgressVisible(false);
                                if (file.exists()) {
                                    // onActivityResultAboveL reads mUriCamera, so updating it here
                                    // makes the array callback receive the compressed file.
                                    mUriCamera = Uri.fromFile(file);
                                    handleActivityResult(requestCode,resultCode,data,mUriCamera);
                                }else {
                                    // If compression produced no file, the page gets the original
                                    // capture.
                                    handleActivityResult(requestCode,resultCode,data,result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                setProgressVisible(false);
                                handleActivityResult(requestCode,resultCode,data,result);
                            }
                        })
                        .launch();
            }else if (requestCode == PhotoUtil.REQUEST_GALLERY){
                // A gallery pick returns its URI in the intent data; without one there is nothing
                // to compress.
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                if(result == null){
                    return;
                }
                Luban.with(getActivity()).load(PhotoUtil.getPath(getActivity(), result))
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                setProgressVisible(true);
                            }

                            @Override
                            public void onSuccess(File file) {
                                setProgressVisible(false);
                                if (file.exists()) {
                                    // The compressed file is delivered here rather than through
                                    // handleActivityResult, whose gallery branch would send the
                                    // intent's original URI.
                                    if(uploadMessageAboveL != null){
                                        Uri[] results = new Uri[]{Uri.fromFile(file)};
                                        uploadMessageAboveL.onReceiveValue(results);
                                        uploadMessageAboveL = null;
                                    }else if(uploadMessage != null){
                                        uploadMessage.onReceiveValue(Uri.fromFile(file));
                                        uploadMessage = null;
                                    }
                                }else {
                                    // Fallback sends the picked original through the normal path.
                                    handleActivityResult(requestCode,resultCode,data,result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                setProgressVisible(false);
                                handleActivityResult(requestCode,resultCode,data,result);
                            }
                        })
                        .launch();

            }else if(requestCode == VideoUtil.REQUEST_RECORD){
                // The recorded video's target comes from mUriVideo, not from the result intent.
                handleActivityResult(requestCode,resultCode,data,mUriVideo);
            }else if(requestCode == VideoUtil.REQUEST_GALLERY || requestCode == VideoUtil.REQUEST_FILE){
                // Video gallery and file picks are sent uncompressed, using the URI in the result
                // intent.
                handleActivityResult(requestCode,resultCode,data,data!=null && resultCode == Activity.RESULT_OK ? data.getData() : null);
            }
        } else {
            cancelFilePathCallback();
        }
    }
    /**
     * The result argument only reaches the single-URI callback; the array path rebuilds its answer
     * from the request code and the intent.
     */
    private void handleActivityResult(int requestCode,int resultCode,Intent intent,Uri result){
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        }else if(uploadMessage!=null){
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (uploadMessageAboveL == null) {
            return;
        }
        // Left null when nothing usable is found, which WebView treats as no file chosen.
        Uri[] results = null;
        if (requestCode == PhotoUtil.REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
               if(mUriCamera != null){
                   results = new Uri[]{Uri.parse(mUriCamera.toString())};
                   uploadMessageAboveL.onReceiveValue(results);
                   uploadMessageAboveL = null;
               }
            }else {
                cancelFilePathCallback();
            }
        } else if(requestCode == PhotoUtil.REQUEST_GALLERY || requestCode == VideoUtil.REQUEST_GALLERY){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // A multi-select fills the array from ClipData, but a non-null data string
                    // then replaces it: three clip items plus a data URI yield an array of one.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // This branch answers even on a non-OK result, passing null.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }else if (requestCode == VideoUtil.REQUEST_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                // Records are returned from the URI saved when recording started.
                results = new Uri[]{Uri.parse(mUriVideo.toString())};
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else {
                cancelFilePathCallback();
            }
        }else if(requestCode == VideoUtil.REQUEST_FILE){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // As in the gallery branch, a single data URI replaces any ClipData array.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else {
                cancelFilePathCallback();
            }
        }

    }

    /**
     * Answers with null so WebView treats the pick as cancelled; only one callback is answered per
     * call, the single-URI one first.
     */
    private void cancelFilePathCallback() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }else if(uploadMessageAboveL != null){
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; the null check covers a destroy before onViewCreated
        // assigned it.
        if(webView != null){
            webView.destroy();
        }
    }
}
