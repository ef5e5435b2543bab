/*
 * Caches one BeanInfo per class, so the reflection scan for a class runs once until clearCache
 * empties the map; each Introspector keeps its own cache.
 */
package com.lannetia.reflect;

import java.util.HashMap;
import java.util.Map;

public class Introspector
{
	private Map< Class<?>, BeanInfo > cache = new HashMap< Class<?>, BeanInfo >();


	public BeanInfo getBeanInfo(
		final Class<?> clazz)
	{
		BeanInfo info = this.cache.get(clazz);

		if (info == null)
		{
			info = new BeanInfo(clazz);

			this.cache.put(clazz, info);
		}

		return info;
	}

	public void clearCache()
	{
		this.cache.clear();
	}
}
