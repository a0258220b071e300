package com.briridor.common.internal.interfaces;

import android.content.Context;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.drm.ILicenseManager;

/**
 * Builds ILicenseManager instances in three ways: from a context alone, for a given asset, or for
 * an asset id.
 */
public interface LicenseManagerFactory {
	
	ILicenseManager getInstance(Context context);
	
	/**
	 * Build an ILicenseManager for an IAsset.
	 * @param context the context
	 * @param asset the asset
	 * @return the license manager
	 */
	ILicenseManager buildWithAsset(Context context, IAsset asset);
	
	
	/**
	 * Build an ILicenseManager with an assetID
	 * @param context the context
	 * @param assetId the asset id
	 * @return the license manager
	 */
	ILicenseManager buildWithAssetId(Context context, String assetId);
}
