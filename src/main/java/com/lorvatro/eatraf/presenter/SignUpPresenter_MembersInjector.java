package com.lorvatro.eatraf.presenter;

import com.lorvatro.eatraf.network.ApiServicesInterface;
import javax.annotation.Generated;

@Generated(
  value = "dagger.internal.codegen.ComponentProcessor",
  comments = "https://google.github.io/dagger"
)
public final class SignUpPresenter_MembersInjector {
  public static void injectApiServicesInterface(
      SignUpPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
