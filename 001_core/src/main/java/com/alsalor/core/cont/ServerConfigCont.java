/*
 * Stores the application's configuration as JSON files under apps/<app name>/config and keeps a
 * process-wide cache of parsed objects keyed by file name. The string readers return raw file
 * text. read(fileName, clazz) parses the text with Gson and caches the result, and readOrSave
 * layers defaults on top of it. Both save methods write the file and then, only when the name is
 * already cached, re-parse the written JSON into the cached object's class so later typed reads
 * see the new content. The read, readEx, remove, save and exist(String) methods all resolve names
 * through configFile.
 */
package com.alsalor.core.cont;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.alsalor.methodname.MethodName;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConfigCont {

	private final static Logger logger = 
			LoggerFactory.getLogger(ServerConfigCont.class.getName());
	
	/**
	 * Cached parsed configs keyed by file name without extension. Typed reads add entries, saves
	 * replace only entries that already exist, remove evicts one entry, and cacheClean drops them
	 * all.
	 */
	private static Map<String, Object> configs = new ConcurrentHashMap<>();
	
	public final static String SERVER_CONFIG_PATCH = "apps/";
	/**
	 * The path is relative to the process working directory; for example, APP_NAME "x" gives
	 * "apps/x/config".
	 */
	public static String configFolder() {
		return SERVER_CONFIG_PATCH + CoreGlobal.vars.APP_NAME + "/config";
	}
	
	public static String appFolder() {
		return SERVER_CONFIG_PATCH + CoreGlobal.vars.APP_NAME;
	}
	
	/**
	 * Maps a name to <config folder>/<name>.json and compares canonical paths. A name such as
	 * "../other" resolves outside the config folder and is rejected with an IOException.
	 */
	private static File configFile(String fileName) throws IOException {
		File base = new File(configFolder());
		File file = new File(configFolder() + "/" + fileName + ".json");
		if (!file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath())) {
			throw new IOException(String.format("Nombre de archivo de configuracion invalido: %s", fileName));
		}
		return file;
	}
	
	
	@MethodName(name = "CORE_SERVERCONFIG_FILE_LIST")
	public static List<String> list() {
		List<String> list = new LinkedList<>();
		
		File folder = new File(configFolder());
		if(!folder.exists()) {
			folder.mkdirs();
		}
		// Subdirectories and files without the .json suffix are skipped.
		for (File file : folder.listFiles()) {
			if(file.isFile() && file.getName().endsWith(".json")) {
				// Cuts at the first ".json", so a file named "a.json.json" is listed as "a".
				String filename = file.getName().substring(0, file.getName().indexOf(".json"));
				list.add(filename);
			}
		}
		return list;
	}
	
	@MethodName(name = "CORE_SERVERCONFIG_FILE_READ")
	public static String readFile(String filename) throws Ex, IOException {
		return read(filename);
	}
	
	@MethodName(name = "CORE_SERVERCONFIG_CACHECLEAN")
	public static void cacheClean() throws Ex {
		// A new map replaces the old one, so the next typed read of any name goes back to disk.
		configs = new ConcurrentHashMap<>();
	}
	
	/**
	 * Returns null when the file does not exist; the bytes are decoded with the platform default
	 * charset.
	 */
	public static String read(String filename) throws Ex, IOException {
		File file = configFile(filename);
		if(!exist(file)) {
			return null;
		}
		byte[] readAllBytes = Files.readAllBytes(Paths.get(file.getPath()));
		if (readAllBytes == null) {
			return null;
		}
		return new String(readAllBytes);
	}
	
	public static String readEx(String filename) throws Ex, IOException {
		File file = configFile(filename);
		// Unlike read, a missing file is an Ex whose message names the full path.
		if(!exist(file)) {
			throw new Ex(String.format("No se encontro el archivo %s",
					configFolder() + "/" + filename + ".json"));
		}
		byte[] readAllBytes = Files.readAllBytes(Paths.get(file.getPath()));
		if (readAllBytes == null) {
			return null;
		}
		return new String(readAllBytes);
	}
	
	/**
	 * Deletes the file and evicts its cached object; the File is returned whether or not it
	 * existed.
	 */
	public static File remove(String filename) throws Ex, IOException {
		File file = configFile(filename);
		file.delete();
		configs.remove(filename);
		return file;
	}
	
	public static <T extends Object> T read(String fileName, Class<T> clazz) throws Ex {
		
		String read = null;
		
		// A cache hit returns the stored object cast to T without touching the disk.
		if(configs.containsKey(fileName)) {
			return (T) configs.get(fileName);
		}
		try {
			read = ServerConfigCont.read(fileName);
		} catch (IOException | Ex ex) {
			// Path rejections and I/O errors both surface as Ex.
			throw new Ex(String.format("Error al leer el archivo de configuracion %s", fileName), ex, true);
		}
		// A missing file yields null and leaves the cache unchanged.
		if(read == null) {
			return null;
		}
		JsonObject json = new JsonParser().parse(read).getAsJsonObject();
		
		if(json == null) {
			return null;
		} 
		try {
			T res = CoreGlobal.gson.fromJson(json, clazz);
			// Only a successfully converted object is cached, under the bare file name.
			configs.put(fileName, res);
			return res;
		} catch (JsonSyntaxException e) {
			throw new Ex (String.format("Error en el formato del archivo de json configuracion: %s formato JSON incorecto, seguramente falta alguna coma o comillas.", fileName), e, true);
		}
	}
	
	public static <T extends Object> T readEx(String fileName, Class<T> clazz) throws Ex, IOException {
		T read = read(fileName, clazz);
		if(read == null) {
			throw new Ex(String.format("No se encontró el archivo %s / %s.json o el mismo posee un formato inadecuado", configFolder(),fileName));
		}
		return read;
	}
	
	@Deprecated
	public static <T extends Object> T read(String fileName, Class<T> clazz, String defaultConfig) throws Ex {
		T read = read(fileName, clazz);
		if(read == null) {
			return CoreGlobal.gson.fromJson(defaultConfig, clazz);
		}
		return read;
	}

	/**
	 * A missing file gets defaultConfig written to disk and returned. Otherwise, null fields of
	 * the loaded object are filled from defaultConfig, and the file is rewritten only if something
	 * changed.
	 */
	public static <T extends Object> T readOrSave(String fileName, Class<T> clazz, T defaultConfig) throws Ex {
		T read = read(fileName, clazz);
		if(read == null) {
			ServerConfigCont.save(fileName, defaultConfig);
			return defaultConfig;
		} else {
			boolean modified = false;
			// getDeclaredFields covers only fields declared on clazz itself, not inherited ones.
			// Primitive fields are never null, so only reference fields take defaults. For
			// example, a file {"a":1} with defaults a=5, b="x" keeps a=1, gets b="x", and is saved
			// again.
			Field[] fields = clazz.getDeclaredFields();
			try {
				for (Field field : fields) {
					field.setAccessible(true);
					Object value = field.get(read);
					if(value == null && field.get(defaultConfig) != null) {
						// The object came from read, so this mutates the cached instance directly.
						field.set(read, field.get(defaultConfig));
						modified = true;
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException ex) {
				throw new Ex(String.format("Error al intentar configurar campos por defecto en el archivo de configuracion %s ",fileName), ex, true);
			}
			if(modified) {
				ServerConfigCont.save(fileName, read);
			}
		}
		return read;	
	}
	

	@MethodName(name = "CORE_SERVERCONFIG_SAVE")
	public static void save(String fileName, String content) throws IOException {		
		byte[] bytes = content.getBytes();
		File dir = new File(configFolder());
		dir.mkdirs();
		File file = configFile(fileName);
		Files.write(Paths.get(file.getPath()), bytes);
		if(configs.containsKey(fileName)) {
			Object get = configs.get(fileName);
			Object fromJson = CoreGlobal.gson.fromJson(content, get.getClass());
			configs.put(fileName, fromJson);
		}
	}
	public static void save(String fileName, Object content) throws Ex {		
		try {
			// Any failure here, including a rejected name or a Gson error, is wrapped in an Ex.
			String toJson = CoreGlobal.gson.toJson(content);
			byte[] bytes = toJson.getBytes();
			File dir = new File(configFolder());
			dir.mkdirs();
			File file = configFile(fileName);
			Files.write(Paths.get(file.getPath()), bytes);
			if(configs.containsKey(fileName)) {
				Object get = configs.get(fileName);
				Object fromJson = CoreGlobal.gson.fromJson(toJson, get.getClass());
				configs.put(fileName, fromJson);
			}
		} catch (Exception e) {
			throw new Ex("Error intentando almacenar archivo de configuraciones, Contactese con un administrador.", e, true);
		}
	}
	
	/**
	 * A name rejected by configFile counts as not existing.
	 */
	public static boolean exist(String fileName) {
		try {
			File file = configFile(fileName);
			return exist(file);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static boolean exist(File file) {
		return file.exists();
	}
	
}
