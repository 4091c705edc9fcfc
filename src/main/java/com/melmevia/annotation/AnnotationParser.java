package com.melmevia.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets every @ViewComponent field of an owner to the view with its id. Call it after the content
 * view exists.
 */
public class AnnotationParser {

	private static final AnnotationParser instance = new AnnotationParser();

	public static AnnotationParser getInstance() {
		return instance;
	}

	public void initAllComponent(Activity activity) {
		initAllComponent(activity, activity.getWindow().getDecorView());
	}

	public void initAllComponent(Object owner, View root) {
		for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewComponent component = field.getAnnotation(ViewComponent.class);
				if (component == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(owner, root.findViewById(component.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
