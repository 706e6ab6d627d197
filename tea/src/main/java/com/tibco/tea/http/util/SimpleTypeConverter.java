/*
 * Converts string values to Java objects by XML Schema type name, and maps schema type names to
 * Java classes and back. Each converter pairs a schema QName, a Java class and a conversion rule.
 * The static initializer registers the string, boolean and int converters into two lookup maps,
 * one keyed by QName and one by class. Every lookup returns null when no converter is registered
 * for its key.
 */
package com.tibco.tea.http.util;

import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

public class SimpleTypeConverter {
	
	private interface TypeConverter {

		public Object convert(String value);

		public Class<?> getJavaClass();

		public QName getTypeName();
	};

	/**
	 * Type converter to Java string; just returns the string "as is".
	 */
	private static final class StringTypeConverter implements TypeConverter {

		private static QName TYPE_QNAME = new QName(
				XMLConstants.W3C_XML_SCHEMA_NS_URI, "string");

		@Override
		public Object convert(String value) {
			return value;
		}

		@Override
		public Class<?> getJavaClass() {
			return String.class;
		}

		@Override
		public QName getTypeName() {
			return TYPE_QNAME;
		}
	}

	/**
	 * Type converter to Java boolean. Converts null value to <code>false</code>.
	 * Converts empty value to <code>true</code>.
	 */
	private static final class BooleanTypeConverter implements TypeConverter {

		private static QName TYPE_QNAME = new QName(
				XMLConstants.W3C_XML_SCHEMA_NS_URI, "boolean");

		@Override
		public Object convert(String value) {
			if (value == null) {
				return Boolean.FALSE;
			} else if (value.isEmpty()) {
				return Boolean.TRUE;
			} else {
				// Boolean.valueOf yields true only for "true" in any letter case, so a value such
				// as "yes" or "1" becomes false.
				return Boolean.valueOf(value);
			}
		}

		@Override
		public Class<?> getJavaClass() {
			// The primitive class is the map key, so getSchemaTypeForClass(Boolean.class) finds no
			// converter and returns null.
			return boolean.class;
		}

		@Override
		public QName getTypeName() {
			return TYPE_QNAME;
		}
	}

	/**
	 * Type converter to Java int. Returns 0 for null or empty values.
	 */
	private static final class IntTypeConverter implements TypeConverter {

		private static QName TYPE_QNAME = new QName(
				XMLConstants.W3C_XML_SCHEMA_NS_URI, "int");

		@Override
		public Object convert(String value) {
			if (value == null || value.isEmpty()) {
				return Integer.valueOf(0);
			} else {
				// FIXME: This throws an exception if non int value (e.g., "bad").
				return Integer.valueOf(value);
			}
		}

		@Override
		public Class<?> getJavaClass() {
			return (int.class);
		}

		@Override
		public QName getTypeName() {
			return TYPE_QNAME;
		}
	}

	private static Map<QName, TypeConverter> schemaTypeToTypeConverterMap = new HashMap<QName, TypeConverter>();
	private static Map<Class<?>, TypeConverter> javaClassToTypeConverterMap = new HashMap<Class<?>, TypeConverter>();

	static {
		// These calls must stay below the two map fields, because static initializers run in
		// textual order and the maps would otherwise still be null here.
		registerTypeConverter(new StringTypeConverter());
		registerTypeConverter(new BooleanTypeConverter());
		registerTypeConverter(new IntTypeConverter());
	}

	/**
	 * Writes the converter into both maps; a later converter with the same QName or Java class
	 * replaces the earlier one in that map only.
	 */
	public static void registerTypeConverter(TypeConverter typeConverter) {
		schemaTypeToTypeConverterMap.put(typeConverter.getTypeName(),
				typeConverter);
		javaClassToTypeConverterMap.put(typeConverter.getJavaClass(),
				typeConverter);
	}

	/**
	 * For the xsd int QName and "42" this returns Integer 42; for an unregistered type it returns
	 * null and never reads stringValue.
	 */
	public static Object getSimpleTypeValueForSchemaType(QName schemaType,
			String stringValue) {
		TypeConverter typeConverter = schemaTypeToTypeConverterMap
				.get(schemaType);
		return (typeConverter != null) ? typeConverter.convert(stringValue)
				: null;
	}

	public static Class<?> getClassForSimpleType(QName typeName) {
		TypeConverter typeConverter = schemaTypeToTypeConverterMap
				.get(typeName);
		return (typeConverter != null) ? typeConverter.getJavaClass() : null;
	}

	public static QName getSchemaTypeForClass(Class<?> javaClass) {
		TypeConverter typeConverter = javaClassToTypeConverterMap
				.get(javaClass);
		return (typeConverter != null) ? typeConverter.getTypeName() : null;
	}
}
