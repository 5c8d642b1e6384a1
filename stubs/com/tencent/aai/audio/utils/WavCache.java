// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.audio.utils;

import com.tencent.aai.audio.data.AudioRecordDataSource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Caches recorded 16 kHz mono 16-bit PCM in a file and turns it into a WAV file. */
public class WavCache {

    /** Opens filePath/fileName for the PCM; null when it cannot be created. */
    public static DataOutputStream creatPmcFileByPath(String filePath, String fileName) {
        try {
            new File(filePath).mkdirs();
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(filePath, fileName))));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Appends the first length samples, little-endian. */
    public static void savePcmData(DataOutputStream outputStream, short[] data, int length) {
        try {
            for (int i = 0; i < length; i++) {
                outputStream.writeShort(Short.reverseBytes(data[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeDataOutputStream(DataOutputStream outputStream) {
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the PCM of filePath/fileName as a WAV file: name.pcm gives name.wav, any other name is rewritten in place. */
    public static void makePCMFileToWAVFile(String filePath, String fileName) {
        try {
            byte[] pcm = Files.readAllBytes(new File(filePath, fileName).toPath());
            int rate = AudioRecordDataSource.SAMPLE_RATE;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
            try (FileOutputStream out = new FileOutputStream(new File(filePath, fileName.replaceAll("\\.pcm$", ".wav")))) {
                out.write(header.array());
                out.write(pcm);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
