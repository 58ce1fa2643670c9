/*
 * Dagger module that supplies a Context taken from the injected BaseView, and derives the
 * Application from that Context.
 */
package com.lorvatro.eatraf.injection.module

import android.app.Application
import android.content.Context

import com.lorvatro.eatraf.base.BaseView
import com.lorvatro.eatraf.base.context

import dagger.Module
import dagger.Provides

@Module
object ContextModule {
    @Provides
    @JvmStatic
    internal fun provideContext(baseView: BaseView): Context {
        return baseView.context
    }
    @Provides
    @JvmStatic
    internal fun provideApplication(context: Context): Application {
        // The cast throws ClassCastException if the application context is not an Application.
        return context.applicationContext as Application
    }
}
