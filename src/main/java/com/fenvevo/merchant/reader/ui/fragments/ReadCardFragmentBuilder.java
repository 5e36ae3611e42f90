/*
 * Creates ReadCardFragment instances whose arguments Bundle carries a CardReaderPaymentFlowState
 * and a Screen. injectArguments copies both back into the fragment's fields.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.CardReaderPaymentFlowState;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ReadCardFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public ReadCardFragmentBuilder(CardReaderPaymentFlowState cardReaderPaymentFlowState, Screen screenData) {
      mArguments.putSerializable("cardReaderPaymentFlowState", cardReaderPaymentFlowState);
      mArguments.putSerializable("screenData", screenData);
  }

  public static ReadCardFragment newReadCardFragment(CardReaderPaymentFlowState cardReaderPaymentFlowState, Screen screenData) {
      return new ReadCardFragmentBuilder(cardReaderPaymentFlowState, screenData).build();
  }

  static final void injectArguments(ReadCardFragment fragment) {
      Bundle args = fragment.getArguments();
      // A fragment built without this builder has no arguments and fails here.
      if (args == null) {
          throw new IllegalStateException("No arguments set");
      }
      // Keys are checked one at a time: if cardReaderPaymentFlowState is present but screenData is
      // missing, mCardReaderPaymentFlowState is already assigned when the IllegalStateException is
      // thrown.
      if (!args.containsKey("cardReaderPaymentFlowState")) {
          throw new IllegalStateException("required argument cardReaderPaymentFlowState is not set");
      }
      fragment.mCardReaderPaymentFlowState = (CardReaderPaymentFlowState) args.getSerializable("cardReaderPaymentFlowState");
      if (!args.containsKey("screenData")) {
          throw new IllegalStateException("required argument screenData is not set");
      }
      fragment.mScreenData = (Screen) args.getSerializable("screenData");
  }

  public final ReadCardFragment build() {
      ReadCardFragment fragment = new ReadCardFragment();
      // Fragments built from the same builder share one Bundle instance.
      fragment.setArguments(mArguments);
      return fragment;
  }
}
