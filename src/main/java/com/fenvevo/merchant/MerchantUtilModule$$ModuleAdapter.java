/*
 * Binds MerchantUtilModule's providesEventTracker to the key
 * "com.fenvevo.merchant.tracking.EventTracker", using the same pattern as the core module's
 * adapter. newModule uses the no-arg constructor, and getBindings hands that module to a single
 * adapter whose get calls the provider.
 */
package com.fenvevo.merchant;

import com.fenvevo.merchant.tracking.EventTracker;

import dagger.a.c;
import dagger.a.k;
import dagger.a.m;

/**
 * A module adapter for {@link MerchantUtilModule}.
 */
public final class MerchantUtilModule$$ModuleAdapter extends k<MerchantUtilModule> {
  /**
   * The only entry is the plain EventTracker key, without the "members/" prefix, and it is the
   * same string getBindings uses.
   */
  private static final String[] INJECTS = { "com.fenvevo.merchant.tracking.EventTracker", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MerchantUtilModule$$ModuleAdapter() {
    super(MerchantUtilModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public final MerchantUtilModule newModule() {
    return new MerchantUtilModule();
  }

  @Override
  public final void getBindings(c bindings, MerchantUtilModule module) {
    bindings.a("com.fenvevo.merchant.tracking.EventTracker", new ProvidesEventTrackerProvidesAdapter(module));
  }

  /**
   * A {@code @Provides}-annotated binding of {@link com.fenvevo.merchant.tracking.EventTracker}.
   */
  public static final class ProvidesEventTrackerProvidesAdapter extends m<EventTracker> {
    private final MerchantUtilModule module;

    public ProvidesEventTrackerProvidesAdapter(MerchantUtilModule module) {
      // The arguments follow the core adapters' order: key, flag, module class name and provider
      // method name.
      super("com.fenvevo.merchant.tracking.EventTracker", true, "com.fenvevo.merchant.MerchantUtilModule", "providesEventTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public final EventTracker get() {
      return module.providesEventTracker();
    }
  }
}
