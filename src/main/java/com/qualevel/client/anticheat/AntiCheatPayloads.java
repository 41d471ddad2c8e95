/*
 * Defines the four custom network payloads of the verification handshake and registers them with
 * Fabric's payload registry. registerPayloads binds the challenge and response types to the
 * server-to-client play direction and the request and device-id types to the client-to-server one,
 * so it must run before any of them is sent or received. Each payload pairs an identifier in the
 * "atlas" namespace with a codec built from its own write method and static read method. The read
 * method must consume the fields in exactly the order that write emits them. The payload classes
 * are immutable holders exposed through getters.
 */
package com.qualevel.client.anticheat;

import java.util.Base64;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

/**
 * Custom payloads used by the challenge-response anti-cheat handshake.
 */
public final class AntiCheatPayloads {

    private AntiCheatPayloads() {
        // Prevent instantiation
    }

    /**
     * Call this once during initialisation. A payload type must be registered for its direction
     * before the networking layer can encode or decode it, and the direction chosen here fixes
     * which side may send each type.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(ChallengePayload.type, ChallengePayload.codec);
        PayloadTypeRegistry.playS2C().register(ResponsePayload.type, ResponsePayload.codec);

        PayloadTypeRegistry.playC2S().register(RequestPayload.type, RequestPayload.codec);
        PayloadTypeRegistry.playC2S().register(HwidPayload.type, HwidPayload.codec);
    }

    /** Server -> client: the verification challenge. */
    public static final class ChallengePayload implements class_8710 {

        @NotNull
        public static final class_8710.class_9154<ChallengePayload> type =
                new class_8710.class_9154<>(class_2960.method_60655("atlas", "client_verify_challenge2"));

        @NotNull
        public static final class_9139<class_2540, ChallengePayload> codec =
                class_9139.method_56438(ChallengePayload::write, (buf) -> read(buf));

        private final String nonce;
        private final byte[] signature;
        private final boolean enabled;
        private final long timestamp;
        private final int rounds;
        private final int difficulty;
        private final int iterations;

        public ChallengePayload(@NotNull String nonce, byte @NotNull [] signature, boolean enabled, long timestamp,
                                int rounds, int difficulty, int iterations) {
            this.nonce = nonce;
            this.signature = signature;
            this.enabled = enabled;
            this.timestamp = timestamp;
            this.rounds = rounds;
            this.difficulty = difficulty;
            this.iterations = iterations;
        }

        /**
         * Every field travels as a string, taken in the order write emits them: nonce, Base64
         * signature, the flag (only "1" counts as true), then the timestamp and three ints as
         * decimal text. Invalid Base64 or decimal text throws from the decoder or parser, so the
         * whole payload fails to decode rather than falling back to defaults; for example, "42"
         * for rounds gives 42, while "4x" throws NumberFormatException.
         */
        private static ChallengePayload read(class_2540 buf) {
            return new ChallengePayload(
                    buf.method_19772(),
                    Base64.getDecoder().decode(buf.method_19772()),
                    buf.method_19772().equals("1"),
                    Long.parseLong(buf.method_19772()),
                    Integer.parseInt(buf.method_19772()),
                    Integer.parseInt(buf.method_19772()),
                    Integer.parseInt(buf.method_19772())
            );
        }

        /**
         * Mirror of read: the flag is written as "1" or "0" and the numbers as decimal strings, so
         * a timestamp of 123456789 goes out as nine characters. Reordering any line here without
         * the same change in read shifts every later field.
         */
        private void write(class_2540 buf) {
            buf.method_10814(nonce);
            buf.method_10814(Base64.getEncoder().encodeToString(signature));
            buf.method_10814(enabled ? "1" : "0");
            buf.method_10814(Long.toString(timestamp));
            buf.method_10814(Integer.toString(rounds));
            buf.method_10814(Integer.toString(difficulty));
            buf.method_10814(Integer.toString(iterations));
        }

        @NotNull
        public String getNonce() { return nonce; }

        /**
         * Returns the same array that the constructor stored, so a caller that modifies it also
         * changes this payload.
         */
        public byte @NotNull [] getSignature() { return signature; }

