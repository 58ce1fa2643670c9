package com.lorvatro.eatraf.injection.module;

import com.lorvatro.eatraf.network.ApiServicesInterface;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.annotation.Generated;
import javax.inject.Provider;
import retrofit2.Retrofit;

@Generated(
  value = "dagger.internal.codegen.ComponentProcessor",
  comments = "https://google.github.io/dagger"
)
public final class NetworkModule_ProvideApiServicesInterface$app_releaseFactory
    implements Factory<ApiServicesInterface> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiServicesInterface$app_releaseFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiServicesInterface get() {
    return proxyProvideApiServicesInterface$app_release(retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiServicesInterface$app_releaseFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiServicesInterface$app_releaseFactory(retrofitProvider);
  }

  public static ApiServicesInterface proxyProvideApiServicesInterface$app_release(
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        NetworkModule.provideApiServicesInterface$app_release(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
