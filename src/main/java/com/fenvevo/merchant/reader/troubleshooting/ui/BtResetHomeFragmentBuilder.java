/*
 * Packs the two reset flags into a Bundle under fixed keys and attaches it as the arguments of a
 * new BtResetHomeFragment; the fragment later calls injectArguments to copy them into its fields.
 * Both the static factory and build() take this path, and injectArguments throws
 * IllegalStateException when the Bundle or either key is missing.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui;

import android.os.Bundle;

public final class BtResetHomeFragmentBuilder {
	private final Bundle mArguments = new Bundle();

	public BtResetHomeFragmentBuilder(final boolean hasDoneAllBtResetOptions, final boolean wereAllBtResetDone) {
		mArguments.putBoolean("hasDoneAllBtResetOptions", hasDoneAllBtResetOptions);
		mArguments.putBoolean("wereAllBtResetDone", wereAllBtResetDone);
	}

	public static BtResetHomeFragment newBtResetHomeFragment(final boolean hasDoneAllBtResetOptions, final boolean wereAllBtResetDone) {
		return new BtResetHomeFragmentBuilder(hasDoneAllBtResetOptions, wereAllBtResetDone).build();
	}

	static final void injectArguments(final BtResetHomeFragment fragment) {
		final Bundle args = fragment.getArguments();
		if (args == null) {
			throw new IllegalStateException("No arguments set");
		}
		// The key is checked first because getBoolean returns false for an absent key, so a
		// missing argument would otherwise pass silently as false.
		if (!args.containsKey("hasDoneAllBtResetOptions")) {
			throw new IllegalStateException("required argument hasDoneAllBtResetOptions is not set");
		}
		fragment.mHasDoneAllBtResetOptions = args.getBoolean("hasDoneAllBtResetOptions");
		if (!args.containsKey("wereAllBtResetDone")) {
			throw new IllegalStateException("required argument wereAllBtResetDone is not set");
		}
		fragment.mWereAllBtResetDone = args.getBoolean("wereAllBtResetDone");
	}

	public final BtResetHomeFragment build() {
		final BtResetHomeFragment fragment = new BtResetHomeFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
