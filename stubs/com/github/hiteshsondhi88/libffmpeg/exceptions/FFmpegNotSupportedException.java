/*
 * Stand-in for the libffmpeg Android library (replacement in stubs/): thrown by
 * FFmpeg.loadBinary where no ffmpeg can run.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
