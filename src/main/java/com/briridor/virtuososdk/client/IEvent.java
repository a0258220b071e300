package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * <p>The IEvent interface provides methods to retrieve the data of a recorded event.</p>
 */
public interface IEvent extends Parcelable
{
	/**
	 * The time when the event was generated.
	 * @return timestamp
	 */
	long timestamp();
	
	/**
	 * This indicates whether the event is custom.
	 */
	boolean custom();
	
	/**
	 * The event name.
	 */
	String name();
	
	/**
	 * The assetId of the asset for this event.
	 */
	String assetId();
	
	/**
	 * The string data of this event.
	 */
	String stringData();
	
	/**
	 * The bearer for this event.
	 */
	String bearer();

	/**
	 * The numeric data of this event.
	 */
	long numericData();
	
	/**
	 * If this event has set numeric data.
	 */
	boolean hasNumericData();

	/**
	 * The uuid for this event.
	 */
	String uuid();

	/**
	 * The uuid for the asset for this event.
	 */
	String assetUuid();
	
	/**
	 * The state of the app when this event was generated.
	 */
	String appState();
	}
