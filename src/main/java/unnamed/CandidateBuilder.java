package unnamed;

import android.gesture.GestureLibrary;
import android.util.Log;

import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * The gesture store of the gesture list and of the keyboard, kept in one file: a framework
 * GestureLibrary (entries named by action, recognition) whose gestures are this app's Gesture,
 * saved with their action. The file holds the number of entries, then for each entry its name,
 * its number of gestures and for each gesture its action index, its key code and the gesture in
 * the framework's format (Gesture.serialize).
 */
public class CandidateBuilder extends GestureLibrary {

    private final File file;

    public CandidateBuilder(File file) {
        this.file = file;
    }

    /**
     * The gestures stored under the entry name, all of them this app's Gesture; null for an
     * unknown name.
     */
    @Override
    public ArrayList getGestures(String entryName) {
        return super.getGestures(entryName);
    }

    @Override
    public boolean save() {
        file.getParentFile().mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            Set<String> names = getGestureEntries();
            out.writeInt(names.size());
            for (String name : names) {
                ArrayList<Gesture> gestures = getGestures(name);
                out.writeUTF(name);
                out.writeInt(gestures.size());
                for (Gesture gesture : gestures) {
                    out.writeInt(gesture.getActionIndex());
                    out.writeInt(gesture.getActionId());
                    gesture.serialize(out);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e("Gestures", "Could not save the gestures in " + file, e);
            return false;
        } finally {
            StreamUtil.closeStream(out);
        }
    }

    /**
     * Replaces the gestures held by those of the file; false when the file is missing or
     * unreadable.
     */
    @Override
    public boolean load() {
        if (!file.canRead()) {
            return false;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            for (String name : new ArrayList<String>(getGestureEntries())) {
                removeEntry(name);
            }
            int entryCount = in.readInt();
            for (int i = 0; i < entryCount; i++) {
                String name = in.readUTF();
                int gestureCount = in.readInt();
                for (int j = 0; j < gestureCount; j++) {
                    int actionIndex = in.readInt();
                    int keyCode = in.readInt();
                    Gesture gesture = Gesture.deserialize(in);
                    gesture.setActionIndex(actionIndex);
                    gesture.setKeyCode(keyCode);
                    addGesture(name, gesture);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("Gestures", "Could not load the gestures from " + file, e);
            return false;
        } finally {
            StreamUtil.closeStream(in);
        }
    }
}
