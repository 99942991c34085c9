/*
 * Stand-in for the libffmpeg Android library (replacement in stubs/): receives, on the main
 * thread, the start, each output line, the result and the end of one ffmpeg command.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
