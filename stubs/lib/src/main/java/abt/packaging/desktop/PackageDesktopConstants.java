// Stand-in for the maker's packaging library (not available).
package abt.packaging.desktop;

public class PackageDesktopConstants {

	public enum ApplicationType {
		BOTH
	}
}
