// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.exception;

/** A failure on this side: the microphone or the audio file. */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
