/*
 * Groups a base pack and its adjustment with a map of per-key selections and a map of sounds, both
 * LinkedHashMaps so iteration keeps insertion order. cleanup normalises a profile after loading or
 * before saving, and copy builds a profile whose Adjust and Selection objects are new copies.
 */
package com.ellavo.profile;

import java.util.LinkedHashMap;
import java.util.Map;

/** A profile: a base pack plus sparse per-category overrides and sound assignments. */
public class Profile {
    public String name = "Default";
    public String basePack;
    public Adjust baseAdjust = new Adjust();
    public Map<String, Selection> selections = new LinkedHashMap<>();
    public Map<String, String> sounds = new LinkedHashMap<>();

    public Selection get(String key) { return selections.get(key); }

    public Selection getOrCreate(String key) {
        // Inserts an empty Selection on first access. cleanup removes it again if it is still
        // empty when cleanup runs.
        return selections.computeIfAbsent(key, k -> new Selection());
    }

    /** Drop empty selections and null sounds, and fill in missing adjustments. */
    public void cleanup() {
        // Assumes selections itself is non-null. A Selection with a null pack and a default or
        // null adjust is removed here.
        selections.values().removeIf(s -> s == null || s.isEmpty());
        if (baseAdjust == null) baseAdjust = new Adjust();
        if (sounds == null) sounds = new LinkedHashMap<>();
        sounds.values().removeIf(s -> s == null);
        // Runs after the removal, so only the kept selections receive a fresh Adjust.
        for (var s : selections.values()) { if (s.adjust == null) s.adjust = new Adjust(); }
    }

    public Profile copy(String newName) {
        Profile p = new Profile();
        p.name = newName;
        p.basePack = basePack;
        p.baseAdjust = baseAdjust == null ? new Adjust() : baseAdjust.copy();
        // Each value is copied, so edits to the new profile's selections do not reach this one.
        // Values must be non-null, as cleanup ensures.
        for (var e : selections.entrySet()) p.selections.put(e.getKey(), e.getValue().copy());
        if (sounds != null) p.sounds.putAll(sounds);
        return p;
    }
}
