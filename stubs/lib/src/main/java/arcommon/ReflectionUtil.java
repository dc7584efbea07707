// Stand-in for the maker's arcommon library (not available).
package arcommon;

public class ReflectionUtil {

	public static Object createInstanceDefaultConstructor(Class<?> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
