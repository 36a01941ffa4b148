package com.ellavo.gui;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4228;
import net.minecraft.class_7923;

/**
 * Plays ogg sound-effect data. The ogg bytes are decoded from an in-memory
 * stream with the game's decoder and played on a Java sound line.
 */
public final class SoundPreview {
    private static volatile SourceDataLine line;
    private static volatile String playing;
    private static volatile long playingUntil;

    /** The worker that decoded (or is streaming) the current track, if any. */
    private static volatile Thread worker;

    private SoundPreview() {}

    /** Event/pack id currently playing, or null. */
    public static String playing() { return System.currentTimeMillis() < playingUntil ? playing : null; }

    /** Decode and play in-memory .ogg bytes (an asset from a loaded pack). */
    public static void play(String id, Supplier<byte[]> ogg) {
        // Only one preview plays at a time, so the previous line and worker are stopped first.
        stop();
        playing = id;
        // A provisional 10 second window until decoding reveals the clip's real length.
        playingUntil = System.currentTimeMillis() + 10_000;
        // Volume from the game's sound options, applied to the PCM ourselves.
        float volume = class_310.method_1551().field_1690.method_71978(class_3419.field_15250);

        Thread t = new Thread(() -> {
            try {
                byte[] bytes = ogg.get();
                // A null supplier result ends the worker silently and leaves the provisional
                // window in place.
                if (bytes == null) return;

                // Decode on this worker thread, not the game thread -- it blocks
                // while it works.
                AudioFormat fmt;
                byte[] pcm;
                try (class_4228 decoder = new class_4228(new ByteArrayInputStream(bytes))) {
                    fmt = decoder.method_19719();
                    ByteBuffer buf = decoder.method_59757();
                    pcm = new byte[buf.remaining()];
                    buf.get(pcm);
                }
                scale(pcm, fmt, volume);
                // A later play or stop has replaced worker, so this decoded clip is dropped
                // instead of playing over the newer one.
                if (worker != Thread.currentThread()) return; // superseded while decoding

                // Report "playing" for the real length of the clip.
                float seconds = pcm.length / (fmt.getFrameSize() * fmt.getFrameRate());
                playingUntil = System.currentTimeMillis() + (long) (seconds * 1000) + 100;

                SourceDataLine dl = AudioSystem.getSourceDataLine(fmt);
                // Published before opening so that stop() on another thread can close the line and
                // end the blocking write.
                line = dl;
                dl.open(fmt);
                dl.start();
                dl.write(pcm, 0, pcm.length); // blocks until all queued
                dl.drain();
                dl.close();
            } catch (Throwable e) {
                // A write cut short by stop() or a newer play leaves the state they set alone.
                if (worker == Thread.currentThread()) playingUntil = 0; // fall straight back to "not playing"
            } finally {
                // Only the current worker clears the shared reference, and only once the line is
                // closed, so a line that is still open or a newer worker's stays reachable by stop().
                SourceDataLine l = line;
                if (worker == Thread.currentThread() && l != null && !l.isOpen()) line = null;
            }
        }, "Ellavo-sound-preview");
        // Daemon, so a playing preview never keeps the JVM alive.
        t.setDaemon(true);
        // Set before start so the superseded check in the worker sees its own thread.
        worker = t;
        t.start();
    }

    /**
     * Fire the registered in-game sound event through the game's sound manager.
     * Returns false if there is no event id or the registry doesn't know it.
     */
    public static boolean playInGame(String id, String eventId) {
        if (eventId == null) return false;
        stop();
        class_3414 event = class_7923.field_41172.method_63535(class_2960.method_60656(eventId));
        if (event == null) return false;
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(event, 1.0f));
        playing = id;
        // The game's sound manager gives no length here, so a fixed 1.2 second window is reported.
        playingUntil = System.currentTimeMillis() + 1200;
        return true;
    }

    public static void stop() {
        SourceDataLine l = line;
        if (l != null) {
            try { l.stop(); l.flush(); l.close(); } catch (Throwable ignored) {}
        }
        line = null;
        playingUntil = 0;
        Thread t = worker;
        worker = null; // a clip still decoding sees that it was stopped
        if (t != null) t.interrupt();
    }

    /**
     * Scale 16-bit PCM samples in place by the given factor, using the
     * format's byte order. Other sample sizes and near-full volume are left as is.
     */
    private static void scale(byte[] data, AudioFormat fmt, float value) {
        // Only 16-bit samples are scaled; at 0.999 or above the data is used unchanged.
        if (fmt.getSampleSizeInBits() != 16 || value >= 0.999f) return;
        ByteBuffer buf = ByteBuffer.wrap(data)
                .order(fmt.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // The i + 1 bound skips a trailing odd byte; with value 0.5 a sample of 1000 becomes 500.
        for (int i = 0; i + 1 < data.length; i += 2) {
            buf.putShort(i, (short) (buf.getShort(i) * value));
        }
    }
}
