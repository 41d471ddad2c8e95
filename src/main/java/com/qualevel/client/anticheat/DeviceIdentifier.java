/*
 * Derives one identifier per machine by taking the first usable value from a chain of sources and
 * hashing it together with that source's name. getDeviceId caches the result of computeId for the
 * life of the process. computeId tries readSmbiosUuid, readMachineId and readMacAddresses in turn,
 * each of which returns null when its value is unavailable or unusable. It then falls back to
 * readOrCreateInstallId, which always yields a value. Every reader swallows its own exceptions, so
 * a failure moves the chain to the next source instead of aborting it.
 */
package com.qualevel.client.anticheat;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

import oshi.SystemInfo;

/**
 * Produces a stable, hardware-derived device identifier, hashed with SHA-256.
 * Sources are tried in order: SMBIOS UUID, machine-id, MAC addresses and a
 * per-install id stored in the config folder.
 */
public final class DeviceIdentifier {

    /**
     * Each keyword is matched as a substring of the lowercased name plus display name, and any hit
     * excludes the interface.
     */
    private static final String[] VIRTUAL_NIC_KEYWORDS = {
            "tun", "tap", "vpn", "virtual", "vmware", "vmnet", "vbox",
            "veth", "docker", "bridge", "vethernet", "hyper-v", "hamachi",
            "zerotier", "tailscale", "wireguard", "awdl", "llw", "bluetooth", "pan"
    };

    /**
     * A hardware UUID equal to one of these values is treated as absent, which sends the chain on
     * to the next source.
     */
    private static final String[] PLACEHOLDER_UUIDS = {
            "03000200-0400-0500-0006-000700080009",
            "00000000-0000-0000-0000-000000000000",
            "ffffffff-ffff-ffff-ffff-ffffffffffff"
    };

    private static volatile String cachedId;

    private DeviceIdentifier() {
    }

    /**
     * @return Stable hardware hash of the device
     */
    @NotNull
    public static String getDeviceId() {
        final String cached = DeviceIdentifier.cachedId;
        if (cached != null) {
            return cached;
        }

        // Uses the same double-checked caching as the report: the id is computed once under the
        // class lock, then read without locking through the volatile field.
        synchronized (DeviceIdentifier.class) {
            if (DeviceIdentifier.cachedId == null) {
                DeviceIdentifier.cachedId = computeId();
            }
            return DeviceIdentifier.cachedId;
        }
    }

    @NotNull
    private static String computeId() {
        String source = "smbios";
        String raw = readSmbiosUuid();

        if (raw == null || raw.isBlank()) {
            source = "machine-id";
            raw = readMachineId();
        }

        if (raw == null || raw.isBlank()) {
            source = "mac";
            raw = readMacAddresses();
        }

        if (raw == null || raw.isBlank()) {
            source = "install";
            raw = readOrCreateInstallId();
        }

        // The source name is part of the hashed text, so the same raw string from two different
        // sources gives two different ids. A machine whose first usable source changes therefore
        // gets a new id. The result is always 64 lowercase hex characters.
        return DigestUtils.sha256Hex("atlas-hwid:" + source + ":" + raw.trim());
    }

    private static String readSmbiosUuid() {
        try {
            final SystemInfo systemInfo = new SystemInfo();
            final String uuid = systemInfo.getHardware().getComputerSystem().getHardwareUUID();

            if (uuid == null || uuid.isBlank()) {
                return null;
            }

            // The value is trimmed and lowercased before comparison, so "UNKNOWN " and upper-case
            // forms of the placeholders are also rejected.
            final String normalized = uuid.trim().toLowerCase(Locale.ENGLISH);

            if (normalized.equals("unknown")) {
                return null;
            }

            for (final String placeholder : PLACEHOLDER_UUIDS) {
                if (normalized.equals(placeholder)) {
                    return null;
                }
            }

            return normalized;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String readMachineId() {
        try {
            // The first readable, non-empty file wins. When neither file exists, both checks fail
            // and null is returned.
            for (final String path : new String[]{"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
                final Path machineId = Path.of(path);

                if (Files.isReadable(machineId)) {
                    final String value = Files.readString(machineId, StandardCharsets.UTF_8).trim();
                    if (!value.isEmpty()) {
                        return value;
                    }
                }
            }
        } catch (Exception ignored) {
            return null;
        }

        return null;
    }

    private static String readMacAddresses() {
        try {
            final List<String> macs = new ArrayList<>();
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces != null && interfaces.hasMoreElements()) {
                final NetworkInterface networkInterface = interfaces.nextElement();

                if (networkInterface.isLoopback() || networkInterface.isVirtual() || networkInterface.isPointToPoint()) {
                    continue;
                }

                final byte[] mac = networkInterface.getHardwareAddress();

                if (mac == null || mac.length == 0) {
                    continue;
                }

                // Skip locally administered addresses
                if ((mac[0] & 0x02) != 0) {
                    continue;
                }

                if (isVirtualInterface(networkInterface)) {
                    continue;
                }

                // Each address becomes lowercase hex with no separators, so six bytes give twelve
                // characters.
                final StringBuilder builder = new StringBuilder(mac.length * 2);

                for (final byte b : mac) {
                    builder.append(String.format("%02x", b & 0xFF));
                }

                macs.add(builder.toString());
            }

            if (macs.isEmpty()) {
                return null;
            }

            // Sorting makes the joined string independent of the order in which interfaces are
            // enumerated, so the same set of adapters always produces the same text.
            macs.sort(String::compareTo);

            return String.join(",", macs);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isVirtualInterface(@NotNull NetworkInterface networkInterface) {
        final String displayName = networkInterface.getDisplayName();

        final String descriptor = (networkInterface.getName() + " " + (displayName == null ? "" : displayName))
                .toLowerCase(Locale.ENGLISH);

        for (final String keyword : VIRTUAL_NIC_KEYWORDS) {
            if (descriptor.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    @NotNull
    private static String readOrCreateInstallId() {
        try {
            final Path idFile = FabricLoader.getInstance().getConfigDir().resolve("atlas-device-id");

            // An existing non-empty file is reused, so this id survives restarts only for as long
            // as the file in the config folder does.
            if (Files.isReadable(idFile)) {
                final String existing = Files.readString(idFile, StandardCharsets.UTF_8).trim();

                if (!existing.isEmpty()) {
                    return existing;
                }
            }

            final String created = UUID.randomUUID().toString();

            Files.writeString(idFile, created, StandardCharsets.UTF_8);

            return created;
        } catch (Exception ignored) {
        }

        // If reading or writing the file fails, a fresh random id is returned without being
        // stored. It then stays stable only for the current process, through the cache in
        // getDeviceId.
        return UUID.randomUUID().toString();
    }
}
