package com.sohu.inputmethod.engine;

import java.util.ArrayList;

/**
 * STAND-IN: this class stands in for the handwriting recognizer that SogouIME hands out
 * (getHandwritingInterface), outside code that cannot be had here. It does the small real work
 * from the strokes it is given: each stroke is classed as one of the five basic strokes by its
 * shape (1 horizontal 一, 2 vertical 丨, 3 left-falling 丿, 4 dot or right-falling 丶, 5 turning
 * 乙), and the characters of its stroke-order table are ranked against that sequence: those
 * written with exactly these strokes first (where two share them, as 十 and 丁, the one whose
 * first two strokes cross or not as written comes first), then those that begin with them.
 */
public class HandwritingRecognizerStandIn {

    /**
     * Character, stroke order; a trailing x marks a character whose first two strokes cross, a
     * trailing t one whose first two strokes only touch. Most used first.
     */
    private static final String[] TABLE = {
        "一 1", "丨 2", "丿 3", "丶 4", "乙 5",
        "二 11", "十 12x", "丁 12t", "七 15", "厂 13", "人 34", "八 34", "入 34", "儿 35", "几 35",
        "九 35", "了 52", "又 54", "力 53", "刀 53", "卜 24", "三 111", "干 112", "土 121", "工 121",
        "士 121", "大 134", "才 123", "寸 124", "下 124", "上 211", "口 251", "山 252", "小 234",
        "千 312", "川 322", "个 342", "万 153", "亡 415", "广 413", "门 425", "之 454", "子 521",
        "女 531", "王 1121", "丰 1112", "天 1134", "夫 1134", "无 1135", "元 1135", "云 1154",
        "五 1251", "木 1234", "中 2512", "日 2511", "太 1344", "手 3112", "牛 3112", "午 3112",
        "月 3511", "水 2534", "火 4334", "文 4134", "六 4134", "方 4153", "友 1354", "本 12341",
        "正 12121", "古 12251", "右 13251", "石 13251", "左 13121", "田 25121", "目 25111",
        "白 32511", "生 31121", "主 41121", "立 41431", "去 12154", "玉 11214",
    };

    /** A stroke whose extent is below this many pixels is a dot. */
    private static final float DOT_SIZE = 15f;

    /**
     * The candidates for the strokes in points: x, y pairs, each stroke ended by -1, 0 and the
     * whole by -1, -1 (GestureWindow's packing). Null when no stroke is given.
     */
    public ArrayList recognizeStroke(short[] points) {
        ArrayList<float[]> strokes = readStrokes(points);
        if (strokes.isEmpty()) {
            return null;
        }
        StringBuilder codes = new StringBuilder();
        for (float[] stroke : strokes) {
            codes.append(classify(stroke));
        }
        String written = codes.toString();
        char relation = strokes.size() >= 2 ? (cross(strokes.get(0), strokes.get(1)) ? 'x' : 't') : ' ';

        ArrayList<String> exact = new ArrayList<String>();
        ArrayList<String> exactOther = new ArrayList<String>();
        ArrayList<String> longer = new ArrayList<String>();
        for (String entry : TABLE) {
            String character = entry.substring(0, entry.indexOf(' '));
            String order = entry.substring(entry.indexOf(' ') + 1);
            char mark = ' ';
            if (order.endsWith("x") || order.endsWith("t")) {
                mark = order.charAt(order.length() - 1);
                order = order.substring(0, order.length() - 1);
            }
            if (order.equals(written)) {
                if (mark == ' ' || mark == relation) {
                    exact.add(character);
                } else {
                    exactOther.add(character);
                }
            } else if (order.startsWith(written)) {
                longer.add(character);
            }
        }
        ArrayList result = new ArrayList();
        result.addAll(exact);
        result.addAll(exactOther);
        result.addAll(longer);
        return result;
    }

    private static ArrayList<float[]> readStrokes(short[] points) {
        ArrayList<float[]> strokes = new ArrayList<float[]>();
        int start = 0;
        for (int i = 0; i + 1 < points.length; i += 2) {
            if (points[i] == -1) {
                if (i > start) {
                    float[] stroke = new float[i - start];
                    for (int k = start; k < i; k++) {
                        stroke[k - start] = points[k];
                    }
                    strokes.add(stroke);
                }
                if (points[i + 1] == -1) {
                    break;
                }
                start = i + 2;
            }
        }
        return strokes;
    }

    /**
     * The basic stroke a stroke (x, y pairs, y growing downwards) is: a short one is a dot, one
     * whose path is much longer than the line from its start to its end turns, else its
     * direction decides.
     */
    private static char classify(float[] stroke) {
        float minX = stroke[0], maxX = stroke[0], minY = stroke[1], maxY = stroke[1];
        float length = 0;
        for (int i = 2; i + 1 < stroke.length; i += 2) {
            minX = Math.min(minX, stroke[i]);
            maxX = Math.max(maxX, stroke[i]);
            minY = Math.min(minY, stroke[i + 1]);
            maxY = Math.max(maxY, stroke[i + 1]);
            length += (float) Math.hypot(stroke[i] - stroke[i - 2], stroke[i + 1] - stroke[i - 1]);
        }
        if (Math.max(maxX - minX, maxY - minY) < DOT_SIZE) {
            return '4';
        }
        float dx = stroke[stroke.length - 2] - stroke[0];
        float dy = stroke[stroke.length - 1] - stroke[1];
        if (length > 1.25f * Math.hypot(dx, dy)) {
            return '5';
        }
        if (Math.abs(dy) <= 0.4f * Math.abs(dx)) {
            return '1';
        }
        if (Math.abs(dx) <= 0.4f * Math.abs(dy)) {
            return '2';
        }
        if (dy < 0) {
            // A rising stroke (提) counts as horizontal.
            return '1';
        }
        return dx < 0 ? '3' : '4';
    }

    /**
     * Whether the lines from start to end of the two strokes cross away from their ends (as in
     * 十), rather than touching at an end (as in 丁).
     */
    private static boolean cross(float[] a, float[] b) {
        float ax = a[0], ay = a[1], adx = a[a.length - 2] - ax, ady = a[a.length - 1] - ay;
        float bx = b[0], by = b[1], bdx = b[b.length - 2] - bx, bdy = b[b.length - 1] - by;
        float denominator = adx * bdy - ady * bdx;
        if (denominator == 0) {
            return false;
        }
        float t = ((bx - ax) * bdy - (by - ay) * bdx) / denominator;
        float u = ((bx - ax) * ady - (by - ay) * adx) / denominator;
        return t > 0.15f && t < 0.85f && u > 0.15f && u < 0.85f;
    }
}
