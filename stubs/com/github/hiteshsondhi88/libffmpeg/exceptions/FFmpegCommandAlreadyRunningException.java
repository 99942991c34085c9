/*
 * Stand-in for the libffmpeg Android library (replacement in stubs/): thrown by FFmpeg.execute
 * while another command still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
