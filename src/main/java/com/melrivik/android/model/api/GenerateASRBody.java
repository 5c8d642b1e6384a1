/*
 * Request parameters as int flags and strings, plus three long values named timestamp, expired and
 * nonce.
 */
package com.melrivik.android.model.api;

public class GenerateASRBody {
    public int needvad;
    public int filter_dirty;
    public int filter_modal;
    public int filter_punc;
    public int convert_num_mode;
    public String engine_model_type;
    public String voice_id;
    public long timestamp;
    public long expired;
    public long nonce;
}
