/*
 * Receives a Vimeo load result: the parsed video, or an error that may be null.
 */
package com.ixvobex.vids.vimeo;

public interface VimeoCallback {
    public void onSuccess(VideoInfo video);

    public void onError(Throwable t);

}
