package com.lorvatro.eatraf.injection.module

import com.google.gson.GsonBuilder
import com.lorvatro.eatraf.network.ApiServicesInterface

import dagger.Module
import dagger.Provides
import dagger.Reusable

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
object NetworkModule {

        @Provides
        @Reusable
        @JvmStatic
        internal fun provideApiServicesInterface(retrofit: Retrofit): ApiServicesInterface {
            return retrofit.create(ApiServicesInterface::class.java)
        }

        @Provides
        @Reusable
        @JvmStatic
        internal fun provideRetrofitInterface(): Retrofit {
            // Request lines and result codes only: bodies and headers carry passwords and tokens.
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            val httpClient = OkHttpClient.Builder()
            // Connect, read and write each allow 50 seconds before the call fails with a timeout.
            httpClient.connectTimeout(50, TimeUnit.SECONDS)
            httpClient.readTimeout(50, TimeUnit.SECONDS)
            httpClient.writeTimeout(50, TimeUnit.SECONDS)
            httpClient.addInterceptor(logging)


            val sslcontext = SSLContext.getInstance("TLSv1.2")
            sslcontext.init(null, null, null)
            sslcontext.createSSLEngine()

            // Retrofit requires this base URL to end with a slash; relative endpoint paths resolve
            // against it. The system property "eatraf.base_url" points the app at another backend.
            return Retrofit.Builder()
                    .baseUrl(System.getProperty("eatraf.base_url", "https://app-backend.example/api/"))
                    // Gson's converter takes every type, so it goes first; Moshi's stays behind it.
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().setLenient().create()))
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .client(httpClient.build())
                    .build()
    }
}
