// Stand-in for Mixin's @Final: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin;

public @interface Final {}
