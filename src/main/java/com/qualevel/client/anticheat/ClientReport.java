/*
 * Builds a compact JSON string, once per process, that describes the client environment. It covers
 * mods whose files lie outside the game's mods folder, JVM flags matching a prefix list, mixin
 * configs with their com.qualevel targets, and where this class was loaded from. getReport caches the
 * result of buildReport, which calls the four collectors in turn. Each collector catches its own
 * failures and records a marker such as "!error" instead of throwing, so one failing section never
 * prevents the others. Caps on each list keep the string small.
 */
package com.qualevel.client.anticheat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.Person;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the JSON report sent to the server: mods loaded from outside the
 * game's {@code mods} folder with their metadata and SHA-256 hashes, suspicious
 * JVM arguments, the loaded mixin configs and the class loader of this mod.
 */
public final class ClientReport {

    /**
     * These ids are excluded from the outside-mods list regardless of where their files are.
     */
    private static final Set<String> IGNORED_MOD_IDS = Set.of("minecraft", "java", "fabricloader");

    /**
     * These lowercase prefixes are compared against each lowercased argument, so
     * "-Dmixin.debug=true" matches "-dmixin" and is reported in its original case.
     */
    private static final List<String> SUSPICIOUS_JVM_ARGS = List.of(
            "-javaagent", "-agentlib", "-agentpath",
            "-xbootclasspath", "-dfabric.addmods",
            "-dfabric.classpathgroups", "-dmixin"
    );

    /**
     * MAX_MODS counts every entry in the outside array, including "unreadable" ones. MAX_CONFIGS
     * bounds only the list of config names, not the reported total, and MAX_TARGETS_PER_CONFIG
     * bounds the matched targets kept for each config.
     */
    private static final int MAX_MODS = 32;
    private static final int MAX_TARGETS_PER_CONFIG = 16;
    private static final int MAX_CONFIGS = 256;

    private static volatile String cachedReport;

    private ClientReport() {
    }

    @NotNull
    public static String getReport() {
        // Double-checked caching: the volatile read returns a finished report without locking, and
        // the check is repeated under the class lock so that concurrent first callers build the
        // report only once. The report is never rebuilt afterwards, so later changes to mods or
        // arguments are not reflected.
        String report = cachedReport;
        if (report != null) {
            return report;
        }

        synchronized (ClientReport.class) {
            if (cachedReport == null) {
                cachedReport = buildReport();
            }

            return cachedReport;
        }
    }

    @NotNull
    private static String buildReport() {
        final JsonObject root = new JsonObject();

        // Gson keeps properties in insertion order, so the output always lists v, outside, jvm,
        // mixins and loader, with "v" fixed at 1.
        root.addProperty("v", 1);
        root.add("outside", collectMods());
        root.add("jvm", collectJvmArgs());
        root.add("mixins", collectMixins());
        root.add("loader", collectLoader());

        return root.toString();
    }

    @NotNull
    private static JsonArray collectMods() {
        final JsonArray outside = new JsonArray();

        try {
            // The real path follows symlinks so that it can be compared with each mod's real path
            // below. If the folder is missing, toRealPath throws and the outer catch reports a
            // single "!error" entry.
            final Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods").toRealPath();

            for (final ModContainer container : FabricLoader.getInstance().getAllMods()) {
                if (outside.size() >= MAX_MODS) {
                    break;
                }

                final String modId = container.getMetadata().getId();

                if (IGNORED_MOD_IDS.contains(modId)) {
                    continue;
                }

                final Path modPath;

                // Origins that cannot list their paths throw UnsupportedOperationException and are
                // skipped, as are origins with no paths; only the first path is examined.
                try {
                    final List<Path> paths = container.getOrigin().getPaths();
                    modPath = paths.isEmpty() ? null : paths.get(0);
                } catch (UnsupportedOperationException ignored) {
                    continue;
                }

                if (modPath == null) {
                    continue;
                }

                try {
                    final Path realPath = modPath.toRealPath();

                    // Path.startsWith compares whole name elements, so a file in mods/sub/ counts
                    // as inside, while a sibling folder named mods2 does not.
                    if (realPath.startsWith(modsDir)) {
                        continue;
                    }

                    final JsonObject entry = new JsonObject();

                    final ModMetadata meta = container.getMetadata();
                    entry.addProperty("id", modId);
                    entry.addProperty("name", meta.getName());
                    entry.addProperty("ver", meta.getVersion().getFriendlyString());

                    final StringBuilder authors = new StringBuilder();

                    try {
                        for (final Person person : meta.getAuthors()) {
                            if (!authors.isEmpty()) {
                                authors.append(", ");
                            }

                            authors.append(person.getName());

                            // Appending stops once the string passes 100 characters, so the result
                            // can exceed 100 by the last name added: a 60-character name followed
                            // by a 50-character name ends at 60 + 2 + 50 = 112.
                            if (authors.length() > 100) break;
                        }
                    } catch (Exception ignored) {
                    }

                    if (!authors.isEmpty()) {
                        entry.addProperty("authors", authors.toString());
                    }

                    entry.addProperty("file", realPath.getFileName() != null ? realPath.getFileName().toString() : "?");

                    // A mod loaded from a directory gets "dir" instead of a hash. If hashFile
                    // fails to read a file, it throws, and the catch below records the mod as
                    // "unreadable".
                    entry.addProperty("hash", Files.isRegularFile(realPath) ? hashFile(realPath) : "dir");

                    outside.add(entry);
                } catch (Exception e) {
                    // Any failure after the origin lookup, such as a broken link or an unreadable
                    // file, still records the mod id, with "unreadable" in place of the hash, so
                    // the mod stays visible in the report.
                    final JsonObject entry = new JsonObject();

                    entry.addProperty("id", modId);
                    entry.addProperty("hash", "unreadable");

                    outside.add(entry);
                }
            }
        } catch (Exception e) {
            final JsonObject entry = new JsonObject();

            entry.addProperty("id", "!error");
            entry.addProperty("hash", "error");

            outside.add(entry);
        }

        return outside;
    }

