// Stand-in for Fabric Loader itself. It discovers mods as the loader does: every fabric.mod.json on the class path,
// each jar in <gameDir>/mods, and each jar or folder named by -Dfabric.addMods (path-separator separated). The game
// folder is the working directory unless -Dfabric.gameDir names another. Each mod's mixin configs are handed to
// Mixin (through StandInMixinService); no class is transformed. initializeClientMods builds each client entrypoint
// with its no-argument constructor and calls it once.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.fabricmc.loader.api.metadata.Person;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().normalize();
    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final List<URL> modUrls = new ArrayList<>();
    static ClassLoader classLoader;

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                String location = url.toString();
                addMod(location.startsWith("jar:")
                        ? Path.of(URI.create(location.substring(4, location.indexOf("!/"))))
                        : Path.of(url.toURI()).getParent(), false);
            }
            Path modsDir = Files.createDirectories(gameDir.resolve("mods"));
            try (DirectoryStream<Path> jars = Files.newDirectoryStream(modsDir, "*.jar")) {
                for (Path jar : jars) {
                    addMod(jar, true);
                }
            }
            for (String path : System.getProperty("fabric.addMods", "").split(File.pathSeparator)) {
                if (!path.isBlank()) {
                    addMod(Path.of(path).toAbsolutePath(), true);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Mod discovery failed", e);
        }
        classLoader = new URLClassLoader(modUrls.toArray(URL[]::new), FabricLoaderImpl.class.getClassLoader());

        MixinBootstrap.init();
        for (Mod mod : mods.values()) {
            mod.mixins.forEach(Mixins::addConfiguration);
        }
    }

    /**
     * Unlike Fabric, nested jars under META-INF/jars are not loaded, and dependency fields such as
     * depends are never checked.
     */
    private void addMod(Path origin, boolean outsideClassPath) throws IOException {
        JsonObject json;
        try (FileSystem jar = Files.isDirectory(origin) ? null : FileSystems.newFileSystem(origin);
             Reader reader = Files.newBufferedReader((jar == null ? origin : jar.getPath("/")).resolve("fabric.mod.json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        List<String> authors = new ArrayList<>();
        if (json.has("authors")) {
            for (JsonElement author : json.getAsJsonArray("authors")) {
                authors.add(author.isJsonObject() ? author.getAsJsonObject().get("name").getAsString() : author.getAsString());
            }
        }
        List<String> clientEntrypoints = new ArrayList<>();
        if (json.has("entrypoints") && json.getAsJsonObject("entrypoints").has("client")) {
            // Each entry must be a plain class name here. Fabric also accepts objects with an
            // adapter and a value, which would fail getAsString.
            json.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(e -> clientEntrypoints.add(e.getAsString()));
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                // The object form's environment key is ignored, so client-only and server-only
                // configs all reach Mixin, where Fabric keeps only those for the running side.
                mixins.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
            }
        }
        Mod mod = new Mod(id, json.has("name") ? json.get("name").getAsString() : id, json.get("version").getAsString(),
                authors, origin, clientEntrypoints, mixins);
        if (mods.putIfAbsent(id, mod) == null && outsideClassPath) {
            modUrls.add(toUrl(origin));
        }
    }

    private static URL toUrl(Path path) {
        try {
            return path.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the game does once the loader is ready: every mod's client entrypoints are built and called once. */
    public void initializeClientMods() {
        // Fabric runs each mod's main entrypoints before the client ones; main entrypoints are
        // never read here.
        for (Mod mod : mods.values()) {
            for (String entrypoint : mod.clientEntrypoints) {
                try {
                    ((ClientModInitializer) Class.forName(entrypoint, true, classLoader).getConstructor().newInstance())
                            .onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not start entrypoint " + entrypoint + " of " + mod.id, e);
                }
            }
        }
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        try {
            return Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        // Only discovered mods appear; Fabric also lists built-in mods such as minecraft and java.
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    private record Mod(String id, String name, String version, List<String> authors, Path origin,
                       List<String> clientEntrypoints, List<String> mixins) implements ModContainer, ModMetadata, ModOrigin {

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public ModOrigin getOrigin() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }

        @Override
        public Collection<Person> getAuthors() {
            return authors.stream().map(author -> (Person) () -> author).toList();
        }

        @Override
        public List<Path> getPaths() {
            return List.of(origin);
        }
    }
}
