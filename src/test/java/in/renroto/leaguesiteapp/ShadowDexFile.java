package in.renroto.leaguesiteapp;

import dalvik.system.DexFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device Sugar lists the app's classes from its dex file; here they are the classes of the
 * class-path folder that holds the app's R.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        String rClass = R.class.getName().replace('.', '/') + ".class";
        File root = new File(ClassLoader.getSystemResource(rClass).toURI().getPath()
                .replace(rClass, ""));
        List<String> names = new ArrayList<>();
        collect(root, "", names);
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String prefix, List<String> names) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
