/*
 * Fills the injected fields of a ManualEntryFragment: the CardReaderPaymentFragment injector runs
 * first for the inherited fields, then mPaymentController is taken from the scope.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.merchant.reader.controllers.PaymentController;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ManualEntryFragment$$MemberInjector implements MemberInjector<ManualEntryFragment> {
  private MemberInjector superMemberInjector = new CardReaderPaymentFragment$$MemberInjector();

  @Override
  public final void inject(ManualEntryFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    target.mPaymentController = scope.getInstance(PaymentController.class);
  }
}
