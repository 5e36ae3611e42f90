/*
 * Fills the package-private tracker fields of JsonRpcHttpClient from the scope. doJSONRequest
 * needs mCrashTracker for its interceptor and mAnalyticsTracker for tracking certificate failures.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.merchant.reader.reporting.CrashTracker;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Members injector for JsonRpcHttpClient.
 */
public final class JsonRpcHttpClient$$MemberInjector implements MemberInjector<JsonRpcHttpClient> {
  @Override public void inject(JsonRpcHttpClient target, Scope scope) {
      target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
      target.mCrashTracker = scope.getInstance(CrashTracker.class);
  }
}
