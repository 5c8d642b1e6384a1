// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.model.type;

/** The recognition settings; the app keeps the defaults. */
public class AudioRecognizeConfiguration {

    public static class Builder {
        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration();
        }
    }
}
