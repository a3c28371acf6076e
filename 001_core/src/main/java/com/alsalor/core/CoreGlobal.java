package com.alsalor.core;

import com.alsalor.core.adapter.DateAdapter;
import com.alsalor.core.adapter.IntegerAdapter;
import com.alsalor.core.adapter.LongAdapter;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.idmanager.ClassIdCont;
import com.github.javafaker.Faker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.servlet.ServletContext;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 *
 * Class de clases constantes global (clase estatica)
 *
 */
public class CoreGlobal {

    //LOGGER
    private static final Logger logger = Logger.getLogger(CoreGlobal.class.getName());

    public static final String PERSISTENCE_UNIT_NAME = "base_persistence_unit";
    /**
     * //nombre de parametro de configuracion.
     */
    public static final String DATA_BASE = "database";
    public static final String ID_GENERATOR = "idgenerator";
    public static final String SISTEM = "sistem";

    public static class vars {

        public static boolean isDebugMode = ManagementFactory.getRuntimeMXBean().getInputArguments().toString()
                .contains("jdwp");
        public static Properties mavenProperties;
        /**
         * Nombre de la aplicacion
         */
        public static String APP_NAME;
        public static String APP_MAVEN_VERSION;
        public static String APP_MAVEN_ARTIFACTID;
        /**
         * Ruta del contexto de la web en el servidor
         */
        public static String APP_REAL_PATH;
        /**
         * Direccion Ip del servidor
         */
        public static String SERVER_IP = "127.0.0.1";
        /**
         * Nombre del dominio del servidor.
         */
        public static String SERVER_DOMAIN = "localhost";
        /**
         * Horario desde el que el server es visible.
         */
        public static Date since = new Date();
    }

    /**
     * Inicializa las variables globales de la aplicacion.
     *
     * @param sc
     * @throws java.io.IOException
     */
    public static void init(ServletContext sc) throws IOException, Ex {
        vars.APP_REAL_PATH = sc.getRealPath("");
        File f = new File(vars.APP_REAL_PATH, "../version.properties");
        if (f.exists()) {

            try (InputStream inputStream = new FileInputStream(f)) {
                vars.mavenProperties = new Properties();
                vars.mavenProperties.load(inputStream);
            }

            vars.APP_MAVEN_VERSION = (String) vars.mavenProperties.get("version");
            vars.APP_MAVEN_ARTIFACTID = (String) vars.mavenProperties.get("artifactId");
        } else {
            logger.log(Level.SEVERE, new StringBuilder("No se encontro el archivo: ").append(f.getAbsolutePath()).toString());
        }

        String attribute = sc.getAttribute("javax.servlet.context.tempdir").toString();
        String auxName = attribute.substring(0, attribute.lastIndexOf(File.separator));
        vars.APP_NAME = auxName.substring(auxName.lastIndexOf(File.separator) + 1);
        if (vars.APP_MAVEN_VERSION != null && vars.APP_NAME.endsWith(vars.APP_MAVEN_VERSION)) {
            vars.APP_NAME = vars.APP_NAME.substring(0, vars.APP_NAME.length() - (vars.APP_MAVEN_VERSION.length() + 1));
        }
        try {
            vars.SERVER_IP = linuxRunHostnameCommand().trim().split("\\s+")[0];
        } catch (IOException ex) {

        }
        try {
            InetAddress addr;

            addr = InetAddress.getByName(vars.SERVER_IP);
            vars.SERVER_DOMAIN = addr.getCanonicalHostName();
        } catch (UnknownHostException ex) {

        }

    }
    /**
     * Mapa con los tipos de entidad por nombre.
     */
    public static Map<String, Class> entities = new HashMap();

