/*
 * Builds a JSON report once per process describing the runtime. It covers mods loaded from outside
 * the game's mods folder with their hashes, selected JVM launch flags, mixin configs that target
 * com.qualevel classes, and the class loader and code source of this class. getJson caches the
 * serialized string behind double-checked locking, so later calls return the same text even if the
 * environment changes afterwards. Each section builder catches its own failures and writes an
 * error marker instead of throwing, so one failing probe never loses the other sections.
 */
package com.qualevel.client.integrity;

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

import org.jetbrains.annotations.NotNull;

public final class DiagnosticsReport {

    /**
     * Mods with these ids are skipped entirely and never count toward MAX_MODS.
     */
    private static final Set<String> IGNORED_MOD_IDS = Set.of(
            "minecraft", "java", "fabricloader");

    /**
     * These are matched as prefixes of the lower-cased argument, so each entry must stay lower
     * case. For example, -Dmixin.debug=true lowers to -dmixin.debug=true and matches -dmixin.
     */
    private static final List<String> SUSPECT_JVM_FLAGS = List.of(
            "-javaagent", "-agentlib", "-agentpath", "-xbootclasspath",
            "-dfabric.addmods", "-dfabric.classpathgroups", "-dmixin");

    /**
     * These caps keep the report bounded: at most 32 mod entries, and at most 16 matching targets
     * per mixin config.
     */
    private static final int MAX_MODS = 32;
    private static final int MAX_MIXIN_TARGETS = 16;

    private static volatile String cachedJson;

    private DiagnosticsReport() {
    }

    @NotNull
    public static String getJson() {
        // The local copy means the volatile field is read only once on the fast path. The second
        // null check inside the lock stops two racing threads from both building the report.
        String result = cachedJson;
        if (result == null) {
            synchronized (DiagnosticsReport.class) {
                if (cachedJson == null) {
                    cachedJson = buildReport();
                }
                result = cachedJson;
            }
        }
        return result;
    }

    @NotNull
    private static String buildReport() {
        JsonObject root = new JsonObject();
        root.addProperty("v", 1);
        root.add("outside", buildModsArray());
        root.add("jvm", buildJvmArgsArray());
        root.add("mixins", buildMixinsObject());
        root.add("loader", buildLoaderObject());
        return root.toString();
    }

