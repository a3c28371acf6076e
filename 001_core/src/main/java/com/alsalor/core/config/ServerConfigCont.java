package com.alsalor.core.config;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.alsalor.methodname.MethodName;

import io.vertx.core.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * @name Core:ServermConfig
 * @description Persistencia de archivos de configuración
 */
public class ServerConfigCont {

  private static final Logger logger = Logger.getLogger(ServerConfigCont.class.getName());
  private static Map<String, Object> configs = new ConcurrentHashMap<>();

  public static void read(final String fileName, final SistemConfig config) {
    throw new UnsupportedOperationException("Not supported yet."); 
  }

  /**
   * Ruta relativa de la carpeta de configuración
   *
   * @return La ruta desde la raiz del servicio a la carpeta de configuración de
   * este programa
   */
  public static String configFolder() {
    return SERVER_CONFIG_PATCH + CoreGlobal.vars.APP_NAME + "/config";
  }

  public static String appFolder() {
    return SERVER_CONFIG_PATCH + CoreGlobal.vars.APP_NAME;
  }

  public static String absolutePath(final String path) {
    return file(path).getAbsolutePath();
  }

  public static File file(final String path) {
    return new File(appFolder() + ((path.startsWith("/")) ? path : "/" + path));
  }

  /**
   * Prefijo de la carpeta de aplicaciones
   */
  public static final String SERVER_CONFIG_PATCH = "apps/";

  /**
   *
   * @return Lista de archivos de configuracion
   */
  @MethodName(name = "CORE_SERVERCONFIG_FILE_LIST")
  public static List<String> list() {
    List<String> fileNames = new java.util.LinkedList<>();

    String configFolder = configFolder();
    File folder = new File(configFolder);
    if (!folder.exists()) {
      folder.mkdirs();
    }

    for (File file : folder.listFiles()) {
      if (file.isFile() && file.getName().endsWith(".json")) {
        String filename = file.getName().substring(0, file.getName().indexOf(".json"));
        fileNames.add(filename);
      }
    }

    return fileNames;

  }
  
  /**
   * @name core:file:config:read
   * @description
   * Leer un archivo de configuración.
   * @param filename Nombre del archivo de configuracion a obtener el contenido.
   * @return Contenido del archivo de configuración.
   */
  @MethodName(name = "CORE_SERVERCONFIG_FILE_READ")
  public static String readFile(String filename) throws Ex, IOException {
    return read(filename);
  }

  /**
   * @name core:file:config:cache:clean
   * @description
   * Borra el cache de archivos de configuración en memoria.
   */
  @MethodName(name = "CORE_SERVERCONFIG_CACHECLEAN")
  public static void cacheClean() throws Ex {
    configs = new ConcurrentHashMap<>();
  }

  /**
   *
   * @param filename
   * @return El contenido del archivo o null si no existe.
   * @throws Ex
   */
  public static String read(String filename) throws Ex, java.io.IOException {
    File file = configFile(filename);
    if (!exist(file)) {
      return null;
    }
    byte[] readAllBytes = Files.readAllBytes(Paths.get(file.getPath()));

    return (readAllBytes == null ? null : new String(readAllBytes));
  }

  public static String readEx(String filename) throws Ex, java.io.IOException {
    File file = configFile(filename);
    if (!exist(file)) {
      throw new Ex(String.format("No se encontró el archivo %s", configFolder() + "/" + filename + ".json"));
    }
    byte[] readAllBytes = Files.readAllBytes(Paths.get(file.getPath()));

    return (readAllBytes == null ? null : new String(readAllBytes));
  }

  public static File remove(String filename) throws Ex, java.io.IOException {
    File file = configFile(filename);
    if (file.exists()) {
      file.delete();
    }
    configs.remove(filename);
    return file;
  }

  /**
   * Lee el contenido de un archivo de configuración "filename" contertido a un
   * objeto del tipo "clazz", null si no se encnentra el archivo
   *
   * @param <T>
   * @param fileName
   * @param clazz
   * @return
   * @throws Ex
   */
  public static <T> T read(String fileName, Class<T> clazz) {
    String read = null;
    if (configs.containsKey(fileName)) {
      return (T) configs.get(fileName);
    }

    try {
      read = read(fileName);
    } catch (IOException | Ex ex) {
      Ex.sneakyThrow(new Ex(String.format("Error al leer el archivo de configuración %s", fileName), ex, true));
    }
    //si no existe retornamos null
    if (read == null) {
      return null;
    }

    JsonObject json = new JsonObject(read);
    T res = null;
    try {
      res = json.mapTo(clazz);
      configs.put(fileName, res);
    } catch (Exception e) {
      Ex.sneakyThrow(new Ex(String.format("Error en el formato del archivo de json configuracion: %s "
        + "formato JSON incorecto, seguramente falta alguna coma o comillas.", fileName), e, true));
    }
    return res;
  }

  /**
   * Lee el contenido de un archivo de configuración "filename" contertido a un
   * objeto del tipo "clazz" err normal o genera un error en caso de que el
   * mismo no exista o no sea legible.
   *
   * @param <T>
   * @param fileName
   * @param clazz
   * @return
   * @throws Ex
   */
  public static <T> T readEx(String fileName, Class<T> clazz) throws Ex, java.io.IOException {
    T read = read(fileName, clazz);
    if (read == null) {
      throw new Ex(String.format("No se encontró el archivo %s / %s.json o el mismo posee un formato inadecuado", configFolder(), fileName));
    }
    return read;
  }

