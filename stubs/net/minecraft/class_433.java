// Stand-in for the game (Minecraft): the pause screen, opened by Escape in game.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        // Only this button is built; the game's pause menu also offers options, advancements,
        // statistics and quitting.
        buttons.add(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2, 200, 20).method_46431());
    }
}
