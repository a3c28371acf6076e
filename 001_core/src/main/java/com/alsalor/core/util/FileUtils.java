package com.alsalor.core.util;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Clase para el manejo y administracion de archivos.
 *
 *
 */
public class FileUtils {

    private static final Logger logger = Logger.getLogger(FileUtils.class.getName());

    /**
     * Nombre de la ruta donde se guardaran los archivos.
     */
    public static final String PATH = "apps/";

    /**
     * Directorio para guardar los archivos definitivos, Inicia y finaliza con /
     * ya que se concatenara al path.
     */
    public static final String REGULAR_PATH = "/resources/";

    /**
     * Directorio para guardar los archivos temporales, Inicial y finaliza con /
     * ya que se concatenara al path.
     */
    public static final String TEMP_PATH = "/resources/tmp/";

    /**
     * Extension que se le asignara al archivo correspondiente al thumbnail.
     */
    public static final String THUMB = "_thumb.png";

    /**
     * Extension que se le asignara al archivo correspondiente al pdf.
     */
    public static final String PDF = "_pdf.pdf";

    /**
     * Crea o reemplaza el archivo en el servidor con el correspondiente id y
     * retorna el archivo creado. Recibe en bytes todo el archivo.
     *
     * @param bytes Archivo en bytes a almacenar.
     * @param id Id del archivo a almacenar.
     * @return Archivo almacenado.
     * @throws IOException
     */
    public static File createOrReplace(byte[] bytes, Long id) throws IOException {
        return createOrReplace(bytes, id, false);
    }

    /**
     * Crea o reemplaza el archivo en el servidor con el correspondiente id y
     * retorna el archivo creado. Recibe en bytes todo el archivo.
     *
     * @param bytes Archivo en bytes a almacenar.
     * @param id Id del archivo a almacenar.
     * @param temp_file Reemplaza el archivo que esta la carpeta temporal.
     * @return Archivo almacenado.
     * @throws IOException
     */
    public static File createOrReplace(byte[] bytes, Long id, boolean temp_file) throws IOException {

        testDirectory(temp_file);
        String path = getFileName(id, temp_file);
        File file = new File(path);

        BufferedOutputStream output = null;
        try {

            // borra el archivo si ya existe
            // guarda el el archivo
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            output = new BufferedOutputStream(fileOutputStream);
            output.write(bytes);

        } catch (IOException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return file;
    }

    /**
     * Retorna todos los archivos almacenados en el servidor.
     *
     * @return Archivos almacenados.
     */
    public static File[] getFiles() {
        File dir = new File(getPath());
        return dir.listFiles();
    }

    /**
     * Retorna el contentype del archivo.
     *
     * @param file Archivo a obtener el content type.
     * @return ContenType correspondiente al archivo.
     */
    public static String getContentType(File file) {
        String contentType = null;

        try {
            // forma de determinar de que tipo es el archivo
            contentType = Files.probeContentType(file.toPath());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, String.format("Error al intentar obtener el contenttype de : %s", file.getName()), ex);
            contentType = null;
        }
        return contentType;
    }

    /**
     * Redimensiona el archivo y retorna el nuevo archivo que queda en la
     * carpeta temp por lo que hay que moverlo en caso de necesitarlo.
     *
     * @param file Archivo a redimensionar.
     * @param width Ancho deseado a redimensionar.
     * @param heigth Alto deseado a redimensionar.
     * @return Archivo redimensionado, creado en la carpeta temp.
     * @throws IOException
     */
    public static File resizeFile(File file, Integer width, Integer heigth) throws IOException {
        if (width != null && heigth != null && file.exists()) {
            BufferedImage read = ImageIO.read(file);
            BufferedImage resizeImage = resizeImage(read, width, heigth, BufferedImage.TYPE_INT_ARGB);
            File createTempFile = File.createTempFile("resizeTemp", ".tmp");

            ImageIO.write(resizeImage, "png", createTempFile);
            return createTempFile;
        }
        return file;
    }

