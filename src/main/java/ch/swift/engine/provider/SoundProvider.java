/*
 * Plays short feedback sounds through one process-wide instance created by init. The constructor
 * loads each raw sound into a SoundPool and files the returned id under one of five pools. The
 * static play methods pick a random id from the matching pool and play it once at low volume.
 * Nothing plays until init has run successfully, and playback is also skipped whenever scoring is
 * off in Config or the sound setting is off.
 */
package ch.swift.engine.provider;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import java.util.Random;
import java.util.Vector;

public class SoundProvider {

    private static final int PRIORITY = 1;
    private static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
    private static final int LOOP = 0;   //0 = no loop, -1 = forever
    private static final float LEFT_VOLUME = 0.1f;
    private static final float RIGHT_VOLUME = 0.1f;
    private static final float RATE = 1.0f;
    /**
     * Stays null if init was never called or the constructor threw; every static play method then
     * does nothing.
     */
    private static SoundProvider provider;
    private SoundPool mSoundPool;
    /**
     * Each pool holds the ids returned by SoundPool.load; with one sound loaded per pool, the
     * random pick always returns that one id.
     */
    private Vector<Integer> mPoolRight, mPoolWrong, mPoolWon, mPoolLost, mPoolTimeUp;
    private Context mContext = null;

    public SoundProvider(Context context) throws Exception {
        mContext = context;
        // Up to 10 sounds can play at once on the music stream; the last argument is the
        // sample-rate quality.
        mSoundPool = new SoundPool(10, AUDIO_STREAM, 0);
        addSoundRight(R.raw.right);
        addSoundWrong(R.raw.wrong);
        addSoundTimeUp(R.raw.timeup);
        addSoundWon(R.raw.won);
        addSoundLost(R.raw.lost);
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep the first context's sounds
        // even if a different context is passed.
        if (provider == null) {
            try {
                provider = new SoundProvider(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static enum TYPE {
        WRONG, RIGHT, TIMEUP, WON, LOST;
    }


    public static void playWrong() {
        if (provider != null) {
            provider.playSoundInternal(TYPE.WRONG);
        }
    }

    public static void playRight() {
        if (provider != null) {
            provider.playSoundInternal(TYPE.RIGHT);
        }
    }

    public static void playTimeUp() {
        if (provider != null) {
            provider.playSoundInternal(TYPE.TIMEUP);
        }
    }

    public static void playWon() {
        if (provider != null) {
            provider.playSoundInternal(TYPE.WON);
        }
    }

    public static void playLost() {
        if (provider != null) {
            provider.playSoundInternal(TYPE.LOST);
        }
    }

    private void playSoundInternal(TYPE type) {
        if (!Config.getInstance().isScoreEnabled() || !Settings.soundEnabled.get()) {
            return;
        }

        try {
            int id = 0;
            switch (type) {
                case WRONG:
                    // A new Random seeded with the clock is made each call, and nextInt(size)
                    // gives an index from 0 to size-1. A pool of one therefore always yields index
                    // 0, and an empty pool would throw IllegalArgumentException, which the catch
                    // below swallows.
                    id = mPoolWrong.get(new Random(System.currentTimeMillis()).nextInt(mPoolWrong.size()));
                    break;
                case RIGHT:
                    id = mPoolRight.get(new Random(System.currentTimeMillis()).nextInt(mPoolRight.size()));
                    break;
                case TIMEUP:
                    id = mPoolTimeUp.get(new Random(System.currentTimeMillis()).nextInt(mPoolTimeUp.size()));
                    break;
                case WON:
                    id = mPoolWon.get(new Random(System.currentTimeMillis()).nextInt(mPoolWon.size()));
                    break;
                case LOST:
                    id = mPoolLost.get(new Random(System.currentTimeMillis()).nextInt(mPoolLost.size()));
                    break;
            }
            playSoundInternal(id, LOOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playSoundInternal(int soundId, int loop) {
        mSoundPool.play(soundId, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, loop, RATE);
    }

    private void addSoundWrong(int id) {
        if (mPoolWrong == null) {
            mPoolWrong = new Vector<Integer>();
        }
        mPoolWrong.add(addSound(id));
    }

    private void addSoundRight(int id) {
        if (mPoolRight == null) {
            mPoolRight = new Vector<Integer>();
        }
        mPoolRight.add(addSound(id));
    }

    private void addSoundTimeUp(int id) {
        if (mPoolTimeUp == null) {
            mPoolTimeUp = new Vector<Integer>();
        }
        mPoolTimeUp.add(addSound(id));
    }

    private void addSoundWon(int id) {
        if (mPoolWon == null) {
            mPoolWon = new Vector<Integer>();
        }
        mPoolWon.add(addSound(id));
    }

    private void addSoundLost(int id) {
        if (mPoolLost == null) {
            mPoolLost = new Vector<Integer>();
        }
        mPoolLost.add(addSound(id));
    }

    /**
     * Returns the id SoundPool assigns to the loaded resource; play expects this id, not the raw
     * resource id.
     */
    private int addSound(int raw) {
        return mSoundPool.load(mContext, raw, PRIORITY);
    }
}
