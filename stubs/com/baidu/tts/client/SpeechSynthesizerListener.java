/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client): the listener the synthesizer reports to.
 * It hears when each utterance starts and when it finishes, by the utterance id given to speak().
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
