package com.briridor.virtuososdk.client.ads;

/**
 * Advertising settings returned by {@link IVirtuosoAdManager#getSettings()}.
 */
public interface IAdvertisingSettings {
}
