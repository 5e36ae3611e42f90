/*
 * Fills the ten injected fields of a PinPlusSetupController by looking up each type with
 * scope.getInstance. PinPlusSetupController$$Factory calls it right after construction. It writes
 * the fields directly, which works because they are protected or package-private and this class is
 * in the same package.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class PinPlusSetupController$$MemberInjector implements MemberInjector<PinPlusSetupController> {

  @Override public final void inject(final PinPlusSetupController target, final Scope scope) {
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
    target.mReaderCoreManager = scope.getInstance(ReaderCoreManager.class);
    target.mReaderConfigurationModel = scope.getInstance(ReaderConfigurationModel.class);
    target.mCardReaderHelper = scope.getInstance(CardReaderHelper.class);
    target.mReaderPreferencesManager = scope.getInstance(ReaderPreferencesManager.class);
    target.mQualityEventHandler = scope.getInstance(ReaderQualityIndicatorEventHandler.class);
    target.mLocationManager = scope.getInstance(LocationManager.class);
    target.mAirUsbDiscoveryController = scope.getInstance(AirUsbDiscoveryController.class);
    target.mAnalyticsTracker = scope.getInstance(AnalyticsTracker.class);
    target.mCardReaderBTSmartDiscoveryController = scope.getInstance(CardReaderBTSmartDiscoveryController.class);
  }
}
