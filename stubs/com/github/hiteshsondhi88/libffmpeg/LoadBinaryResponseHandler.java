/*
 * Stand-in for the libffmpeg Android library (replacement in stubs/): told when the ffmpeg
 * program can't be had.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    /**
     * The library's handler also has onStart, onSuccess and onFinish.
     */
    public void onFailure() {
    }
}
