// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted once on the MOD bus while loading.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent {
    private final List<KeyMapping> mappings;
    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) { this.mappings = mappings; }
    public void register(KeyMapping key) { mappings.add(key); }
}
