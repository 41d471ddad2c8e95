/*
 * Checks NpcDetector's two predicates. isNpcEntity accepts entities of class_1299.field_42457 and
 * field_42623 but not a player. isNpcPlayer accepts a player on the team "NPC" or one with a
 * generated-looking name. The near misses show that such a name fails without a digit or an
 * upper-case letter, with an underscore, at 15 characters, or on an entity that is not a
 * class_742.
 */
package com.qualevel.client.npc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_268;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

class NpcDetectorTest {

    private static class_742 player(String name, String team) {
        class_742 player = new class_742(UUID.randomUUID(), name);
        // A null team leaves the player without any team.
        if (team != null) {
            player.setTeam(new class_268(team));
        }
        return player;
    }

    @Test
    void theTwoNpcEntityTypesAreNpcs() {
        assertTrue(NpcDetector.isNpcEntity(new class_1297(class_1299.field_42457, UUID.randomUUID(), "a")));
        assertTrue(NpcDetector.isNpcEntity(new class_1297(class_1299.field_42623, UUID.randomUUID(), "b")));
        assertFalse(NpcDetector.isNpcEntity(player("Steve", null)));
    }

    @Test
    void playersOnTheNpcTeamOrWithGeneratedNamesAreNpcs() {
        assertTrue(NpcDetector.isNpcPlayer(player("Guide", "NPC")));
        assertTrue(NpcDetector.isNpcPlayer(player("Xk4mP9qLr2Tz8WbN", null)));
    }

    @Test
    void nearMissesAreNotNpcs() {
        assertFalse(NpcDetector.isNpcPlayer(player("XkamPbqLrcTzdWbN", null)), "no digit");
        assertFalse(NpcDetector.isNpcPlayer(player("xk4mp9qlr2tz8wbn", null)), "no upper case");
        assertFalse(NpcDetector.isNpcPlayer(player("Xk4mP9qLr2Tz8Wb_", null)), "underscore");
        assertFalse(NpcDetector.isNpcPlayer(player("Xk4mP9qLr2Tz8Wb", null)), "15 characters");
        // The team name must match in case: "npc" is rejected.
        assertFalse(NpcDetector.isNpcPlayer(player("Guide", "npc")), "another team");
        assertFalse(NpcDetector.isNpcPlayer(new class_1309(class_1299.field_42457, UUID.randomUUID(), "Xk4mP9qLr2Tz8WbN")),
                "not a player");
    }
}
