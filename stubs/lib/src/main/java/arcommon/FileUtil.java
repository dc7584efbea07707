// Stand-in for the maker's arcommon library (not available).
package arcommon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class FileUtil {

	public interface WriteUsingTempFileAction {
		void writeContentOfFile(BufferedWriter writer) throws IOException;

		boolean backupOldFile();
	}

	public static boolean exists(String fileName) {
		return new File(fileName).exists();
	}

	public static List<String> readLinesInFile(String fileName) {
		try {
			return Files.readAllLines(Path.of(fileName), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes into a temporary file beside the target, then puts it in place of the target. */
	public static void writeUsingTempFile(String fileName, WriteUsingTempFileAction action) {
		Path target = Path.of(fileName).toAbsolutePath();
		Path temp = target.resolveSibling(target.getFileName() + ".tmp");
		try {
			Files.createDirectories(target.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
				action.writeContentOfFile(writer);
			}
			if (action.backupOldFile() && Files.exists(target)) {
				Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
