// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechRecognizer): the offline grammar recognizer.
// There is no native engine here: init and grammar builds succeed (the grammar id is read from the BNF
// "!grammar NAME;" line), and what the microphone would hear is delivered by a test through speak().
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {
    /** Engine error: the grammar text has no "!grammar NAME;" declaration. */
    public static final int ERROR_GRAMMAR_INVALID = 23108;

    private static final Pattern GRAMMAR_NAME = Pattern.compile("!grammar\\s+([^;\\s]+)\\s*;");
    private static SpeechRecognizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;
    private int sessionCount;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        if (initListener != null) {
            instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return instance;
    }

    /** The recognizer made by createRecognizer, or null once destroyed (tests use it to speak). */
    public static synchronized SpeechRecognizer getRecognizer() {
        return instance;
    }

    /** Sets one engine parameter; "params" with a null value clears all of them. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            if (value == null) {
                parameters.clear();
            }
            return true;
        }
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener grammarListener) {
        Matcher m = GRAMMAR_NAME.matcher(grammarContent == null ? "" : grammarContent);
        final String grammarId = m.find() ? m.group(1) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (grammarListener == null) return;
                if (grammarId == null) {
                    grammarListener.onBuildFinish(null, new SpeechError(ERROR_GRAMMAR_INVALID, "grammar has no name"));
                } else {
                    grammarListener.onBuildFinish(grammarId, null);
                }
            }
        });
        return 0;
    }

    public int startListening(RecognizerListener recognizerListener) {
        this.listener = recognizerListener;
        this.listening = true;
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        listener = null;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    /**
     * Test hook: the user says {@code word}, recognized with confidence {@code score} (0..100), in the
     * current listening session. The session then ends like a real one-shot session: begin of speech,
     * end of speech, then the final json result (top-level "sc" and "w", plus the "ws" word list).
     * Returns false when the recognizer is not listening.
     */
    public boolean speak(String word, int score) {
        if (!listening || listener == null) {
            return false;
        }
        final RecognizerListener target = listener;
        listening = false;
        sessionCount++;
        final String json;
        try {
            JSONObject cw = new JSONObject().put("w", word).put("sc", score);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            json = new JSONObject()
                    .put("sn", sessionCount)
                    .put("ls", true)
                    .put("bg", 0)
                    .put("ed", 0)
                    .put("ws", new JSONArray().put(ws))
                    .put("sc", score)
                    .put("w", word)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onBeginOfSpeech();
                target.onEndOfSpeech();
                target.onResult(new RecognizerResult(json), true);
            }
        });
        return true;
    }
}
