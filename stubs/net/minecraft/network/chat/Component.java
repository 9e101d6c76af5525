// Stand-in for Minecraft's Component: a piece of chat or interface text.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    static MutableComponent literal(String text) { return new MutableComponent(text, Style.EMPTY); }
}
