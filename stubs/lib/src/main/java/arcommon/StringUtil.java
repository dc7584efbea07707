// Stand-in for the maker's arcommon library (not available): the comma field format of the save texts and clicks.
package arcommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

	public static void appendedField(StringBuilder sb, int value) {
		sb.append(value).append(',');
	}

	public static void appendedField(StringBuilder sb, boolean value) {
		sb.append(value).append(',');
	}

	public static Fields splitStringAtCommaAsFields(String line) {
		return new Fields(line.split(","));
	}

	public static int stringToInt(String s) {
		return Integer.parseInt(s.trim());
	}

	public static String longToStringWithFixLengthWithSpace(long value, int length) {
		return String.format("%" + length + "d", value);
	}

	/** The fields of one line, read in order. */
	public static class Fields {
		private final List<String> fields;

		Fields(String[] fields) {
			this.fields = new ArrayList<String>(Arrays.asList(fields));
		}

		public int readInt() {
			return stringToInt(fields.remove(0));
		}

		public boolean readBoolean() {
			return Boolean.parseBoolean(fields.remove(0).trim());
		}

		/** Reads field index without taking it. */
		public int readIntNoRemove(int index) {
			return stringToInt(fields.get(index));
		}
	}
}
