// Stand-in for Minecraft's MutableComponent: literal text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private Style style;
    MutableComponent(String text, Style style) { this.text = text; this.style = style; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    /**
     * Only the literal text; this stub cannot append siblings.
     */
    @Override public String getString() { return text; }
}