    public static Gson gson;
    public final static JsonParser parser;
    static {
        parser = new JsonParser();
    }
    public static boolean maintenanceMode = false;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(Date.class, new DateAdapter());
        gson = builder.create();
    }
    public static Faker faker;

    static {
        try {
            faker = new Faker(new Locale("es"));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error inicializando Faker", ex);
        }
    }

    /**
     * Inyecta uno EJB, que no puede ser inyectado mediante al etiqueta @EJB.
     * para que finalice la vida luego del metodo, usar
     * <code>bm.destroy(obj);</code>
     *
     * @param <T>
     * @param cls clase a inyectar
     * @return retorna el EJB creado
     */
    public static <T> T injectEJB(Class<T> cls) {
        BeanManager bm = CDI.current().getBeanManager();

        Iterator<Bean<?>> iter = bm.getBeans(cls, new Annotation[]{}).iterator();
        if (!iter.hasNext()) {
            throw new IllegalStateException("CDI BeanManager cannot find an instance of requested type " + cls.getName());
        }

        Bean<T> bean = (Bean<T>) iter.next();
        CreationalContext<T> ctx = bm.createCreationalContext(bean);

        return (T) bm.getReference(bean, cls, ctx);
    }

    /**
     * Chequea si la clase especificada es una clase EJB Verifica CDI, si se
     * inserto anotacion de EJB en cada clase.
     *
     * @param <T> tipo de clase a verificar
     * @param cls clase a verificar
     * @return retorna un boolenano true si es EJB, falso para no.
     */
    public static <T> boolean isEJB(Class<T> cls) {
        BeanManager bm = CDI.current().getBeanManager();

        Iterator<Bean<?>> iter = bm.getBeans(cls, new Annotation[]{}).iterator();

        return (iter.hasNext());
    }

    /**
     * Chequea la propiedad JPA javax.persistence.schema-generation.database.action
     * @return true si aparece el valor drop-and-create
     */
    public static boolean isDropAndCreateMode() {
        ClassIdCont classIdCont = injectEJB(ClassIdCont.class);
        if (classIdCont == null) {
            return false;
        }
        
        EntityManager em = classIdCont.getEm();
        Map<String, Object> props = em.getEntityManagerFactory().getProperties();
        String dropcreate = (String) props.get("javax.persistence.schema-generation.database.action");
        if (dropcreate != null && dropcreate.equals("drop-and-create")) {
            return true;
        }
        return false;
    }

    /**
     * Retorna un objeto de gson a partir del archivo json
     *
     * @param <T> tipo en el que objeto se convierte
     * @param in
     * @param cl
     * @return retorna el objeto con el tipo <T>
     */
    public static <T> T loadGson(InputStream in, Class<T> cl) {
        T imp;
        try {
            if (in != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strTemp = "";
                String total = "";
                while (null != (strTemp = br.readLine())) {
                    total += strTemp;
                }
                imp = gson.fromJson(total, cl);
            } else {
                imp = null;
            }
        } catch (Exception e) {
            imp = null;
            logger.log(Level.SEVERE, "Error al leer el json", e);
        }
        return imp;
    }

    public static JsonObjectBuilder jsonObjectToBuilder(JsonObject jo) {
        JsonObjectBuilder job = Json.createObjectBuilder();

        for (Map.Entry<String, JsonValue> entry : jo.entrySet()) {
            job.add(entry.getKey(), entry.getValue());
        }

        return job;
    }

    /**
     * convierte un InitialContext en un map de string object.
     *
     * @param ctx
     * @return
     * @throws NamingException
     */
    public static Map toMap(InitialContext ctx) throws NamingException {
        String namespace;
        if (ctx instanceof InitialContext) {
            namespace = ctx.getNameInNamespace();
        } else {
            namespace = "";
        }
        Map<String, Object> map = new HashMap();
        NamingEnumeration<NameClassPair> list = ctx.list(namespace);
        while (list.hasMoreElements()) {
            NameClassPair next = list.next();
            String name = next.getName();
            String jndiPath = namespace + name;
            Object lookup;
            try {
                Object tmp = ctx.lookup(jndiPath);
                if (tmp instanceof InitialContext) {
                    lookup = toMap((InitialContext) tmp);
                } else {
                    lookup = tmp.toString();
                }
            } catch (Throwable t) {
                lookup = t.getMessage();
            }
            map.put(name, lookup);
        }
        return map;
    }

    /**
     * Agrega el caracter coma ",", para que se separen elementos de una lista.
     *
     * @param str stringBuilder al que se le agrega la coma.
     */
    public static void appendComa(StringBuilder str) {
        if (str.length() > 0 && str.lastIndexOf(", ") != str.length() - 2) {
            str.append(", ");
        }
    }

    /**
     * Retorna una lista con los ids de las entidades.
     *
     * @param lista lista de objetos de entidad.
     * @return lista de ids.
     */
    public static List<Long> getIds(List lista) {
        List<Long> ids = new LinkedList();
        for (Object entity : lista) {
            if (entity instanceof AuditableEntity) {
                AuditableEntity auditableEntity = (AuditableEntity) entity;
                ids.add(auditableEntity.getId());
            }
        }
        return ids;
    }

    /**
     * Obtiene de un array de bytes un hash md5.
     *
     * @param in
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String md5(byte[] in) throws NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("MD5");
        String retorno = null;

        if (in != null) {
            HexBinaryAdapter hexBinaryAdapter = new HexBinaryAdapter();
            retorno = hexBinaryAdapter.marshal(md.digest(in));
        }
        return retorno;
    }

    /**
     * Obtiene un field de una clase ya sea si es declarado como propio o
     * heredado.
     *
     * @param clazz clase del field
     * @param field field a buscar en la clase.
     * @return si existe clase retorna el field o sino retorna null
     */
    public static Field getField(Class clazz, String field) {
        try {
            return clazz.getDeclaredField(field);
        } catch (Exception ex) {
            if (clazz.getSuperclass() != Object.class) {
                return getField(clazz.getSuperclass(), field);
            }
            return null;
        }
    }

    /**
     * Obtiene todos los fields de una clase.
     *
     * @param clazz clase de la que se quieren obtener los fields. incluido los
     * superiores.
     * @return
     */
    public static List<Field> getFields(Class clazz) {
        LinkedList<Field> res = new LinkedList<>();
        getFields(clazz, res);
        return res;
    }

    private static void getFields(Class clazz, List<Field> fields) {
        for (Field f : clazz.getDeclaredFields()) {
            if (!isOmmitedField(f)) {
                fields.add(f);
            }
        }
        if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
            getFields(clazz.getSuperclass(), fields);
        }
    }

    /**
     * Decide si es un field que se omite.
     *
     * @param f
     * @return decide True => si se omite, False => sino se omite.
     */
    private static boolean isOmmitedField(Field f) {
        return f.getType().getName().startsWith("org.eclipse.persistence.indirection")
                || f.getName().equals("serialVersionUID")
                || f.getName().startsWith("_persistence_")
                || Modifier.isStatic(f.getModifiers());
    }

    /**
     * En base al nombre de la entidad, obtiene la clase cargada por jpa.
     *
     * @param entityName nombnre de la entidad
     * @return retorna clase de entidad.
     */
    public static Class getEntityClass(String entityName) {

        for (Map.Entry<String, Class> entry : entities.entrySet()) {
            String key = entry.getKey();
            Class value = entry.getValue();

            if (key.equals(entityName)) {
                return value;
            }
            if (key.replaceAll("_", "").equals(entityName.split("_")[0])) {
                return value;
            }
        }
        return null;

    }

    private static String linuxRunHostnameCommand() throws IOException {
        Process p = Runtime.getRuntime().exec("hostname -I");

        InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

        StringBuffer buffer = new StringBuffer();
        for (;;) {
            int c = stdoutStream.read();
            if (c == -1) {
                break;
            }
            buffer.append((char) c);
        }
        String outputText = buffer.toString();

        stdoutStream.close();
        return outputText;
    }

    public static boolean randomBoolean() {

        if (Math.random() < 0.5) {
            return true;
        } else {
            return false;
        }

    }

}
