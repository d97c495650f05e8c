/*
 * Robolectric test that writes one second of a 16-bit 440 Hz tone to a PCM file in native byte
 * order. It encodes and decodes that file with SpeexIMEInterface, once with speech set to true and
 * once with it false. For each mode it checks the size of the encoded file, the length of the
 * decoded one and how closely the output follows the input.
 */
package com.sohu.inputmethod.voice.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeexIMEInterfaceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** One second of a 440 Hz tone at 16 kHz goes through both codecs, file to file, and comes back. */
    @Test
    public void toneIsCompressedAndDecodesBackCloseToTheInput() throws Exception {
        SpeexIMEInterface speex = SpeexIMEInterface.getInterface(RuntimeEnvironment.getApplication());
        short[] tone = new short[16000];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        // Two bytes per sample gives a 32000-byte file.
        ByteBuffer pcm = ByteBuffer.allocate(tone.length * 2).order(ByteOrder.nativeOrder());
        pcm.asShortBuffer().put(tone);
        File in = dir.newFile("tone.pcm");
        Files.write(in.toPath(), pcm.array());

        for (boolean speech : new boolean[] {true, false}) {
            File encoded = new File(dir.getRoot(), speech + "_encoded.pcm");
            File decoded = new File(dir.getRoot(), speech + "_decoded.pcm");
            assertTrue(speex.encodeToRaw(in.getPath(), encoded.getPath(), speech));
            // For the 32000-byte input, the encoded file must be under 4000 bytes.
            assertTrue(encoded.length() > 0 && encoded.length() < in.length() / 8);
            assertTrue(speex.decodeFromRaw(encoded.getPath(), decoded.getPath(), speech));
            byte[] bytes = Files.readAllBytes(decoded.toPath());
            assertEquals(in.length(), bytes.length);
            short[] out = new short[tone.length];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
            // The codec delays its output, so the best normalised correlation over a few frames' lag counts.
            double best = 0;
            // The lag tried runs up to 640 samples, which is 40 ms at 16 kHz.
            for (int lag = 0; lag < 640; lag++) {
                double xy = 0, xx = 0, yy = 0;
                for (int i = 0; i + lag < out.length; i++) {
                    xy += tone[i] * (double) out[i + lag];
                    xx += tone[i] * (double) tone[i];
                    yy += out[i + lag] * (double) out[i + lag];
                }
                // The +1 avoids dividing by zero when the output is silent. Because best starts at
                // 0, negative correlations never count.
                best = Math.max(best, xy / Math.sqrt(xx * yy + 1));
            }
            assertTrue("speech=" + speech + " correlation " + best, best > 0.9);
        }
    }
}
