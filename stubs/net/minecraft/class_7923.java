// Stand-in for the game (Minecraft): the registries; only sound events are asked for.
package net.minecraft;

public final class class_7923 {
    public static final SoundEvents field_41172 = new SoundEvents();

    private class_7923() {}

    /** Sound events by id; the stand-in game has one for every well-formed id. */
    public static final class SoundEvents {
        public class_3414 method_63535(class_2960 id) {
            // Any well-formed path yields a new event here, while the game's registry returns only
            // events that were registered.
            return id.path().matches("[a-z0-9_.]+") ? new class_3414(id) : null;
        }
    }
}
