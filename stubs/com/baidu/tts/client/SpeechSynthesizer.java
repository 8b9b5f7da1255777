/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizer): there is no voice engine
 * here, so it "speaks" silently. Utterances are queued and played one at a time on a Handler of the
 * main thread: each is reported to the listener as started, and as finished after a speaking time
 * derived from its length and the PARAM_SPEED setting. pause() freezes the current utterance's
 * remaining time and resume() continues it; stop() drops the current utterance and the queue without
 * reporting them.
 */
package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Voice of the speaker; kept with the other parameters (it does not change the silent pace). */
    public static final String PARAM_SPEAKER = "per";
    /** Speaking speed, 0 (slowest) to 15 (fastest), 5 by default. */
    public static final String PARAM_SPEED = "spd";

    private static final int DEFAULT_SPEED = 5;
    private static final int MAX_SPEED = 15;
    /** At speed 5 one character takes 220 ms, about four and a half characters a second. */
    private static final long CHAR_TIME_FACTOR = 2200;
    private static final long MIN_UTTERANCE_MS = 300;

    private static SpeechSynthesizer instance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    private final Map<String, String> params = new HashMap<>();
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private Handler handler;

    private String currentId;
    private long remainingMs;
    private boolean started;
    private boolean paused;
    /** Uptime when the finish of the current utterance was scheduled; -1 while none is. */
    private long scheduledAt = -1;

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            String id = currentId;
            if (id == null || paused || started) {
                return;
            }
            started = true;
            if (listener != null) {
                listener.onSpeechStart(id);
            }
            // The listener may have stopped or paused speech meanwhile.
            if (id == currentId && !paused && scheduledAt < 0) {
                scheduleFinish();
            }
        }
    };

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            String id = currentId;
            if (id == null) {
                return;
            }
            currentId = null;
            started = false;
            scheduledAt = -1;
            if (listener != null) {
                listener.onSpeechFinish(id);
            }
            // The listener may already have queued and started the next utterance.
            if (currentId == null && !paused) {
                next();
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        if (key == null) {
            return -1;
        }
        params.put(key, value);
        return 0;
    }

    /** Returns 0 when ready; -1 when there is no main thread to play on. */
    public int initTts() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return -1;
        }
        if (handler == null) {
            handler = new Handler(looper);
        }
        return 0;
    }

    /** Queues one utterance. Returns 0, or -1 before initTts() and for a missing text or id. */
    public int speak(String text, String utteranceId) {
        if (handler == null || text == null || utteranceId == null) {
            return -1;
        }
        queue.add(new String[]{text, utteranceId});
        if (currentId == null && !paused) {
            next();
        }
        return 0;
    }

    public int pause() {
        if (handler == null || paused) {
            return 0;
        }
        paused = true;
        if (scheduledAt >= 0) {
            handler.removeCallbacks(finishRunnable);
            long spoken = SystemClock.uptimeMillis() - scheduledAt;
            remainingMs = Math.max(0, remainingMs - spoken);
            scheduledAt = -1;
        }
        return 0;
    }

    public int resume() {
        if (handler == null || !paused) {
            return 0;
        }
        paused = false;
        if (currentId == null) {
            next();
        } else if (!started) {
            handler.post(startRunnable);
        } else if (scheduledAt < 0) {
            scheduleFinish();
        }
        return 0;
    }

    public int stop() {
        if (handler != null) {
            handler.removeCallbacks(startRunnable);
            handler.removeCallbacks(finishRunnable);
        }
        queue.clear();
        currentId = null;
        started = false;
        paused = false;
        scheduledAt = -1;
        return 0;
    }

    /** Stops and forgets everything; the next getInstance() makes a fresh synthesizer. */
    public void release() {
        stop();
        listener = null;
        handler = null;
        params.clear();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void next() {
        String[] utterance = queue.poll();
        if (utterance == null) {
            return;
        }
        currentId = utterance[1];
        remainingMs = speakingTime(utterance[0]);
        started = false;
        scheduledAt = -1;
        // Reported from the Handler, never from inside speak(), as an engine would.
        handler.post(startRunnable);
    }

    private void scheduleFinish() {
        scheduledAt = SystemClock.uptimeMillis();
        handler.postDelayed(finishRunnable, remainingMs);
    }

    private long speakingTime(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                chars++;
            }
        }
        long perChar = CHAR_TIME_FACTOR / (speed() + 5);
        return Math.max(MIN_UTTERANCE_MS, chars * perChar);
    }

    private int speed() {
        String value = params.get(PARAM_SPEED);
        if (value == null) {
            return DEFAULT_SPEED;
        }
        try {
            return Math.max(0, Math.min(MAX_SPEED, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return DEFAULT_SPEED;
        }
    }
}
