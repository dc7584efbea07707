// Stand-in for the maker's arcommon library (not available): XML through XStream.
package arcommon.persistens;

import java.io.File;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import arcommon.FileUtil;
import arcommon.FileUtil.WriteUsingTempFileAction;
import arcommon.xml.XmlDeserializerMapper;

public class SerializableUtil {
	static final XStream XSTREAM = new XStream() {
		@Override
		protected MapperWrapper wrapMapper(MapperWrapper next) {
			return new MapperWrapper(next) {
				@Override
				@SuppressWarnings("rawtypes")
				public Class realClass(String elementName) {
					Class<?> mapped = XmlDeserializerMapper.CLASS_MAPPINGS.get(elementName);
					return mapped != null ? mapped : super.realClass(elementName);
				}
			};
		}
	};

	static {
		XSTREAM.allowTypesByWildcard(new String[] { "evdedex.**" });
	}

	public static void saveObjectToFileAsXML(String fileName, Object object) {
		final String xml = XSTREAM.toXML(object);
		FileUtil.writeUsingTempFile(fileName, new WriteUsingTempFileAction() {
			@Override
			public void writeContentOfFile(java.io.BufferedWriter writer) throws java.io.IOException {
				writer.write(xml);
			}

			@Override
			public boolean backupOldFile() {
				return false;
			}
		});
	}

	public static Object loadObjectFromFileAsXml(String fileName) {
		return XSTREAM.fromXML(new File(fileName));
	}
}
