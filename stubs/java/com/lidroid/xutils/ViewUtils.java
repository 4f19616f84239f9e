// Stand-in for xUtils 2.x (com.lidroid.xutils): inject(Activity) binds @ViewInject fields and @OnClick/@OnItemClick
// methods of the activity's class and its superclasses by reflection; ids with no view are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(final Activity activity) {
		// 从父类到子类, 子类的绑定覆盖父类的
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				View v = vi == null ? null : activity.findViewById(vi.value());
				if (v != null) {
					try {
						f.setAccessible(true);
						f.set(activity, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				m.setAccessible(true);
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc != null) {
					for (int id : oc.value()) {
						View v = activity.findViewById(id);
						if (v != null) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									call(m, activity, view);
								}
							});
						}
					}
				}
				OnItemClick oic = m.getAnnotation(OnItemClick.class);
				if (oic != null) {
					for (int id : oic.value()) {
						View v = activity.findViewById(id);
						if (v instanceof AdapterView) {
							((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
									call(m, activity, parent, view, position, rowId);
								}
							});
						}
					}
				}
			}
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
