/*
 * Builds the objects this dependency module supplies: an HTTP client, location services, an image
 * loader, a user model, and card-reader managers and controllers. The adapter flags as singletons
 * only those providers marked @Singleton. provideLocationManager receives the Android service that
 * provideSystemLocationManager fetches. The two firmware-update providers receive whatever
 * provideReaderLibManager yields. The stored Context is passed to SSLPinningOkHttpClient,
 * ReaderLibManager.getInstance and SpeedNegotiationController.
 */
package com.fenvevo.merchant;

import android.content.Context;

import com.d.a.b.d_2;
import com.squareup.okhttp.OkHttpClient;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.SSLPinningOkHttpClient;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.DatecsFirmwareUpdateController;
import com.fenvevo.merchant.controllers.EmvCardReaderController;
import com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController;
import com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController;
import com.fenvevo.merchant.controllers.PinPlusSetupController;
import com.fenvevo.merchant.controllers.SpeedNegotiationController;
import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.location.LocationManagerImpl;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * This module gives access to all pieces of the framework / logic that we will be providing to the applications.
 */

@dagger.Module
public class MerchantCoreModule {
    /**
     * Null when the module is built with the no-arg constructor, which is what the module
     * adapter's newModule uses. Every provider here that reads it then passes null on, except
     * provideSystemLocationManager, which falls back to the reader module's context.
     */
    private final Context mContext;

    public MerchantCoreModule() {
        // This chains to the Context constructor so the final field is assigned in one place.
        this(null);
    }

    public MerchantCoreModule(Context context) {
        mContext = context;
    }

    @Provides
    OkHttpClient provideHttpClient() {
        OkHttpClient httpClient = null;

        // Any exception from constructing the client is logged and swallowed, leaving null as the
        // result. Because this provider is unscoped, each request retries the construction, and
        // consumers of OkHttpClient must allow for null.
        try {
            httpClient = new SSLPinningOkHttpClient(mContext);
        } catch (Exception e) {
            Log.e("Error initializing http client", e);
        }

        return httpClient;
    }

    @Provides @Singleton
    LocationManager provideLocationManager(android.location.LocationManager locMgr) {
        return new LocationManagerImpl(locMgr);
    }

    @Provides @Singleton
    android.location.LocationManager provideSystemLocationManager() {
        // A module made through the no-arg constructor has no context of its own, so the reader
        // module's context is used instead.
        final Context context = mContext != null ? mContext : ReaderModuleCoreState.Instance().getContext();
        // This needs a non-null context from one of the two sources; if both are null, this call
        // throws NullPointerException.
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides @Singleton
    d_2 provideImageLoader() {
        return d_2.a();
    }

    @Provides
    rpcManager provideRpcManager() {
        return null;
    }

    @Provides @Singleton
    EmvCardReaderController provideEmvCardReaderController() {
        return new EmvCardReaderController();
    }

    @Provides
    ReaderLibManager provideReaderLibManager() {
        return ReaderLibManager.getInstance(mContext);
    }

    @Provides @Singleton
    UserModel provideUserModel() {
        return new UserModel(rpcManager.Instance());
    }

    @Provides
    PinPlusSetupController providePinPlusController() {
        return new PinPlusSetupController();
    }

    @Provides
    PinPlusFirmwareUpdateController providePinPlusFileLoaderController(ReaderLibManager readerLibMgr) {
        return new PinPlusFirmwareUpdateController(readerLibMgr);
    }

    @Provides
    SpeedNegotiationController provideSpeedNegotiationController() {
        return new SpeedNegotiationController(mContext);
    }

    @Provides
    DatecsFirmwareUpdateController provideDatecsFirmwareUpdateController(ReaderLibManager readerLibMgr) {
        return new DatecsFirmwareUpdateController(readerLibMgr);
    }

    @Provides @Singleton
    AdyenLibManager provideAdyenLibManager() {
        return new AdyenLibManager();
    }

    @Provides @Singleton
    AdyenCheckoutHelper provideAdyenCheckoutHelper() {
        return new AdyenCheckoutHelper();
    }

    @Provides
    MiuraBTClassicDiscoveryController provideMiuraBTClassicDiscoveryController() {
        return new MiuraBTClassicDiscoveryController();
    }

    @Provides @Singleton
    ReaderQualityIndicatorEventHandler provideReaderQualityIndicatorEventHandler() {
        return new ReaderQualityIndicatorEventHandler();
    }
}
