package com.sohu.inputmethod.gesture;

import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.GestureCreator;

/**
 * A gesture of the gesture list: the framework's gesture (strokes, bounds, path, thumbnail) with
 * the action it is mapped to, the position of the action in the editor's list and the key code
 * the action sends.
 */
public class Gesture extends android.gesture.Gesture {

    public static final Parcelable.Creator CREATOR = new GestureCreator();

    private long id = super.getID();
    private int actionIndex;
    private int keyCode;

    public static void setGestureId(Gesture gesture, long id) {
        gesture.id = id;
    }

    @Override
    public long getID() {
        return id;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * The action the gesture performs: the key code it sends.
     */
    public int getActionId() {
        return keyCode;
    }

    /**
     * Writes the gesture in the framework's format: its id, the number of strokes, then each
     * stroke's number of points and its points (x, y, time). The framework writes the strokes; the
     * id written is this gesture's.
     */
    public void serialize(DataOutputStream out) throws IOException {
        Parcel parcel = Parcel.obtain();
        super.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        parcel.readLong();
        byte[] data = parcel.createByteArray();
        parcel.recycle();
        out.writeLong(id);
        // The framework's bytes start with its own 8-byte id.
        out.write(data, 8, data.length - 8);
    }

    /**
     * Reads a gesture written in the framework's format (see serialize).
     */
    public static Gesture deserialize(DataInputStream in) throws IOException {
        Gesture gesture = new Gesture();
        gesture.id = in.readLong();
        int strokeCount = in.readInt();
        for (int i = 0; i < strokeCount; i++) {
            int pointCount = in.readInt();
            ArrayList<GesturePoint> points = new ArrayList<GesturePoint>(pointCount);
            for (int j = 0; j < pointCount; j++) {
                points.add(new GesturePoint(in.readFloat(), in.readFloat(), in.readLong()));
            }
            gesture.addStroke(new GestureStroke(points));
        }
        return gesture;
    }
}
