// Stand-in for the maker's arcommon library (not available).
package arcommon.xml;

import java.util.HashMap;
import java.util.Map;

public class XmlDeserializerMapper {
	/** Old class name in an XML file -> the class it is read as. */
	public static final Map<String, Class<?>> CLASS_MAPPINGS = new HashMap<String, Class<?>>();

	public static void addClassMapping(String oldClassName, Class<?> cls) {
		CLASS_MAPPINGS.put(oldClassName, cls);
	}
}
