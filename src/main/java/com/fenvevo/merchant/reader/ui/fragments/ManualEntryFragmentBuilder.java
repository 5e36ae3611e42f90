/*
 * Creates ManualEntryFragment instances that carry a Screen in their arguments Bundle.
 * ManualEntryFragment.onCreate calls injectArguments, which copies that Screen back into
 * mScreenData.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ManualEntryFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public ManualEntryFragmentBuilder(Screen screenData) {
      mArguments.putSerializable("screenData", screenData);
  }

  public static ManualEntryFragment newManualEntryFragment(Screen screenData) {
      return new ManualEntryFragmentBuilder(screenData).build();
  }

  static final void injectArguments(ManualEntryFragment fragment) {
      Bundle args = fragment.getArguments();
      // Throws IllegalStateException when the fragment has no arguments or lacks the screenData
      // key; only the key's presence is checked, so a null Screen stored by the constructor
      // passes.
      if (args == null) {
          throw new IllegalStateException("No arguments set");
      }
      if (!args.containsKey("screenData")) {
          throw new IllegalStateException("required argument screenData is not set");
      }
      fragment.mScreenData = (Screen) args.getSerializable("screenData");
  }

  public final ManualEntryFragment build() {
      ManualEntryFragment fragment = new ManualEntryFragment();
      fragment.setArguments(mArguments);
      return fragment;
  }
}