    /**
     * Redimensiona la imagen en forma proporcional en base al nuevo ancho y
     * alto restrictivos.
     *
     * @param originalImage Imagen a redimensionar.
     * @param width Nuevo ancho que puede tener la imagen.
     * @param heigth Nuevo alto que puede tener la imagen.
     * @param type Tipo del BufferedImage.
     * @return Imagen redimensionada.
     */
    public static BufferedImage resizeImage(BufferedImage originalImage, int width, int heigth, int type) {
        // obtiene el rango
        int original_width = originalImage.getWidth();
        int original_height = originalImage.getHeight();
        int bound_width = width;
        int bound_heigth = heigth;
        int new_width = original_width;
        int new_heigth = original_height;

        // primero baja de ancho
        if (original_width > bound_width) {
            new_width = bound_width;
            new_heigth = (new_width * original_height) / original_width;
        }

        // revalida para bajar de alto
        if (new_heigth > bound_heigth) {
            new_heigth = bound_heigth;
            new_width = (new_heigth * original_width) / original_height;
        }

        BufferedImage resizedImage = new BufferedImage(new_width, new_heigth, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, new_width, new_heigth, null);
        g.dispose();
        return resizedImage;
    }

    /**
     * Borra el archivo correspondiente al id recibido.
     *
     * @param id Id del archivo a borrar.
     * @throws IOException
     * @throws Ex
     */
    public static void deleteFile(Long id) throws IOException, Ex, Exception {
        deleteFile(id, false);
    }

    /**
     * Borra el archivo correspondiente al id recibido. Y el thumbmail
     * establecido al original si existe
     *
     * @param id Id del archivo a borrar.
     * @param temp_file Archivo que esta la carpeta temporal.
     * @throws IOException
     * @throws Ex
     */
    public static void deleteFile(Long id, boolean temp_file) throws IOException, Ex, Exception {

        String fileName = getFileName(id, temp_file);
        File file = new File(fileName);
        File file_thumb = new File(fileName + THUMB);

        if (file.exists()) {
            file.delete();
        }
        if (file_thumb.exists()) {
            file_thumb.delete();
        }
    }

    /**
     * Verifica si el archivo Existe en el servidor.
     *
     * @param id Id del archivo a verificar.
     * @return True si el archivo existe, false en caso contrario.
     * @throws Exception
     */
    public static boolean exist(Long id) throws Exception {
        return exist(id, false);
    }

    /**
     * Verifica si el archivo Existe en el servidor.
     *
     * @param id Id del archivo a verificar.
     * @param temp_file
     * @return True si el archivo existe, false en caso contrario.
     * @throws Exception
     */
    public static boolean exist(Long id, boolean temp_file) throws Exception {
        return find(id, temp_file).exists();
    }

    /**
     * Verifica la existencia del directorio de trabajo, de no existir lo crea.
     * de true: crea directorio temporal.
     */
    public static void testDirectory() {
        testDirectory(false);
    }

