package com.alsalor.core.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.EnterpriseArchive;
import org.jboss.shrinkwrap.api.spec.WebArchive;

/**
 * Generador de ear relativo a un modulo determinado
 *
 */
public final class GenericEar {

    /**
     * Nombre del ear.
     */
    private String earName;
    /**
     * Nombre de la war.
     */
    private String warName;
    /**
     * Version del proyecto.
     */
    private String version;
    /**
     * EAR
     */
    private EnterpriseArchive ear;

    /**
     * Construye el archivo ear.
     *
     * @param modulo Nombre del modulo de negocio.
     * @param classes clases para incluir en el ear.
     */
    public GenericEar(String modulo, Class... classes) {
        try (FileReader pom = new FileReader("pom.xml")) {
            MavenXpp3Reader reader = new MavenXpp3Reader();
            Model model = reader.read(pom);
            version = model.getVersion();
            earName = modulo + ".ear";
            warName = modulo + "-" + version + ".war";
            // The module name ending the working directory's absolute path is replaced, so a
            // directory "/w/app" with module "app" becomes "/w/app/target/app.ear".
            String path = new File("").getAbsolutePath().replaceFirst(Pattern.quote(modulo) + "$", Matcher.quoteReplacement(String.format("%s/target/%s.ear", modulo, modulo)));
            // The ear must already be built by Maven; this only reopens that zip, and the war
            // inside it is what gets extended.
            ear = ShrinkWrap.createFromZipFile(EnterpriseArchive.class, new File(path));
            // The test helpers are appended so the deployed war can load them alongside the
            // caller's classes.
            classes = ArrayUtils.add(classes, GenericTestSuper.class);
            classes = ArrayUtils.add(classes, GenericEar.class);
            // Runs only after ear and warName are set, since addClasses looks up the war by name
            // inside the ear.
            addClasses(classes);
        } catch (FileNotFoundException | XmlPullParserException ex) {
            // Failures are logged and rethrown, so no object is built without its ear.
            Logger.getLogger(GenericEar.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } catch (IOException ex) {
            Logger.getLogger(GenericEar.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Construye el arcivo ear.
     *
     * @param modulo Nombre del modulo de negocio.
     * @param subModulo Nombre del subModulo que compone el modulo principal.
     * @param classes clases para incluir en el ear.
     */
    public GenericEar(String modulo, String subModulo, Class... classes) {
        try (FileReader pom = new FileReader("pom.xml")) {
            MavenXpp3Reader reader = new MavenXpp3Reader();
            Model model = reader.read(pom);

            version = model.getVersion();
            earName = modulo + ".ear";
            // The war is named after the submodule but lives inside the parent module's ear.
            warName = subModulo + "-" + version + ".war";
            // Here the path replaced is the submodule's, so running from "/w/sub" resolves to
            // "/w/app/target/app.ear" of the parent module.
            String path = new File("").getAbsolutePath().replaceFirst(Pattern.quote(subModulo) + "$", Matcher.quoteReplacement(String.format("%s/target/%s.ear", modulo, modulo)));
            ear = ShrinkWrap.createFromZipFile(EnterpriseArchive.class, new File(path));
            classes = ArrayUtils.add(classes, GenericTestSuper.class);
            classes = ArrayUtils.add(classes, GenericEar.class);

            addClasses(classes);
        } catch (IOException ex) {
            Logger.getLogger(GenericEar.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } catch (XmlPullParserException ex) {
            Logger.getLogger(GenericEar.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Agrega clases al arhivo war generado.
     *
     * @param classes clases para incluir en el war del archivo ear.
     */
    public void addClasses(Class... classes) {
        // The war entry must sit at the ear root named "<module>-<version>.war"; the version comes
        // from pom.xml in the working directory.
        WebArchive war = ear.getAsType(WebArchive.class, "/" + warName);

        for (Class clazz : classes) {
            war.addClass(clazz);
        }
    }

    /**
     * Genera el archivo ear.
     *
     * @return EnterpriseArchive
     */
    public EnterpriseArchive build() {
        return ear;
    }

    /**
     * @return the earName
     */
    public String getEarName() {
        return earName;
    }

    /**
     * @param earName the earName to set
     */
    public void setEarName(String earName) {
        this.earName = earName;
    }

    /**
     * @return the warName
     */
    public String getWarName() {
        return warName;
    }

    /**
     * @param warName the warName to set
     */
    public void setWarName(String warName) {
        this.warName = warName;
    }

    /**
     * @return the ear
     */
    public EnterpriseArchive getEar() {
        return ear;
    }

    /**
     * @param ear the ear to set
     */
    public void setEar(EnterpriseArchive ear) {
        this.ear = ear;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

}
