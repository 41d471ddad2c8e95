/*
 * Derives a stable machine identifier by trying sources in a fixed order. It uses the OSHI
 * hardware UUID first, then a machine-id file, then the sorted physical MAC addresses, and finally
 * a random id persisted in the loader's config folder. The first non-blank value is prefixed with
 * its source name and hashed with SHA-256, so the same raw value from different sources gives
 * different ids. The result is computed once per process and cached behind double-checked locking.
 */
package com.qualevel.client.integrity;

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

public final class HardwareId {

    /**
     * Each keyword is matched as a substring of the lower-cased name plus display name. Short
     * entries such as pan or llw therefore also match any longer name that contains them.
     */
    private static final String[] VIRTUAL_ADAPTER_KEYWORDS = {
            "tun", "tap", "vpn", "virtual", "vmware", "vmnet", "vbox", "veth",
            "docker", "bridge", "vethernet", "hyper-v", "hamachi", "zerotier",
            "tailscale", "wireguard", "awdl", "llw", "bluetooth", "pan"
    };

    /**
     * Compared after trimming and lower-casing. A match discards the OSHI value and moves on to
     * the next source.
     */
    private static final String[] PLACEHOLDER_UUIDS = {
            "03000200-0400-0500-0006-000700080009",
            "00000000-0000-0000-0000-000000000000",
            "ffffffff-ffff-ffff-ffff-ffffffffffff"
    };

    private static volatile String cachedId;

    @NotNull
    public static String getHwid() {
        String result = cachedId;
        if (result == null) {
            synchronized (HardwareId.class) {
                if (cachedId == null) {
                    cachedId = computeHwid();
                }
                result = cachedId;
            }
        }
        return result;
    }

    @NotNull
    private static String computeHwid() {
        // source is overwritten at each fallback, so the hash records which source supplied the
        // value. value is never null at the hashing step, because getOrCreateDeviceId always
        // returns a string.
        String source = "smbios";
        String value = readSmbiosUuid();

        if (value == null || value.isBlank()) {
            source = "machine-id";
            value = readMachineId();
        }

        if (value == null || value.isBlank()) {
            source = "mac";
            value = readMacAddresses();
        }

        if (value == null || value.isBlank()) {
            source = "install";
            value = getOrCreateDeviceId();
        }

        return DigestUtils.sha256Hex("atlas-hwid:" + source + ":" + value.trim());
    }

    private static String readSmbiosUuid() {
        try {
            String uuid = new SystemInfo().getHardware().getComputerSystem().getHardwareUUID();
            if (uuid == null || uuid.isBlank()) return null;

            // unknown is compared after lower-casing, so any capitalisation of it is rejected.
            uuid = uuid.trim().toLowerCase(Locale.ENGLISH);

            if (uuid.equals("unknown")) {
                return null;
            }

            for (String placeholder : PLACEHOLDER_UUIDS) {
                if (uuid.equals(placeholder)) {
                    return null;
                }
            }

            return uuid;
        } catch (Throwable t) {
            return null;
        }
    }

    private static String readMachineId() {
        try {
            // The first readable, non-empty file wins. When neither file exists or both are empty,
            // null passes control to the MAC step.
            for (String pathStr : new String[]{"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
                Path path = Path.of(pathStr);
                if (Files.isReadable(path)) {
                    String content = Files.readString(path, StandardCharsets.UTF_8).trim();
                    if (!content.isEmpty()) {
                        return content;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readMacAddresses() {
        try {
            List<String> macs = new ArrayList<>();
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();

                if (ni.isLoopback() || ni.isVirtual() || ni.isPointToPoint()) {
                    continue;
                }

                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }

                // Skip locally administered addresses.
                if ((mac[0] & 0x02) != 0) {
                    continue;
                }

                if (isVirtualInterface(ni)) {
                    continue;
                }

                // Each address becomes lower-case hex without separators; a 6-byte address gives
                // 12 characters.
                StringBuilder hex = new StringBuilder(mac.length * 2);
                for (byte b : mac) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                macs.add(hex.toString());
            }

            if (macs.isEmpty()) {
                return null;
            }

            // Sorting makes the joined string independent of the order in which interfaces are
            // listed. For example, addresses seen as b..., a... always join as a...,b....
            macs.sort(String::compareTo);
            return String.join(",", macs);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isVirtualInterface(@NotNull NetworkInterface ni) {
        String displayName = ni.getDisplayName();
        String combined = (ni.getName()
                + " "
                + (displayName != null ? displayName : "")).toLowerCase(Locale.ENGLISH);

        for (String keyword : VIRTUAL_ADAPTER_KEYWORDS) {
            if (combined.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    @NotNull
    private static String getOrCreateDeviceId() {
        try {
            Path idFile = FabricLoader.getInstance().getConfigDir().resolve("atlas-device-id");

            // A stored id is reused, so the install fallback stays the same across runs. An empty
            // or unreadable file is replaced with a freshly generated UUID.
            if (Files.isReadable(idFile)) {
                String stored = Files.readString(idFile, StandardCharsets.UTF_8).trim();
                if (!stored.isEmpty()) {
                    return stored;
                }
            }

            String generated = UUID.randomUUID().toString();
            Files.writeString(idFile, generated, StandardCharsets.UTF_8);
            return generated;
        } catch (Exception e) {
            // If the config file cannot be read or written, the UUID returned here is not stored.
            // The cached id then holds only for this process and can differ on the next start.
            return UUID.randomUUID().toString();
        }
    }

    private HardwareId() {
    }
}
