// Stand-in for an SCF framework annotation.
package com.bj58.spat.scf.serializer.component.annotation;

public @interface SCFSerializable {
    String name() default "";
}
