package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Array;

public class CorrectionTable {
    private int[][] distances;
    private char[][] neighbors;
    private char[] tempBuffer;

    public CorrectionTable() {
        this.initTempBuffer();
        this.initDistances();
        this.initNeighbors();
    }

    private void initTempBuffer() {
        this.tempBuffer = new char[21];
        for (int i = 0; i < this.tempBuffer.length; i++) {
            this.tempBuffer[i] = '\u0000';
        }
    }

    private void initDistances() {
    	int[] dimension = {26, 26};
        this.distances = (int[][]) Array.newInstance(int.class, dimension);
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                if (i == j) {
                    this.distances[i][j] = 100;
                } else {
                    this.distances[i][j] = -1;
                }
            }
        }
    }

    private void initNeighbors() {
    	int[] dimension = {26, 26};
        this.neighbors = (char[][]) Array.newInstance(char.class, dimension);
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                this.neighbors[i][j] = '\u0000';
            }
        }
    }

    // each known pair is stored as its weight followed by the neighbouring letter
    private void buildNeighbors() {
        for (int i = 0; i < 26; i++) {
            int e = 0;
            for (int j = 0; e < 26 && j < 26; j++) {
                if (this.distances[i][j] != -1) {
                    int h = e + 1;
                    this.neighbors[i][e] = (char) this.distances[i][j];
                    e = h + 1;
                    this.neighbors[i][h] = (char) (j + 97);
                    e += 1;
                }
            }
        }
    }

    // lines look like "a#b,10|c,20|...", ending with a newline
    public void loadCorrections(Context c, String filename) {
        try {
            InputStream f = c.getAssets().open(filename);
            byte[] buffer = new byte[110];
            int e = 0;
            while (true) {
                int a = f.read();
                if (a == -1) {
                    break;
                } else {
                    buffer[e] = (byte) a;
                    e++;
                    if (a == 10) {
                        String s = new String(buffer, 0, e);
                        if (!s.trim().equals("")) {
                            int i = s.indexOf("#");
                            int l = s.substring(0, i).charAt(0) - 97;
                            s = s.substring(i + 1);
                            while (s.indexOf("|") != -1) {
                                int j = s.indexOf(",");
                                int n = s.substring(0, j).charAt(0) - 97;
                                s = s.substring(j + 1);
                                j = s.indexOf("|");
                                int k = Integer.parseInt(s.substring(0, j));
                                s = s.substring(j + 1);
                                this.distances[l][n] = k;
                            }
                            int m = s.indexOf(",");
                            int n = s.substring(0, m).charAt(0) - 97;
                            int k = Integer.parseInt(s.substring(m + 1, s.length() - 1));
                            this.distances[l][n] = k;
                            e = 0;
                        } else {
                            break;
                        }
                    }
                }
            }
            this.buildNeighbors();
        } catch (Exception e) {
            Log.d("CorrectInterface  ERROR", e.toString());
        }
    }

    public char[] getNeighbors(int a) {
        return this.neighbors[a - 97];
    }
}
