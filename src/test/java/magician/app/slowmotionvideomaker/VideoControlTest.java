/*
 * Plain JUnit test of the ffmpeg time parser: 00:01:02.50 is 62 s plus 500 ms, 01:02:03.04 is 3723
 * s plus 40 ms, and text that is not a time reads as 0.
 */
package magician.app.slowmotionvideomaker;

import org.junit.Test;

import magician.app.slowmotionvideomaker.utils.VideoControl;

import static org.junit.Assert.assertEquals;

public class VideoControlTest {

    @Test
    public void ffmpegTimesAreReadAsMilliseconds() {
        assertEquals(62500, VideoControl.progressDurationInMs("00:01:02.50"));
        assertEquals(3723040, VideoControl.progressDurationInMs("01:02:03.04"));
        assertEquals(0, VideoControl.progressDurationInMs("N/A bitrate"));
    }
}
