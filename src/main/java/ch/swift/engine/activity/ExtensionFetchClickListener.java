/*
 * Downloads an asset pack when the user confirms a dialog. The dialog is dismissed first, then
 * Play Asset Delivery is asked to fetch the one named pack. Only a successful fetch request
 * records in Settings that the extension prompt has been handled; a failed request leaves that
 * flag unchanged.
 */
package ch.swift.engine.activity;

import android.content.DialogInterface;

import ch.swift.engine.utility.settings.Settings;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.Collections;

	class ExtensionFetchClickListener implements DialogInterface.OnClickListener {
		final HomeActivity activity;
		final String assetPackName;

		ExtensionFetchClickListener(final HomeActivity activity, final String assetPackName) {
			this.activity = activity;
			this.assetPackName = assetPackName;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);
			assetPackManager.fetch(Collections.singletonList(assetPackName)).addOnSuccessListener(assetPackStates -> Settings.loadExtensionShown.set(true));
		}
	}
