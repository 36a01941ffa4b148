// Stand-in for the game (Minecraft): the title screen, with a Play button into the game.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft (stand-in)"));
    }

    @Override
    protected void method_25426() {
        // Play only closes this screen and loads no world; the game's title screen offers worlds,
        // servers, options and quitting.
        buttons.add(class_4185.method_46430(class_2561.method_43470("Play"), b -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2, 200, 20).method_46431());
    }
}
