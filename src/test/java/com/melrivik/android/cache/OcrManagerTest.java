package com.melrivik.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.melrivik.android.SignedIn;
import com.melrivik.android.cache.model.PageList;
import com.melrivik.android.cache.model.Size;
import com.melrivik.server.OcrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.List;

/** OcrManager on the OCR stand-in, with an image of two printed lines ("HELLO WORLD", "PRINTED TEXT"). */
@RunWith(RobolectricTestRunner.class)
public class OcrManagerTest {

    @Test
    public void findsThePrintedLinesAndWordsOfAnImage() throws Exception {
        OcrServer.start();
        String image;
        try (InputStream png = getClass().getResourceAsStream("printed.png")) {
            image = Base64.encodeToString(png.readAllBytes(), Base64.DEFAULT);
        }

        PageList lines = SignedIn.call(callback -> OcrManager.getInstance().recognizeText(image, false, callback));
        assertEquals(2, lines.pages.size());
        assertTrue(ImageCache.getInstance().getResultJson().contains("HELLO"));
        // the first line was printed from x 30 with its baseline at y 70: its corners, clockwise from the top left
        List<Size> corners = lines.pages.get(0).points;
        assertTrue(Math.abs(corners.get(0).x - 32) < 8 && Math.abs(corners.get(0).y - 40) < 8);
        assertEquals(corners.get(0).y, corners.get(1).y);
        assertTrue(corners.get(1).x > 250 && corners.get(2).y > 60 && corners.get(3).x == corners.get(0).x);

        PageList words = SignedIn.call(callback -> OcrManager.getInstance().recognizeDocument(image, true, callback));
        assertEquals(4, words.pages.size());
    }
}
