// Stand-in for Bukkit's YamlConfiguration, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try(Reader reader = new FileReader(file)) {
			Map<String, Object> values = new Yaml().load(reader);
			if(values != null)
				config.values = values;
		} catch(IOException e) {}
		return config;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if(values.get(path) instanceof List)
			for(Object item : (List<?>) values.get(path))
				list.add(String.valueOf(item));
		return list;
	}

	/**
	 * Paths are flat top-level keys here; Bukkit splits paths on dots into nested sections.
	 */
	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		try(Writer writer = new FileWriter(file)) {
			new Yaml().dump(values, writer);
		}
	}
}
