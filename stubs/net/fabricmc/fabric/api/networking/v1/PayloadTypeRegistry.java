// Stand-in for Fabric API's PayloadTypeRegistry: one registry of payload types per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_2540> {

    /**
     * Unlike Fabric API, whose play registries take RegistryByteBuf codecs, both play registries
     * in this stub use class_2540 codecs.
     */
    static PayloadTypeRegistry<class_2540> playC2S() {
        return Registry.C2S;
    }

    static PayloadTypeRegistry<class_2540> playS2C() {
        return Registry.S2C;
    }

    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    final class Registry implements PayloadTypeRegistry<class_2540> {
        static final Registry C2S = new Registry();
        static final Registry S2C = new Registry();

        private final Map<class_2960, class_8710.class_9155<? super class_2540, ?>> types = new HashMap<>();

        @Override
        public <T extends class_8710> class_8710.class_9155<? super class_2540, T> register(class_8710.class_9154<T> id,
                                                                                         class_9139<? super class_2540, T> codec) {
            if (types.containsKey(id.id())) {
                throw new IllegalArgumentException("Packet type " + id.id() + " is already registered!");
            }
            class_8710.class_9155<? super class_2540, T> type = new class_8710.class_9155<>(id, codec);
            types.put(id.id(), type);
            return type;
        }

        /**
         * Fabric API's registry has no codec lookup; this stub adds one for its stubbed
         * connection, throwing for an unregistered id.
         */
        @SuppressWarnings("unchecked")
        public class_9139<class_2540, class_8710> codec(class_2960 id) {
            class_8710.class_9155<? super class_2540, ?> type = types.get(id);
            if (type == null) {
                throw new IllegalArgumentException("Payload type " + id + " is not registered in this direction");
            }
            return (class_9139<class_2540, class_8710>) (class_9139<?, ?>) type.codec();
        }
    }
}
