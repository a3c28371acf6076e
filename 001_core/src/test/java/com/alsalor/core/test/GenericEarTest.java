/*
 * Builds a small enterprise archive laid out the way the Maven build leaves it, then checks that
 * GenericEar reopens it and adds the test classes to its war. The module name comes from the
 * working directory, so the test must run from the module folder. The ear written under target is
 * deleted after each test.
 */
package com.alsalor.core.test;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jboss.shrinkwrap.api.ArchivePath;
import org.jboss.shrinkwrap.api.ArchivePaths;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.exporter.ZipExporter;
import org.jboss.shrinkwrap.api.spec.EnterpriseArchive;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.After;
import org.junit.Test;

public class GenericEarTest {

    /** Modulo: nombre del directorio de trabajo (001_core con Maven). */
    private final String module = new File("").getAbsoluteFile().getName();
    /**
     * Resolved against the working directory; the war inside is named from the same module name.
     */
    private final File earFile = new File("target", module + ".ear");

    @After
    public void cleanUp() {
        earFile.delete();
    }

    private static ArchivePath classPath(Class<?> c) {
        // Turns a class name into its entry under WEB-INF/classes, e.g.
        // com.alsalor.core.test.GenericEar becomes
        // /WEB-INF/classes/com/alsalor/core/test/GenericEar.class.
        return ArchivePaths.create("/WEB-INF/classes/" + c.getName().replace('.', '/') + ".class");
    }

    @Test
    public void reopensBuiltEarAndAddsClassesToWar() {
        // ear como lo deja Maven: target/<modulo>.ear con <modulo>-<version>.war
        // (version heredada del pom padre: 1.0)
        WebArchive war = ShrinkWrap.create(WebArchive.class, module + "-1.0.war")
                .addAsWebInfResource(new StringAsset("<beans/>"), "beans.xml");
        // The true flag overwrites an ear left by an earlier run.
        ShrinkWrap.create(EnterpriseArchive.class, module + ".ear").addAsModule(war)
                .as(ZipExporter.class).exportTo(earFile, true);

        GenericEar ge = new GenericEar(module, GenericEarTest.class);
        // The war is looked up by the name it was built with, so the version in both names must
        // match.
        WebArchive built = ge.build().getAsType(WebArchive.class, "/" + module + "-1.0.war");
        // beans.xml from the exported ear is still present, so the war is extended rather than
        // rebuilt.
        assertTrue(built.contains("/WEB-INF/beans.xml"));
        // GenericTestSuper is expected even though only GenericEarTest was passed in, so build
        // adds more than the given class.
        for (Class<?> c : new Class<?>[]{GenericEarTest.class, GenericTestSuper.class, GenericEar.class}) {
            assertTrue(c.getName(), built.contains(classPath(c)));
        }
    }
}
