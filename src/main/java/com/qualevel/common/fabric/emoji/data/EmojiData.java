/*
 * The emoji known by shortcode, loaded once from the emoji data file: each entry has its name, the key that
 * renders its glyph, and the font the glyph is in.
 */
package com.qualevel.common.fabric.emoji.data;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmojiData {
    private static final String DATA_FILE = "/assets/atlas-common-fabric/emoji.json";
    private static EmojiData instance;

    private final List<EmojiEntry> entries;

    private EmojiData(List<EmojiEntry> entries) {
        this.entries = entries.stream().sorted(Comparator.comparing(EmojiEntry::name)).toList();
    }

    @NotNull
    public static synchronized EmojiData getInstance() {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(EmojiData.class.getResourceAsStream(DATA_FILE), StandardCharsets.UTF_8)) {
                instance = new EmojiData(Arrays.asList(new Gson().fromJson(reader, EmojiEntry[].class)));
            } catch (Exception e) {
                throw new IllegalStateException("Could not load " + DATA_FILE, e);
            }
        }
        return instance;
    }

    /** The entries whose name starts with the prefix, in name order, at most limit of them. */
    @NotNull
    public List<EmojiEntry> findByPrefix(@NotNull String prefix, int limit) {
        return entries.stream().filter(entry -> entry.name().startsWith(prefix)).limit(limit).toList();
    }

    @Nullable
    public EmojiEntry findByName(@NotNull String name) {
        return entries.stream().filter(entry -> entry.name().equals(name)).findFirst().orElse(null);
    }

    public record EmojiEntry(String name, String key, String font) {
    }
}
