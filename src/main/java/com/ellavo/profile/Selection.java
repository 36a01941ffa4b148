package com.ellavo.profile;

/**
 * Per-category assignment within a profile: which pack is used and an optional
 * adjustment override.
 */
public class Selection {
    /** Pack id for the vanilla resources. */
    public static final String VANILLA = "vanilla";

    public String pack;
    public Adjust adjust = new Adjust();

    public Selection() {}
    public Selection(String pack) { this.pack = pack; }

    /**
     * A selection with no pack but a non-default adjustment is kept, as an adjustment-only
     * override.
     */
    public boolean isEmpty() { return pack == null && (adjust == null || adjust.isDefault()); }

    public Selection copy() {
        Selection s = new Selection(pack);
        // A null adjust becomes a default Adjust, so copies never hold null.
        s.adjust = adjust == null ? new Adjust() : adjust.copy();
        return s;
    }
}
