/*
 * Connects the provider methods of MerchantCoreModule to string keys. newModule builds the module
 * with its no-arg constructor. getBindings then hands that one module instance to a nested adapter
 * for each of its @Provides methods, and passes each adapter to bindings.a with the fully
 * qualified name of the type it yields. Each adapter's get calls its matching provider. The three
 * adapters whose providers take parameters look those parameters up by key in attach, add them in
 * getDependencies and read them in get, so attach must run before the other two. INCLUDES names
 * MerchantUtilModule, the module that supplies EventTracker.
 */
package com.fenvevo.merchant;

import android.location.LocationManager;

import com.d.a.b.d_2;
import com.squareup.okhttp.OkHttpClient;
import com.fenvevo.merchant.Models.UserModel;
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

import dagger.a.b_2;
import dagger.a.c;
import dagger.a.h;
import dagger.a.k;
import dagger.a.m;

import java.util.Set;

/**
 * A module adapter for {@link MerchantCoreModule}.
 */
public final class MerchantCoreModule$$ModuleAdapter extends k<MerchantCoreModule> {
  /**
   * Every entry but one has the "members/" prefix. The plain
   * "com.fenvevo.merchant.location.LocationManager" entry is the same string getBindings uses as
   * the key for ProvideLocationManagerProvidesAdapter. The entries are class names held as
   * strings, so a renamed or moved class needs its string changed by hand; the compiler does not
   * check them.
   */
  private static final String[] INJECTS = { "members/com.fenvevo.merchant.AdyenLibManager", "members/com.fenvevo.merchant.ui.animations.BtScanAnimationController", "members/com.fenvevo.merchant.presenter.AdyenCheckoutPresenter", "members/com.fenvevo.merchant.CoreState", "members/com.fenvevo.merchant.ui.CardIconUpdater", "members/com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity", "members/com.fenvevo.merchant.controllers.CheckoutFlowController", "members/com.fenvevo.merchant.presenter.CardReaderPresenter", "members/com.fenvevo.merchant.controllers.DatecsFirmwareUpdateController", "members/com.fenvevo.merchant.controllers.EmvCardReaderController", "members/com.fenvevo.merchant.jsonRpcUtilities.JsonRpcHttpClient", "members/com.fenvevo.merchant.api.LoadSumUpPaymentsActivity", "members/com.fenvevo.merchant.api.LoadSumUpPaymentSettingsActivity", "com.fenvevo.merchant.location.LocationManager", "members/com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", "members/com.fenvevo.merchant.ui.Fragments.MiuraBtScanFragment", "members/com.fenvevo.merchant.ui.Fragments.MiuraRecoverableErrorFragment", "members/com.fenvevo.merchant.ui.Activities.MiuraSetupActivity", "members/com.fenvevo.merchant.presenter.MiuraSetupPresenter", "members/com.fenvevo.merchant.ui.Fragments.MiuraUnrecoverableErrorFragment", "members/com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity", "members/com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter", "members/com.fenvevo.merchant.ui.Fragments.PaymentSettingsFragment", "members/com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter", "members/com.fenvevo.merchant.controllers.PinPlusBTClassicDiscoveryController", "members/com.fenvevo.merchant.ui.Fragments.PinPlusBtScanFragment", "members/com.fenvevo.merchant.controllers.PinPlusBTSmartDiscoveryController", "members/com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", "members/com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity", "members/com.fenvevo.merchant.controllers.PinPlusSetupController", "members/com.fenvevo.merchant.ui.Fragments.PinPlusSupportFragment", "members/com.fenvevo.merchant.ui.Fragments.ReadCardFragment", "members/com.fenvevo.merchant.cardreader.ReaderLibManager", "members/com.fenvevo.merchant.ui.Fragments.ReceiptFragment", "members/com.fenvevo.merchant.ui.Activities.LoginActivity", "members/com.fenvevo.merchant.Network.rpcManager", "members/com.fenvevo.merchant.ui.Fragments.SetupFragment", "members/com.fenvevo.merchant.ui.Fragments.SignatureFragment", "members/com.fenvevo.merchant.ui.Fragments.SmsEntryFragment", "members/com.fenvevo.merchant.controllers.SpeedNegotiationController", "members/com.fenvevo.merchant.ui.Fragments.TerminalFragment", "members/com.fenvevo.merchant.ui.Fragments.TxFailedFragment", "members/com.fenvevo.merchant.Models.UserModel", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * MerchantUtilModule is the module whose own adapter provides the EventTracker binding.
   */
  private static final Class<?>[] INCLUDES = { MerchantUtilModule.class, };

  public MerchantCoreModule$$ModuleAdapter() {
    // MerchantUtilModule's adapter passes the same argument pattern, flags included, so the two
    // modules differ here only in their class and their arrays.
    super(MerchantCoreModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public final MerchantCoreModule newModule() {
    // Uses the no-arg constructor, so the module's Context is null. Providers that read it only
    // get a real Context from a module created with MerchantCoreModule(Context), except
    // provideSystemLocationManager, which falls back to the reader module's context.
    return new MerchantCoreModule();
  }

  @Override
  public final void getBindings(c bindings, MerchantCoreModule module) {
    bindings.a("com.squareup.okhttp.OkHttpClient", new ProvideHttpClientProvidesAdapter(module));
    // Two types share the simple name LocationManager, and only their package names keep these
    // keys apart: this key is the app's wrapper, the next is the Android service.
    bindings.a("com.fenvevo.merchant.location.LocationManager", new ProvideLocationManagerProvidesAdapter(module));
    // This is the key that ProvideLocationManagerProvidesAdapter asks for in attach, so the app's
    // location wrapper is built around the service this adapter yields.
    bindings.a("android.location.LocationManager", new ProvideSystemLocationManagerProvidesAdapter(module));
    // The key is written as a full class name string, while the Java type in the adapter signature
    // is d_2. A change to that type does not change this key.
    bindings.a("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.Network.rpcManager", new ProvideRpcManagerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.controllers.EmvCardReaderController", new ProvideEmvCardReaderControllerProvidesAdapter(module));
    // The Datecs and PinPlus firmware-update adapters both request this key in attach.
    bindings.a("com.fenvevo.merchant.cardreader.ReaderLibManager", new ProvideReaderLibManagerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.Models.UserModel", new ProvideUserModelProvidesAdapter(module));
    // The adapter and provider names here differ from the type name; the key and the provider's
    // return type are what tie them to PinPlusSetupController.
    bindings.a("com.fenvevo.merchant.controllers.PinPlusSetupController", new ProvidePinPlusControllerProvidesAdapter(module));
    // The provider is named providePinPlusFileLoaderController, but it returns a
    // PinPlusFirmwareUpdateController, and that type name is the key used.
    bindings.a("com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", new ProvidePinPlusFileLoaderControllerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.controllers.SpeedNegotiationController", new ProvideSpeedNegotiationControllerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.controllers.DatecsFirmwareUpdateController", new ProvideDatecsFirmwareUpdateControllerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.AdyenLibManager", new ProvideAdyenLibManagerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.helpers.AdyenCheckoutHelper", new ProvideAdyenCheckoutHelperProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", new ProvideMiuraBTClassicDiscoveryControllerProvidesAdapter(module));
    bindings.a("com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler", new ProvideReaderQualityIndicatorEventHandlerProvidesAdapter(module));
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler}.
   */
  public static final class ProvideReaderQualityIndicatorEventHandlerProvidesAdapter extends m<ReaderQualityIndicatorEventHandler> {
    /**
     * This is the module instance handed over in getBindings; get calls into it on every
     * invocation, and the field never changes after construction.
     */
    private final MerchantCoreModule module;

    public ProvideReaderQualityIndicatorEventHandlerProvidesAdapter(MerchantCoreModule module) {
      // The arguments are the key, a flag, the module's class name and the provider method's name.
      // The flag is true in each adapter exactly where the provider carries @Singleton, as
      // provideReaderQualityIndicatorEventHandler does. When a provider's name or scope changes,
      // update these strings and this flag to match.
      super("com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler", true, "com.fenvevo.merchant.MerchantCoreModule", "provideReaderQualityIndicatorEventHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final ReaderQualityIndicatorEventHandler get() {
      // This delegates straight to the provider, which builds a new handler each time it is
      // invoked. Any reuse of one instance rests on the @Singleton scope, not on this method.
      return module.provideReaderQualityIndicatorEventHandler();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController}.
   */
  public static final class ProvideMiuraBTClassicDiscoveryControllerProvidesAdapter extends m<MiuraBTClassicDiscoveryController> {
    private final MerchantCoreModule module;

    public ProvideMiuraBTClassicDiscoveryControllerProvidesAdapter(MerchantCoreModule module) {
      // The flag is false because provideMiuraBTClassicDiscoveryController carries no @Singleton.
      super("com.fenvevo.merchant.controllers.MiuraBTClassicDiscoveryController", false, "com.fenvevo.merchant.MerchantCoreModule", "provideMiuraBTClassicDiscoveryController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final MiuraBTClassicDiscoveryController get() {
      // This returns a fresh controller from each call, since the provider constructs one every
      // time.
      return module.provideMiuraBTClassicDiscoveryController();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.helpers.AdyenCheckoutHelper}.
   */
  public static final class ProvideAdyenCheckoutHelperProvidesAdapter extends m<AdyenCheckoutHelper> {
    private final MerchantCoreModule module;

    public ProvideAdyenCheckoutHelperProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching the @Singleton on provideAdyenCheckoutHelper.
      super("com.fenvevo.merchant.helpers.AdyenCheckoutHelper", true, "com.fenvevo.merchant.MerchantCoreModule", "provideAdyenCheckoutHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final AdyenCheckoutHelper get() {
      return module.provideAdyenCheckoutHelper();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.AdyenLibManager}.
   */
  public static final class ProvideAdyenLibManagerProvidesAdapter extends m<AdyenLibManager> {
    private final MerchantCoreModule module;

    public ProvideAdyenLibManagerProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching @Singleton on provideAdyenLibManager, which builds the manager
      // with its no-arg constructor.
      super("com.fenvevo.merchant.AdyenLibManager", true, "com.fenvevo.merchant.MerchantCoreModule", "provideAdyenLibManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final AdyenLibManager get() {
      return module.provideAdyenLibManager();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.DatecsFirmwareUpdateController}.
   */
  public static final class ProvideDatecsFirmwareUpdateControllerProvidesAdapter extends m<DatecsFirmwareUpdateController> {
    /**
     * This is assigned only in attach and stays null until then.
     */
    private b_2<ReaderLibManager> readerLibManager;
    private final MerchantCoreModule module;

    public ProvideDatecsFirmwareUpdateControllerProvidesAdapter(MerchantCoreModule module) {
      // The flag is false because the provider carries no @Singleton, so each get builds a new
      // DatecsFirmwareUpdateController.
      super("com.fenvevo.merchant.controllers.DatecsFirmwareUpdateController", false, "com.fenvevo.merchant.MerchantCoreModule", "provideDatecsFirmwareUpdateController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final void attach(h linker) {
      // This asks for the same key string that getBindings uses for
      // ProvideReaderLibManagerProvidesAdapter, passing MerchantCoreModule.class and this
      // adapter's own class loader.
      readerLibManager = (b_2<ReaderLibManager>)linker.a("com.fenvevo.merchant.cardreader.ReaderLibManager", MerchantCoreModule.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
      // This adds the field as a dependency; if attach has not run yet, the value added is null.
      getBindings.add(readerLibManager);
    }

    @Override
    public final DatecsFirmwareUpdateController get() {
      // The ReaderLibManager is read at call time and passed to the provider. This throws
      // NullPointerException if attach has not set readerLibManager.
      return module.provideDatecsFirmwareUpdateController(readerLibManager.get());
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.SpeedNegotiationController}.
   */
  public static final class ProvideSpeedNegotiationControllerProvidesAdapter extends m<SpeedNegotiationController> {
    private final MerchantCoreModule module;

    public ProvideSpeedNegotiationControllerProvidesAdapter(MerchantCoreModule module) {
      super("com.fenvevo.merchant.controllers.SpeedNegotiationController", false, "com.fenvevo.merchant.MerchantCoreModule", "provideSpeedNegotiationController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final SpeedNegotiationController get() {
      return module.provideSpeedNegotiationController();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController}.
   */
  public static final class ProvidePinPlusFileLoaderControllerProvidesAdapter extends m<PinPlusFirmwareUpdateController> {
    /**
     * Like the Datecs adapter's field, this is set only by attach.
     */
    private b_2<ReaderLibManager> readerLibManager;
    private final MerchantCoreModule module;

    public ProvidePinPlusFileLoaderControllerProvidesAdapter(MerchantCoreModule module) {
      // The provider name says FileLoader, but the key and return type are
      // PinPlusFirmwareUpdateController; the flag is false for an unscoped provider.
      super("com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", false, "com.fenvevo.merchant.MerchantCoreModule", "providePinPlusFileLoaderController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final void attach(h linker) {
      // This uses the same lookup as the Datecs adapter, so both firmware-update controllers take
      // their ReaderLibManager from the one key.
      readerLibManager = (b_2<ReaderLibManager>)linker.a("com.fenvevo.merchant.cardreader.ReaderLibManager", MerchantCoreModule.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
      // With attach done first, this reports the ReaderLibManager binding as the only dependency;
      // the second set is left untouched.
      getBindings.add(readerLibManager);
    }

    @Override
    public final PinPlusFirmwareUpdateController get() {
      // Each call hands the looked-up ReaderLibManager to a newly constructed
      // PinPlusFirmwareUpdateController.
      return module.providePinPlusFileLoaderController(readerLibManager.get());
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.PinPlusSetupController}.
   */
  public static final class ProvidePinPlusControllerProvidesAdapter extends m<PinPlusSetupController> {
    private final MerchantCoreModule module;

    public ProvidePinPlusControllerProvidesAdapter(MerchantCoreModule module) {
      // The flag is false because providePinPlusController is unscoped and builds a new
      // PinPlusSetupController each time.
      super("com.fenvevo.merchant.controllers.PinPlusSetupController", false, "com.fenvevo.merchant.MerchantCoreModule", "providePinPlusController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final PinPlusSetupController get() {
      return module.providePinPlusController();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.Models.UserModel}.
   */
  public static final class ProvideUserModelProvidesAdapter extends m<UserModel> {
    private final MerchantCoreModule module;

    public ProvideUserModelProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching @Singleton. The provider takes its rpcManager from
      // rpcManager.Instance() instead of a parameter, so this adapter has no attach or
      // getDependencies.
      super("com.fenvevo.merchant.Models.UserModel", true, "com.fenvevo.merchant.MerchantCoreModule", "provideUserModel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final UserModel get() {
      return module.provideUserModel();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.cardreader.ReaderLibManager}.
   */
  public static final class ProvideReaderLibManagerProvidesAdapter extends m<ReaderLibManager> {
    private final MerchantCoreModule module;

    public ProvideReaderLibManagerProvidesAdapter(MerchantCoreModule module) {
      // The flag is false because provideReaderLibManager is unscoped; each get calls
      // ReaderLibManager.getInstance with the module's context.
      super("com.fenvevo.merchant.cardreader.ReaderLibManager", false, "com.fenvevo.merchant.MerchantCoreModule", "provideReaderLibManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final ReaderLibManager get() {
      return module.provideReaderLibManager();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.controllers.EmvCardReaderController}.
   */
  public static final class ProvideEmvCardReaderControllerProvidesAdapter extends m<EmvCardReaderController> {
    private final MerchantCoreModule module;

    public ProvideEmvCardReaderControllerProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching @Singleton on provideEmvCardReaderController.
      super("com.fenvevo.merchant.controllers.EmvCardReaderController", true, "com.fenvevo.merchant.MerchantCoreModule", "provideEmvCardReaderController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final EmvCardReaderController get() {
      return module.provideEmvCardReaderController();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.Network.rpcManager}.
   */
  public static final class ProvideRpcManagerProvidesAdapter extends m<rpcManager> {
    private final MerchantCoreModule module;

    public ProvideRpcManagerProvidesAdapter(MerchantCoreModule module) {
      // The flag is false, as provideRpcManager carries no @Singleton.
      super("com.fenvevo.merchant.Network.rpcManager", false, "com.fenvevo.merchant.MerchantCoreModule", "provideRpcManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final rpcManager get() {
      return module.provideRpcManager();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of the image loader ({@link d_2}).
   */
  public static final class ProvideImageLoaderProvidesAdapter extends m<d_2> {
    private final MerchantCoreModule module;

    public ProvideImageLoaderProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching @Singleton on provideImageLoader.
      super("com.nostra13.universalimageloader.core.ImageLoader", true, "com.fenvevo.merchant.MerchantCoreModule", "provideImageLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final d_2 get() {
      return module.provideImageLoader();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link android.location.LocationManager}.
   */
  public static final class ProvideSystemLocationManagerProvidesAdapter extends m<LocationManager> {
    private final MerchantCoreModule module;

    public ProvideSystemLocationManagerProvidesAdapter(MerchantCoreModule module) {
      // The flag is true, matching @Singleton on provideSystemLocationManager.
      super("android.location.LocationManager", true, "com.fenvevo.merchant.MerchantCoreModule", "provideSystemLocationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final LocationManager get() {
      // The provider uses the module's context, or the reader module's context when the module's
      // context is null.
      return module.provideSystemLocationManager();
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.location.LocationManager}.
   */
  public static final class ProvideLocationManagerProvidesAdapter extends m<com.fenvevo.merchant.location.LocationManager> {
    /**
     * This holds the Android location service binding found in attach; it is null before attach
     * runs.
     */
    private b_2<LocationManager> systemLocMgr;
    private final MerchantCoreModule module;

    public ProvideLocationManagerProvidesAdapter(MerchantCoreModule module) {
      super("com.fenvevo.merchant.location.LocationManager", true, "com.fenvevo.merchant.MerchantCoreModule", "provideLocationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final void attach(h linker) {
      // This requests the "android.location.LocationManager" key, which getBindings gives to
      // ProvideSystemLocationManagerProvidesAdapter.
      systemLocMgr = (b_2<LocationManager>)linker.a("android.location.LocationManager", MerchantCoreModule.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
      // The Android service is this adapter's only dependency.
      getBindings.add(systemLocMgr);
    }

    @Override
    public final com.fenvevo.merchant.location.LocationManager get() {
      // This passes the Android service to provideLocationManager, which wraps it in
      // LocationManagerImpl.
      return module.provideLocationManager(systemLocMgr.get());
    }
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.squareup.okhttp.OkHttpClient}.
   */
  public static final class ProvideHttpClientProvidesAdapter extends m<OkHttpClient> {
    private final MerchantCoreModule module;

    public ProvideHttpClientProvidesAdapter(MerchantCoreModule module) {
      // The flag is false because provideHttpClient is unscoped, so each get attempts a new
      // client.
      super("com.squareup.okhttp.OkHttpClient", false, "com.fenvevo.merchant.MerchantCoreModule", "provideHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final OkHttpClient get() {
      // This can return null, since provideHttpClient returns null after logging an exception from
      // the client constructor.
      return module.provideHttpClient();
    }
  }
}
