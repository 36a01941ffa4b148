// Stand-in for the game (Minecraft): a mouse event, position in GUI units and the button.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, Button comp_4800) {
    public int method_74245() {
        return comp_4800.button();
    }

    /** Which button, 0 for the left one. */
    public record Button(int button) {}
}
