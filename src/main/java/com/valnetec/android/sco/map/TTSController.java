/*
 * Wraps one shared Android TextToSpeech engine behind a lazily created singleton. init() starts
 * the engine asynchronously. onInit selects Chinese, marks the engine ready and speaks any texts
 * that were queued while it started. playText adds speech behind whatever is already playing and
 * creates the engine on first use. stopSpeaking mutes output until startSpeaking is called, and
 * destroy shuts the engine down and drops the singleton, so the next getInstance builds a new
 * controller.
 */
package com.valnetec.android.sco.map;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报：对 Android TextToSpeech 的单例封装
 */
public class TTSController implements TextToSpeech.OnInitListener {
    private static final String TAG = TTSController.class.getName();

    private static TTSController ttsManager;

    private Context mContext;
    private TextToSpeech mTts;
    // stopSpeaking 之后不再播报，直到 startSpeaking
    private boolean isSpeaking = true;
    // 引擎初始化完成前播报失败的文字，初始化成功后依次播报
    private final List<String> mPendingTexts = new ArrayList<>();
    private boolean mReady;

    private TTSController(Context context) {
        // Keeps the application context when one exists, so the long-lived singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance until destroy
     * clears it.
     */
    public static synchronized TTSController getInstance(Context context) {
        if (ttsManager == null) {
            ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    /**
     * 创建语音引擎
     */
    public void init() {
        // Repeated calls create no second engine while one exists.
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, this);
        }
    }

    @Override
    public void onInit(int status) {
        // The null check covers destroy running before the engine reported back.
        if (status == TextToSpeech.SUCCESS && mTts != null) {
            int result = mTts.setLanguage(Locale.CHINA);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "不支持中文语音播报");
            }
            // The engine is marked ready even when Chinese data is missing, so queued texts are
            // still handed to it.
            mReady = true;
            for (String pending : mPendingTexts) {
                mTts.speak(pending, TextToSpeech.QUEUE_ADD, null);
            }
            mPendingTexts.clear();
        } else {
            Log.e(TAG, "语音引擎初始化失败:" + status);
        }
    }

    /**
     * 播报文字，排在正在播报的文字之后
     */
    public void playText(String text) {
        if (TextUtils.isEmpty(text) || !isSpeaking) {
            return;
        }
        if (mTts == null) {
            init();
        }
        // Before the engine has bound, speak returns ERROR. Such texts are kept and spoken from
        // onInit. Once the engine is ready, a failed text is not queued again.
        if (mTts.speak(text, TextToSpeech.QUEUE_ADD, null) == TextToSpeech.ERROR && !mReady) {
            mPendingTexts.add(text);
        }
    }

    public void startSpeaking() {
        isSpeaking = true;
    }

    public void stopSpeaking() {
        isSpeaking = false;
        // Pending texts are dropped too, so muted messages are not spoken when initialisation
        // finishes later.
        mPendingTexts.clear();
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * 释放语音引擎，之后 getInstance 会重新创建
     */
    public void destroy() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
            mReady = false;
        }
        // Uses the same class lock as the synchronized getInstance, so clearing the instance and
        // creating a new one cannot interleave.
        synchronized (TTSController.class) {
            ttsManager = null;
        }
    }
}
