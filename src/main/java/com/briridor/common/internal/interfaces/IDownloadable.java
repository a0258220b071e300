/*
 * Download bookkeeping shared by assets and segments: sizes as doubles, download status, status
 * code, type and custom headers.
 */
package com.briridor.common.internal.interfaces;

import android.os.Bundle;

public interface IDownloadable {

	double getCurrentSize();
	void setCurrentSize(double value);
	
	void setExpectedSize(double value);

	void setContentLength(double value);

	int getType();

	void setDownloadStatus(int value);
	
	void setStatusCode(int value);
	
	Bundle getCustomHeaders();
}