  /**
   * Lee y carga el archivo de configuración "file" como un objeto del tipo
   * JsonObject si no lo encuentra se retorna deff
   *
   * @param file
   * @param deff
   * @return
   * @throws Ex
   */
  public static JsonObject readAsJson(String file, JsonObject deff) throws Ex, java.io.IOException {
    JsonObject res = readAsJson(file);
    if (res == null) {
      return deff;
    }
    return res;
  }

  /**
   * Lee y carga el archivo de configuración "file" como un objeto del tipo
   * JsonObject
   *
   * @param file
   * @return
   * @throws Ex
   */
  public static JsonObject readAsJson(String file) throws Ex, java.io.IOException {
    String read = read(file);
    if (read == null) {
      return null;
    }
    return new JsonObject(read);
  }

  /**
   * Lee el archivo de configuración "fileName" si lo encuentra lo lee y lo
   * conierte al objeto de la clase clazz, en caso de que no exista creará el
   * archivo con los datos del objeto defaultConfig y retornará el objeto
   * defaultConfig.
   * Soporta archivos de configuración de sitema con fromato más moderno para una actualización suave desactualizar la configuración.
   * @param <T>
   * @param fileName
   * @param clazz
   * @param defaultConfig
   * @return
   * @throws Ex
   */
  public static <T> T readOrSave(final String fileName, final Class<T> clazz, final T defaultConfig) throws Ex {
    T read = read(fileName, clazz);
    if (read != null) {
                  //COMPATIBILIDAD CON FORMATO MODERNO DE CONFIGS///////////////////////////////////////////////////////
                  boolean modified = false;
                  //verificamos si se debe actualizar algun campo no existente en el archivo de confiruración.
                  for (final Field field : clazz.getDeclaredFields()) {
                    try {
                      //Pasamos a visible el campo.
                      field.setAccessible(true);
                      //En caso de que el campo sea null y el valor por defecto no sea null.
                      Object value = field.get(read);
                      if (value == null && field.get(defaultConfig) != null) {
                        //colocamos el valor por defecto en el campo.
                        field.set(read, field.get(defaultConfig));
                        //marcamos la bandera de modificación para guardar la nueva configuración.
                        modified = true;
                      }
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                      String sms = String.format("Error al intentar configurar campos por defecto en el archivo de configuracion %s ", fileName + ".json campo:" + field.getName());
                      logger.warning(sms);
                    }
                  }
                  //Si hubieron modificaciones.
                  if (modified) {
                    //Almacenarmos el archivo de configuración actualizado.
                    save(fileName, read);
                  }
                  //FIN COMPATIBILIDAD CON FORMATO MODERNO DE CONFIGS/////////////////////////////////////////////////////    
                  return read;                
                }
            //Si no se encontró se crea un nuevo archivo con la configuración por defecto.
            save(fileName, defaultConfig);
            //se retornan los datos por defecto.
            read = defaultConfig;
    return read;
  }

  /**
   * Almacena el contenido recibido en "content" en el archivo "fileName" si no existe lo crea
   *
   * @param filename
   * @param content
   * @throws IOException
   */
  @MethodName(name = "CORE_SERVERCONFIG_SAVE")
  public static void save(final String fileName, final String content) throws java.io.IOException {
    byte[] bytes = content.getBytes();
    File file = configFile(fileName);
    File dir = new File(configFolder());
    dir.mkdirs();
    Files.write(Paths.get(file.getPath()), bytes);
    
    //Si se encontara el archivo en la cache de archivos de configuración debe actualizarse el mismo.
    if(configs.containsKey(fileName)){
      Object get = configs.get(fileName);
      Object fromJson = CoreGlobal.gson.fromJson(content,get.getClass());
      configs.put(fileName, fromJson);
    }
    
  }

  /**
   * Almacena el contenido recibido en "content" en el archivo "fileName" si no
   * existe lo crea
   *
   * @param filename
   * @param content
   * @throws IOException
   */
  public static void save(String fileName, JsonObject content) throws java.io.IOException {
    save(fileName, content.encodePrettily());
  }

  /**
   * Almacena el contenido recibido en "content" en el archivo "fileName" si no
   * existe lo crea
   *
   * @param filename
   * @param content
   * @throws Ex
   */
  public static void save(String fileName, Object content) throws Ex {

    try {
      File file = configFile(fileName);
      String toJson = JsonObject.mapFrom(content).encodePrettily();
      byte[] bytes = toJson.getBytes();
      File dir = new File(configFolder());
      dir.mkdirs();
      Files.write(Paths.get(file.getPath()), bytes);
      //Si se encontara el archivo en la cache de archivos de configuración debe actualizarse el mismo.
      if (configs.containsKey(fileName)) {
        Object get = configs.get(fileName);
        Object fromJson = CoreGlobal.gson.fromJson(toJson, get.getClass());
        configs.put(fileName, fromJson);
      }
    } catch (Exception e) {
      throw new Ex("Error intentando almacenar archivo de configuraciones, Contactese con un administrador.", e, true);
    }

  }

  /**
   * Indica si existe el archivo "fileName" o no
   *
   * @param fileName
   * @return
   */
  public static boolean exist(String fileName) {
    File file;
    try {
      file = configFile(fileName);
    } catch (IOException e) {
      return false;
    }
    return exist(file);
  }

  private static File configFile(String fileName) throws IOException {
    File file = new File(configFolder() + "/" + fileName + ".json");
    java.nio.file.Path folder = new File(configFolder()).getCanonicalFile().toPath();
    java.nio.file.Path target = file.getCanonicalFile().toPath();
    if (!target.startsWith(folder) || target.equals(folder)) {
      throw new IOException(String.format("Nombre de archivo de configuración inválido: %s", fileName));
    }
    return file;
  }

  public static boolean exist(File file) {
    return file.exists();
  }

}
