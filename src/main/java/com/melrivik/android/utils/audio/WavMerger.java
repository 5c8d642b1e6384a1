/*
 * Joins several WAV files into one. It skips a fixed 44-byte header in each file and appends their
 * remaining bytes, in list order, to a temporary file next to the output. WavWriter then prefixes
 * that data with a new header built from the first file's sample rate, channel count and bit
 * depth, and the temporary file is removed.
 */
package com.melrivik.android.utils.audio;

import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class WavMerger {
    
    // WAV 文件的数据片起始位置，由于目前不做其它片的处理，所以只需要做统一偏移即可。
    private static final int HEADER_SIZE = 44;

    /**
     * 加载文件的音频信息
     *
     * @param path 音频文件的路径
     */
    private static AudioFileInfo loadAudioInfo(String path) {
        // Missing or unreadable files become null, so the caller can give up without an exception.
        if (!new File(path).exists())
            return null;
        try {
            return AudioFileInfo.read(new File(path));
        } catch (Exception e) {
            return null;
        }
    }



    public static void mergeFiles(List<File> files, File output)
            throws Exception {
        // With fewer than two inputs, nothing is written at all.
        if (files.size() < 2)
            return;
        List<AudioFileInfo> audios = new ArrayList<AudioFileInfo>();
        AudioFileInfo outputInfo = new AudioFileInfo();

        for (File f : files) {
            AudioFileInfo info = loadAudioInfo(f.getAbsolutePath());
            // One unreadable input ends the merge silently, before any output or temporary file
            // exists.
            if (info == null) {
                return;
            }
            audios.add(info);
        }

        outputInfo.setPath(output.getAbsolutePath());
        // Only the first file's format goes into the header. The other files' formats are not
        // compared with it.
        AudioFileInfo info = audios.get(0);
        int sampleRate = info.getSampleRate();
        int channel = info.getChannels();
        int sampleBits = info.getBitDepth();
        // 创建输出目标，此处并不是最终输出目标文件，而是最终的中间结果节点，所以先作一个临时文件名
        String dataPath = outputInfo.getPath() + LearnedKnowledgeResult.decodeString("");
        RandomAccessFile ra = new RandomAccessFile(dataPath, OneLoginViewConfig.decodeString(""));

        // 复制音频数据
        try {
            for (AudioFileInfo finfo : audios) {
                RandomAccessFile ro = new RandomAccessFile(finfo.getPath(), LearnedKnowledgeResult.decodeString(""));
                // 原始数据长度
                int onlyDataLenth = (int) (new File(finfo.getPath()).length() - HEADER_SIZE);
                ro.seek(HEADER_SIZE);
                copyStream(ro, ra, onlyDataLenth);
                ro.close();
            }
        } finally {
            // The temporary file is closed even if copying throws, and it is closed before
            // WavWriter reads it back.
            ra.close();
        }
        // 写入 header 并且做最终的输出
        WavWriter.writeWavFile(dataPath, outputInfo.getPath(), sampleRate, channel, sampleBits);
        // The temporary file is deleted only after writeWavFile returns. If that call throws, the
        // file stays.
        new File(dataPath).delete();
    }

    private static void copyStream(RandomAccessFile ro, RandomAccessFile ra,
                                   int onlyDataLenth) {
        // Copies at most onlyDataLenth bytes. Once fewer than 2048 bytes remain, the buffer
        // shrinks to the remainder, so 5000 bytes go as 2048, 2048 and 904. Read or write errors
        // are printed and end the copy early without telling the caller.
        int onceBlockSize = 2048;
        byte[] buffer = new byte[onceBlockSize];
        int len;
        int readed = 0;
        
        try {
            while ((len = ro.read(buffer)) != -1) {
                ra.write(buffer, 0, len);
                readed += len;
                if (onlyDataLenth - readed <= 0) {
                    return;
                }
                if (onlyDataLenth - readed < buffer.length) {
                    buffer = new byte[onlyDataLenth - readed];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String xorDecode(Object o) {
        String crypted = (String) o;
        int len = crypted.length();
        char[] str = new char[len];
        // 从末尾开始，交替使用两个掩码异或还原
        int idx = len - 1;
        // The last character and every second one before it use 0x59; the others use 0x47. Passing
        // a non-String throws ClassCastException.
        while (idx >= 0) {
            str[idx] = (char) (crypted.charAt(idx) ^ 0x59);
            int next = idx - 1;
            if (next < 0) {
                break;
            }
            idx = next - 1;
            str[next] = (char) (crypted.charAt(next) ^ 0x47);
        }
        return new String(str);
    }
}
