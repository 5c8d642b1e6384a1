/*
 * Checks that AppFileUtils.readText joins text that arrives split across two streams, given the
 * total length in bytes.
 */
package com.melrivik.android.newpackge.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppFileUtilsTest {

    @Test
    public void textArrivingInPartsIsReadWhole() {
        // The length passed counts bytes, not characters: each of the two CJK characters takes
        // three bytes in UTF-8.
        byte[] first = "{\"title\":\"问卷\",".getBytes(StandardCharsets.UTF_8);
        byte[] second = "\"options\":[]}".getBytes(StandardCharsets.UTF_8);
        SequenceInputStream in = new SequenceInputStream(
                new ByteArrayInputStream(first), new ByteArrayInputStream(second));

        assertEquals("{\"title\":\"问卷\",\"options\":[]}",
                AppFileUtils.readText(in, first.length + second.length));
    }
}
