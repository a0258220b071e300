/*
 * Adds setters for the uuid, type and id of an identifier.
 */
package com.briridor.common.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

public interface IEngVIdentifier extends IIdentifier {
	
	void setUuid(String value);
	
	void setType(int value);
	
	void setId(int value);
}
