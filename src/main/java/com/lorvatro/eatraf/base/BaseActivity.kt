/*
 * Base activity that creates its presenter in onCreate by calling the subclass's
 * instantiatePresenter, and acts as its own Context for the view contract.
 */
package com.lorvatro.eatraf.base

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity<out P : BasePresenter<*>> : AppCompatActivity(), BaseView {

    /**
     * This stays unset until onCreate runs, so reading it earlier throws.
     */
    protected lateinit var presenter: @UnsafeVariance P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = instantiatePresenter()
    }

    protected abstract fun instantiatePresenter(): @UnsafeVariance P

    override fun getContext(): Context {
        return this
    }
}
