/*
 * Base presenter that holds its view and, while it is being constructed, builds a
 * dependency-injection component from that view and two module objects. It then injects itself
 * into the members the component declares for its concrete subclass. The base init block runs
 * before the subclass's own initializers, so injected values can already be used in subclass init
 * blocks.
 */
package com.lorvatro.eatraf.base

import com.lorvatro.eatraf.injection.component.DaggerPresenterInjector
import com.lorvatro.eatraf.injection.component.PresenterInjector
import com.lorvatro.eatraf.injection.module.ContextModule
import com.lorvatro.eatraf.injection.module.NetworkModule
import com.lorvatro.eatraf.presenter.ConfirmCodePresenter
import com.lorvatro.eatraf.presenter.ContactUsPresenter
import com.lorvatro.eatraf.presenter.CreateNewGroupPresenter
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter
import com.lorvatro.eatraf.presenter.GroupMembersPresenter
import com.lorvatro.eatraf.presenter.GroupQuestionsPresenter
import com.lorvatro.eatraf.presenter.GroupsPresenter
import com.lorvatro.eatraf.presenter.HomePresenter
import com.lorvatro.eatraf.presenter.MembersPresenter
import com.lorvatro.eatraf.presenter.NewPasswordPresenter
import com.lorvatro.eatraf.presenter.NotificationsPresenter
import com.lorvatro.eatraf.presenter.PrivacyAboutPresenter
import com.lorvatro.eatraf.presenter.ProfilePresenter
import com.lorvatro.eatraf.presenter.QuestionPresenter
import com.lorvatro.eatraf.presenter.QuestionReactionsPresenter
import com.lorvatro.eatraf.presenter.SearchPresenter
import com.lorvatro.eatraf.presenter.SignInPresenter
import com.lorvatro.eatraf.presenter.SignUpPresenter
import com.lorvatro.eatraf.presenter.SplashPresenter

abstract class BasePresenter<V : BaseView>(protected val view: V) {

    private val injector: PresenterInjector = DaggerPresenterInjector.builder()
        .baseView(view)
        .contextModule(ContextModule)
        .networkModule(NetworkModule)
        .build()

    init {
        inject()
    }

    /**
     * One branch is needed per presenter type because each inject overload is chosen at compile
     * time from the static type. A subclass that is missing from this when matches no branch and
     * is not injected.
     */
    private fun inject() {
        when (this) {
            is SignUpPresenter -> injector.inject(this)
            is SignInPresenter -> injector.inject(this)

            is PrivacyAboutPresenter -> injector.inject(this)
            is ContactUsPresenter -> injector.inject(this)

            is ConfirmCodePresenter -> injector.inject(this)
            is NewPasswordPresenter -> injector.inject(this)

            is GroupsPresenter -> injector.inject(this)

            is CreateNewGroupPresenter -> injector.inject(this)

            is MembersPresenter -> injector.inject(this)

            is GroupDetailsPresenter -> injector.inject(this)

            is QuestionPresenter -> injector.inject(this)

            is SearchPresenter -> injector.inject(this)
            is NotificationsPresenter -> injector.inject(this)
            is ProfilePresenter -> injector.inject(this)

            is GroupQuestionsPresenter -> injector.inject(this)
            is GroupMembersPresenter -> injector.inject(this)

            is SplashPresenter -> injector.inject(this)

            is QuestionReactionsPresenter -> injector.inject(this)

            is HomePresenter -> injector.inject(this)
        }
    }

    /**
     * These hooks do nothing by default and are for subclasses to override. Nothing in this class
     * calls them.
     */
    open fun onViewCreated() {}

    open fun onViewDestroyed() {}
}
