/*
 * Holds the format of one audio file: path, name, gain, channel count, sample rate, bit depth and
 * a duration, with defaults of 1, 2 channels, 44100 Hz and 16 bits. The static read opens a file
 * with the platform MediaExtractor and picks the first track whose MIME string starts with a given
 * prefix. It then fills a new instance from that track's MediaFormat, using fixed values for keys
 * the track lacks. WavMerger calls read to learn the format it writes into a merged header.
 */
package com.melrivik.android.utils.audio;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.utils.StudyTimer;

import java.io.File;
import java.io.FileInputStream;

/**
 * 记录音频文件的基本信息
 */
public class AudioFileInfo {
    /**
     * 音频文件的路径
     */
    private String path;

    /**
     * 音频文件的名称
     */
    private String name;

    /**
     * 音频文件舒音量 （用于调节音量）
     */
    private float volume = 1;

    /**
     * 音频文件的声道数
     */
    private int channels = 2;

    /**
     * 音频文件的采样率
     */
    private int sampleRate = 44100;

    /**
     * 音频文件的采样位
     */
    private int bitDepth = 16;

    /**
     * 音频文件的时长
     */
    private int duration;

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the volume
     */
    public float getVolume() {
        return volume;
    }

    /**
     * @param volume the volume to set
     */
    public void setVolume(float volume) {
        // Defaults to 1, and read never changes it.
        this.volume = volume;
    }

    /**
     * @return the channels
     */
    public int getChannels() {
        return channels;
    }

    /**
     * @param channels the channels to set
     */
    public void setChannels(int channels) {
        this.channels = channels;
    }

    /**
     * @return the sampleRate
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * @param sampleRate the sampleRate to set
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * @return the bitDepth
     */
    public int getBitDepth() {
        return bitDepth;
    }

    /**
     * @param bitDepth the bitDepth to set
     */
    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads the format of the first matching track. Throws when no track matches, or when both
     * ways of opening the file fail.
     */
    public static AudioFileInfo read(File file) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // Opening by path is tried first. If that throws, the trace is printed and the file is
            // opened again through a FileInputStream descriptor, and any failure there goes to the
            // caller.
            extractor.setDataSource(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            FileInputStream fis = new FileInputStream(file);
            extractor.setDataSource(fis.getFD());
        }
        int numTracks = extractor.getTrackCount();
        MediaFormat format = null;
        int i;
        // The loop leaves i at the first matching track and selects that track. Without a match, i
        // ends equal to numTracks.
        for (i = 0; i < numTracks; ++i) {
            format = extractor.getTrackFormat(i);
            String mime = format.getString(LoginBody.decodeXorString(""));
            if (mime.startsWith(StudyTimer.unscramble(""))) {
                extractor.selectTrack(i);
                break;
            }
        }
        // i equal to numTracks means no track matched, which includes a file with no tracks. In
        // that case format is never read below.
        if (i == numTracks)
            throw new Exception(LoginBody.decodeXorString("")
                    + file);
        AudioFileInfo result = new AudioFileInfo();
        result.name = file.getName();
        result.path = file.getAbsolutePath();

        // A missing key falls back to 44100 Hz.
        if (format.containsKey(StudyTimer.unscramble("")))
            result.sampleRate = format.getInteger(LoginBody.decodeXorString(""));
        else
            result.sampleRate = 44100;

        // A track without this key is treated as mono here, unlike the field default of 2.
        if (format.containsKey(StudyTimer.unscramble("")))
            result.channels = format.getInteger(LoginBody.decodeXorString(""));
        else
            result.channels = 1;

        // The long value is divided by 1000 in float and truncated to int. For example, 3,500,700
        // gives 3500.
        result.duration = (int) (format.getLong(StudyTimer.unscramble(""))/1000f);

        // A missing encoding key is treated as 16-bit PCM.
        int sampleBit = format.containsKey(LoginBody.decodeXorString("")) ?
                format.getInteger(StudyTimer.unscramble("")) : AudioFormat.ENCODING_PCM_16BIT;

        // Maps the platform PCM encoding constant to bits per sample: 8-bit gives 8, float gives
        // 32, and every other encoding gives 16.
        switch (sampleBit) {
            case AudioFormat.ENCODING_PCM_8BIT:
                result.bitDepth = 8;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                result.bitDepth = 32;
                break;
            default:
                result.bitDepth = 16;
        }

        // The extractor is released only after every value has been copied into the result.
        extractor.release();
        return result;
    }
}
