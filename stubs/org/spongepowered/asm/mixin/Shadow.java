// Stand-in for Mixin's @Shadow: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin;

public @interface Shadow {}
