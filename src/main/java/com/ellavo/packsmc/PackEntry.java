package com.ellavo.packsmc;

import java.util.List;

/**
 * One pack listing entry. Fields may be null.
 *
 * @param licenseCode   licence code, e.g. {@code FREE_TO_USE},
 *                      {@code CREDIT_REQUIRED}. May be null.
 * @param licenseLabel  fallback human-readable form used when {@link #licenseCode}
 *                      is not one of the known codes. May be null.
 */
public record PackEntry(
        String id,
        String slug,
        String name,
        String resolution,
        List<String> gamemodes,
        List<String> mcVersions,
        String thumbnailUrl,
        long downloads,
        long likes,
        String author,
        boolean authorVerified,
        String licenseCode,
        String licenseLabel,
        boolean exclusive,
        String downloadUrl) {

    /** Convenience: short human-readable licence label. */
    public String licenseShort() {
        // A null code yields an empty string and never falls back to the label; only an unknown
        // non-null code uses licenseLabel.
        if (licenseCode == null) return "";
        return switch (licenseCode) {
            case "FREE_TO_USE"         -> "Free to use";
            case "CREDIT_REQUIRED"     -> "Credit required";
            case "FREE_NO_REDIST"      -> "No redistribution";
            case "ALL_RIGHTS_RESERVED" -> "All rights reserved";
            case "CUSTOM"              -> "Custom licence";
            // Unknown codes show the label as given, so the result is never null but may be empty.
            default -> licenseLabel == null ? "" : licenseLabel;
        };
    }
}
