/*
 * Plays short sound effects through a SoundPool at the device's notification volume, and can add a
 * 300 ms vibration. Each is allowed or blocked by its own SettingUtil setting. The constructor
 * records the volume ratio once and builds the pool. Callers must register each resource with
 * addEffect before soundEffectPlayback plays it, and soundEffectClose releases the pool.
 */
package com.quanefen.sight.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.quanefen.sight.common.util.SettingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 効果音再生クラス
 */
public class SoundEffect {

    public Context context;
    public SoundPool soundPool;
    /**
     * Maps a raw resource ID to the sound ID that SoundPool.load returned for it. Adding the same
     * resource again loads it again and overwrites its entry.
     */
    public Map<Integer, Integer> effectList;
    public AudioManager audioManager;
    public Vibrator vibrator;
    public Integer usage = AudioAttributes.USAGE_NOTIFICATION;
    public Integer contentType = AudioAttributes.CONTENT_TYPE_SONIFICATION;
    /**
     * Ratio of current to maximum notification volume, from 0.0 to 1.0. For example, volume 5 of a
     * maximum 7 gives about 0.714. It is computed only in the constructor, so later volume changes
     * are not picked up.
     */
    public float volumeRate;

    /**
     * 効果音コントローラー初期化
     * @param context
     */
    public SoundEffect(Context context, Vibrator vibrator, AudioManager audioManager) {
        this.context = context;
        this.vibrator = vibrator;
        this.audioManager = audioManager;
        // 現在ボリューム取得
        this.volumeRate =
                (float)audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                        / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // init must run before addEffect, because it creates both soundPool and effectList.
        init();
    }

    /**
     * 再生リストに音声を追加する
     * @param resId
     */
    public void addEffect(int resId) {
        // SoundPool.load returns an ID at once but decodes in the background, so playing straight
        // after adding may be silent.
        effectList.put(resId, soundPool.load(context, resId, 1));
    }

    /**
     * 効果音再生
     * @param resId 効果音リソースID
     */
    public void soundEffectPlayback(int resId) {
        // 効果音設定がONの場合のみ再生
        if (SettingUtil.getSoundConfig() == 1) {
            soundPlayback(resId);
        }
        // バイブレーター設定がONで、サイレントモード以外の時だけ行う
        if (isVibrator() && SettingUtil.getVibratorConfig(vibrator.hasVibrator()) == 1) {
            vibrationPlayback();
        }
    }

    /**
     * 効果音終了処理
     */
    public void soundEffectClose() {
        soundPool.release();
    }

    /**
     * 効果音コントローラーを初期化します。
     */
    private void init() {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(contentType)
                .build();
        this.soundPool = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .setMaxStreams(1)
                .build();
        this.effectList = new HashMap<Integer, Integer>();
    }

    /**
     * 効果音を再生します。
     * @param resId 再生したいリソースID
     */
    private void soundPlayback(int resId) {
        // A resId never passed to addEffect makes get return null, and unboxing that null throws
        // NullPointerException.
        int soundId = effectList.get(resId);
        // Plays at the same volume on both channels, priority 0, no loop and normal speed.
        soundPool.play(soundId, volumeRate, volumeRate, 0, 0, 1);
    }

    /**
     * 振動を再生します。
     */
    private void vibrationPlayback() {
        // 単発バイブレーションの定義
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibes =
                    VibrationEffect.createOneShot(
                            300,
                            VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(vibes);
        } else {
            vibrator.vibrate(300);
        }
    }

    public boolean isVibrator() {
        // Only silent mode blocks vibration. Vibrate and normal ringer modes both return true.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return false;
        }
        return true;
    }
}
