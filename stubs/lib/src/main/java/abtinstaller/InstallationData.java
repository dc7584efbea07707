// Stand-in for the maker's installer library (not available): what an installation installs.
package abtinstaller;

import abt.packaging.desktop.PackageDesktopConstants;

public class InstallationData {

	public enum Type {
		RESOURCE
	}

	public Type type;
	public String moduleName;
	public String version;
	public PackageDesktopConstants.ApplicationType applicationType;
	public String resourceName;
	public String mainJarFileNameWithPathPrefix;
	public boolean launchAfterInstall;
	public String compiledBy;
}
