package com.lorvatro.eatraf.presenter;

import com.lorvatro.eatraf.network.ApiServicesInterface;
import javax.annotation.Generated;

@Generated(
  value = "dagger.internal.codegen.ComponentProcessor",
  comments = "https://google.github.io/dagger"
)
public final class NotificationsPresenter_MembersInjector {
  public static void injectApiServicesInterface(
      NotificationsPresenter instance, ApiServicesInterface apiServicesInterface) {
    instance.apiServicesInterface = apiServicesInterface;
  }
}
