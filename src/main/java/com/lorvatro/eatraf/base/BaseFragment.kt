package com.lorvatro.eatraf.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

abstract class BaseFragment<out P : BasePresenter<*>> : Fragment(), BaseView {

    protected lateinit var presenter: @UnsafeVariance P

    /**
     * Reading the presenter before this assignment throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = instantiatePresenter()
    }

    protected abstract fun instantiatePresenter(): @UnsafeVariance P

    override fun getContext(): Context {
        // Throws NullPointerException when called while the fragment has no activity, such as
        // before attach or after detach.
        return activity!!
    }

    // The support library's Fragment has no requireView(); this gives subclasses the same call.
    fun requireView(): View = view!!
}
