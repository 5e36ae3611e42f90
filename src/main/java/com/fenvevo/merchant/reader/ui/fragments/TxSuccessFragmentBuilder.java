/*
 * Packs a required transaction code and optional server-driven screen data into a Bundle for a new
 * TxSuccessFragment. injectArguments later unpacks that Bundle into the fragment's fields under
 * the same keys.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class TxSuccessFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public TxSuccessFragmentBuilder(String transactionCode) {
    mArguments.putString("transactionCode", transactionCode);
  }

  /**
   * Create a fragment instance with all builder arguments
   */
  public static TxSuccessFragment newTxSuccessFragment(String transactionCode) {
    return new TxSuccessFragmentBuilder(transactionCode)
      .build();
  }

  public TxSuccessFragmentBuilder screenData(Screen screenData) {
    mArguments.putSerializable("screenData", screenData);
    return this;
  }

  /**
   * Inject the supplied arguments into the {@code target} fragment
   */
  static final void injectArguments(TxSuccessFragment target) {
    // Throws for a fragment whose arguments were never set, such as one created directly instead
    // of through build.
    Bundle args = target.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set");
    }
    if (args.containsKey("screenData")) {
        target.mScreenData = (Screen) args.getSerializable("screenData");
    }
    // A missing transaction code throws only after any screen data has already been copied.
    if (!args.containsKey("transactionCode")) {
      throw new IllegalStateException("required argument transactionCode is not set");
    }
    target.mTransactionCode = args.getString("transactionCode");
  }

  public TxSuccessFragment build() {
    TxSuccessFragment fragment = new TxSuccessFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
