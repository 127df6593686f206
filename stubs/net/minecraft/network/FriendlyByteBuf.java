// Stand-in for Minecraft: a packet buffer over a netty ByteBuf, with the game's string, VarInt and position codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf source) { this.buf = source; }

    /** plumbing: a fresh growable buffer */
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
    public double readDouble() { return buf.readDouble(); }
    public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    public byte readByte() { return buf.readByte(); }
    public int readableBytes() { return buf.readableBytes(); }
    /** plumbing: the underlying netty buffer */
    public ByteBuf unwrap() { return buf; }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf (at most 32767 chars) */
    public FriendlyByteBuf m_130070_(String text) { return m_130072_(text, MAX_STRING_LENGTH); }

    /** writeUtf with a length limit */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readUtf (at most 32767 chars) */
    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }

    /** readUtf with a length limit */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        // This stub throws IllegalArgumentException for a bad length. Minecraft throws netty's
        // DecoderException here, and its writeUtf throws EncoderException.
        if (byteLength < 0 || byteLength > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + byteLength);
        if (byteLength > readableBytes()) throw new IllegalArgumentException("Not enough bytes for a string of " + byteLength + " bytes");
        byte[] bytes = new byte[byteLength];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // This stub writes three 4-byte ints, 12 bytes in all. Minecraft packs the position into
        // one 8-byte long, so the wire layouts differ.
        writeInt(pos.m_123341_()); writeInt(pos.m_123342_()); writeInt(pos.m_123343_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() { return new BlockPos(readInt(), readInt(), readInt()); }
}
