/*
 * Wires a single API service object into presenters. A builder checks that a BaseView was given,
 * then builds the component, whose constructor sets up two cached providers: one for a Retrofit
 * instance and one for the ApiServicesInterface built from it. Each public inject overload passes
 * the presenter to a private helper. That helper hands the cached API service to the presenter's
 * matching members injector. Every presenter injected through one component therefore shares the
 * same API service and, through it, the same Retrofit.
 */
package com.lorvatro.eatraf.injection.component;

import com.lorvatro.eatraf.base.BaseView;
import com.lorvatro.eatraf.injection.module.ContextModule;
import com.lorvatro.eatraf.injection.module.NetworkModule;
import com.lorvatro.eatraf.injection.module.NetworkModule_ProvideApiServicesInterface$app_releaseFactory;
import com.lorvatro.eatraf.injection.module.NetworkModule_ProvideRetrofitInterface$app_releaseFactory;
import com.lorvatro.eatraf.network.ApiServicesInterface;
import com.lorvatro.eatraf.presenter.ConfirmCodePresenter;
import com.lorvatro.eatraf.presenter.ConfirmCodePresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.ContactUsPresenter;
import com.lorvatro.eatraf.presenter.ContactUsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.CreateNewGroupPresenter;
import com.lorvatro.eatraf.presenter.CreateNewGroupPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter;
import com.lorvatro.eatraf.presenter.GroupDetailsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.GroupMembersPresenter;
import com.lorvatro.eatraf.presenter.GroupMembersPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.GroupQuestionsPresenter;
import com.lorvatro.eatraf.presenter.GroupQuestionsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.GroupsPresenter;
import com.lorvatro.eatraf.presenter.GroupsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.HomePresenter;
import com.lorvatro.eatraf.presenter.HomePresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.MembersPresenter;
import com.lorvatro.eatraf.presenter.MembersPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.NewPasswordPresenter;
import com.lorvatro.eatraf.presenter.NewPasswordPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.NotificationsPresenter;
import com.lorvatro.eatraf.presenter.NotificationsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.PrivacyAboutPresenter;
import com.lorvatro.eatraf.presenter.PrivacyAboutPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.ProfilePresenter;
import com.lorvatro.eatraf.presenter.ProfilePresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.QuestionPresenter;
import com.lorvatro.eatraf.presenter.QuestionPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.QuestionReactionsPresenter;
import com.lorvatro.eatraf.presenter.QuestionReactionsPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.SearchPresenter;
import com.lorvatro.eatraf.presenter.SearchPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.SignInPresenter;
import com.lorvatro.eatraf.presenter.SignInPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.SignUpPresenter;
import com.lorvatro.eatraf.presenter.SignUpPresenter_MembersInjector;
import com.lorvatro.eatraf.presenter.SplashPresenter;
import com.lorvatro.eatraf.presenter.SplashPresenter_MembersInjector;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Instances come only from Builder.build(), since the constructor is private; inject may be called
 * for any number of presenters after that.
 */
public final class DaggerPresenterInjector implements PresenterInjector {
  /**
   * Wrapped in SingleCheck, so the Retrofit made by the network factory is reused on later gets
   * instead of being rebuilt.
   */
  private Provider<Retrofit> provideRetrofitInterface$app_releaseProvider;

  /**
   * Also cached: the first get() builds the API service from the Retrofit provider, and every
   * inject helper below reads this same provider.
   */
  private Provider<ApiServicesInterface> provideApiServicesInterface$app_releaseProvider;