        public boolean isEnabled() { return enabled; }

        public long getTimestamp() { return timestamp; }

        public int getRounds() { return rounds; }

        public int getDifficulty() { return difficulty; }

        public int getIterations() { return iterations; }

        /**
         * Returns the static type, so an instance is tied to the codec registered for that type in
         * registerPayloads.
         */
        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return type;
        }
    }

    /** Client -> server: the verification request. */
    public static final class RequestPayload implements class_8710 {

        @NotNull
        public static final class_8710.class_9154<RequestPayload> type =
                new class_8710.class_9154<>(class_2960.method_60655("atlas", "client_verify_request2"));

        @NotNull
        public static final class_9139<class_2540, RequestPayload> codec =
                class_9139.method_56438(RequestPayload::write, (buf) -> read(buf));

        private final String challenge;
        private final String hwidHash;
        private final String clientId;
        private final String modList;
        private final String modpackVersion;

        public RequestPayload(@NotNull String challenge, @NotNull String hwidHash, @NotNull String clientId,
                              @NotNull String modList, @NotNull String modpackVersion) {
            this.challenge = challenge;
            this.hwidHash = hwidHash;
            this.clientId = clientId;
            this.modList = modList;
            this.modpackVersion = modpackVersion;
        }

        /**
         * Reads the three plain strings first and then the two strings that carry an explicit
         * 32767 bound. This matches write, which passes the same bound for the mod list and
         * version, so the order and the limits on both sides must change together.
         */
        private static RequestPayload read(class_2540 buf) {
            return new RequestPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.method_10800(32767), buf.method_10800(32767));
        }

        private void write(class_2540 buf) {
            buf.method_10814(challenge);
            buf.method_10814(hwidHash);
            buf.method_10814(clientId);
            buf.method_10788(modList, 32767);
            buf.method_10788(modpackVersion, 32767);
        }

        @NotNull
        public String getChallenge() { return challenge; }

        @NotNull
        public String getHwidHash() { return hwidHash; }

        @NotNull
        public String getClientId() { return clientId; }

        @NotNull
        public String getModList() { return modList; }

        @NotNull
        public String getModpackVersion() { return modpackVersion; }

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return type;
        }
    }

    /** Server -> client: the server's verdict. */
    public static final class ResponsePayload implements class_8710 {

        @NotNull
        public static final class_8710.class_9154<ResponsePayload> type =
                new class_8710.class_9154<>(class_2960.method_60655("atlas", "client_verify_response"));

        @NotNull
        public static final class_9139<class_2540, ResponsePayload> codec =
                class_9139.method_56438(ResponsePayload::write, (buf) -> read(buf));

        private final boolean accepted;

        public ResponsePayload(boolean accepted) {
            this.accepted = accepted;
        }

        private static ResponsePayload read(class_2540 buf) {
            // The verdict crosses the wire as a single boolean, written by the buffer's boolean
            // writer and read back with readBoolean.
            return new ResponsePayload(buf.readBoolean());
        }

        private void write(class_2540 buf) {
            buf.method_52964(accepted);
        }

        public boolean isAccepted() { return accepted; }

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return type;
        }
    }

    /** Client -> server: the device id. */
    public static final class HwidPayload implements class_8710 {

        @NotNull
        public static final class_8710.class_9154<HwidPayload> type =
                new class_8710.class_9154<>(class_2960.method_60655("atlas", "hwid"));

        @NotNull
        public static final class_9139<class_2540, HwidPayload> codec =
                class_9139.method_56438(HwidPayload::write, (buf) -> read(buf));

        private final String hwid;

        public HwidPayload(@NotNull String hwid) {
            this.hwid = hwid;
        }

        /**
         * A single string is the whole body, so read and write only need to agree on that one
         * field.
         */
        private static HwidPayload read(class_2540 buf) {
            return new HwidPayload(buf.method_19772());
        }

        private void write(class_2540 buf) {
            buf.method_10814(hwid);
        }

        @NotNull
        public String getHwid() { return hwid; }

        @Override
        public @NotNull class_8710.class_9154<? extends class_8710> method_56479() {
            return type;
        }
    }
}
