/*
 * Fills the two @Inject fields of a BaseBtSmartScanner from the given Toothpick scope, setting the
 * analytics tracker first and the crash tracker second.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BaseBtSmartScanner$$MemberInjector implements MemberInjector<BaseBtSmartScanner> {
  @Override public void inject(BaseBtSmartScanner target, Scope scope) {
    target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
    target.mCrashTracker = scope.getInstance(CrashTracker.class);
  }
}
