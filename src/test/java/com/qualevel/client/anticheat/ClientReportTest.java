/*
 * Builds a throwaway game directory with one jar inside its mods folder, plus a jar and a
 * directory mod added from outside it, then starts the client once. ClientReport's output is
 * parsed into a single JSON object shared by all the tests. They check the outside mod list with
 * hashes, author truncation, the listed JVM flags, the mixin configs and the device id. Because
 * the setup is static and runs once, the tests only read and never change the shared state.
 */
package com.qualevel.client.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.client.integrity.DiagnosticsReport;
import com.qualevel.client.integrity.HardwareId;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_310;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientReportTest {
    /**
     * The lengths matter: 60 alone stays under 100 characters, but 60 + 2 + 50 = 112 passes it. So
     * the author list is expected to stop after the second name and leave out "Late".
     */
    private static final String LONG_AUTHOR = "A".repeat(60);
    private static final String SECOND_AUTHOR = "B".repeat(50);
    private static Path outsideJar;
    private static JsonObject report;

    @BeforeAll
    static void startGameWithMods() throws IOException {
        Path root = Files.createTempDirectory("atlas-report");
        Path gameDir = Files.createDirectories(root.resolve("game"));
        writeJar(gameDir.resolve("mods/inside.jar"), "{\"id\":\"inside\",\"version\":\"1\"}");
        outsideJar = root.resolve("outside.jar");
        writeJar(outsideJar, "{\"id\":\"outside\",\"name\":\"Outside Mod\",\"version\":\"2.3\",\"authors\":[\"" + LONG_AUTHOR
                + "\",{\"name\":\"" + SECOND_AUTHOR + "\"},\"Late\"]}");
        Path mixinMod = Files.createDirectories(root.resolve("mixinmod"));
        Files.writeString(mixinMod.resolve("fabric.mod.json"),
                "{\"id\":\"mixinmod\",\"version\":\"0.1\",\"mixins\":[\"mixinmod.mixins.json\"]}");
        Files.writeString(mixinMod.resolve("mixinmod.mixins.json"),
                "{\"required\":true,\"package\":\"com.example.mixin\",\"compatibilityLevel\":\"JAVA_17\",\"mixins\":[\"NpcDetectorMixin\"]}");
        // Both properties must be set before class_310.start so the loader sees the game directory
        // and the extra mods when it starts.
        System.setProperty("fabric.gameDir", gameDir.toString());
        System.setProperty("fabric.addMods", outsideJar + File.pathSeparator + mixinMod);

        class_310.start();
        report = JsonParser.parseString(ClientReport.getReport()).getAsJsonObject();
    }

    /**
     * Writes a jar holding only a fabric.mod.json entry, which is enough for it to be read as a
     * mod.
     */
    private static void writeJar(Path jar, String modJson) throws IOException {
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(modJson.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns null when no entry has the id, which the check for the mods-folder jar relies on.
     */
    private static JsonObject outsideEntry(JsonObject json, String id) {
        for (JsonElement entry : json.getAsJsonArray("outside")) {
            if (entry.getAsJsonObject().get("id").getAsString().equals(id)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    void modsFromOutsideTheModsFolderAreListedWithTheirHash() throws IOException {
        JsonObject outside = outsideEntry(report, "outside");
        assertEquals("Outside Mod", outside.get("name").getAsString());
        assertEquals("2.3", outside.get("ver").getAsString());
        assertEquals("outside.jar", outside.get("file").getAsString());
        assertEquals(DigestUtils.sha256Hex(Files.readAllBytes(outsideJar)), outside.get("hash").getAsString());
        // A directory mod has no single file to digest, so its hash field reads "dir".
        assertEquals("dir", outsideEntry(report, "mixinmod").get("hash").getAsString());
        // Mods loaded from the mods folder are expected to be absent from the outside list.
        assertEquals(null, outsideEntry(report, "inside"));
        // Requires DiagnosticsReport to report the same hash as ClientReport for the same jar.
        assertEquals(outside.get("hash"), outsideEntry(JsonParser.parseString(DiagnosticsReport.getJson()).getAsJsonObject(), "outside").get("hash"));
    }

    @Test
    void authorsStopOnceTheyPassOneHundredCharacters() {
        assertEquals(LONG_AUTHOR + ", " + SECOND_AUTHOR, outsideEntry(report, "outside").get("authors").getAsString());
    }

    @Test
    void suspiciousJvmFlagsAreListed() {
        // Passes only if the running JVM's own arguments produce this entry in the jvm list.
        assertTrue(report.getAsJsonArray("jvm").contains(JsonParser.parseString("\"-Dmixin.dumpTargetOnFailure=true\"")));
    }

    @Test
    void mixinConfigsHandedToMixinAreListed() {
        JsonObject mixins = report.getAsJsonObject("mixins");
        JsonArray configs = mixins.getAsJsonArray("configs");
        assertTrue(configs.contains(JsonParser.parseString("\"mixinmod.mixins.json\"")), mixins.toString());
        // total must match the number of listed configs.
        assertEquals(configs.size(), mixins.get("total").getAsInt());
    }

    @Test
    void theDeviceIdIsAStableSha256() {
        String id = DeviceIdentifier.getDeviceId();
        // Sixty-four lowercase hex characters is the length of a SHA-256 digest in hex. The next
        // checks require the same value on a second call and from HardwareId.
        assertTrue(id.matches("[0-9a-f]{64}"));
        assertEquals(id, DeviceIdentifier.getDeviceId());
        assertEquals(id, HardwareId.getHwid());
        assertNotEquals(id, DigestUtils.sha256Hex(""));
    }
}
