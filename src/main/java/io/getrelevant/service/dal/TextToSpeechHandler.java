package io.getrelevant.service.dal;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 *  Text to Speech Handling and related interfaces
 */
public class TextToSpeechHandler implements TextToSpeech.OnInitListener {

    private static TextToSpeechHandler instance= null;
    // Singleton constructor.
    protected TextToSpeechHandler(){};

    /**
     * Interface to Android Text To Speech Interface
     */
    private TextToSpeech mTts;
    private Context mCtx = null;
    protected String TAG = "TextToSpeechHandler";

    public TextToSpeechHandler setContext(Context mCtx) {
        this.mCtx = mCtx;
        return this;
    }

    /**
     * Returns the single TextToSpeechHandler instance, creating it on first use.
     *
     * @return An instance of this Service
     */
    public static TextToSpeechHandler getInstance() {
        if(instance == null) {
            instance = new TextToSpeechHandler();
        }
        return instance;
    }

    /**
     * Called by the service manager when there is a need to start this service.
     */
    public void start() {
        Log.i(TAG, "start().");

        //Initialize the Text to Speech Service
        mTts = new TextToSpeech(mCtx, this);
    }

    /**
     * Stops and shuts down Text to Speech handlers
     */
    public void stop(){
        Log.i(TAG,"stop().");
        if (mTts != null){
            mTts.stop();
            mTts.shutdown();
            mTts=null;
        }
    }

    /**
     * Text to Speech initializations and readiness check
     * @param status    Status flag for TTS.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            //Set locale to default of user's device.
            mTts.setLanguage(Locale.getDefault());
        } else {
            mTts = null;
            Log.e(TAG, "Error initializign Text to Speech engine");
        }
    }

    /**
     *  Queues the given text to be spoken
     * @param text Convert supported strings to speech
     * @return Current TextToSpeechHandler instance
     */
    public TextToSpeechHandler speak(String text ) {
        if ((text != null) && (mTts != null)) {
            mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
            Log.i(TAG, "Speaking : " + text);
        }
        return this;
    }

    /**
     *  Stops any ongoing speech
      * @return Current TextToSpeechHandler instance
     */
    public TextToSpeechHandler stopSpeaking() {
        if(mTts != null) {
            mTts.stop();
        }
        return this;
    }
}
