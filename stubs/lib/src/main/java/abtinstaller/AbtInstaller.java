// Stand-in for the maker's installer (not available): installs a zip resource from the classpath and launches its main jar.
package abtinstaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AbtInstaller {

	/** Installs into the folder of the first argument, else into a folder named after the module in the user's home. */
	public AbtInstaller(String[] args, InstallationData data) {
		Path folder = Path.of(args.length > 0 ? args[0] : System.getProperty("user.home") + File.separator + data.moduleName).toAbsolutePath();
		try (InputStream in = AbtInstaller.class.getResourceAsStream(data.resourceName)) {
			if (in == null) {
				throw new IOException("Resource not found: " + data.resourceName);
			}
			ZipInputStream zip = new ZipInputStream(in);
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Path target = folder.resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			System.out.println(data.moduleName + " " + data.version + " installed in " + folder);
			if (data.launchAfterInstall) {
				String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
				String jar = folder.resolve(data.mainJarFileNameWithPathPrefix + data.version + ".jar").toString();
				new ProcessBuilder(java, "-jar", jar).directory(folder.toFile()).inheritIO().start();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