    // Lists mods loaded from outside the game's mods folder.
    @NotNull
    private static JsonArray buildModsArray() {
        JsonArray array = new JsonArray();

        try {
            // toRealPath resolves links and throws if the mods folder cannot be resolved. In that
            // case the whole array becomes a single !error entry.
            Path modsDir = FabricLoader.getInstance()
                    .getGameDir()
                    .resolve("mods")
                    .toRealPath();

            for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
                // The cap counts emitted entries only, including unreadable ones. Mods that sit
                // inside the mods folder never use up a slot.
                if (array.size() >= MAX_MODS) break;

                String modId = container.getMetadata().getId();
                if (IGNORED_MOD_IDS.contains(modId)) continue;

                Path modPath = null;
                try {
                    // Only the first origin path is used. Origins that throw
                    // UnsupportedOperationException, or that report no paths, are skipped.
                    List<Path> paths = container.getOrigin().getPaths();
                    if (!paths.isEmpty()) {
                        modPath = paths.get(0);
                    }
                } catch (UnsupportedOperationException ignored) {
                    continue;
                }

                if (modPath == null) continue;

                try {
                    Path real = modPath.toRealPath();

                    // The comparison uses resolved real paths. A link inside the mods folder
                    // pointing to a jar elsewhere is therefore reported under its real location.
                    if (real.startsWith(modsDir)) continue;

                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", modId);
                    entry.addProperty("ver", container.getMetadata().getVersion().getFriendlyString());
                    entry.addProperty("file", real.getFileName() != null ? real.getFileName().toString() : "?");
                    // Directories are recorded as dir rather than hashed. Regular files are read
                    // in full to compute their hash.
                    entry.addProperty("hash", Files.isRegularFile(real) ? sha256File(real) : "dir");
                    array.add(entry);
                } catch (Exception e) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", modId);
                    entry.addProperty("hash", "unreadable");
                    array.add(entry);
                }
            }
        } catch (Exception e) {
            JsonObject err = new JsonObject();
            err.addProperty("id", "!error");
            err.addProperty("hash", "error");
            array.add(err);
        }

        return array;
    }

    @NotNull
    private static JsonArray buildJvmArgsArray() {
        JsonArray array = new JsonArray();
        try {
            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
            for (String arg : runtime.getInputArguments()) {
                String lower = arg.toLowerCase(Locale.ROOT);
                for (String flag : SUSPECT_JVM_FLAGS) {
                    // The argument is stored with its original casing. The break keeps an argument
                    // that matches several flags from being added twice.
                    if (lower.startsWith(flag)) {
                        array.add(arg);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            array.add("!error");
        }
        return array;
    }

    @NotNull
    private static JsonObject buildMixinsObject() {
        JsonObject result = new JsonObject();
        JsonArray atlasArray = new JsonArray();

        try {
            // Mixins is reached through reflection, so no compile-time link is needed. Any
            // Throwable ends the section with its simple class name under error, and entries
            // collected before the failure are still added under atlas.
            Class<?> mixinsClass = Class.forName("org.spongepowered.asm.mixin.Mixins");
            Method getConfigsMethod = mixinsClass.getMethod("getConfigs");
            @SuppressWarnings("unchecked")
            Collection<Object> configs = (Collection<Object>) getConfigsMethod.invoke(null);

            result.addProperty("total", configs.size());

            for (Object wrapper : configs) {
                String configName = String.valueOf(
                        wrapper.getClass().getMethod("getName").invoke(wrapper));

                Object mixinConfig = null;
                try {
                    mixinConfig = wrapper.getClass().getMethod("getConfig").invoke(wrapper);
                } catch (Exception ignored) {
                }

                if (mixinConfig == null) continue;

                List<?> rawTargets = null;
                try {
                    // getTargets is looked up as a declared method on the config's runtime class
                    // and made accessible. Configs where this lookup or call fails are skipped
                    // silently.
                    Method getTargets = mixinConfig.getClass().getDeclaredMethod("getTargets");
                    getTargets.setAccessible(true);
                    rawTargets = (List<?>) getTargets.invoke(mixinConfig);
                } catch (Exception ignored) {
                }

                if (rawTargets == null) continue;

                JsonArray atlasTargets = new JsonArray();
                for (Object raw : rawTargets) {
                    String target = String.valueOf(raw);
                    // Both dotted and slash-separated names are accepted. The cap is checked
                    // before adding, so a config contributes at most 16 targets, and configs with
                    // no match are left out.
                    if (target.startsWith("com.qualevel.") || target.startsWith("com/qualevel/")) {
                        if (atlasTargets.size() >= MAX_MIXIN_TARGETS) break;
                        atlasTargets.add(target);
                    }
                }

                if (!atlasTargets.isEmpty()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("config", configName);
                    entry.add("targets", atlasTargets);
                    atlasArray.add(entry);
                }
            }
        } catch (Throwable t) {
            result.addProperty("error", t.getClass().getSimpleName());
        }

        result.add("atlas", atlasArray);
        return result;
    }

    @NotNull
    private static JsonObject buildLoaderObject() {
        JsonObject obj = new JsonObject();
        try {
            ClassLoader cl = DiagnosticsReport.class.getClassLoader();
            // A null class loader is reported as bootstrap.
            obj.addProperty("cl", cl != null ? cl.getClass().getName() : "bootstrap");

            ProtectionDomain pd = DiagnosticsReport.class.getProtectionDomain();
            CodeSource cs = pd != null ? pd.getCodeSource() : null;
            if (cs != null && cs.getLocation() != null) {
                // Only the last path segment is kept, so /mods/atlas.jar gives atlas.jar. A
                // location ending in a slash gives an empty string, and src is omitted entirely
                // when there is no code source.
                String path = cs.getLocation().getPath();
                int slash = path.lastIndexOf('/');
                obj.addProperty("src", slash >= 0 ? path.substring(slash + 1) : path);
            }
        } catch (Exception e) {
            obj.addProperty("cl", "!error");
        }
        return obj;
    }

    @NotNull
    private static String sha256File(@NotNull Path path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = Files.newInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        byte[] hash = digest.digest();
        // Each byte is masked to 0..255 and written as two lower-case hex digits, which gives 64
        // characters for a SHA-256 digest.
        StringBuilder hexString = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hexString.append(String.format("%02x", b & 0xff));
        }
        return hexString.toString();
    }
}