    /**
     * Verifica la existencia del directorio de trabajo, de no existir lo crea.
     * de true: crea directorio temporal.
     */
    public static void testDirectory(boolean temp_file) {
        File folder = new File(FileUtils.getPath(temp_file));
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Busca el archivo del servidor con el id definido y retorna su nombre.
     * Lanza una excepcion en caso de no encontrarlo.
     *
     * @param id Id del archivo a buscar.
     * @return Archivo encontrado.
     * @throws Exception
     */
    public static File findEx(Long id) throws Exception {
        return findEx(id, false);
    }

    /**
     * Busca el archivo del servidor con el id definido y retorna su nombre.
     * Lanza una excepcion en caso de no encontrarlo.
     *
     * @param id Id del archivo a buscar.
     * @param temp_file
     * @return Archivo encontrado.
     * @throws Exception
     */
    public static File findEx(Long id, boolean temp_file) throws Exception {
        if (id != null && !id.equals(-1L)) {
            if (!exist(id, temp_file)) {
                throw new Ex("No existe el archivo solicitado");
            }
            return find(id, temp_file);
        } else {
            throw new Ex("No se recibio el nombre");
        }
    }

    /**
     * Busca el archivo del servidor correspondiente al id recibido y lo
     * retorna.
     *
     * @param id Id del archivo encontrado.
     * @return Archivo encontrado.
     * @throws Exception
     */
    public static File find(Long id) throws Exception {
        return find(id, false);
    }

    /**
     * Busca el archivo del servidor correspondiente al id recibido y lo
     * retorna.
     *
     * @param id Id del archivo encontrado.
     * @param temp_file
     * @return Archivo encontrado.
     * @throws Exception
     */
    public static File find(Long id, boolean temp_file) throws Exception {
        String fileName = getFileName(id, temp_file);
        return new File(fileName);
    }

    /**
     * Retorna la ruta donde se almacena el archivo.
     *
     * @return Ruta del archivo.
     */
    public static String getPath() {
        return getPath(false);
    }

    /**
     * Retorna la ruta donde se almacena el archivo.
     *
     * @param temp_file
     * @return Ruta del archivo.
     */
    public static String getPath(boolean temp_file) {
        String path;
        if (temp_file) {
            path = FileUtils.PATH + CoreGlobal.vars.APP_NAME + FileUtils.TEMP_PATH;
        } else {
            path = FileUtils.PATH + CoreGlobal.vars.APP_NAME + FileUtils.REGULAR_PATH;
        }
        return path;
    }

    /**
     * Retorna el path con el nombre del archivo.
     *
     * @param id Id del archivo.
     * @return Nombre de archivo.
     */
    public static String getFileName(Long id) {
        return getFileName(id, false);
    }

    /**
     * Retorna el path con el nombre del archivo.
     *
     * @param id Id del archivo.
     * @param temp_file
     * @return Nombre de archivo.
     */
    public static String getFileName(Long id, boolean temp_file) {

        return FileUtils.getPath(temp_file) + id;
    }

    /**
     * Mueve el archivo temporal con el id indicado al lugar definitivo
     * indicado por el id.
     *
     * @param id Id donde se movera el archivo.
     * @param tempId Id del archivo temporal a mover.
     * @throws Exception
     */
    public static void move(Long id, Long tempId) throws Exception {
        if (exist(tempId, true)) {
            // mueve el archivo original
            String tempFileName = getFileName(tempId, true);
            File tempFile = new File(tempFileName);
            if (tempFile.exists()) {
                String fileName = getFileName(id, false);
                tempFile.renameTo(new File(fileName));
            }

            // mueve el thumbnail
            File tempFileThumb = new File(tempFileName + THUMB);
            if (tempFileThumb.exists()) {
                String fileNameThumb = getFileName(id, false) + THUMB;
                tempFileThumb.renameTo(new File(fileNameThumb));
            }
        }
    }

    /**
     * Copia el archivo temporal con el id indicado al lugar definitivo
     * indicado por el id.
     *
     * @param id Id donde se movera el archivo.
     * @param tempId Id del archivo temporal a mover.
     * @throws Exception
     */
    public static void copyTmp(Long id, Long tempId) throws Exception {
        if (exist(tempId, true)) {
            // mueve el archivo original
            String tempFileName = getFileName(tempId, true);
            File tempFile = new File(tempFileName);
            if (tempFile.exists()) {
                String fileName = getFileName(id, false);
                File file = new File(fileName);
                copy(tempFile, file);
            }

            // mueve el thumbnail
            File tempFileThumb = new File(tempFileName + THUMB);
            if (tempFileThumb.exists()) {
                String fileNameThumb = getFileName(id, false) + THUMB;
                File file = new File(fileNameThumb);
                copy(tempFileThumb, file);
            }
        }
    }

    public static void copy(File source, File target) throws Exception {
        try (InputStream inStream = new FileInputStream(source);
                OutputStream outStream = new FileOutputStream(target)) {

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes 
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }
        }
    }

    /**
     * Retorna el archivo correspondiente al thumbnail del elemento
     * determinado. Lanza una excepcion en caso de no encontrarlo.
     *
     * @param id Id del elemento a buscar el archivo del thumbnail.
     * @return Imagen del thumbnail del archivo encontrado.
     * @throws Exception
     */
    public static File findThumbnailEx(Long id) throws Exception {
        return findThumbnailEx(id, false);
    }

