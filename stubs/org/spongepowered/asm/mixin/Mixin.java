// Stand-in for Mixin's @Mixin: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin;

public @interface Mixin { Class<?>[] value(); }