  /**
   * The builder is passed on only so initialize can run; the provider fields are set here and not
   * reassigned afterwards.
   */
  private DaggerPresenterInjector(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh Builder each time; nothing is shared between components built from different
   * builders.
   */
  public static PresenterInjector.Builder builder() {
    return new Builder();
  }

  /**
   * The builder argument is not read here: both providers come from static factories, so the
   * modules passed to the builder do not affect them.
   */
  private void initialize(final Builder builder) {
    // Must be assigned first, because the next statement passes this field into the API factory;
    // swapping the two would hand that factory a null provider.
    this.provideRetrofitInterface$app_releaseProvider =
        SingleCheck.provider(
            NetworkModule_ProvideRetrofitInterface$app_releaseFactory.create());

    // Takes the cached Retrofit provider rather than a Retrofit value, so nothing is built until
    // the first presenter is injected.
    this.provideApiServicesInterface$app_releaseProvider =
        SingleCheck.provider(
            NetworkModule_ProvideApiServicesInterface$app_releaseFactory.create(
                provideRetrofitInterface$app_releaseProvider));
  }

  /**
   * Each of the nineteen inject overloads works the same way, forwarding to the helper for its
   * presenter type; the helper's return value is not used here.
   */
  @Override
  public void inject(SignUpPresenter presenter) {
    injectSignUpPresenter(presenter);
  }

  @Override
  public void inject(SignInPresenter presenter) {
    injectSignInPresenter(presenter);
  }

  @Override
  public void inject(PrivacyAboutPresenter presenter) {
    injectPrivacyAboutPresenter(presenter);
  }

  @Override
  public void inject(ContactUsPresenter presenter) {
    injectContactUsPresenter(presenter);
  }

  @Override
  public void inject(ConfirmCodePresenter presenter) {
    injectConfirmCodePresenter(presenter);
  }

  @Override
  public void inject(NewPasswordPresenter presenter) {
    injectNewPasswordPresenter(presenter);
  }

  @Override
  public void inject(GroupsPresenter presenter) {
    injectGroupsPresenter(presenter);
  }

  @Override
  public void inject(CreateNewGroupPresenter presenter) {
    injectCreateNewGroupPresenter(presenter);
  }

  @Override
  public void inject(MembersPresenter presenter) {
    injectMembersPresenter(presenter);
  }

  @Override
  public void inject(GroupDetailsPresenter presenter) {
    injectGroupDetailsPresenter(presenter);
  }

  @Override
  public void inject(QuestionPresenter presenter) {
    injectQuestionPresenter(presenter);
  }

  @Override
  public void inject(SearchPresenter presenter) {
    injectSearchPresenter(presenter);
  }

  @Override
  public void inject(NotificationsPresenter presenter) {
    injectNotificationsPresenter(presenter);
  }

  @Override
  public void inject(ProfilePresenter presenter) {
    injectProfilePresenter(presenter);
  }

  @Override
  public void inject(GroupQuestionsPresenter presenter) {
    injectGroupQuestionsPresenter(presenter);
  }

  @Override
  public void inject(GroupMembersPresenter presenter) {
    injectGroupMembersPresenter(presenter);
  }

  @Override
  public void inject(SplashPresenter presenter) {
    injectSplashPresenter(presenter);
  }

  @Override
  public void inject(QuestionReactionsPresenter presenter) {
    injectQuestionReactionsPresenter(presenter);
  }

  @Override
  public void inject(HomePresenter presenter) {
    injectHomePresenter(presenter);
  }

  /**
   * Calls get() on the API provider, which builds the service on the first call and returns the
   * cached one after that, and then sets it on the presenter through its members injector. The
   * same instance is returned unchanged.
   */
  private SignUpPresenter injectSignUpPresenter(SignUpPresenter instance) {
    SignUpPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * Same steps as for sign-up; which presenter field is set is decided by the SignInPresenter
   * members injector.
   */
  private SignInPresenter injectSignInPresenter(SignInPresenter instance) {
    SignInPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private PrivacyAboutPresenter injectPrivacyAboutPresenter(PrivacyAboutPresenter instance) {
    PrivacyAboutPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ContactUsPresenter injectContactUsPresenter(ContactUsPresenter instance) {
    ContactUsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ConfirmCodePresenter injectConfirmCodePresenter(ConfirmCodePresenter instance) {
    ConfirmCodePresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private NewPasswordPresenter injectNewPasswordPresenter(NewPasswordPresenter instance) {
    NewPasswordPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * Receives the same API service instance as every other presenter injected through this
   * component.
   */
  private GroupsPresenter injectGroupsPresenter(GroupsPresenter instance) {
    GroupsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private CreateNewGroupPresenter injectCreateNewGroupPresenter(CreateNewGroupPresenter instance) {
    CreateNewGroupPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private MembersPresenter injectMembersPresenter(MembersPresenter instance) {
    MembersPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private GroupDetailsPresenter injectGroupDetailsPresenter(GroupDetailsPresenter instance) {
    GroupDetailsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private QuestionPresenter injectQuestionPresenter(QuestionPresenter instance) {
    QuestionPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private SearchPresenter injectSearchPresenter(SearchPresenter instance) {
    SearchPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private NotificationsPresenter injectNotificationsPresenter(NotificationsPresenter instance) {
    NotificationsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private ProfilePresenter injectProfilePresenter(ProfilePresenter instance) {
    ProfilePresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * If the Retrofit or API factory throws on first use, that exception reaches whichever inject
   * call ran first.
   */
  private GroupQuestionsPresenter injectGroupQuestionsPresenter(GroupQuestionsPresenter instance) {
    GroupQuestionsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private GroupMembersPresenter injectGroupMembersPresenter(GroupMembersPresenter instance) {
    GroupMembersPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private SplashPresenter injectSplashPresenter(SplashPresenter instance) {
    SplashPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  private QuestionReactionsPresenter injectQuestionReactionsPresenter(
      QuestionReactionsPresenter instance) {
    QuestionReactionsPresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * The last helper, shaped like the rest; a new presenter type needs an inject overload above
   * plus a helper like this one.
   */
  private HomePresenter injectHomePresenter(HomePresenter instance) {
    HomePresenter_MembersInjector.injectApiServicesInterface(
        instance, provideApiServicesInterface$app_releaseProvider.get());
    return instance;
  }

  /**
   * Collects the values needed before build(); only baseView is stored and checked.
   */
  private static final class Builder implements PresenterInjector.Builder {
    /**
     * Stays null until baseView(...) is called, and build() refuses to run while it is null.
     */
    private BaseView baseView;

    /**
     * Returns this without keeping the argument, so passing any NetworkModule, or null, does not
     * change the network providers.
     */
    @Override
    public Builder networkModule(NetworkModule networkModule) {
      return this;
    }

    /**
     * Also ignores its argument and only returns the builder for chaining.
     */
    @Override
    public Builder contextModule(ContextModule contextModule) {
      return this;
    }

    /**
     * Unlike the module setters, this one keeps its value and checks it at once.
     */
    @Override
    public Builder baseView(BaseView baseView) {
      // Dagger's Preconditions.checkNotNull throws a NullPointerException for null, so a null view
      // fails at this call rather than later in build().
      this.baseView = Preconditions.checkNotNull(baseView);
      return this;
    }

    /**
     * Can be called more than once; each call makes a new component with its own providers, so
     * components do not share API services.
     */
    @Override
    public PresenterInjector build() {
      // Catches a builder where baseView(...) was never called. For example,
      // builder().networkModule(m).build() reaches this line and throws IllegalStateException with
      // the BaseView class name.
      if (baseView == null) {
        throw new IllegalStateException(BaseView.class.getCanonicalName() + " must be set");
      }
      return new DaggerPresenterInjector(this);
    }
  }
}
