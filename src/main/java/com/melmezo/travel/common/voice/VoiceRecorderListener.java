/*
 * Callbacks for a voice recording flow: start, completion with path and duration, failure, and
 * cancellation.
 */
package com.melmezo.travel.common.voice;

import com.melmezo.travel.service.exception.ServiceException;

public interface VoiceRecorderListener {
    public void onComplete(String path,int duration);

    public void onFailure(ServiceException e);

    public void onStart();

    public void onCancel();
}
