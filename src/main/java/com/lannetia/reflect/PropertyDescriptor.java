/*
 * Describes one bean property backed by a field, with an optional getter and setter that BeanInfo
 * fills in. Name, type and annotations come from the field. Values are read through the getter
 * when there is one, otherwise directly from the field. Values are written only through the
 * setter. Reflection failures surface as IntrospectionException.
 */
package com.lannetia.reflect;

import java.beans.IntrospectionException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyDescriptor
{
	private Field   field;
	private Method  readMethod;
	private Method  writeMethod;


	public PropertyDescriptor(Field field)
	{
		this.field = field;
	}

	public String getName()
	{
		return this.field.getName();
	}

	public Method getReadMethod()
	{
		return this.readMethod;
	}

	protected void setReadMethod(Method signature)
	{
		this.readMethod = signature;
	}

	public Class<?> getType()
	{
		return this.field.getType();
	}

	public Method getWriteMethod()
	{
		return this.writeMethod;
	}

	protected void setWriteMethod(Method signature)
	{
		this.writeMethod = signature;
	}

	public < T extends Annotation > T getAnnotation(Class< T > type)
	{
		return this.field.getAnnotation(type);
	}

	public Object getValue(Object instance) throws IntrospectionException
	{
		try
		{
			// Without a getter the field is read directly, which throws IllegalAccessException
			// when the field is not accessible from here; that failure is rethrown with the field
			// name in front.
			return this.readMethod == null ?
				this.field.get(instance) :
				this.readMethod.invoke(instance, (Object[]) null);
		}
		catch (IllegalArgumentException e)
		{
			throw new IntrospectionException(this.field.getName() + " " + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IntrospectionException(this.field.getName() + " " + e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			// Exceptions thrown inside the getter arrive here as InvocationTargetException.
			throw new IntrospectionException(this.field.getName() + " " + e.getMessage());
		}
	}

	public void setValue(
		Object  instance,
		Object  value)
	throws IntrospectionException
	{
		// Writes have no direct-field fallback, so a property without a setter is read-only.
		if (this.writeMethod == null)
		{
			throw new IntrospectionException(this.field.getName() + " has no setter");
		}

		try
		{
			this.writeMethod.invoke(instance, value);
		}
		catch (IllegalArgumentException e)
		{
			throw new IntrospectionException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IntrospectionException(e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			throw new IntrospectionException(e.getMessage());
		}
	}

}
