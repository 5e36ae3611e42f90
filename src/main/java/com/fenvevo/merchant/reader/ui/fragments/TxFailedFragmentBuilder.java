/*
 * Collects the arguments of a TxFailedFragment in a Bundle under fixed string keys, and build
 * attaches that Bundle to a new fragment. injectArguments later copies each key it finds back into
 * the fragment's fields, so the key strings in the setters and in injectArguments must stay
 * identical. The screen type is required and is passed to the constructor. Every other value is
 * optional and set through chained setters that return the builder.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class TxFailedFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public TxFailedFragmentBuilder(TxFailedFragment.ScreenType type) {
    // The type is taken only here, so every builder carries the one argument that injectArguments
    // demands.
    mArguments.putSerializable("type", type);
  }

  /**
   * Create a fragment instance with all builder arguments
   */
  public static TxFailedFragment newTxFailedFragment(TxFailedFragment.ScreenType type) {
    return new TxFailedFragmentBuilder(type)
      .build();
  }

  /**
   * Each setter overwrites any earlier value for its key, so the last call wins.
   */
  public TxFailedFragmentBuilder errorCode(int errorCode) {
    mArguments.putInt("errorCode", errorCode);
    return this;
  }

  public TxFailedFragmentBuilder screenData(Screen screenData) {
    mArguments.putSerializable("screenData", screenData);
    return this;
  }

  public TxFailedFragmentBuilder secondErrorMessageRes(int secondErrorMessageRes) {
    mArguments.putInt("secondErrorMessageRes", secondErrorMessageRes);
    return this;
  }

  public TxFailedFragmentBuilder errorMessage(String errorMessage) {
    mArguments.putString("errorMessage", errorMessage);
    return this;
  }

  public TxFailedFragmentBuilder firstErrorMessageRes(int firstErrorMessageRes) {
    mArguments.putInt("firstErrorMessageRes", firstErrorMessageRes);
    return this;
  }

  public TxFailedFragmentBuilder screenTitleRes(int screenTitleRes) {
    mArguments.putInt("screenTitleRes", screenTitleRes);
    return this;
  }

  /**
   * Inject the supplied arguments into the {@code target} fragment
   */
  static final void injectArguments(TxFailedFragment target) {
    // Throws for a fragment that has no arguments, such as one created directly instead of through
    // build.
    Bundle args = target.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set");
    }
    // An optional key that is absent leaves its field at whatever value the fragment already
    // holds.
    if (args.containsKey("errorCode")) {
        target.mErrorCode = args.getInt("errorCode");
    }
    if (args.containsKey("errorMessage")) {
        target.mErrorMessage = args.getString("errorMessage");
    }
    if (args.containsKey("firstErrorMessageRes")) {
        target.mFirstErrorMessageRes = args.getInt("firstErrorMessageRes");
    }
    if (args.containsKey("screenData")) {
        target.mScreenData = (Screen) args.getSerializable("screenData");
    }
    if (args.containsKey("screenTitleRes")) {
        target.mScreenTitleRes = args.getInt("screenTitleRes");
    }
    if (args.containsKey("secondErrorMessageRes")) {
        target.mSecondErrorMessageRes = args.getInt("secondErrorMessageRes");
    }
    // The required type is checked only after the optional fields, so a missing type throws once
    // those fields are already assigned.
    if (!args.containsKey("type")) {
      throw new IllegalStateException("required argument type is not set");
    }
    target.mType = (TxFailedFragment.ScreenType) args.getSerializable("type");
  }

  public TxFailedFragment build() {
    TxFailedFragment fragment = new TxFailedFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
