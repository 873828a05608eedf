package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stands in for the Bukkit API: a config read from and saved to a YAML file by SnakeYAML. Dotted
 * paths address nested sections, and a path absent from the file falls back to its default.
 */
public class YamlConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	/** The file's config, empty when there is no file. Keys read from it are strings. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				Object data = new Yaml().load(in);
				if (data instanceof Map) {
					config.values.putAll(withStringKeys((Map<?, ?>) data));
				}
			} catch (IOException e) {
				// A failed read throws here, where Bukkit logs it and returns an empty config.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<?, ?>) value) : value);
		}
		return result;
	}

	/** Writes block-style UTF-8 YAML, with every default that the values lack when copyDefaults is on. */
	public void save(File file) {
		if (copyDefaults) {
			merge(defaults, values);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, out);
		} catch (IOException e) {
			// Unchecked here; Bukkit's save throws the checked IOException.
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object present = into.get(entry.getKey());
			if (entry.getValue() instanceof Map) {
				if (present == null) {
					into.put(entry.getKey(), present = new LinkedHashMap<String, Object>());
				}
				if (present instanceof Map) {
					merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
				}
			} else if (present == null) {
				into.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public YamlConfiguration options() {
		// Returns the config itself, where Bukkit returns a separate options object.
		return this;
	}

	public YamlConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Object section, String path) {
		for (String key : path.split("\\.")) {
			if (!(section instanceof Map)) {
				return null;
			}
			section = ((Map<?, ?>) section).get(key);
		}
		return section;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				section.put(keys[i], child = new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) child;
		}
		section.put(keys[keys.length - 1], value);
	}

	/** The value's text, so an unquoted true in the file reads as "true"; else the default, else null. */
	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	/** A new, mutable list of the values' texts, empty when the path holds no list. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				// Every item becomes text here, null and maps included, where Bukkit keeps only
				// strings and boxed primitives.
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public void set(String path, Object value) {
		put(values, path, value);
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}
}
