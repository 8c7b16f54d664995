/*
 * Downloads a PDF named in the host activity's intent and shows it in a PDFView. KEY_PARAMS1
 * supplies the page title and KEY_PARAMS2 the download source handed to DownloadUtil. The progress
 * indicator is turned on before the download starts. It is turned off when the document loads or
 * when a missing file or a load error is reported.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.utils.DownloadUtil;
import com.biz.util.ToastUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfViewFragment extends BaseLiveDataFragment {
    private PDFView pdfView;
    private File mPDFFlie;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until the view exists because initData looks up pdf_view and sets the title.
        initData();
    }

    private void initData() {
        // Both extras are read from the host activity's intent, not from fragment arguments.
        String pdfName = getActivity().getIntent().getStringExtra("KEY_PARAMS1");
        setTitle(pdfName);
        pdfView = findViewById(R.id.pdf_view);
        pdfView.setVisibility(View.VISIBLE);
        getBaseActivity().setProgressVisible(true);
        DownloadUtil.get().download(getActivity().getIntent().getStringExtra("KEY_PARAMS2"), "pdf",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // A success callback whose file is not on disk is handled like a load
                        // error: progress is hidden and the error toast is shown.
                        if (!file.exists()) {
                            setProgressVisible(false);
                            ToastUtils.showLong(getBaseActivity(), R.string.toast_pdf_error);
                            return;
                        }
                        mPDFFlie = file;
                        // Pages scroll vertically starting at page 0. Double-tap zoom is off, and
                        // onLoad hides the progress once the document has loaded.
                        pdfView.fromFile(file)
                                .enableSwipe(true) // 是否允许翻页
                                .swipeHorizontal(false)
                                .enableDoubletap(false)//是否开启双击缩放
                                .defaultPage(0)
                                .onLoad(i -> getBaseActivity().setProgressVisible(false))
                                .onError(throwable -> {
                                    setProgressVisible(false);
                                    ToastUtils.showLong(getBaseActivity(), R.string.toast_pdf_error);
                                })
                                .load();
                    }

                    @Override
                    public void onDownloading(long progress, long total) {

                    }

                    @Override
                    public void onDownloadFailed() {

                    }
                });
    }
}