    /**
     * Retorna el archivo correspondiente al thumbnail del elemento
     * determinado. Lanza una excepcion en caso de no encontrarlo.
     *
     * @param id Id del elemento a buscar el archivo del thumbnail.
     * @param temp_file
     * @return Imagen del thumbnail del archivo encontrado.
     * @throws Exception
     */
    public static File findThumbnailEx(Long id, boolean temp_file) throws Exception {
        if (id != null && !id.equals(-1L)) {
            File res = findThumbnail(id, temp_file);
            if (!res.exists()) {
                throw new Ex("No existe el la previsualizacion solicitada");
            }
            return res;
        } else {
            throw new Ex("No se recibio el nombre");
        }
    }

    /**
     * Busca el archivo del thumbnail correspondiente al id recibido y lo
     * retorna.
     *
     * @param id Id del thumbnail encontrado.
     * @return Archivo encontrado.
     * @throws Exception
     */
    public static File findThumbnail(Long id) throws Exception {
        return findThumbnail(id, false);
    }

    /**
     * Retorna el archivo del thumbnail buscando al principio el archivo
     * original y en caso de no encontrarlo carga el contentType recibido
     * buscando en los archivos guardados. Y si no lo encuentra realiza el
     * default del content type de carpetas, de no existir este cargara el
     * default general.
     *
     * @param id Id del elemento a buscar el archivo del thumbnail.
     * @param contentType ContentType para determinar cual elegir en caso de no
     * encontrar el thumbnail.
     * @return Imagen del thumbnail del archivo encontrado.
     */
    public static File findThumbnailOrDefault(Long id, String contentType) {
        // intenta encontrar el archivo thumbnail
        File thumbnail = null;
        try {
            thumbnail = findThumbnail(id, false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }

        // si el archivo no existe proceso los tipos y sus default 
        if (thumbnail == null || !thumbnail.exists()) {
            thumbnail = getDefaultThumbnail(contentType);
        }
        return thumbnail;
    }

    /**
     * Retorna en base al contentType y su sub tipo el thumbnail correspondiente
     * o el siguiente disponible.
     *
     * @param contentType Contents Type origen al que se quiere obtener su img
     * default.
     * @return Archivo del thumbnail correspondiente al tipo de archivo con su
     * formato.
     */
    public static File getDefaultThumbnail(String contentType) {
        String resourceFolder = "thumbnail/";
        String extension = ".png";

        File retorno = null;
        // vericar que exista al principio el archivo con el nombre del tipo MIME

        URL resource = FileUtils.class.getClassLoader().getResource(resourceFolder + contentType.replace("/", "-") + extension);

        if (resource == null) {
            retorno = new File(FileUtils.class.getClassLoader().getResource(resourceFolder + "default" + extension).getFile());
        } else {
            retorno = new File(resource.getFile());

            // si no existe busca el tipo general        
            if (!retorno.exists()) {
                retorno = new File(FileUtils.class.getClassLoader().getResource(resourceFolder + "default" + extension).getFile());
            }
        }
        return retorno;
    }

    /**
     * Obtiene el thumbnail defino por el nombre recibido o el default.
     *
     * @param name Nombre del thumbnail.
     * @return Archivo del thumbnail.
     */
    public static File getThumbnailFile(String name) {
        String resourceFolder = "thumbnail/";
        String extension = ".png";

        File retorno = null;
        // vericar que exista al principio el archivo con el nombre recibido

        URL resource = FileUtils.class.getClassLoader().getResource(resourceFolder + name + extension);

        if (resource == null) {
            retorno = new File(FileUtils.class.getClassLoader().getResource(resourceFolder + "default" + extension).getFile());
        } else {
            retorno = new File(resource.getFile());

            // si no existe busca el tipo general        
            if (!retorno.exists()) {
                retorno = new File(FileUtils.class.getClassLoader().getResource(resourceFolder + "default" + extension).getFile());
            }
        }
        return retorno;
    }

    /**
     * Busca el archivo del thumbail del servidor correspondiente0 al id
     * recibido y lo retorna.
     *
     * @param id Id del archivo correspondiento al nombre del thumbnail a
     * encontrar.
     * @param temp_file
     * @return Archivo encontrado de tipo thumbnail.
     * @throws Exception
     */
    public static File findThumbnail(Long id, boolean temp_file) throws Exception {
        String fileName = getFileName(id, temp_file);

        return new File(fileName + THUMB);
    }

}
