/*
 * Reads a field's Name annotation, giving its name or else the field name, and its sort, which
 * counts only when a name is set.
 */
package net.quanotec.app.six.annotation;

import java.lang.reflect.Field;

public class AnnotationUtils {

	private static String getName(Field field) {
		Name an = field.getAnnotation(Name.class);
		return an == null || an.name().isEmpty() ? field.getName() : an.name();
	}

	private static int getSort(Field field) {
		Name an = field.getAnnotation(Name.class);
		return an == null || an.name().isEmpty() ? 0 : an.sort();
	}

}
