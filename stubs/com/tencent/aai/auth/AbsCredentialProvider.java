// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library: recognition runs
// on the machine through Debian's pocketsphinx (see AAIClient).
package com.tencent.aai.auth;

/** Signs a recognition request; the app asks its own server for the signature. */
public interface AbsCredentialProvider {
    String getAudioRecognizeSign(String url);
}
