// Stand-in for ijkplayer's example IjkVideoView (not served): the platform VideoView.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * ijkplayer's IjkVideoView extends FrameLayout, not VideoView.
 */
public class IjkVideoView extends VideoView {
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release(boolean clearTargetState) {
        if (clearTargetState) {
            stopPlayback();
        } else {
            suspend();
        }
    }
}
