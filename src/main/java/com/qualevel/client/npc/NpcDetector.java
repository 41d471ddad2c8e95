/*
 * Classifies entities as NPCs in two ways. The first is by entity type, where a match against
 * either of two class_1299 constants is enough. The second applies only to class_1657 instances: a
 * team named NPC, or a name that fits the generated-name pattern.
 */
package com.qualevel.client.npc;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_270;

public final class NpcDetector {

    private static final String NPC_TEAM_NAME = "NPC";
    private static final int NAME_LENGTH = 16;

    private NpcDetector() {
    }

    public static boolean isNpcEntity(class_1297 entity) {
        // Compares the method_5864 result by reference against the two class_1299 fields. No name
        // or team check is involved.
        return entity.method_5864() == class_1299.field_42457 || entity.method_5864() == class_1299.field_42623;
    }

    /**
     * Only class_1657 instances can qualify. A team named exactly NPC (case-sensitive) returns
     * true straight away, so the name check only decides players without that team.
     */
    public static boolean isNpcPlayer(class_1297 entity) {
        if (!(entity instanceof class_1657)) {
            return false;
        }

        class_270 team = entity.method_5781();

        if (team != null && NPC_TEAM_NAME.equals(team.method_1197())) {
            return true;
        }

        String name = entity.method_5477().getString();
        return isValidNpcName(name);
    }

    // Generated NPC names are 16 alphanumeric characters mixing upper case, lower case and digits.
    private static boolean isValidNpcName(String name) {
        // The length test runs before the loop, so any name that is not exactly 16 characters is
        // rejected cheaply. For example, abcdefgh12345678 passes the loop but fails the final
        // check because it has no upper-case letter. Any underscore or space returns false as soon
        // as it is reached.
        if (name.length() != NAME_LENGTH) {
            return false;
        }

        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasDigit = false;

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            if (c >= 'A' && c <= 'Z') {
                hasUpper = true;
            } else if (c >= 'a' && c <= 'z') {
                hasLower = true;
            } else if (c >= '0' && c <= '9') {
                hasDigit = true;
            } else {
                return false;
            }
        }

        return hasUpper && hasLower && hasDigit;
    }
}
