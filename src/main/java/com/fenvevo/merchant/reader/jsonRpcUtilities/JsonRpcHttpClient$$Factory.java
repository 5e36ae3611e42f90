/*
 * Toothpick factory for JsonRpcHttpClient. createInstance fetches the OkHttpClient from the
 * requesting scope, passes it to the constructor and only then runs the member injector for the
 * trackers, so those fields are still null while the constructor runs. A new client is built on
 * every call.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import okhttp3.OkHttpClient;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/**
 * Factory class for JsonRpcHttpClient.
 */
public final class JsonRpcHttpClient$$Factory implements Factory<JsonRpcHttpClient> {
  private MemberInjector<JsonRpcHttpClient> memberInjector = new JsonRpcHttpClient$$MemberInjector();

  @Override public JsonRpcHttpClient createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    OkHttpClient httpClient = targetScope.getInstance(OkHttpClient.class);
    JsonRpcHttpClient instance = new JsonRpcHttpClient(httpClient);
    memberInjector.inject(instance, targetScope);
    return instance;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonInScopeAnnotation() {
    return false;
  }

}
