// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native player, not available here):
// the static calls BaishiweiCamera makes. There is no native library to load or profile.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
