/*
 * Supplies ViewModels to dialog fragments. The shared ones live in the host activity's store, and
 * fragment-only ones live in the fragment's own store. Each initViewModel overload stores its
 * result in mViewModel through registerViewModel. registerViewModel builds a key and can hand the
 * model to the subclass's observeErrorLiveData. baseActivity is set in onAttach, so registration
 * must happen after attach. A host that is not a BaseActivity fails that cast.
 */
package com.biz.sjf.shuijingfangdms.base

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.DialogFragment

import com.biz.base.BaseActivity
import com.biz.base.BaseViewModel

abstract class BaseLiveDataDialogFragment<T : BaseViewModel> :DialogFragment(){

    lateinit var baseActivity:BaseActivity

    protected lateinit var mViewModel: T

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseActivity = context as BaseActivity
    }

    fun initViewModel(modelClass:Class<T>){
        this.mViewModel = registerViewModel(modelClass,false,true)
    }

    fun initViewModel(modelClass:Class<T>,isSingle:Boolean){
        this.mViewModel = registerViewModel(modelClass,isSingle,true)
    }

    fun initViewModel(modelClass:Class<T>,viewModelName:String){
        this.mViewModel = registerViewModel(modelClass,viewModelName,true)
    }

    fun initViewModel(modelClass:Class<T>,viewModelName:String,isRegisterError:Boolean){
        this.mViewModel = registerViewModel(modelClass,viewModelName,isRegisterError)
    }

    fun initViewModel(modelClass:Class<T>,isSingle:Boolean,isRegisterError:Boolean){
        this.mViewModel = registerViewModel(modelClass,isSingle,isRegisterError)
    }

    /**
     * Unlike initViewModel, this overload does not observe errors unless asked.
     */
    fun <Q : BaseViewModel> registerViewModel(modelClass: Class<Q>,isSingle:Boolean):Q{
        return registerViewModel(modelClass,isSingle,false)
    }


    fun <Q : BaseViewModel> registerViewModel(modelClass: Class<Q>,isSingle:Boolean,isRegisterError:Boolean):Q{
        // Classes without a canonical name fall back to this fragment's class name as the key.
        var viewModelName = modelClass.canonicalName?:this::class.java.canonicalName
        viewModelName = if(isSingle){
            "$this:$viewModelName"
        }else{
            // A non-single key throws here when both canonical names are null.
            viewModelName?:throw NullPointerException()
        }
        return registerViewModel(modelClass,viewModelName,isRegisterError)
    }

    private fun <Q : BaseViewModel> registerViewModel(modelClass: Class<Q>,viewModelName:String,isRegisterError:Boolean):Q{
        // The key is looked up in the activity's store, so other screens asking with the same key
        // get the same instance.
        val model = ViewModelProviders.of(baseActivity).get(viewModelName,modelClass)
        if(isRegisterError)
            observeErrorLiveData(model)
        return model
    }


    fun <Q : BaseViewModel> registerViewModel(modelClass: Class<Q>):Q{
        return registerViewModel(modelClass,true)
    }

    fun <Q : BaseViewModel> initFragmentViewModel(modelClass: Class<Q>): Q {
        val viewModelName: String = modelClass.canonicalName
        return registerFragmentViewModel(modelClass,viewModelName)
    }

    fun <Q : BaseViewModel> registerFragmentViewModel(modelClass: Class<Q>,viewModelName:String):Q{
        // This store belongs to the fragment, so the model is not shared with the activity.
        return ViewModelProviders.of(this).get(viewModelName,modelClass)
    }



    /**
     * 观察异常
     */
    protected abstract fun observeErrorLiveData(viewModel:BaseViewModel)
}
