// Stand-in for NeoForge's ClientTickEvent: posted by the stand-in client after every tick.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent {
    public static class Post extends ClientTickEvent {}
}
