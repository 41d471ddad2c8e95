// Stand-in for Fabric Loader's FabricLoader: the members the mod calls.
package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    Collection<ModContainer> getAllMods();

    Optional<ModContainer> getModContainer(String id);
}
