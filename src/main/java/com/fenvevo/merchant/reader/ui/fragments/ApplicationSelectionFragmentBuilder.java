/*
 * Stores a Screen as a Serializable under "screenData" in a Bundle that becomes a new
 * ApplicationSelectionFragment's arguments, and injectArguments reads it back into mScreenData. It
 * throws IllegalStateException when the fragment has no arguments or lacks that key.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.os.Bundle;

import com.fenvevo.merchant.reader.serverdriven.model.Screen;

public final class ApplicationSelectionFragmentBuilder {
	private final Bundle mArguments = new Bundle();

	public ApplicationSelectionFragmentBuilder(final Screen screenData) {
		mArguments.putSerializable("screenData", screenData);
	}

	public static ApplicationSelectionFragment newApplicationSelectionFragment(final Screen screenData) {
		return new ApplicationSelectionFragmentBuilder(screenData).build();
	}

	static final void injectArguments(final ApplicationSelectionFragment fragment) {
		final Bundle args = fragment.getArguments();
		if (args == null) {
			throw new IllegalStateException("No arguments set");
		}
		// A null Screen still passes this check, since putSerializable stores the key even with a
		// null value.
		if (!args.containsKey("screenData")) {
			throw new IllegalStateException("required argument screenData is not set");
		}
		fragment.mScreenData = (Screen) args.getSerializable("screenData");
	}

	public final ApplicationSelectionFragment build() {
		final ApplicationSelectionFragment fragment = new ApplicationSelectionFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
