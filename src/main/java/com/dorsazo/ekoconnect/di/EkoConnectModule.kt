/*
 * Dagger module that builds the networking stack from the given Context. The base URL is read from
 * the host entry of an asset file. That URL, the singleton OkHttp client and Moshi feed a Retrofit
 * builder, which creates EkoConnectService. DeviceRepository receives the same Moshi instance.
 */
package com.dorsazo.ekoconnect.di

import android.content.Context
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.repo.DeviceRepository
import com.haroldadmin.cnradapter.NetworkResponseAdapterFactory
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import java.util.Properties
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module class EkoConnectModule(val context: Context) {

    @Provides @Named("hostname") fun provideHostname(): String {

        val properties = Properties()
        // Throws if the asset cannot be opened. If the host key is absent, getProperty yields null
        // and the non-null String return fails.
        properties.load(context.assets.open("host.properties"))
        return properties.getProperty("host")
    }

    @Provides @Singleton fun provideHttpClient(): OkHttpClient {

        val httpLogger = HttpLoggingInterceptor()
        // BODY level logs the full request and response bodies of every call.
        httpLogger.level = HttpLoggingInterceptor.Level.BODY
        return OkHttpClient.Builder()
                .addInterceptor(httpLogger)
                .build()
    }

    @Provides @Singleton fun provideMoshi(): Moshi {

        return Moshi.Builder().build()
    }

    /**
     * This is not a singleton, so each injection gets a fresh builder; this matters because
     * baseUrl mutates the builder it is called on.
     */
    @Provides fun provideRetrofitBuilder(httpClient: OkHttpClient, moshi: Moshi): Retrofit.Builder {

            return Retrofit.Builder()
                    .addCallAdapterFactory(NetworkResponseAdapterFactory())
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .client(httpClient)
    }

    @Provides fun provideEkoConnectService(@Named("hostname") host: String, retrofitBuilder: Retrofit.Builder): EkoConnectService {

        // Retrofit rejects a base URL whose path does not end with a slash.
        return retrofitBuilder.baseUrl(host)
            .build()
            .create(EkoConnectService::class.java)
    }

    @Provides @Singleton fun provideDeviceRepository(moshi: Moshi): DeviceRepository {

        return DeviceRepository(moshi)
    }
}
