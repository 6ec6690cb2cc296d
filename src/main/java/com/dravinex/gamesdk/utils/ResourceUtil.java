/*
 * Looks up a generated resource id by the name of its type and entry, using reflection over the
 * nested classes of the app's R class, with typed shortcuts that fix the type name. The package
 * comes from the SDK settings and falls back to the Context's package; a failed lookup yields 0,
 * or null for the styleable array getter.
 */
package com.dravinex.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import com.dravinex.gamesdk.ZQGameSDK;

public class ResourceUtil {
	public static final String TAG = "ZQGameSDK";
	/**
	 * 使用类反射的方法动态获取资源文件(R.class)的内容
	 * 
	 * @param context
	 *            使用这个方法的执行环境
	 * @param resourceClassName
	 *            R.java核心类中对应资源文件的类名,一般是:drawable,string,layout,color...
	 * @param resourceObjectName
	 *            R.java核心类中对应资源文件类中所申明的字段名称
	 * @return 如果找到并且调用成功,会返回你所需要的值,否则返回 0
	 */
	public static Object getResourseIdByName(Context context, String resourceClassName, String resourceObjectName) {
		Object id = 0;

		/**
		 * 优先使用SDK配置中的包名,为空时使用 context.getPackageName()
		 * 
		 */
		String packageName = ZQGameSDK.getInstance().getZqGameSetting().getPackageName();
		Log.e(TAG, packageName + "context.getPackageName(): " + context.getPackageName());
		// Only null triggers the fallback; any non-null package from the settings is used as
		// given.
		if (packageName == null) {
			packageName = context.getPackageName();
			Log.e("getResourseIdByName", "context.getPackageName()  : " + packageName);
		}

		try {
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			Class<?> localClass = null;
			for (int i = 0; i < classes.length; i++) {
				/*
				 * 类名是, com.zq.pay.R$drawable 或者
				 * com.zq.pay.R$layout, com.zq.pay.R$id等等 所以要取得后面第一个$后面的字符串
				 */
				String lastStr = classes[i].getName().split("\\$")[1];
				// For a nested class named com.example.R$layout the split yields "layout", which
				// is compared with resourceClassName; the first match wins.
				if (lastStr.equals(resourceClassName)) {
					localClass = classes[i];
					break;
				}
			}

			// R's nested fields are static, so the object passed to get is ignored; a missing
			// field lands in the NoSuchFieldException branch and leaves id at 0.
			if (localClass != null) {
				/**
				 * 此方法会抛异常
				 */
				id = localClass.getField(resourceObjectName).get(localClass);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	public static int getString(Context context, String key) {
		// The cast requires an int field; an entry holding another type makes it throw
		// ClassCastException, while a missing entry returns 0.
		return (Integer) getResourseIdByName(context, "string", key);
	}

	public static int getDrawble(Context context, String key) {
		return (Integer) getResourseIdByName(context, "drawable", key);
	}

	public static int getLayout(Context context, String key) {
		return (Integer) getResourseIdByName(context, "layout", key);
	}

	public static int getStyle(Context context, String key) {
		return (Integer) getResourseIdByName(context, "style", key);
	}

	public static int getId(Context context, String key) {
		return (Integer) getResourseIdByName(context, "id", key);
	}

	public static int getColorResource(Context context, String key) {
		return (Integer) getResourseIdByName(context, "color", key);
	}

	public static int[] getStyleableArray(Context context, String key) {
		Object ids = getResourseIdByName(context, "styleable", key);
		// A missing entry comes back as the Integer 0, which is not an int[], so null is returned
		// instead.
		return ids instanceof int[] ? (int[]) ids : null;
	}

	public static int getStyleable(Context context, String key) {
		return (Integer) getResourseIdByName(context, "styleable", key);
	}

}
