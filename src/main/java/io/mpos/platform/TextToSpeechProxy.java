package io.mpos.platform;

/**
 * Reads texts aloud on platforms that offer speech output.
 */
public interface TextToSpeechProxy {

    /**
     * Queues the words behind whatever is being spoken.
     */
    void speak(String words);

    /**
     * Stops the current speech and drops what is queued.
     */
    void interrupt();
}
