// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: fills @ViewInject fields
// and wires @OnClick methods from a view tree.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		try {
			for (Field f : handler.getClass().getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					f.set(handler, view.findViewById(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method m : handler.getClass().getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			View v = oc == null ? null : view.findViewById(oc.value());
			if (v != null) {
				m.setAccessible(true);
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clicked) {
						try {
							m.invoke(handler, clicked);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						}
					}
				});
			}
		}
	}
}
