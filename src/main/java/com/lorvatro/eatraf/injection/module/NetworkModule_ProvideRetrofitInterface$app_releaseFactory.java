package com.lorvatro.eatraf.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.annotation.Generated;
import retrofit2.Retrofit;

@Generated(
  value = "dagger.internal.codegen.ComponentProcessor",
  comments = "https://google.github.io/dagger"
)
public final class NetworkModule_ProvideRetrofitInterface$app_releaseFactory
    implements Factory<Retrofit> {
  private static final NetworkModule_ProvideRetrofitInterface$app_releaseFactory INSTANCE =
      new NetworkModule_ProvideRetrofitInterface$app_releaseFactory();

  @Override
  public Retrofit get() {
    return proxyProvideRetrofitInterface$app_release();
  }

  public static NetworkModule_ProvideRetrofitInterface$app_releaseFactory create() {
    return INSTANCE;
  }

  public static Retrofit proxyProvideRetrofitInterface$app_release() {
    return Preconditions.checkNotNull(
        NetworkModule.provideRetrofitInterface$app_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
