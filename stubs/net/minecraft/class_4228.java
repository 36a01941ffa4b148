// Stand-in for the game (Minecraft): the ogg decoder, handed on to LWJGL's stb_vorbis.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class class_4228 implements AutoCloseable {
    private final AudioFormat format;
    private final ByteBuffer pcm;

    public class_4228(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        ByteBuffer data = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1), rate = stack.mallocInt(1);
            ShortBuffer samples = STBVorbis.stb_vorbis_decode_memory(data, channels, rate);
            if (samples == null) throw new IOException("Not an ogg vorbis stream");
            format = new AudioFormat(rate.get(0), 16, channels.get(0), true, false);
            pcm = ByteBuffer.allocate(samples.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            while (samples.hasRemaining()) pcm.putShort(samples.get());
            pcm.flip();
            MemoryUtil.memFree(samples);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    public AudioFormat method_19719() {
        return format;
    }

    /** All the PCM, 16-bit signed little-endian. */
    public ByteBuffer method_59757() {
        return pcm;
    }

    /**
     * close does nothing here and the given stream is never closed by this class, whereas the
     * game's decoder closes its input on close.
     */
    @Override
    public void close() {}
}
