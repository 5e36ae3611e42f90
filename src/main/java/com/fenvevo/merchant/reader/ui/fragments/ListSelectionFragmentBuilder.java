/*
 * Same argument flow for ListSelectionFragment: the constructor puts the Screen into a Bundle
 * under "screenData", build() attaches it, and injectArguments casts it back into mScreenData.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ListSelectionFragmentBuilder {
	private final Bundle mArguments = new Bundle();

	public ListSelectionFragmentBuilder(final Screen screenData) {
		mArguments.putSerializable("screenData", screenData);
	}

	public static ListSelectionFragment newListSelectionFragment(final Screen screenData) {
		return new ListSelectionFragmentBuilder(screenData).build();
	}

	static final void injectArguments(final ListSelectionFragment fragment) {
		final Bundle args = fragment.getArguments();
		if (args == null) {
			// Fragments created without build() or an equivalent Bundle fail here with
			// IllegalStateException rather than getting a null Screen.
			throw new IllegalStateException("No arguments set");
		}
		if (!args.containsKey("screenData")) {
			throw new IllegalStateException("required argument screenData is not set");
		}
		fragment.mScreenData = (Screen) args.getSerializable("screenData");
	}

	public final ListSelectionFragment build() {
		final ListSelectionFragment fragment = new ListSelectionFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
