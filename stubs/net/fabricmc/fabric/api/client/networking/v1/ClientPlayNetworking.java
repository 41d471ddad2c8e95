// Stand-in for Fabric API's ClientPlayNetworking and the connection to the server. What the server sends
// (deliverFromServer) is encoded with its S2C codec, decoded again and handed to the receiver of its id; what the
// client sends is encoded with its C2S codec and kept as bytes, which the server's side decodes (takeSentToServer).
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> receivers = new HashMap<>();
    private static final List<byte[]> sentToServer = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(id.toString());
        ((PayloadTypeRegistry.Registry) PayloadTypeRegistry.playC2S()).codec(id).encode(buf, payload);
        byte[] bytes = new byte[buf.unwrap().readableBytes()];
        buf.unwrap().readBytes(bytes);
        sentToServer.add(bytes);
    }

    /** The server's side: decodes, with the C2S codecs, everything the client has sent since the last call. */
    public static List<class_8710> takeSentToServer() {
        List<class_8710> payloads = new ArrayList<>();
        for (byte[] bytes : sentToServer) {
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(bytes));
            class_2960 id = class_2960.method_60654(buf.method_19772());
            payloads.add(((PayloadTypeRegistry.Registry) PayloadTypeRegistry.playC2S()).codec(id).decode(buf));
        }
        sentToServer.clear();
        return payloads;
    }

    /** The server sends a payload: it crosses the connection through its S2C codec and reaches its receiver. */
    @SuppressWarnings("unchecked")
    public static void deliverFromServer(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        PayloadTypeRegistry.Registry s2c = (PayloadTypeRegistry.Registry) PayloadTypeRegistry.playS2C();
        class_2540 buf = new class_2540(Unpooled.buffer());
        s2c.codec(id).encode(buf, payload);
        class_8710 received = s2c.codec(id).decode(buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) receivers.get(id);
        if (handler != null) {
            class_310 client = class_310.method_1551();
            handler.receive(received, new Context() {
                @Override
                public class_310 client() {
                    return client;
                }

                @Override
                public class_746 player() {
                    return client.field_1724;
                }
            });
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
