// Stand-in for the game (Minecraft): the text font, measured exactly as class_332 draws it.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Glyphs about 8 units high; the baseline sits 7 units below the top of a line. */
    public static final Font PLAIN = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    public static final Font BOLD = PLAIN.deriveFont(Font.BOLD);
    public static final int BASELINE = 7;
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public int width(String s, boolean bold) {
        if (s == null || s.isEmpty()) return 0;
        // Widths come from an AWT sans-serif font, so they differ from the game's own font and the
        // game's wrap and trim points.
        return (int) Math.ceil((bold ? BOLD : PLAIN).getStringBounds(s, FRC).getWidth());
    }

    public int method_1727(String s) {
        return width(s, false);
    }

    public int method_27525(class_2561 text) {
        return width(text.getString(), text.bold());
    }

    public int method_30880(class_5481 line) {
        return width(line.text(), line.bold());
    }

    /** The longest prefix of s that fits in maxWidth. */
    public String method_27523(String s, int maxWidth) {
        int n = s.length();
        while (n > 0 && method_1727(s.substring(0, n)) > maxWidth) n--;
        return s.substring(0, n);
    }

    /** Word wrap; a word wider than the line is cut. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        boolean bold = text.bold();
        List<class_5481> out = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (width(next, bold) <= maxWidth) { line = next; continue; }
            if (!line.isEmpty()) out.add(new class_5481(line, bold));
            line = word;
            while (line.length() > 1 && width(line, bold) > maxWidth) {
                String part = method_27523(line, maxWidth);
                if (part.isEmpty()) part = line.substring(0, 1);
                out.add(new class_5481(part, bold));
                line = line.substring(part.length());
            }
        }
        if (!line.isEmpty() || out.isEmpty()) out.add(new class_5481(line, bold));
        return out;
    }
}
