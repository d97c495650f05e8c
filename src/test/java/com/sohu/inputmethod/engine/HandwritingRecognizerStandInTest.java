package com.sohu.inputmethod.engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class HandwritingRecognizerStandInTest {

    /** The first candidate follows the strokes' shapes and, for two strokes, whether they cross. */
    @Test
    public void tellsStrokesApart() {
        HandwritingRecognizerStandIn recognizer = new HandwritingRecognizerStandIn();
        short[] horizontal = {10, 50, 60, 52, 110, 51};
        short[] vertical = {60, 0, 61, 50, 60, 100};
        short[] verticalFromTop = {60, 50, 61, 80, 60, 120};
        short[] dot = {50, 50, 55, 56};
        assertEquals("一", first(recognizer.recognizeStroke(pack(horizontal))));
        assertEquals("丨", first(recognizer.recognizeStroke(pack(vertical))));
        assertEquals("丶", first(recognizer.recognizeStroke(pack(dot))));
        assertEquals("十", first(recognizer.recognizeStroke(pack(horizontal, vertical))));
        assertEquals("丁", first(recognizer.recognizeStroke(pack(horizontal, verticalFromTop))));
        assertEquals("二", first(recognizer.recognizeStroke(pack(horizontal, new short[] {20, 90, 100, 91}))));
    }

    private static Object first(ArrayList candidates) {
        return candidates.get(0);
    }

    /** GestureWindow's packing: each stroke ends with -1, 0, the whole with -1, -1, -1. */
    private static short[] pack(short[]... strokes) {
        short[] points = new short[2005];
        int j = 0;
        for (short[] stroke : strokes) {
            for (short value : stroke) {
                points[j++] = value;
            }
            points[j++] = -1;
            points[j++] = 0;
        }
        points[j] = -1;
        points[j + 1] = -1;
        points[j + 2] = -1;
        return points;
    }
}
