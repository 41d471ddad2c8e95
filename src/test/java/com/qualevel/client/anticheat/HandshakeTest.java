/*
 * Drives the anticheat handshake through a shared client. A ChallengePayload from the server opens
 * a NoticeScreen unless its enabled flag is false. Clicks on that screen then either send a
 * RequestPayload followed by an HwidPayload, or stop the game with nothing sent. Two codec tests
 * sit beside these: one for ChallengePayload decoding and one for ResponsePayload's boolean.
 * joinServer resets the screen and drains the recorded outbound packets before each test, so the
 * counts cover only that test.
 */
package com.qualevel.client.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.qualevel.client.anticheat.AntiCheatPayloads.ChallengePayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.HwidPayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.RequestPayload;
import com.qualevel.client.anticheat.AntiCheatPayloads.ResponsePayload;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HandshakeTest {
    private static class_310 client;

    @BeforeAll
    static void startGame() {
        client = class_310.start();
    }

    @BeforeEach
    void joinServer() {
        client.method_1507(null);
        ClientPlayNetworking.takeSentToServer();
    }

    private static ChallengePayload challenge(boolean enabled) {
        // Only the enabled flag varies between tests; the other values are fixed, so the request
        // can be checked against "nonce-7".
        return new ChallengePayload("nonce-7", new byte[]{1, 2, 3}, enabled, 123456789L, 42, 2, 1000);
    }

    @Test
    void agreeingSendsTheRequestAndTheDeviceId() {
        ClientPlayNetworking.deliverFromServer(challenge(true));
        assertInstanceOf(NoticeScreen.class, client.field_1755);

        // 320,328 lands on the agree button.
        assertTrue(client.click(320, 328));

        List<class_8710> sent = ClientPlayNetworking.takeSentToServer();
        // The request must come first and the device id second, and the HwidPayload must repeat
        // the request's hash.
        assertEquals(2, sent.size());
        RequestPayload request = (RequestPayload) sent.get(0);
        assertEquals("nonce-7", request.getChallenge());
        assertTrue(request.getHwidHash().matches("[0-9a-f]{64}"));
        assertEquals("atlas", request.getClientId());
        // The mod list travels as a JSON string whose object has a version field v equal to 1.
        assertEquals(1, JsonParser.parseString(request.getModList()).getAsJsonObject().get("v").getAsInt());
        assertEquals("1.0.0", request.getModpackVersion());
        assertEquals(request.getHwidHash(), ((HwidPayload) sent.get(1)).getHwid());
        assertNull(client.field_1755);
    }

    @Test
    void decliningStopsTheGameAndSendsNothing() {
        ClientPlayNetworking.deliverFromServer(challenge(true));
        // y=354 falls in the gap between agree (hit at 328) and decline (hit at 358), so the game
        // must keep running.
        client.click(320, 354);
        assertTrue(client.isRunning(), "the gap between the buttons takes no click");

        client.click(320, 358);

        assertFalse(client.isRunning());
        assertTrue(ClientPlayNetworking.takeSentToServer().isEmpty());
    }

    @Test
    void aDisabledChallengeOpensNothing() {
        ClientPlayNetworking.deliverFromServer(challenge(false));

        assertNull(client.field_1755);
        assertTrue(ClientPlayNetworking.takeSentToServer().isEmpty());
    }

    @Test
    void aChallengeWithNonNumericRoundsFailsToDecode() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // Seven string fields in the order the codec reads them. The fifth, "4x", is not numeric,
        // so decoding must throw NumberFormatException rather than accept it.
        for (String field : new String[]{"nonce", "AQID", "1", "123456789", "4x", "2", "1000"}) {
            buf.method_10814(field);
        }

        assertThrows(NumberFormatException.class, () -> ChallengePayload.codec.decode(buf));
    }

    @Test
    void theVerdictRoundTripsItsBoolean() {
        // Both values run, so a codec that always wrote one constant would fail.
        for (boolean accepted : new boolean[]{true, false}) {
            class_2540 buf = new class_2540(Unpooled.buffer());
            ResponsePayload.codec.encode(buf, new ResponsePayload(accepted));
            assertEquals(accepted, ResponsePayload.codec.decode(buf).isAccepted());
        }
    }
}
