// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Only loadConfiguration makes one, unlike Bukkit's public constructor; SnakeYAML reads and writes
 * the whole map, block style.
 */
public class YamlConfiguration extends ConfigurationSection {
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	/** A missing, empty or unreadable file gives an empty configuration. */
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		Object data = null;
		if (file.isFile()) {
			try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
				data = new Yaml().load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new YamlConfiguration(data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>());
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, out);
		}
	}
}
