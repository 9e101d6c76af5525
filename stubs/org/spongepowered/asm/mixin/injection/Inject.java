// Stand-in for Mixin's @Inject: only the annotation, nothing weaves.
package org.spongepowered.asm.mixin.injection;

public @interface Inject { String[] method(); At[] at(); boolean cancellable() default false; }
