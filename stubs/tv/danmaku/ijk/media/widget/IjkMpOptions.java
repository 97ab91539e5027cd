// Stand-in for the ijkplayer fork's tv.danmaku.ijk.media.widget.IjkMpOptions (not available here).
package tv.danmaku.ijk.media.widget;

/** Player and demuxer options. The stand-in player has no decoder to tune, so they are taken and unused. */
public class IjkMpOptions {

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
    }

    public void setPlayerOption(String name, String value) {
    }

    public void setFormatOption(String name, long value) {
    }

    public void setFormatOption(String name, String value) {
    }
}
