// Stand-in for Mixin's @Invoker: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin.gen;

public @interface Invoker { String value(); }
