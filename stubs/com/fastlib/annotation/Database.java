// Stands in for the unserved com.fastlib library: marks the primary key field of a FastDatabase table.
package com.fastlib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Database {
    boolean keyPrimary() default false;
}
