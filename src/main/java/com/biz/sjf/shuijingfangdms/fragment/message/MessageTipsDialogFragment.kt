/*
 * Shows one message as an overlay and marks it read when dismissed. openDialog packs the text, id,
 * title and optional attachment URL into arguments and adds the fragment to the activity's
 * homeFrame container. onViewCreated reads them back, with missing values becoming empty strings,
 * and renders the text with RichText. Pressing OK hides the content, shows progress and asks the
 * view model to mark the message read. Success or error then hides progress and removes the
 * fragment. If a URL is present, a link opens it in a PDF or web viewer.
 */
package com.biz.sjf.shuijingfangdms.fragment.message

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.biz.base.BaseActivity
import com.biz.base.BaseLiveDataFragment
import com.biz.base.BaseViewModel
import com.biz.base.FragmentParentActivity
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.fragment.PdfViewFragment
import com.biz.sjf.shuijingfangdms.fragment.login.WebViewFragment
import com.biz.util.RxUtil
import com.zzhoujay.richtext.RichText

/**
 * @desc : 普通消息类弹框
 */
open class MessageTipsDialogFragment : BaseLiveDataFragment<MessageTipsDialogViewModel>() {

    /**
     * The view model is created here so mViewModel exists before onViewCreated registers its
     * observers.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        initFragmentViewModel(MessageTipsDialogViewModel::class.java)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_message_tips, container, false)
    }


    /**
     * These fields are filled from arguments in onViewCreated; a missing or null argument becomes
     * "".
     */
    private var message: String = ""
    private var messageId: String = ""
    private var messageTitle: String = ""
    private var url: String = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty click listener consumes taps so they do not reach the views under the overlay.
        view.setOnClickListener { }
        message = arguments?.getString("KEY_DATA") ?: ""
        messageId = arguments?.getString("KEY_ID") ?: ""
        messageTitle = arguments?.getString("KEY_TITLE") ?: ""
        url = arguments?.getString("KEY_INFO") ?: ""

        view.findViewById<Button>(R.id.tv_ok).text = "我知道了"
        view.findViewById<TextView>(R.id.tv_title).text = messageTitle
        val textView = view.findViewById<TextView>(R.id.ed_input)
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The text is rendered non-clickable into ed_input. The RichText binding to the activity
        // is released by RichText.clear in onDestroyView.
        RichText.from(message)
                .bind(activity)
                .clickable(false)
                .into(view.findViewById<TextView>(R.id.ed_input))

        // The layout is hidden but the fragment is not removed here. It stays until readData or
        // errorLiveData fires.
        RxUtil.click(view.findViewById<Button>(R.id.tv_ok)).subscribe {
            this.view?.findViewById<LinearLayout>(R.id.ll_layout)?.visibility = View.INVISIBLE
            baseActivity.setProgressVisible(true)
            mViewModel.read(messageId)
        }
        // Success and error both close the overlay, so it is dismissed even when marking the
        // message read fails.
        mViewModel.readData.observe(this, Observer {
            baseActivity.setProgressVisible(false)
            remove()
        })
        mViewModel.errorLiveData.observe(this, Observer {
            baseActivity?.setProgressVisible(false)
            remove()
        })

        view.findViewById<TextView>(R.id.file).setOnClickListener {
            val intent = Intent()
            // An empty title falls back to the notice_list_title string.
            intent.putExtra("KEY_PARAMS1", if (TextUtils.isEmpty(messageTitle)) getString(R.string.notice_list_title) else messageTitle)
            // Any URL containing ".pdf" anywhere, such as "a.pdf?x=1", goes to PdfViewFragment.
            // Every other URL goes to WebViewFragment, and both get it under KEY_PARAMS2.
            if (url.contains(".pdf")) {
                intent.putExtra("KEY_PARAMS2", url)
                FragmentParentActivity
                        .startActivity(activity as Activity, PdfViewFragment::class.java, intent)

            } else {
                intent.putExtra("KEY_PARAMS2", url)
                FragmentParentActivity
                        .startActivity(activity as Activity, WebViewFragment::class.java, intent)
            }
        }

        // The attachment link is shown only for a non-empty URL.
        if (TextUtils.isEmpty(url)) {
            view.findViewById<TextView>(R.id.file).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.file).visibility = View.VISIBLE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        RichText.clear(activity)
    }

    companion object {
        @JvmOverloads
        fun openDialog(baseActivity: BaseActivity, messageId: String?, messageTitle: String?, message: String?, url: String? = "") {
            val bundle = Bundle()
            bundle.putString("KEY_DATA", message)
            bundle.putString("KEY_TITLE", messageTitle)
            bundle.putString("KEY_ID", messageId)

            bundle.putString("KEY_INFO", url)
            val fragment = MessageTipsDialogFragment()
            fragment.arguments = bundle
            // The host activity's layout must contain homeFrame. The fragment is kept off the back
            // stack, and commitAllowingStateLoss lets it be added even after the activity's state
            // has been saved.
            baseActivity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                    .add(R.id.homeFrame, fragment, MessageTipsDialogFragment::class.java.simpleName)
                    .disallowAddToBackStack()
                    .commitAllowingStateLoss()
        }
    }


    /**
     * Only an exit animation is set, since nothing enters on removal. The removal also goes
     * through commitAllowingStateLoss, like the add in openDialog.
     */
    private fun remove() {
        baseActivity
                .supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.alpha_out)
                .remove(this)
                .commitAllowingStateLoss()
    }

    override fun observeErrorLiveData(viewModel: BaseViewModel) {
        // Errors are handled by the errorLiveData observer in onViewCreated
    }
}