    @NotNull
    private static JsonArray collectJvmArgs() {
        final JsonArray jvmArgs = new JsonArray();

        try {
            final RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();

            // getInputArguments returns the options passed to the JVM, not the arguments given to
            // the main method. The inner break keeps an argument from being added twice when it
            // matches more than one prefix.
            for (final String arg : runtime.getInputArguments()) {
                final String lower = arg.toLowerCase(Locale.ROOT);

                for (final String prefix : SUSPICIOUS_JVM_ARGS) {
                    if (lower.startsWith(prefix)) {
                        jvmArgs.add(arg);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            jvmArgs.add("!error");
        }

        return jvmArgs;
    }

    @NotNull
    private static JsonObject collectMixins() {
        final JsonObject result = new JsonObject();
        final JsonArray configs = new JsonArray();
        final JsonArray atlas = new JsonArray();

        try {
            // The mixin library is reached by reflection. A missing class or changed method
            // surfaces as a Throwable caught below, which records its simple class name under
            // "error" while still keeping whatever configs were gathered up to that point.
            final Class<?> mixinsClass = Class.forName("org.spongepowered.asm.mixin.Mixins");
            final Method getConfigs = mixinsClass.getMethod("getConfigs");
            final Collection<?> configList = (Collection<?>) getConfigs.invoke(null);

            // "total" holds the full count even when the configs list is truncated at MAX_CONFIGS.
            result.addProperty("total", configList.size());

            for (final Object configWrapper : configList) {
                final String configName = String.valueOf(configWrapper.getClass().getMethod("getName").invoke(configWrapper));
                if (configs.size() < MAX_CONFIGS) {
                    configs.add(configName);
                }

                final Object config;

                try {
                    config = configWrapper.getClass().getMethod("getConfig").invoke(configWrapper);
                } catch (Exception ignored) {
                    continue;
                }

                if (config == null) {
                    continue;
                }

                List<?> targets = null;

                try {
                    // getTargets is looked up as a declared method of the config's concrete class
                    // and made accessible. If that lookup fails, the config still appears in
                    // configs but adds nothing to atlas.
                    final Method getTargets = config.getClass().getDeclaredMethod("getTargets");
                    getTargets.setAccessible(true);
                    targets = (List<?>) getTargets.invoke(config);
                } catch (Exception ignored) {
                }

                if (targets == null) {
                    continue;
                }

                final JsonArray matched = new JsonArray();

                for (final Object target : targets) {
                    final String name = String.valueOf(target);
                    // Target names may be dotted or slash-separated, so both prefixes are
                    // accepted.
                    if (!(name.startsWith("com.qualevel.") || name.startsWith("com/qualevel/")))
                        continue;

                    if (matched.size() >= MAX_TARGETS_PER_CONFIG)
                        break;

                    matched.add(name);
                }

                // Only configs with at least one matching target get an entry in atlas.
                if (!matched.isEmpty()) {
                    final JsonObject entry = new JsonObject();

                    entry.addProperty("config", configName);
                    entry.add("targets", matched);

                    atlas.add(entry);
                }
            }
        } catch (Throwable throwable) {
            result.addProperty("error", throwable.getClass().getSimpleName());
        }

        result.add("configs", configs);
        result.add("atlas", atlas);

        return result;
    }

    @NotNull
    private static JsonObject collectLoader() {
        final JsonObject result = new JsonObject();

        try {
            final ClassLoader loader = ClientReport.class.getClassLoader();

            result.addProperty("cl", loader != null ? loader.getClass().getName() : "bootstrap");

            final ProtectionDomain domain = ClientReport.class.getProtectionDomain();
            final CodeSource source = domain != null ? domain.getCodeSource() : null;

            if (source != null && source.getLocation() != null) {
                // The file name is the part of the URL path after the last '/', for example
                // "example.jar" from ".../mods/example.jar". The URL path is not decoded, and a
                // directory location ending in '/' yields an empty name.
                final String location = source.getLocation().getPath();
                final int lastSlash = location.lastIndexOf('/');
                result.addProperty("src", lastSlash >= 0 ? location.substring(lastSlash + 1) : location);
            }
        } catch (Exception ignored) {
            result.addProperty("cl", "!error");
        }

        return result;
    }

    @NotNull
    private static String hashFile(@NotNull Path path) throws IOException, NoSuchAlgorithmException {
        // Streams the file in 8 KB chunks so that a large jar is never held in memory whole, then
        // renders the 32-byte digest as 64 lowercase hex characters. The mask b & 0xFF maps each
        // byte into 0–255, so -1 is printed as "ff".
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");

        try (InputStream inputStream = Files.newInputStream(path)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }

        final byte[] hash = digest.digest();
        final StringBuilder builder = new StringBuilder(hash.length * 2);

        for (final byte b : hash) {
            builder.append(String.format("%02x", b & 0xFF));
        }

        return builder.toString();
    }
}
