// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540), wrapping a netty ByteBuf.
// Strings travel as a VarInt byte length followed by UTF-8 bytes, bounded in characters.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private static final int DEFAULT_MAX_LENGTH = 32767;

    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public ByteBuf unwrap() {
        return buf;
    }

    public class_2540 method_10814(String string) {
        return method_10788(string, DEFAULT_MAX_LENGTH);
    }

    public class_2540 method_10788(String string, int maxLength) {
        if (string.length() > maxLength) {
            // Minecraft throws netty's EncoderException here and also rejects strings over three
            // bytes per allowed character once encoded; neither is done here.
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return method_10800(DEFAULT_MAX_LENGTH);
    }

    public String method_10800(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            // Minecraft throws netty's DecoderException for this and the next check, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + length);
        }
        String string = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than allowed: " + string.length());
        }
        return string;
    }

    public class_2540 method_52964(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
