/*
 * Exercises id-based storage in FileUtils: writing and replacing files, lookups with or without an
 * exception, temporary copies, and moves that carry their thumbnails. It also covers failed
 * writes, image resizing within bounds and default thumbnails by MIME type. setUp saves the old
 * APP_NAME and whether the apps folder existed. tearDown removes this run's folder, deletes the
 * apps folder only if setUp did not find it, and restores the name. All tests share that folder,
 * so each one uses its own ids.
 */
package com.alsalor.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FileUtils guarda en apps/APP_NAME/resources/ relativo al directorio de
 * trabajo: se usa un APP_NAME propio que se borra al terminar.
 */
public class FileUtilsTest {

    /**
     * APP_NAME before the tests, restored in tearDown.
     */
    private static String oldAppName;
    /**
     * Whether FileUtils.PATH existed before, so tearDown deletes it only when these tests created
     * it.
     */
    private static boolean appsExisted;

    @BeforeClass
    public static void setUp() {
        oldAppName = CoreGlobal.vars.APP_NAME;
        appsExisted = new File(FileUtils.PATH).exists();
        CoreGlobal.vars.APP_NAME = "fileutils-test-" + System.nanoTime();
    }

    @AfterClass
    public static void tearDown() throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(FileUtils.PATH + CoreGlobal.vars.APP_NAME));
        if (!appsExisted) {
            new File(FileUtils.PATH).delete();
        }
        CoreGlobal.vars.APP_NAME = oldAppName;
    }

    /**
     * Passes only when call throws Ex; other exceptions propagate and fail the test.
     */
    private static void assertEx(Callable<?> call) throws Exception {
        try {
            call.call();
            fail("se esperaba Ex");
        } catch (Ex ex) {
            // esperado
        }
    }

    /**
     * Writes a black PNG of w by h pixels to a temp file; the caller deletes it.
     */
    private static File png(int w, int h) throws IOException {
        File f = File.createTempFile("img", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void storeFindExistDeleteById() throws Exception {
        File stored = FileUtils.createOrReplace("contenido largo".getBytes(), 7L);
        assertEquals(FileUtils.find(7L), stored);
        // reemplaza sin dejar restos del contenido anterior
        FileUtils.createOrReplace("nuevo".getBytes(), 7L);
        assertArrayEquals("nuevo".getBytes(), Files.readAllBytes(FileUtils.findEx(7L).toPath()));
        assertTrue(FileUtils.exist(7L));
        // The true flag looks in the temporary area, where id 7 was never stored.
        assertFalse(FileUtils.exist(7L, true));
        // A thumbnail is created so deleteFile can be seen removing it too.
        Files.write(FileUtils.findThumbnail(7L).toPath(), new byte[]{1});

        // borra el archivo y su thumbnail
        FileUtils.deleteFile(7L);
        assertFalse(FileUtils.exist(7L));
        assertFalse(FileUtils.findThumbnail(7L).exists());
        assertEx(() -> FileUtils.findEx(7L));
        // A null id and a negative id raise Ex, like a missing file.
        assertEx(() -> FileUtils.findEx(null));
        assertEx(() -> FileUtils.findEx(-1L));
    }

    @Test
    public void tempFileCopiedAndMovedWithThumbnail() throws Exception {
        // Stored with the temporary flag, so it sits in the temp area under id 8.
        FileUtils.createOrReplace("tmp".getBytes(), 8L, true);
        // Files.write does not create folders, so the temp thumbnail folder must exist by this
        // point.
        FileUtils.testDirectory();
        Files.write(FileUtils.findThumbnail(8L, true).toPath(), new byte[]{2});

        // copyTmp takes the target id first and the temp id second; the file and its thumbnail
        // land under id 10.
        FileUtils.copyTmp(10L, 8L);
        assertArrayEquals("tmp".getBytes(), Files.readAllBytes(FileUtils.find(10L).toPath()));
        assertTrue(FileUtils.findThumbnail(10L).exists());
        // Copying leaves the temp file in place.
        assertTrue(FileUtils.exist(8L, true));

        // move also takes the target id first, but unlike copyTmp it removes the temp file and its
        // thumbnail.
        FileUtils.move(9L, 8L);
        assertTrue(FileUtils.exist(9L));
        assertTrue(FileUtils.findThumbnailEx(9L).exists());
        assertFalse(FileUtils.exist(8L, true));
        assertFalse(FileUtils.findThumbnail(8L, true).exists());
    }

    @Test
    public void failedWriteOrCopyRaises() throws Exception {
        // el destino es un directorio: no se puede escribir
        FileUtils.find(12L).mkdirs();
        try {
            FileUtils.createOrReplace("x".getBytes(), 12L);
            fail("se esperaba IOException");
        } catch (IOException ex) {
            // esperado
        }
        FileUtils.createOrReplace("tmp".getBytes(), 13L, true);
        try {
            // Copying onto that same directory fails the same way.
            FileUtils.copyTmp(12L, 13L);
            fail("se esperaba IOException");
        } catch (IOException ex) {
            // esperado
        }
    }

    @Test
    public void resizeKeepsProportionWithinBounds() throws Exception {
        File wide = png(400, 200);
        // 400 by 200 into a 100 by 100 box: width limits, so the scale is 0.25 and the result is
        // 100 by 50.
        File resized = FileUtils.resizeFile(wide, 100, 100);
        try {
            BufferedImage img = ImageIO.read(resized);
            assertEquals(100, img.getWidth());
            assertEquals(50, img.getHeight());
            // sin medidas no se redimensiona
            assertSame(wide, FileUtils.resizeFile(wide, null, 100));
        } finally {
            wide.delete();
            resized.delete();
        }
        // 100 by 400 into 100 by 100: height limits, so the scale is 0.25 and the result is 25 by
        // 100.
        BufferedImage tall = FileUtils.resizeImage(new BufferedImage(100, 400, BufferedImage.TYPE_INT_RGB), 100, 100, BufferedImage.TYPE_INT_ARGB);
        assertEquals(25, tall.getWidth());
        assertEquals(100, tall.getHeight());
        // 50 by 20 already fits, so it is not enlarged.
        BufferedImage small = FileUtils.resizeImage(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), 100, 100, BufferedImage.TYPE_INT_ARGB);
        assertEquals(50, small.getWidth());
        assertEquals(20, small.getHeight());
    }

    @Test
    public void thumbnailStoredOrDefaultByType() throws Exception {
        FileUtils.testDirectory();
        // No thumbnail is stored for id 11 yet, so findThumbnailEx raises Ex.
        assertEx(() -> FileUtils.findThumbnailEx(11L));
        // sin thumbnail: la imagen del tipo MIME, o la general
        assertEquals("image-png.png", FileUtils.findThumbnailOrDefault(11L, "image/png").getName());
        // An unknown type falls back to default.png.
        assertEquals("default.png", FileUtils.findThumbnailOrDefault(11L, "text/x-nada").getName());

        File img = png(300, 300);
        File thumb = FileUtils.resizeFile(img, 100, 100);
        try {
            Files.copy(thumb.toPath(), FileUtils.findThumbnail(11L).toPath());
        } finally {
            img.delete();
            thumb.delete();
        }
        // Once a thumbnail exists, it is returned instead of the default.
        File found = FileUtils.findThumbnailOrDefault(11L, "image/png");
        assertEquals(FileUtils.findThumbnailEx(11L), found);
        // The stored thumbnail is the 100-wide resize of the 300 by 300 image.
        assertEquals(100, ImageIO.read(found).getWidth());
    }
}
