// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.exception;

/** A failure of the recognizer (here pocketsphinx). */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
