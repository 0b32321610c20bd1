// Stand-in for ijkplayer's IjkMediaPlayer (not served): the native player library is the device's,
// so there is nothing to load or profile.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
