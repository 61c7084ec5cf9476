/*
 * Marks a field with a display name and sort order, retained at runtime so reflection can read
 * them.
 */
package net.quanotec.app.six.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Name {

	String name() default "";

	int sort() default 0;
}
