/*
 * Shows a card icon in an ImageView that follows what the user types. The constructor injects the
 * image loader first, because setAccessoryIcon needs it during populateIconView. It then maps each
 * accessory that has multi-resolution images to the URL picked for this screen and shows the
 * default icon. updateDrawableForInput picks the accessory whose regex matches the input.
 */
package com.fenvevo.merchant.reader.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.serverdriven.model.Accessory;
import com.fenvevo.merchant.reader.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class CardIconUpdater {
        private final Context mContext;
		private final ImageView mImageView;
		private final List<Accessory> mAccessories;
		private Map<Accessory, String> mAccessoryIcons;
		private Accessory mDefaultAccessory;

		@Inject
		ImageLoader mImageLoader;

		public CardIconUpdater(final Context context, final ImageView imageView, final List<Accessory> accessories) {
			ReaderModuleCoreState.Instance().inject(this);

			mAccessories = accessories;
			mContext = context;
			mImageView = imageView;

			populateIconView();
		}

		private void populateIconView() {
			decodeDrawable();
			setAccessoryIcon(mDefaultAccessory);
		}

		private void decodeDrawable() {
			mAccessoryIcons = new HashMap<Accessory, String>();
			for (final Accessory accessory : mAccessories) {
				if (accessory.getImageMultiRes() != null) {
					final String iconUrl = getIconUrl(accessory.getImageMultiRes());
					mAccessoryIcons.put(accessory, iconUrl);

					if (accessory.getRegex() == null) {
						// If several accessories with images have no regex, the last one in list
						// order becomes the default.
						mDefaultAccessory = accessory;
					}
				}
			}
		}

		private String getIconUrl(final Map<String, String> imageMultiRes) {
			return BitmapUtils.getImageUrlForScreenConfiguration(mContext, imageMultiRes);
		}

		public void updateDrawableForInput(final String input) {
			Accessory accessory = mDefaultAccessory;
			// Each match overwrites the previous one, so when several patterns match, the last in
			// the list wins; with no match the default stays.
			for (final Accessory curAccessory : mAccessories) {
				final Pattern pattern = curAccessory.getRegexPattern();
				if (pattern != null) {
					final Matcher matcher = pattern.matcher(input);
					if (matcher.find()) {
						accessory = curAccessory;
					}
				}
			}

			setAccessoryIcon(accessory);
		}

		private void setAccessoryIcon(final Accessory accessory) {
			// A null accessory or one without images leaves the view exactly as it was, including
			// its earlier icon.
			if (accessory != null && mAccessoryIcons.containsKey(accessory)) {
				mImageView.setVisibility(View.VISIBLE);
				final String iconUrl = mAccessoryIcons.get(accessory);
				// Values not starting with "http" make the view visible but load no new image.
				if (iconUrl != null && iconUrl.startsWith("http")) {
					mImageLoader.displayImage(iconUrl, mImageView);
				}
			}
		}
	}
