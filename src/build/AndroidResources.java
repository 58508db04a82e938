// The project's own build step (run by the pom at generate-sources, as `java AndroidResources.java <basedir>`):
// installs Debian's aapt and framework-res when missing, unpacks the AARs' classes into target/classes,
// rewrites the AARs' resources (made for aapt2) into a form aapt v1 reads, runs aapt over src/main/res and
// every AAR's res, writes one R.java per library package and Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    /**
     * Used as the -I include for aapt and as the source of platformAttrs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int MAX_API = 29; // Debian's framework-res.apk is Android 10
    /**
     * Set once at the start of main from args[0]; every other path is resolved against them.
     */
    static Path base, target;
    /**
     * Names without the android: prefix; the rewrites keep or drop android: attributes by
     * membership, so this set is filled before any AAR is unpacked.
     */
    static Set<String> platformAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        installTools();
        readPlatformAttrs();
        Path aarRes = target.resolve("aar-res");
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aar-files"))) {
            // Sorted by path, so every run unpacks the AARs and passes them to aapt in the same
            // order.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Path stamp = aarRes.resolve(".stamp");
        // The unpacked tree counts as current only while the stamp is newer than pom.xml; any edit
        // to the pom forces a full re-unpack.
        boolean fresh = Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(
                Files.getLastModifiedTime(base.resolve("pom.xml"))) > 0;
        if (!fresh) {
            // Cleared first so resources from AARs that are gone do not linger.
            deleteTree(aarRes);
            for (Path aar : aars) unpackAar(aar, aarRes.resolve(aar.getFileName().toString().replace(".aar", "")));
            Files.createDirectories(aarRes);
            // Written last, so if unpacking throws, no stamp exists and the next run unpacks
            // again.
            Files.writeString(stamp, "");
        }
        runAapt(aars, aarRes);
        writeTestConfig();
    }

    static void installTools() throws Exception {
        if (Files.exists(Paths.get(FRAMEWORK)) && onPath("aapt")) return;
        String sudo = "root".equals(System.getProperty("user.name")) ? "" : "sudo ";
        System.out.println("[resources] installing aapt and android-framework-res with apt-get");
        String install = sudo + "env DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res";
        // A failed first install is not fatal; the index is then updated and the install retried,
        // and both of those must succeed.
        if (run(List.of("sh", "-c", install), false) != 0) {
            run(List.of("sh", "-c", sudo + "apt-get update -q"), true);
            run(List.of("sh", "-c", install), true);
        }
    }

    static boolean onPath(String tool) {
        return Arrays.stream(System.getenv("PATH").split(":")).anyMatch(d -> Files.isExecutable(Paths.get(d, tool)));
    }

    static void readPlatformAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot stall on a full pipe.
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) platformAttrs.add(m.group(1));
        // Fewer than 1000 names counts as a failed read; an empty set would make the rewrites drop
        // every android: attribute.
        if (p.waitFor() != 0 || platformAttrs.size() < 1000) throw new IllegalStateException("cannot read " + FRAMEWORK);
    }

    // classes.jar and libs/*.jar into target/classes; res/ (rewritten), R.txt and the manifest into dir
    static void unpackAar(Path aar, Path dir) throws Exception {
        // Gathered from every values file of this AAR before any file is rewritten.
        Map<String, String> macros = new HashMap<>();
        // Sorted by entry name, so when two files define the same macro the same one wins on every
        // run.
        Map<String, byte[]> resFiles = new TreeMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // All AARs unpack into one target/classes, so a class found in two AARs keeps
                    // the copy from the later one.
                    unzipClasses(data, target.resolve("classes"));
                } else if (name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                    Files.createDirectories(dir);
                    Files.write(dir.resolve(name), data);
                } else if (name.startsWith("res/") && apiOf(name.split("/")[1]) <= MAX_API) {
                    resFiles.put(name, data);
                }
            }
        }
        Pattern macro = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        for (Map.Entry<String, byte[]> f : resFiles.entrySet()) {
            if (!f.getKey().startsWith("res/values")) continue;
            String text = new String(f.getValue(), "UTF-8");
            Matcher m = macro.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            f.setValue(m.replaceAll("").getBytes("UTF-8"));
        }
        // Runs after every macro is known, so any file can use a macro from any values file of the
        // same AAR.
        for (Map.Entry<String, byte[]> f : resFiles.entrySet()) {
            byte[] data = f.getValue();
            // Only XML files are rewritten; images and other files are copied byte for byte.
            if (f.getKey().endsWith(".xml")) data = rewrite(f.getKey(), new String(data, "UTF-8"), macros).getBytes("UTF-8");
            Path out = dir.resolve(f.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    static int apiOf(String folder) {
        // Only a trailing -vN counts: drawable-night-v23 gives 23 and layout gives 0.
        Matcher m = Pattern.compile("-v(\\d+)$").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static void unzipClasses(byte[] jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
                Path out = into.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }

    // What aapt v1 cannot read in resources made for aapt2.
    static String rewrite(String path, String text, Map<String, String> macros) {
        // Up to five passes expand macros whose bodies name other macros; @macro/a with the body
        // @macro/b takes two passes. Unknown names stay as written.
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            text = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
        }
        if (path.startsWith("res/values")) {
            // Both the self-closing and the empty-bodied id element become an item of type id with
            // the same name.
            text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
            // Only a dimen whose text ends in % changes; 50% becomes an item of type dimen that
            // holds 50%.
            text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            text = rewriteStyleables(text);
            // style items on platform attrs newer than framework-res: dropped
            text = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(text)
                    .replaceAll(r -> platformAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        } else {
            // References become declarations, so aapt creates any id that no values file declares.
            text = text.replaceAll("=\"@id/", "=\"@+id/");
            // attributes in the android namespace that framework-res does not know: dropped
            text = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(text)
                    .replaceAll(r -> platformAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        }
        return text;
    }

    static String rewriteStyleables(String text) {
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern attr = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>(.*?)</attr>)", Pattern.DOTALL);
        return styleable.matcher(text).replaceAll(s -> {
            // Tracked per styleable, so a repeated attr name is removed and its first occurrence
            // kept.
            Set<String> seen = new HashSet<>();
            String body = attr.matcher(s.group(2)).replaceAll(a -> {
                String name = a.group(1);
                if (!seen.add(name)) return "";
                if (!name.startsWith("android:")) return Matcher.quoteReplacement(a.group());
                String platform = name.substring(8);
                if (!platformAttrs.contains(platform)) // kept as an app attr so the R.styleable field exists
                    return "<attr name=\"android_" + platform + "\" format=\"float|integer|reference|color|string|boolean|dimension\"/>";
                // A known platform attr becomes a bare reference that drops any format or
                // children, since framework-res already defines it.
                return Matcher.quoteReplacement("<attr name=\"" + name + "\"/>");
            });
            return Matcher.quoteReplacement(s.group(1) + body + s.group(3));
        });
    }

    static void runAapt(List<Path> aars, Path aarRes) throws Exception {
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path rDir = target.resolve("generated-sources/r"), symbols = target.resolve("r-txt"), apk = target.resolve("resources.ap_");
        // Skipped when resources.ap_ is newer than every file under src/main/res, the manifest and
        // the stamp; touching one layout forces a rerun.
        if (Files.exists(apk) && Files.exists(rDir) && newest(appRes) < Files.getLastModifiedTime(apk).toMillis()
                && Files.getLastModifiedTime(manifest).toMillis() < Files.getLastModifiedTime(apk).toMillis()
                && Files.getLastModifiedTime(aarRes.resolve(".stamp")).toMillis() < Files.getLastModifiedTime(apk).toMillis()) {
            return;
        }
        // Old sources are removed so R files of packages no longer present do not remain.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // -m puts R.java under package directories, and --output-text-symbols writes the R.txt
        // that writeLibraryRs reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path aar : aars) {
            Path res = aarRes.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
        if (run(cmd, false) != 0) {
            // Deleted so the freshness check above cannot take an apk from a failed run as
            // current.
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }
        writeLibraryRs(aars, aarRes, symbols.resolve("R.txt"), rDir);
    }

    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            // Directory times count too, so deleting a file, which updates its folder's time, also
            // counts as a change.
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    // One R per library package: the library's R.txt names with the ids of the app's R.txt.
    static void writeLibraryRs(List<Path> aars, Path aarRes, Path appSymbols, Path rDir) throws Exception {
        Map<String, String> app = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            // Lines read as javaType type name value; the limit of 4 keeps a value with spaces
            // whole, such as an int[] list in braces.
            String[] p = line.split(" ", 4);
            if (p.length == 4) app.put(p[1] + " " + p[2], line);
        }
        Map<String, TreeSet<String>> byPackage = new TreeMap<>();
        for (Path aar : aars) {
            Path dir = aarRes.resolve(aar.getFileName().toString().replace(".aar", ""));
            Path rTxt = dir.resolve("R.txt"), manifest = dir.resolve("AndroidManifest.xml");
            // AARs without an R.txt, with an empty one or without a manifest get no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0 || !Files.exists(manifest)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find()) continue;
            TreeSet<String> names = byPackage.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                // Only names the app's R.txt also has are kept, and the values always come from
                // it, so library code sees this build's ids.
                if (p.length == 4 && app.containsKey(p[1] + " " + p[2])) names.add(p[1] + " " + p[2]);
            }
        }
        for (Map.Entry<String, TreeSet<String>> pkg : byPackage.entrySet()) {
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            String open = null;
            // Keys sort by type first, so attr a, attr b and id c give class attr holding a and b,
            // then class id holding c.
            for (String key : pkg.getValue()) {
                String[] line = app.get(key).split(" ", 4); // javaType type name value
                if (!line[1].equals(open)) {
                    if (open != null) java.append("  }\n");
                    java.append("  public static final class ").append(line[1]).append(" {\n");
                    open = line[1];
                }
                java.append("    public static final ").append(line[0]).append(' ').append(line[2]).append(" = ")
                        .append(line[3]).append(";\n");
            }
            // Closes the last nested class; a package with no kept names gets an empty R.
            if (open != null) java.append("  }\n");
            Path out = rDir.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.append("}\n"));
        }
    }

    static void writeTestConfig() throws IOException {
        Path out = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(out.getParent());
        Files.writeString(out, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=mvg.dragonmoney.app\n");
    }

    static int run(List<String> cmd, boolean mustPass) throws Exception {
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0 && mustPass) throw new IllegalStateException("failed: " + String.join(" ", cmd));
        return code;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
