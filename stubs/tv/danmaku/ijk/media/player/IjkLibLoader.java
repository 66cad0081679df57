// Stand-in for ijkplayer (not served here): the hook for loading its native libraries, which this
// stand-in does not have.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
