/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF header and then copying the PCM
 * bytes unchanged. buildHeader derives the RIFF size, byte rate and block alignment from the data
 * length and the given sample rate, channel count and bit depth. writeInt and writeShort produce
 * the little-endian fields that DataOutputStream, which is big-endian, would not. WavMerger relies
 * on this header being exactly 44 bytes.
 */
package com.melrivik.android.utils.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriter {
    /**
     * 将原始 PCM 数据加上 WAV 头后写入目标文件
     */
    public static void writeWavFile(String srcPcmPath, String destWavPath, int sampleRate, int channels, int bitDepth)
            throws IOException {

        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] buffer = new byte[1024];
        try {
            in = new FileInputStream(srcPcmPath);
            out = new FileOutputStream(destWavPath);
            // Both size fields in the header come from the source size, measured before copying
            // starts.
            long totalAudioLen = in.getChannel().size();
            writeHeader(out, totalAudioLen, sampleRate, channels, bitDepth);

            int len;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and rethrown. Both streams are still closed in finally, where
            // errors from close are only printed.
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入 wav 文件头
     *
     * @param out 输出文件流
     * @param totalAudioLen  音频数据总大小
     * @param sampleRate 采样率
     * @param channels 声道
     * @param bitDepth 编码位
     * @throws IOException 在写入错误时抛出异常
     */
    private static void writeHeader(FileOutputStream out, long totalAudioLen, int sampleRate, int channels, int bitDepth)
            throws IOException {
        byte[] header = buildHeader(totalAudioLen, sampleRate, channels, bitDepth);

        // The built header is exactly 44 bytes, so this writes all of it.
        out.write(header, 0, HEADER_LENGTH);
    }


    // WAV 文件格式数据标准
    private static final int HEADER_LENGTH = 44;
    /**
     * This is only the initial capacity of the header stream, which grows if needed.
     */
    private static final int BUFFER_SIZE = HEADER_LENGTH + 2048;

    /**
     * 创建音频文的格式字段
     *
     * @param pcmAudioByteCount 音频数据总大小
     * @param sampleRate        采样率
     * @param channels          音道数
     * @param bitDepth          编码位数
     * @return 44 字节的 WAV 头
     * @throws IOException 写入头数据出错时抛出异常
     */
    public static byte[] buildHeader(long pcmAudioByteCount, int sampleRate, int channels, int bitDepth)
            throws IOException {
        // 常量参数定义
        int formatPcm = 1;
        short bitsPerSample = (short) bitDepth;

        // 格式参数声明
        String riffId = "RIFF";
        // The RIFF size counts everything after its own first 8 bytes: 36 header bytes plus the
        // data. For example, 176,400 data bytes give 176,436.
        long longChunkSize = pcmAudioByteCount + 36;

        String format = "WAVE";
        String headerId = "fmt ";
        int longHeaderSize = 16;
        int fileFormat = formatPcm;
        // For 44100 Hz, 2 channels and 16 bits, byteRate is 176,400 and blockAlign is 4.
        int byteRate = sampleRate * channels * bitDepth / 8;
        int blockAlign = channels * bitDepth / 8;
        short wBitsSamplePerTime = bitsPerSample;

        String macroBlockId = "data";
        long macroBlockSize = pcmAudioByteCount;

        // 写入头操作
        ByteArrayOutputStream headStream = new ByteArrayOutputStream(BUFFER_SIZE);
        DataOutputStream headWriter = new DataOutputStream(headStream);

        // RIFF chunk
        headWriter.writeBytes(riffId);
        headWriter.write(writeInt((int) longChunkSize), 0, 4);
        // writeBytes keeps the low byte of each char, which writes these ASCII tags exactly.
        headWriter.writeBytes(format);

        // fmt chunk
        headWriter.writeBytes(headerId);
        headWriter.write(writeInt(longHeaderSize), 0, 4);
        headWriter.write(writeShort((short) fileFormat), 0, 2);
        // 声道数与块对齐只写低字节，高字节固定为 0
        headWriter.writeByte(channels);
        headWriter.writeByte(0);
        headWriter.write(writeInt(sampleRate), 0, 4);
        headWriter.write(writeInt(byteRate), 0, 4);
        headWriter.writeByte(blockAlign);
        headWriter.writeByte(0);
        headWriter.write(writeShort(wBitsSamplePerTime), 0, 2);

        // data chunk
        headWriter.writeBytes(macroBlockId);
        headWriter.write(writeInt((int) macroBlockSize), 0, 4);

        // The sections add up to 12 bytes for RIFF, 24 for fmt and 8 for data, 44 in all.
        return headStream.toByteArray();
    }

    /**
     * 写入四字节的 int 字段
     *
     * @param v 定义值
     * @return 小端字节序的值
     * @throws IOException IO异常
     */
    private static byte[] writeInt(final int v) throws IOException {
        byte[] buffer = new byte[4];
        // Least significant byte first. For example, 16 becomes 10 00 00 00.
        buffer[0] = (byte) (v >> 0);
        buffer[1] = (byte) (v >> 8);
        buffer[2] = (byte) (v >> 16);
        buffer[3] = (byte) (v >> 24);
        return buffer;
    }

    /**
     * 写入双字节的 short 字段
     *
     * @param v 定义值
     * @return 小端字节序的值
     * @throws IOException IO异常
     */
    private static byte[] writeShort(short v) throws IOException {
        byte[] buffer = new byte[2];
        // For example, 1 becomes 01 00.
        buffer[0] = (byte) (v >> 0);
        buffer[1] = (byte) (v >> 8);
        return buffer;
    }
}
