import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

/**
 * Copies a jar as an OSGi bundle with a new manifest: the given symbolic name and version, every package
 * of the jar exported at the package version (default: the bundle version), and `DynamicImport-Package: *`
 * in place of computed imports. Old manifests and signatures are dropped.
 * Usage: java Wrap IN.jar OUT.jar SYMBOLIC-NAME BUNDLE-VERSION [PACKAGE-VERSION]
 * or: java Wrap --plain JAR... (prints those of the jars that have no Bundle-SymbolicName)
 */
public class Wrap
{
    public static void main(String[] args) throws Exception
    {
        if (args[0].equals("--plain"))
        {
            for (String jar : Arrays.asList(args).subList(1, args.length))
            {
                try (JarFile in = new JarFile(jar))
                {
                    Manifest m = in.getManifest();
                    if (m == null || m.getMainAttributes().getValue("Bundle-SymbolicName") == null)
                    {
                        System.out.println(jar);
                    }
                }
            }
            return;
        }
        // Without a fifth argument, the packages are exported at the bundle version.
        String packageVersion = args.length > 4 ? args[4] : args[3];
        try (JarFile in = new JarFile(args[0]))
        {
            // Drops the manifest and the signature files directly under META-INF, ignoring case.
            // The signatures cover the old manifest, so they would not verify against the new one.
            List<JarEntry> entries = in.stream()
                .filter(e -> !e.getName().matches("(?i)META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))"))
                .toList();
            // Takes the package of each class outside the default package, e.g. org/x/A.class
            // gives org.x. The TreeSet removes duplicates and sorts the exports.
            TreeSet<String> packages = entries.stream()
                .map(JarEntry::getName)
                .filter(n -> n.endsWith(".class") && n.contains("/"))
                .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.'))
                .collect(Collectors.toCollection(TreeSet::new));

            Manifest manifest = new Manifest();
            Attributes main = manifest.getMainAttributes();
            main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            // Bundle-ManifestVersion 2 declares the OSGi R4 manifest syntax that the headers below
            // use.
            main.putValue("Bundle-ManifestVersion", "2");
            main.putValue("Bundle-SymbolicName", args[2]);
            main.putValue("Bundle-Version", args[3]);
            // A jar with no packaged classes gets an empty Export-Package.
            main.putValue("Export-Package", packages.stream()
                .map(p -> p + ";version=\"" + packageVersion + "\"")
                .collect(Collectors.joining(",")));
            main.putValue("DynamicImport-Package", "*");

            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]), manifest))
            {
                for (JarEntry entry : entries)
                {
                    // Creates a fresh entry carrying only the name. The source entry's compressed
                    // size need not match the recompressed data.
                    out.putNextEntry(new JarEntry(entry.getName()));
                    try (InputStream data = in.getInputStream(entry))
                    {
                        data.transferTo(out);
                    }
                }
            }
        }
    }
}
