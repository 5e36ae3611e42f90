/*
 * Creates PinPlusSelectBtSmartDiscoveryFragment instances whose arguments Bundle carries the list
 * of scanned card reader devices. injectArguments copies that list back into the fragment's
 * mScannedDevices.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;

import java.util.ArrayList;

public final class PinPlusSelectBtSmartDiscoveryFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public PinPlusSelectBtSmartDiscoveryFragmentBuilder(ArrayList<ScannedCardReaderDevice> scannedDevices) {
      // ArrayList is Serializable, so the whole list is stored under the scannedDevices key.
      mArguments.putSerializable("scannedDevices", scannedDevices);
  }

  public static PinPlusSelectBtSmartDiscoveryFragment newPinPlusSelectBtSmartDiscoveryFragment(ArrayList<ScannedCardReaderDevice> scannedDevices) {
      return new PinPlusSelectBtSmartDiscoveryFragmentBuilder(scannedDevices).build();
  }

  static final void injectArguments(PinPlusSelectBtSmartDiscoveryFragment fragment) {
      Bundle args = fragment.getArguments();
      if (args == null) {
          throw new IllegalStateException("No arguments set");
      }
      if (!args.containsKey("scannedDevices")) {
          throw new IllegalStateException("required argument scannedDevices is not set");
      }
      // The cast is to the raw ArrayList type, so element types are not checked here.
      fragment.mScannedDevices = (ArrayList) args.getSerializable("scannedDevices");
  }

  public final PinPlusSelectBtSmartDiscoveryFragment build() {
      PinPlusSelectBtSmartDiscoveryFragment fragment = new PinPlusSelectBtSmartDiscoveryFragment();
      // Every fragment built by one builder instance receives the same Bundle object.
      fragment.setArguments(mArguments);
      return fragment;
  }
}
