package com.lorvatro.eatraf.base

import android.content.Context

/**
 * Presenters and the injector get a Context through this interface, whether the view is an
 * activity or a fragment.
 */
interface BaseView {
    fun getContext(): Context
}

/**
 * Kotlin exposes no `.context` property for the interface's getContext(), so callers read it through this.
 */
val BaseView.context: Context
    get() = getContext()
