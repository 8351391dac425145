package movi.concessionaria;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the radio's stream with MediaPlayer. Started and bound by the menu, so playing goes on
 * while the menu is rebuilt.
 */
public class StreamService extends Service {

    public class LocalBinder extends Binder {
        public StreamService getServiceInstance() {
            return StreamService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void play(String url) {
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            player.release();
            player = null;
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.prepareAsync();
    }

    public void stop() {
        if (player == null) return;
        player.release();
        player = null;
    }

    /** True from play until stop, while the stream loads too. */
    public boolean isplaying() {
        return player != null;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
