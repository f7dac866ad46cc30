/*
 * Plays one raw sound resource at a time through a single static MediaPlayer; both methods lock on
 * the class, so a new sound always stops and releases the previous player first.
 */
package cn.lansatec.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 提示音播放，同一时间只播放一段。
 */
public class VoiceUtil {
    private static MediaPlayer player;

    private VoiceUtil() {
    }

    /**
     * 停止正在播放的提示音，播放 raw 资源 rawId。
     */
    public static synchronized void playVoice(Context context, int rawId) {
        stopVoice();
        player = MediaPlayer.create(context, rawId);
        // MediaPlayer.create returns null when the resource cannot be prepared; the field then
        // stays null and nothing plays.
        if (player == null) {
            return;
        }
        player.start();
    }

    public static synchronized void stopVoice() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
    }
}
