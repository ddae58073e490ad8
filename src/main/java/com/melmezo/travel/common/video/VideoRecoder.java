/*
 * Callbacks for a recording's start, cancel, failure with a ServiceException, or completion with
 * the video path.
 */
package com.melmezo.travel.common.video;

import com.melmezo.travel.service.exception.ServiceException;

public interface VideoRecoder {
	void onStart();

	void onCancel();

	void onFailure(ServiceException e);

	void onComplete(String videoPath);
}
