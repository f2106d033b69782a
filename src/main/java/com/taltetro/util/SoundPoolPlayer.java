/*
 * Loads one beep sound into a SoundPool at construction and plays it on demand through playAlert.
 */
package com.taltetro.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.taltetro.mobilepos.R;

public class SoundPoolPlayer {
    private SoundPool mSoundPool;
    private int mSoundIDAlert = 0;

    private Context mContext;

    public SoundPoolPlayer(Context context){
        // 这样就是默认音量大小了
        mContext = context;
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundIDAlert = mSoundPool.load(mContext, R.raw.beep3, 1);// 载入音频流
    }

    public void playAlert(){
        if(mSoundIDAlert != 0){
            // Full volume on both channels, priority 1, no loop, normal playback rate.
            mSoundPool.play(mSoundIDAlert, 1, 1, 1, 0, 1);
        }
        else {
            Log.e("#", "警告音播放失败");
        }
    }
}
