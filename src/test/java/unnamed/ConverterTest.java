/*
 * Tests ConverterRegistry and ConverterResolver. Fields, Rooted and Unrooted carry the annotation
 * combinations under test, and field() wraps one of Fields' fields as the Type the resolver
 * receives. refused() expects a ConvertException whose message begins with the given text.
 * NameConverter does nothing itself; it only shows which converter class was chosen.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.junit.Test;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class ConverterTest {

	public static class NameConverter implements Converter<Object> {
		public Object read(InputNode node) {
			return null;
		}

		public void write(OutputNode node, Object value) {
		}
	}

	/**
	 * An interface, so the resolver has no class it can create an instance of.
	 */
	public interface AnyConverter extends Converter<Object> {
	}

	@Root
	@Convert(NameConverter.class)
	static class Rooted {
	}

	@Convert(NameConverter.class)
	static class Unrooted {
	}

	static class Fields {
		@Element
		@Convert(NameConverter.class)
		Object element;
		@Convert(NameConverter.class)
		Object bare;
		@Element
		@Convert(AnyConverter.class)
		Object anyConverter;
		Object plain;
	}

	/** The type of a field of Fields, as the serializer hands it to the resolver. */
	private static Type field(String name) throws Exception {
		final Field field = Fields.class.getDeclaredField(name);
		// The Type reports the field's declared class and answers annotation lookups from the
		// field's own annotations.
		return new Type() {
			public Class getType() {
				return field.getType();
			}

			public <T extends Annotation> T getAnnotation(Class<T> type) {
				return field.getAnnotation(type);
			}
		};
	}

	private static void refused(Type type, Object value, String message) throws Exception {
		try {
			new ConverterResolver().getConverter(type, value);
			// fail() throws an AssertionError, which the catch below does not handle, so a
			// converter returned here fails the test.
			fail();
		} catch (ConvertException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	/** Job 27: types registered with one converter class share its instance; an unregistered type has none. */
	@Test
	public void registryGivesOneSharedConverter() throws Exception {
		ConverterRegistry registry = new ConverterRegistry();
		registry.registerConverter(String.class, NameConverter.class);
		registry.registerConverter(StringBuilder.class, NameConverter.class);
		Converter converter = registry.getConverter(String.class);
		assertTrue(converter instanceof NameConverter);
		// Both types get the same instance, and a second lookup for String returns that same
		// instance again.
		assertSame(converter, registry.getConverter(StringBuilder.class));
		assertSame(converter, registry.getConverter(String.class));
		// CharSequence gets null because registration is by exact type, and String being
		// registered does not cover it.
		assertNull(registry.getConverter(CharSequence.class));
	}

	/** Job 28: @Convert needs @Element on a field, @Root on a class; none gives null; an interface can't be made. */
	@Test
	public void resolverChecksTheAnnotations() throws Exception {
		ConverterResolver resolver = new ConverterResolver();
		assertTrue(resolver.getConverter(field("element"), (Object) null) instanceof NameConverter);
		// With no annotation on the field, the value's class decides: Rooted has both @Root and
		// @Convert.
		assertTrue(resolver.getConverter(field("plain"), new Rooted()) instanceof NameConverter);
		// A Rooted value wrapped in an ObjectValue is resolved the same way as the bare value.
		assertTrue(resolver.getConverter(field("plain"), new ObjectValue(null, new Rooted())) instanceof NameConverter);
		// String carries no @Convert, so there is no converter and no error.
		assertNull(resolver.getConverter(field("plain"), "text"));
		refused(field("bare"), null, "Element annotation required");
		// Unrooted has @Convert but no @Root, so it is refused.
		refused(field("plain"), new Unrooted(), "Root annotation required");
		refused(field("anyConverter"), null, "Can not instantiate");
	}
}
