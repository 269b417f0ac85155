// Stand-in for the SCF framework's annotation of the same name.
package com.bj58.spat.scf.serializer.component.annotation;

public @interface SCFSerializable {
    String name() default "";
}
