/*
 * Builds a read-only map of property descriptors keyed by field name. It covers fields declared on
 * the class and on its superclasses up to Object. Each field is paired with a public getter and
 * setter found by naming convention. Private or static fields are kept only when they have a
 * getter. The descriptors do not change after construction.
 */
package com.lannetia.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeanInfo
{
	private Class<?>                        clazz;
	private Map< String, PropertyDescriptor > descriptors;
	private List< Field >                   fields = new ArrayList<Field>();


	public BeanInfo(
		Class<?> c)
	{
		this.clazz       = c;
		this.descriptors = new HashMap< String, PropertyDescriptor >();

		// getAllFields appends to the already-initialised fields list, subclass fields first, and
		// returns a read-only view of it.
		this.fields = getAllFields(c);

		for (Field f : this.fields )
		{
			Method rm = getReadMethod(    f, c);
			Method wm = getWriteMethod(   f, c);

			// A descriptor without a getter falls back to direct field access in getValue; private
			// or static fields that lack a getter are left out.
			if (rm == null && (Modifier.isPrivate(f.getModifiers()) || Modifier.isStatic(f.getModifiers())))
				continue;

			PropertyDescriptor descriptor =
				new PropertyDescriptor(f);

			descriptor.setReadMethod(rm);
			descriptor.setWriteMethod(wm);

			this.descriptors.put(f.getName(), descriptor);
		}

		this.descriptors =
			Collections.unmodifiableMap(this.descriptors);
	}

	public < T extends Annotation > T getAnnotation(
		Class< T > type)
	{
		return this.clazz.getAnnotation(type);
	}

	public PropertyDescriptor getDescriptor(
		String name)
	{
		return this.descriptors.get(name);
	}

	public Collection< PropertyDescriptor > getDescriptors()
	{
		return this.descriptors.values();   // Unmodifiable
	}

	private List< Field > getAllFields(
		Class<?> c)
	{
		for( Field f : c.getDeclaredFields() )
		{
			this.fields.add(f);
		}

		if (!c.getSuperclass().equals(Object.class))
		{
			getAllFields(c.getSuperclass());
		}

		return Collections.unmodifiableList(this.fields);
	}

	private static Method getReadMethod(
		Field f,
		Class<?> c)
	{
		Method rm = null;

		if (!c.isEnum())
		{
			try
			{
				String s = "get";

				// Only primitive boolean uses the is prefix; a Boolean wrapper field still looks
				// for a get method.
				if ( f.getType().equals(boolean.class))
				{
					// Boolean fields use 'is' as prefix instead of 'get'.

					s = "is";
				}

				// For a field named active this builds getActive, or isActive when the field is a
				// boolean.
				s += f.getName().substring(0, 1).toUpperCase();
				s += f.getName().substring(1);

				// getMethod finds only public methods, inherited ones included.
				rm = c.getMethod(s, (Class[])null);
			}
			catch (NoSuchMethodException e)
			{
				// Field does not have a matching accessor method.
			}
		}

		return rm;
	}

	private static Method getWriteMethod(
		Field f,
		Class<?> c)
	{
		Method wm = null;

		if (!c.isEnum())
		{
			try
			{
				String s = "set";

				s += f.getName().substring(0, 1).toUpperCase();
				s += f.getName().substring(1);

				// The setter must take exactly the field's declared type, so setCount(long) does
				// not match an int field.
				wm = c.getMethod(s, f.getType());
			}
			catch (NoSuchMethodException e)
			{
				// Field does not have a matching mutator method.
			}
		}

		return wm;
	}
}
