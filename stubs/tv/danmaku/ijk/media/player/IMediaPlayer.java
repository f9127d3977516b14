// Stand-in for ijkplayer's IMediaPlayer (media player library, not served here).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void setVolume(float leftVolume, float rightVolume);
}
