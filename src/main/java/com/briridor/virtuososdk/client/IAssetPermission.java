package com.briridor.virtuososdk.client;

import java.io.Serializable;
import java.util.List;

/**
 * <p>The IAssetPermission interface can be used to examine the permission data returned for an
 * asset download request.</p>
 * <p>Aggregate values may be set to {@link IAssetPermission#VALUE_NOT_SET_OR_UNKNOWN} if the value is not set or unknown.</p>
 *
 * @see IAsset#getLastPermissionResponse()
 */
public interface IAssetPermission extends Serializable {

    /**
     * Indicates that the corresponding field was unset or unknown.
     */
    int VALUE_NOT_SET_OR_UNKNOWN = Integer.MIN_VALUE;


    /**
     * Returns the maximum number of downloads allowed for the account.
     * @return account total download limit.
     */
    public int getResponseMaxDownloadsPerAccount();
    
    /**
     * Returns the maximum number of downloads allowed for the account for a particular asset.
     * 
     * @return The total download limit for this asset.
     */
    public int getResponseMaxAssetDownloads();
    
    /**
     * Returns the maximum number of copies of the asset allowed.
     * @return the number of copies permitted
     */
    public int getResponseMaxAssetCopies();
    
    /**
     * Returns the last permission response code.
     *
     * @return The last permission response code.
     */
    public int getResponseCode();
    
    /**
     * Returns the permission code of the asset, one of the values defined in {@link IAssetPermission.PermissionCode}.
     * @return The permission code of the asset.
     */
    public int getPermission();
    
    /**
     * Returns an indication whether downloading the asset is permitted.
     *
     * @return true if download of the asset is permitted
     */
    public boolean isPermitted();
    
    /**
     * Returns an indication whether permission was denied.
     *
     * @return true if download was denied
     */
    public boolean isDenied();
    
    /**
     * Returns the total downloads for the account.
     * @return account downloads total
     */
    public int getTotalDownloadsOnAccount();
    
    /**
     * Returns the number of downloads for this asset for the entire account.
     * @return asset downloads for the account
     */
    public int getTotalDownloadsOfAssetAcrossAccount();
    
    /**
     * Provides access to the device count details for the account.
     */
    public List<IDownloadsPerDevice> getAccountDownloadsPerDevice();

    /**
     * Provides access to the device count details for the asset.
     */
    public List<IAssetDownloadsPerDevice> getAssetDownloadsPerDevice();

    /**
     * Returns the status code reported for the asset.
     * @return the asset status
     */
    public int getAssetStatus();

    /**
     * Return the static name associated with the permission code.
     * @return the permission name.
     * @see PermissionCode
     */
    public String friendlyName();

    /**
     * A nested interface here is implicitly public and static. This is the element type of
     * getAccountDownloadsPerDevice and holds one device's account-wide total.
     */
    interface IDownloadsPerDevice {
        /**
         * Returns the ID of the device.
         *
         * @return The Id as a String
         */
        public String getDeviceId();

        /**
         * Returns total downloads for a device only.
         * @return total downloads for this device
         */
        public int getTotalDeviceDownloads();
    }


    /**
     * Extends the account-level entry so each per-asset record also carries the device ID and
     * total, plus current and pending counts.
     */
    interface IAssetDownloadsPerDevice extends IDownloadsPerDevice {
        /**
         * Return the current downloads for this device.
         * @return the number of current downloads on the device.
         */
        public int getCurrentDownloads();

        /**
         * Return the pending downloads for this device.
         * @return the number of pending downloads on the device.
         */
        public int getPendingDownloads();
    }


    /**
     * Static util class that holds permission codes.
     */
    final class PermissionCode {
        /** A permission request awaits evaluation. */
        public static final int PERMISSION_AWAITING_PERMISSI0N = Integer.MAX_VALUE;
        /** A permission request failed. */
        public static final int PERMISSON_REQUEST_FAILED = -2;
        /**
         * Permission is not required for this asset.
         */
        public static final int PERMISSION_NOT_REQUIRED = -1;
        /**
         * Permission is granted.
         */
        public static final int PERMISION_OKAY = 0;
        /**
         * Download of the asset was denied for the account.
         */
        public static final int PERMISSION_DENIED_ACCOUNT = 13;
        /**
         * Download of the asset was denied for this asset.
         */
        public static final int PERMISSION_DENIED_ASSET = 14;
        /**
         * Download of the asset was denied by an external policy.
         */
        public static final int PERMISSION_DENIED_EXTERNAL_POLICY = 16;
        /** Download of the asset was denied because of the number of copies. */
        public static final int PERMISSION_DENIED_COPIES = 17;

        /**
         * Returns an identifier for a given permission code.
         * @param code to name.
         * @return a String for the code.
         */
        public static String friendlyName(int code) {
            // Case labels must be distinct constants, so a new code that reuses an existing value
            // will not compile. VALUE_NOT_SET_OR_UNKNOWN (Integer.MIN_VALUE) and AWAITING
            // (Integer.MAX_VALUE) sit at opposite extremes, so they never clash.
            switch (code) {
                case PERMISSION_NOT_REQUIRED:
                    return "PERMISSION_NOT_REQUIRED";
                case PERMISION_OKAY:
                    return "PERMISION_OKAY";
                case PERMISSION_DENIED_ACCOUNT:
                    return "PERMISSION_DENIED_ACCOUNT";
                case PERMISSION_DENIED_ASSET:
                    return "PERMISSION_DENIED_ASSET";
                // The returned text has spaces and differs from the constant's identifier, so
                // anything matching on names must use this exact string.
                case PERMISSION_DENIED_EXTERNAL_POLICY:
                    return "PERMISSION DENIED EXTERNAL";
                case PERMISSION_AWAITING_PERMISSI0N:
                    return "PERMISSION_AWAITING_PERMISSI0N";
                case PERMISSON_REQUEST_FAILED:
                    return "PERMISSON_REQUEST_FAILED";
                // The returned name includes ASSET and does not match the constant's identifier.
                case PERMISSION_DENIED_COPIES:
                    return "PERMISSION_DENIED_ASSET_COPIES";
                // Any unlisted value falls through to here. For example, friendlyName(15) or
                // friendlyName(VALUE_NOT_SET_OR_UNKNOWN) returns "UNKNOWN_PERMISSION_ERROR".
                default:
                    return "UNKNOWN_PERMISSION_ERROR";
            }
        }

        /**
         * The private constructor blocks instantiation, since the class only holds static codes
         * and a static lookup.
         */
        private PermissionCode() {}
    }


}
