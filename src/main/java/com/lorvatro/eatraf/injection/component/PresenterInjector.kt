/*
 * Declares the Dagger component that gives presenters dependencies from the context and network
 * modules. Each inject overload targets one concrete presenter type, and BasePresenter picks the
 * matching overload with a type check. The builder takes the view instance and both module objects
 * before build creates the component.
 */
package com.lorvatro.eatraf.injection.component

import com.lorvatro.eatraf.base.BaseView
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

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [ContextModule::class, NetworkModule::class])
interface PresenterInjector {

    /**
     * Dagger generates a members-injection method for each overload. Passing a supertype would
     * fill only that type's members, so each concrete presenter needs its own overload.
     */
    fun inject(signInPresenter: SignInPresenter)

    fun inject(signUpPresenter: SignUpPresenter)

    fun inject(presenter: SplashPresenter)

    fun inject(presenter: QuestionReactionsPresenter)

    fun inject(presenter: HomePresenter)

    fun inject(privacyPresenter: PrivacyAboutPresenter)

    fun inject(contactUsPresenter: ContactUsPresenter)

    fun inject(confirmCodePresenter: ConfirmCodePresenter)

    fun inject(newPasswordPresenter: NewPasswordPresenter)

    fun inject(searchPresenter: SearchPresenter)

    fun inject(notificationsPresenter: NotificationsPresenter)

    fun inject(profilePresenter: ProfilePresenter)

    fun inject(myGroupsPresenter: GroupsPresenter)

    fun inject(createNewGroupPresenter: CreateNewGroupPresenter)

    fun inject(addMembersPresenter: MembersPresenter)

    fun inject(groupDetailsPresenter: GroupDetailsPresenter)

    fun inject(groupQuestionsPresenter: GroupQuestionsPresenter)

    fun inject(groupMembersPresenter: GroupMembersPresenter)

    fun inject(questionPresenter: QuestionPresenter)

    @Component.Builder
    interface Builder {
        fun build(): PresenterInjector

        // @BindsInstance makes the passed view available as BaseView to every binding in this
        // component.
        @BindsInstance
        fun baseView(baseView: BaseView): Builder

        // BasePresenter passes the ContextModule and NetworkModule objects themselves here, not
        // new instances.
        fun contextModule(contextModule: ContextModule): Builder

        fun networkModule(networkModule: NetworkModule): Builder
    }
}
