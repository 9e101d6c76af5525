// Stand-in for Mixin's @At: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin.injection;

public @interface At { String value(); }
