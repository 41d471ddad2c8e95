// Stand-in for Cobblemon's ElementalTypes: the eighteen types by lower-case name.
package com.cobblemon.mod.common.api.types;

import java.util.Set;

public final class ElementalTypes {
    private static final Set<String> NAMES = Set.of("normal", "fire", "water", "grass", "electric", "ice", "fighting",
            "poison", "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy");

    private ElementalTypes() {
    }

    public static ElementalType get(String name) {
        // Returns a new record per call, not Cobblemon's registered instance.
        return NAMES.contains(name) ? new ElementalType(name) : null;
    }
}
