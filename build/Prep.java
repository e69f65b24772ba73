/*
 * Prepares an Android library project for a Maven build. It copies the wanted sources, extracts
 * library classes, builds a resource package and R classes with aapt, and writes a test config
 * that points at them. main sets base and target first, and every later step resolves its paths
 * against these two statics. The class and resource stages each keep a marker file in target that
 * holds a signature of their inputs, and they skip their work when the marker matches and the
 * output exists. loadFramework fills androidAttrs, which the manifest and resource rewrites read,
 * so it must run before them; on the cached resource path it never runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (java build/Prep.java basedir target).
 * 1. stages src/main/java less build-excludes.txt into target/staged/java;
 * 2. unpacks the classes of each AAR into target/classes (test-only AARs into target/test-classes);
 * 3. rewrites the AARs' res where aapt 10 rejects it, merges the manifests, runs aapt over
 *    src/main/res and the libraries' res, and compiles the R classes into target/classes;
 * 4. writes Robolectric's test_config.properties.
 */
public class Prep {
    /**
     * Serves as the package of the generated R class, replaces ${applicationId} in library
     * components, names the package of the fallback manifest, and is never added to the extra
     * packages.
     */
    static final String APP_PACKAGE = "com.zalrolix.fpuk";
    /**
     * Framework resource APK. aapt links against it with -I, and loadFramework dumps it to learn
     * which android: attributes exist.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once in main from the arguments. Every path in this class is resolved against one of
     * these two.
     */
    static Path base, target;
    /**
     * Framework attribute names, filled by loadFramework. While the set is empty,
     * dropUnknownAndroidAttrs keeps every attribute, but rewriteValues and fixAttrRefs treat every
     * android: attribute as unknown.
     */
    static Set<String> androidAttrs = new HashSet<>();
    static Set<String> androidRes = new HashSet<>();

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory and args[1] the build output directory; with fewer
        // arguments this throws before any work is done.
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        stageSources();
        // Both lists are sorted by file name, so extraction order and signatures do not depend on
        // directory listing order.
        List<Path> aars = list(target.resolve("aar"), ".aar");
        List<Path> testAars = new ArrayList<>();
        Set<String> mainNames = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // Test-only AARs are those in aar-all whose file name is not also in aar. For example, aar
        // = [a.aar] and aar-all = [a.aar, b.aar] gives testAars = [b.aar].
        for (Path p : list(target.resolve("aar-all"), ".aar")) {
            if (!mainNames.contains(p.getFileName().toString())) testAars.add(p);
        }
        unpackClasses(aars, target.resolve("classes"), "main");
        unpackClasses(testAars, target.resolve("test-classes"), "test");
        // Only the main AARs feed the resource step; test-only libraries get classes but no
        // resources or R fields.
        resources(aars);
    }

    // ---------- sources ----------
    static void stageSources() throws IOException {
        Path src = base.resolve("src/main/java");
        Path out = target.resolve("staged/java");
        Set<String> excl = new HashSet<>();
        List<String> dirs = new ArrayList<>();
        Path list = base.resolve("build-excludes.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                // Drops everything from # to the end of the line, so lines that hold only a
                // comment or only blanks are skipped.
                String s = line.replaceAll("#.*", "").trim();
                if (s.isEmpty()) continue;
                if (s.endsWith("/**")) dirs.add(s.substring(0, s.length() - 2));
                else excl.add(s);
            }
        }
        Set<String> wanted = new HashSet<>();
        try (Stream<Path> st = Files.walk(src)) {
            for (Path p : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
                // Separators are normalised to '/' so the relative path can match list entries
                // written with forward slashes.
                String rel = src.relativize(p).toString().replace('\\', '/');
                // Only .java and .kt files are staged. Any other file is ignored here and, being
                // absent from wanted, is deleted from the staged tree below.
                if (!(rel.endsWith(".java") || rel.endsWith(".kt"))) continue;
                if (excl.contains(rel) || dirs.stream().anyMatch(rel::startsWith)) continue;
                wanted.add(rel);
                Path dst = out.resolve(rel);
                // A file is copied only when it is missing or its size or modification time
                // differs. COPY_ATTRIBUTES carries the source time over, so on the next run an
                // unchanged file compares equal and is left untouched.
                if (!Files.exists(dst) || Files.size(dst) != Files.size(p)
                        || !Files.getLastModifiedTime(dst).equals(Files.getLastModifiedTime(p))) {
                    Files.createDirectories(dst.getParent());
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        // Removes staged files that are now excluded or were deleted from the sources; empty
        // directories are left in place.
        if (Files.exists(out)) {
            try (Stream<Path> st = Files.walk(out)) {
                for (Path p : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
                    if (!wanted.contains(out.relativize(p).toString().replace('\\', '/'))) Files.delete(p);
                }
            }
        }
    }

    // ---------- classes ----------
    static void unpackClasses(List<Path> aars, Path dest, String tag) throws Exception {
        // Uses one marker per tag, so the main and test extractions are cached independently.
        Path marker = target.resolve("prep-" + tag + ".done");
        // The signature is each AAR's name and byte length, one per line, sorted. An empty list
        // gives an empty signature, which still matches a marker written by an earlier empty run.
        String sig = aars.stream().map(p -> p.getFileName() + ":" + p.toFile().length()).sorted()
                .collect(Collectors.joining("\n"));
        // Skips extraction only when the recorded signature matches and the destination still
        // exists, so a cleaned classes directory forces a rerun.
        if (Files.exists(marker) && Files.readString(marker).equals(sig) && Files.exists(dest)) return;
        Files.createDirectories(dest);
        for (Path aar : aars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // Takes classes.jar plus every jar under libs/. Entries from later AARs in
                    // sorted order overwrite same-named files from earlier ones.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) {
                            unzipJar(in, dest);
                        }
                    }
                }
            }
        }
        // The marker is written only after every AAR is extracted, so a failure part way leaves
        // the old signature and the next run redoes the work.
        Files.writeString(marker, sig);
    }

    static void unzipJar(InputStream in, Path dest) throws IOException {
        // The wrapper is not closed here; the caller's try-with-resources closes the underlying
        // entry stream.
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            // Because && binds tighter than ||, this skips directories and META-INF entries, but
            // keeps META-INF/services files and .kotlin_module files. For example,
            // META-INF/MANIFEST.MF is skipped while META-INF/services/x is extracted.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
            if (n.contains("..")) continue;
            Path p = dest.resolve(n);
            // Parent directories are created per entry because jars need not list their
            // directories before their files.
            Files.createDirectories(p.getParent());
            Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---------- resources ----------
    static void resources(List<Path> aars) throws Exception {
        Path appRes = base.resolve("src/main/res");
        Path appManifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");
        // The signature covers AAR names and lengths, plus the path, size and modification time of
        // every file under the app res, manifest, assets and this script. Editing Prep.java
        // therefore reruns the resource step.
        String sig = digest(aars, appRes, appManifest, assets, base.resolve("build/Prep.java"));
        Path marker = target.resolve("prep-res.done");
        Path apk = target.resolve("res/resources.ap_");
        // Even when cached, the test config is rewritten, since test-classes may have been cleaned
        // while the resource APK survived.
        if (Files.exists(marker) && Files.readString(marker).equals(sig) && Files.exists(apk)) {
            writeTestConfig();
            return;
        }
        loadFramework();
        Path libRoot = target.resolve("aar-res");
        // The extracted library resources are rebuilt from scratch each run, because rewriteRes
        // edits them in place and must start from the AAR contents.
        deleteTree(libRoot);
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<String> components = new ArrayList<>();
        Map<String, Path> rtxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = libRoot.resolve(name);
            String pkg = null;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only res/, the manifest and R.txt are extracted; classes are handled by
                    // unpackClasses.
                    if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path p = dir.resolve(n);
                        Files.createDirectories(p.getParent());
                        try (InputStream in = z.getInputStream(e)) {
                            Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            Path man = dir.resolve("AndroidManifest.xml");
            if (Files.exists(man)) {
                String m = Files.readString(man);
                // The first package="..." found anywhere in the manifest text is taken as the
                // library package.
                Matcher pm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
                if (pm.find()) pkg = pm.group(1);
                // Components are gathered from every library manifest, even one without a package
                // attribute.
                components.addAll(components(m));
            }
            // Extra packages keep AAR order and are deduplicated. aapt writes an R class for each
            // of them holding the same ids as the app's R.
            if (pkg != null && !packages.contains(pkg) && !pkg.equals(APP_PACKAGE)) packages.add(pkg);
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) rtxt.put(pkg, dir.resolve("R.txt"));
            if (Files.isDirectory(dir.resolve("res"))) {
                // The rewrite must happen before aapt sees the folder. It also runs before the id
                // scan below, so ids in moved or lifted files are scanned.
                rewriteRes(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
            }
        }
        // This package is always in the list, whether or not any library declared it, so its R
        // class is generated either way.
        if (!packages.contains("com.facebook")) packages.add("com.facebook");
        // ids used as @id before their @+id: declare every @+id once, as an overlay
        Path gen = target.resolve("gen-res/res");
        // Clears the whole gen-res directory so ids from earlier runs do not linger.
        deleteTree(gen.getParent());
        // A TreeSet sorts and deduplicates, so an id declared with @+id in many files is written
        // once. For example, b, a, a gives two items, a then b.
        Set<String> ids = new TreeSet<>();
        List<Path> all = new ArrayList<>();
        if (Files.isDirectory(appRes)) all.add(appRes);
        all.addAll(resDirs);
        // Id names may contain dots, as in @+id/foo.bar.
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path r : all) {
            try (Stream<Path> st = Files.walk(r)) {
                // Every .xml file is scanned, values files included.
                for (Path p : (Iterable<Path>) st.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                    Matcher m = plusId.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.createDirectories(gen.resolve("values"));
        Files.writeString(gen.resolve("values/prep_ids.xml"), sb.toString());
        // The generated ids directory is added as the last -S source.
        resDirs.add(gen);

        // merged manifest
        Path merged = target.resolve("merged/AndroidManifest.xml");
        Files.createDirectories(merged.getParent());
        // Without an app manifest, a minimal one with an empty application element is used.
        String app = Files.exists(appManifest) ? Files.readString(appManifest)
                : "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + APP_PACKAGE
                + "\">\n<application/>\n</manifest>\n";
        // Library components go through mergeProviders first, so a provider declared by several
        // libraries appears once.
        String comps = String.join("\n", mergeProviders(components));
        // Components are inserted just before the closing application tag. A self-closing
        // application is opened up instead; quoteReplacement keeps any $ or backslash in component
        // text literal.
        if (app.contains("</application>")) {
            app = app.replace("</application>", comps + "\n</application>");
        } else {
            app = app.replaceFirst("<application([^>]*)/>", "<application$1>\n" + Matcher.quoteReplacement(comps) + "\n</application>");
        }
        Files.writeString(merged, app);

        // aapt
        Path rsrc = target.resolve("r-src");
        Path symbols = rsrc.resolve("R.txt");
        // The previous R.txt is read before r-src is deleted, so the new symbols can be compared
        // with it after aapt runs.
        String oldSymbols = Files.exists(symbols) ? Files.readString(symbols) : "";
        deleteTree(rsrc);
        Files.createDirectories(rsrc);
        Files.createDirectories(apk.getParent());
        // -m makes aapt create package directories under -J. --auto-add-overlay lets a resource
        // that exists only in a later -S directory be added rather than rejected.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", FRAMEWORK));
        // aapt gives precedence to earlier -S directories, so app resources come first and
        // override library resources of the same name.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --extra-packages joins the library packages with ':'. --output-text-symbols writes R.txt
        // into r-src, the file compared against oldSymbols below.
        cmd.addAll(List.of("--custom-package", APP_PACKAGE, "--extra-packages", String.join(":", packages),
                "-J", rsrc.toString(), "--output-text-symbols", rsrc.toString(), "-F", apk.toString()));
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot block on
        // a full pipe.
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String outp = new String(pr.getInputStream().readAllBytes());
        int rc = pr.waitFor();
        if (rc != 0) {
            System.err.println(outp);
            throw new RuntimeException("aapt failed");
        }
        // Compiled classes hold the old resource ids inline: new ids make javac compile everything again.
        if (!oldSymbols.equals(Files.readString(symbols))) deleteTree(target.resolve("maven-status"));
        // R classes straight into target/classes
        List<File> rfiles;
        try (Stream<Path> st = Files.walk(rsrc)) {
            // Collects the R.java written for the app package and for each extra package.
            rfiles = st.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
        // One file manager is shared by all the compile tasks.
        StandardJavaFileManager fm = jc.getStandardFileManager(null, null, StandardCharsets.UTF_8);
        Files.createDirectories(target.resolve("classes"));
        // a few R files per javac task: together they hold millions of fields
        for (int i = 0; i < rfiles.size(); i += 8) {
            // Output goes straight into target/classes, beside the unpacked library classes, and
            // the first failing batch stops the build.
            boolean ok = jc.getTask(null, fm, null, List.of("-d", target.resolve("classes").toString(), "-nowarn",
                    "-source", "17", "-target", "17", "-encoding", "UTF-8"), null,
                    fm.getJavaFileObjectsFromFiles(rfiles.subList(i, Math.min(i + 8, rfiles.size())))).call();
            if (!ok) throw new RuntimeException("R classes failed to compile");
        }
        // The field check reads the generated R.java sources in r-src, not the compiled classes.
        checkLibraryFields(aars, rsrc);
        writeTestConfig();
        // The marker is written last, so any failure above reruns the whole resource step next
        // time.
        Files.writeString(marker, sig);
    }

    /**
     * Libraries that declare the same provider (androidx.startup's InitializationProvider) each add
     * their meta-data; the app gets one element holding all of it, as Android's manifest merger does.
     */
    static List<String> mergeProviders(List<String> components) {
        List<String> out = new ArrayList<>();
        Map<String, Integer> providerAt = new HashMap<>();
        // The name must sit in the opening tag. The match is anchored at the start, and [^>]*?
        // cannot pass the first '>'.
        Pattern name = Pattern.compile("^<provider\\b[^>]*?android:name=\"([^\"]+)\"");
        // With (?s), a meta-data element may span lines; the lazy match ends at its first "/>".
        Pattern meta = Pattern.compile("(?s)<meta-data\\b.*?/>");
        for (String c : components) {
            Matcher nm = name.matcher(c);
            // Only the second and later occurrences of a provider name are merged. Of those later
            // copies, only the meta-data is kept; their other attributes and children are dropped.
            if (nm.find() && providerAt.containsKey(nm.group(1))) {
                StringBuilder metas = new StringBuilder();
                Matcher mm = meta.matcher(c);
                while (mm.find()) metas.append("\n").append(mm.group());
                int at = providerAt.get(nm.group(1));
                String first = out.get(at);
                // The stored element is grown in place. If it already has a closing tag, the metas
                // go before it. Otherwise its trailing "/>" is cut and the element is opened:
                // `<provider android:name="X"/>` plus meta M becomes `<provider
                // android:name="X">`, then M, then `</provider>`. A third copy then takes the
                // first branch.
                out.set(at, first.contains("</provider>") ? first.replace("</provider>", metas + "\n</provider>")
                        : first.substring(0, first.lastIndexOf("/>")) + ">" + metas + "\n</provider>");
                continue;
            }
            // find(0) resets the matcher and searches again from the start. This records the list
            // index of the first occurrence of each provider name, while other components pass
            // through in order.
            if (nm.find(0)) providerAt.put(nm.group(1), out.size());
            out.add(c);
        }
        return out;
    }

    /** The activity, service, receiver and provider elements of a library manifest, ready for the app's. */
    static List<String> components(String m) {
        List<String> out = new ArrayList<>();
        // Comments are removed first, so commented-out components are never copied.
        String body = m.replaceAll("(?s)<!--.*?-->", "");
        Matcher am = Pattern.compile("(?s)<application[^>]*?(/>|>(.*?)</application>)").matcher(body);
        // Returns an empty list when there is no application element or when it is self-closing;
        // group 2 is null in that case.
        if (!am.find() || am.group(2) == null) return out;
        String inner = am.group(2);
        // activity-alias is tried before activity. Since \b matches before "-", "activity" would
        // otherwise match the start of an activity-alias tag. The lazy body stops at the first
        // "/>" or at the closing tag of the same name.
        Matcher cm = Pattern.compile("(?s)<(activity-alias|activity|service|receiver|provider)\\b.*?(/>|</\\1>)").matcher(inner);
        while (cm.find()) {
            String c = cm.group();
            // a self-closing element's "/>" may be found inside a child; take the whole balanced element
            if (cm.group(2).equals("/>")) {
                String head = c.substring(0, c.indexOf('>') + 1);
                if (!head.endsWith("/>")) {
                    int end = inner.indexOf("</" + cm.group(1) + ">", cm.start());
                    c = inner.substring(cm.start(), end + cm.group(1).length() + 3);
                    cm.region(end + cm.group(1).length() + 3, inner.length());
                }
            }
            // Library manifests use the ${applicationId} placeholder; here it becomes the app
            // package.
            c = c.replace("${applicationId}", APP_PACKAGE);
            // Every tools: attribute is removed, such as tools:node or tools:replace, together
            // with its leading whitespace.
            c = c.replaceAll("\\s+tools:[A-Za-z]+\\s*=\\s*\"[^\"]*\"", "");
            c = dropUnknownAndroidAttrs(c);
            out.add(c);
        }
        return out;
    }

    static String dropUnknownAndroidAttrs(String xml) {
        // Matches each android:name="value" attribute together with its leading whitespace, so a
        // dropped attribute leaves no gap behind.
        Matcher m = Pattern.compile("\\s+android:([A-Za-z]+)\\s*=\\s*\"[^\"]*\"").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Keeps an attribute when the framework declares it, or when the set was never filled.
            // quoteReplacement keeps any $ in the value literal.
            m.appendReplacement(sb, androidAttrs.isEmpty() || androidAttrs.contains(m.group(1))
                    ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void loadFramework() throws Exception {
        // Runs the dump at most once per run, once names have been found. If the dump yields no
        // matching lines, the set stays empty and the next call runs aapt again.
        if (!androidAttrs.isEmpty()) return;
        Process pr = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()));
        // Dump lines name each resource as android:type/name, and the type may contain a hyphen.
        // Only attr names go into androidAttrs.
        Pattern p = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z\\-]+)/(\\S+):");
        String line;
        while ((line = r.readLine()) != null) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                androidRes.add(m.group(1) + "/" + m.group(2));
                if (m.group(1).equals("attr")) androidAttrs.add(m.group(2));
            }
        }
        // The output is read to the end before waitFor, so the dump cannot block on a full pipe.
        pr.waitFor();
    }

    /**
     * Matches a version qualifier only when it is the last one, as in values-v31 or
     * layout-land-v30.
     */
    static final Pattern QUAL_V = Pattern.compile("-v(\\d+)$");

    /** Rewrites a library's res folder where aapt 10 rejects it, keeping the meaning. */
    static void rewriteRes(Path res) throws Exception {
        List<Path> folders;
        try (Stream<Path> st = Files.list(res)) {
            // Folders are sorted by name. So among dropped folders such as values-v30 and
            // values-v31, a name found in both is moved from values-v30.
            folders = st.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        // 1. folders qualified above v29: dropped; resources found only there move to the plain folder
        Map<String, Set<String>> kept = new HashMap<>(); // type -> names defined in kept folders
        List<Path> dropped = new ArrayList<>();
        for (Path f : folders) {
            Matcher m = QUAL_V.matcher(f.getFileName().toString());
            // Drops a folder whose version is above 29. For example, drawable-v31 is dropped while
            // values-v29 is kept, and its names are collected.
            if (m.find() && Integer.parseInt(m.group(1)) > 29) dropped.add(f);
            else collectNames(f, kept);
        }
        for (Path f : dropped) {
            String fname = f.getFileName().toString();
            // The type is the part before the first '-'; drawable-night-v31 gives drawable.
            String type = fname.split("-")[0];
            boolean plainQualifiers = fname.matches("[a-z]+-v\\d+");
            if (type.equals("values")) {
                for (Path x : listFiles(f)) {
                    String text = Files.readString(x);
                    List<String> move = new ArrayList<>();
                    Matcher em = VALUE_ELEM.matcher(text);
                    while (em.find()) {
                        String rtype = valueType(em.group(1), em.group());
                        String rname = em.group(2);
                        // Marks the name as present, so a later dropped folder will not move a
                        // second copy.
                        if (!kept.computeIfAbsent(rtype, k -> new HashSet<>()).contains(rname)) {
                            kept.get(rtype).add(rname);
                            move.add(em.group());
                        }
                    }
                    if (!move.isEmpty()) {
                        // Moved values go into a new file in the plain values folder, named from
                        // the folder and the file. For example, values-v31/values.xml becomes
                        // values/moved_values-v31_values.xml. The namespaces are declared because
                        // moved elements may use android:, app: or tools: prefixes.
                        Path dst = res.resolve("values/moved_" + fname + "_" + x.getFileName());
                        Files.createDirectories(dst.getParent());
                        Files.writeString(dst, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:tools=\"http://schemas.android.com/tools\">\n"
                                + String.join("\n", move) + "\n</resources>\n");
                    }
                }
            } else if (plainQualifiers || true) {
                for (Path x : listFiles(f)) {
                    // The resource name is the file name up to its first dot, so ic_x.9.png gives
                    // ic_x.
                    String rname = x.getFileName().toString().replaceAll("\\..*$", "");
                    String rtype = type.equals("mipmap") ? "mipmap" : type;
                    if (!kept.computeIfAbsent(rtype, k -> new HashSet<>()).contains(rname)) {
                        kept.get(rtype).add(rname);
                        // Copies into the bare type folder, so other qualifiers of the dropped
                        // folder, such as night or land, are not kept.
                        Path dst = res.resolve(type).resolve(x.getFileName());
                        Files.createDirectories(dst.getParent());
                        Files.copy(x, dst, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // The dropped folder is deleted once its unique resources have been moved.
            deleteTree(f);
        }
        // 2. per-file rewrites
        try (Stream<Path> st = Files.walk(res)) {
            for (Path p : (Iterable<Path>) st.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                // The parent folder's name decides whether a file is treated as values or as a
                // resource file.
                String folder = p.getParent().getFileName().toString();
                String t = Files.readString(p, StandardCharsets.UTF_8);
                String o = t;
                if (folder.startsWith("values")) t = rewriteValues(t);
                else t = rewriteFile(t, p);
                // Any framework system_ color reference becomes a fixed opaque grey, in both kinds
                // of file.
                t = t.replaceAll("@android:color/system_[A-Za-z0-9_]+", "#FF888888");
                // A file is written only when its text changed, so untouched files keep their
                // modification times.
                if (!t.equals(o)) Files.writeString(p, t, StandardCharsets.UTF_8);
            }
        }
        // 3. macros: expand in place
        expandMacros(res);
    }

    /**
     * Group 1 is the element tag, group 2 its name attribute, and group 3 either "/>" or the body
     * up to the matching closing tag.
     */
    static final Pattern VALUE_ELEM = Pattern.compile(
            "(?s)<(string|color|dimen|bool|integer|style|attr|declare-styleable|item|array|string-array|integer-array|plurals|fraction|drawable|id|public|macro|eat-comment)\\b[^>]*?name\\s*=\\s*\"([^\"]+)\"[^>]*?(/>|>.*?</\\1>)");

    /**
     * Maps a values element to its R type. For example, `<item type="dimen" name="x">` gives
     * dimen, an item without type gives "item", and string-array or integer-array gives array.
     */
    static String valueType(String tag, String elem) {
        if (tag.equals("item")) {
            Matcher m = Pattern.compile("type\\s*=\\s*\"([^\"]+)\"").matcher(elem);
            return m.find() ? m.group(1) : "item";
        }
        if (tag.endsWith("-array")) return "array";
        if (tag.equals("declare-styleable")) return "styleable";
        return tag;
    }

    /**
     * Values folders contribute the name of each element under its R type; other folders
     * contribute file base names under the folder's type.
     */
    static void collectNames(Path folder, Map<String, Set<String>> names) throws IOException {
        String fname = folder.getFileName().toString();
        String type = fname.split("-")[0];
        for (Path x : listFiles(folder)) {
            if (type.equals("values")) {
                Matcher em = VALUE_ELEM.matcher(Files.readString(x));
                while (em.find()) names.computeIfAbsent(valueType(em.group(1), em.group()), k -> new HashSet<>()).add(em.group(2));
            } else {
                names.computeIfAbsent(type, k -> new HashSet<>()).add(x.getFileName().toString().replaceAll("\\..*$", ""));
            }
        }
    }

    static String rewriteValues(String t) {
        // <id name="x"/> -> <item type="id" name="x"/>
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // format on android: attrs inside a declare-styleable; unknown android: attrs become stand-ins
        Matcher ds = Pattern.compile("(?s)<declare-styleable\\b.*?</declare-styleable>").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (ds.find()) {
            String s = ds.group();
            // Inside each declare-styleable, matches attr elements that name an android:
            // attribute. Group 1 and group 3 are the other attributes, and group 4 is the slash of
            // a self-closing tag.
            Matcher am = Pattern.compile("<attr\\s+([^>]*?)name=\"android:([A-Za-z]+)\"([^>]*?)(/?)>").matcher(s);
            StringBuilder sb2 = new StringBuilder();
            while (am.find()) {
                // The other attributes are kept without any format attribute, with trailing blanks
                // trimmed and one leading space restored.
                String rest = (" " + am.group(1) + am.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "").replaceAll("\\s+$", "");
                if (!rest.isBlank()) rest = " " + rest.trim();
                boolean known = androidAttrs.contains(am.group(2));
                String name = known ? "android:" + am.group(2) : "android_" + am.group(2);
                // An unknown attribute is renamed with an android_ prefix, and its other
                // attributes are replaced by one broad format. For example, `<attr
                // name="android:fooBar" format="color"/>` with fooBar unknown becomes `<attr
                // name="android_fooBar" format="reference|string|...">` ending in "/>".
                if (!known) rest = " format=\"" + STAND_IN_FORMAT + "\"";
                am.appendReplacement(sb2, Matcher.quoteReplacement("<attr name=\"" + name + "\"" + rest + am.group(4) + ">"));
            }
            am.appendTail(sb2);
            ds.appendReplacement(sb, Matcher.quoteReplacement(sb2.toString()));
        }
        ds.appendTail(sb);
        t = sb.toString();
        // style items naming android: attrs that API 29 lacks
        Matcher im = Pattern.compile("(?s)\\s*<item\\s+name=\"android:([A-Za-z]+)\"[^>]*?(/>|>.*?</item>)").matcher(t);
        sb = new StringBuilder();
        while (im.find()) {
            im.appendReplacement(sb, androidAttrs.contains(im.group(1)) ? Matcher.quoteReplacement(im.group()) : "");
        }
        im.appendTail(sb);
        t = sb.toString();
        // <dimen>30%</dimen> -> a fraction item
        t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // Attribute references in values files get the same rewrite as in other resource files.
        t = fixAttrRefs(t);
        return t;
    }

    /**
     * Lists every basic value kind, so a renamed attribute accepts whatever value the library
     * gives it.
     */
    static final String STAND_IN_FORMAT = "reference|string|color|dimension|boolean|integer|float|fraction";

    /**
     * Handles both the ?android:attr/x and ?android:x forms. An unknown x becomes ?attr/android_x,
     * the local name rewriteValues gives to unknown styleable attributes. While androidAttrs is
     * empty, every such reference is rewritten.
     */
    static String fixAttrRefs(String t) {
        // ?android:attr/x and @android:type/x that API 29 lacks
        Matcher m = Pattern.compile("\\?(?:android:attr/|android:)([A-Za-z]+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, androidAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group())
                    : Matcher.quoteReplacement("?attr/android_" + m.group(1)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String rewriteFile(String t, Path p) throws IOException {
        // android: attributes that API 29 lacks: android:lStar becomes app:lStar, others are dropped
        t = t.replace("android:lStar", "app:lStar");
        if (t.contains("app:lStar") && !t.contains("xmlns:app=")) {
            t = t.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
        }
        t = dropUnknownAndroidAttrs(t);
        t = fixAttrRefs(t);
        // inline <aapt:attr> (animated vectors): lift each into its own drawable file
        if (t.contains("<aapt:attr")) {
            // Group 1 is the attribute name the inline element sets, and group 2 is the single
            // child element, trimmed.
            Matcher m = Pattern.compile("(?s)<aapt:attr\\s+name=\"([^\"]+)\"\\s*>\\s*(.*?)\\s*</aapt:attr>").matcher(t);
            StringBuilder sb = new StringBuilder();
            int i = 0;
            String stem = p.getFileName().toString().replaceAll("\\.xml$", "");
            // Lifted files go into the unqualified drawable and animator folders next to this
            // file's folder, whatever qualifiers this folder has.
            Path drawableDir = p.getParent().getParent().resolve("drawable");
            Path animDir = p.getParent().getParent().resolve("animator");
            while (m.find()) {
                String inner = m.group(2);
                // The type is decided by the first child tag; anything else, such as a vector,
                // goes to drawable.
                boolean anim = inner.startsWith("<objectAnimator") || inner.startsWith("<set") || inner.startsWith("<animator")
                        || inner.startsWith("<propertyValuesHolder");
                Path dir = anim ? animDir : drawableDir;
                // Each lifted element gets a numbered name from the file stem: avd_check.xml
                // yields avd_check__0, avd_check__1 and so on.
                String name = stem + "__" + (i++);
                Files.createDirectories(dir);
                // The lifted element now stands alone as a file, so the android and aapt
                // namespaces are declared on its first tag.
                if (!inner.contains("xmlns:android")) {
                    inner = inner.replaceFirst("<([A-Za-z.]+)", "<$1 xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:aapt=\"http://schemas.android.com/aapt\"");
                }
                Files.writeString(dir.resolve(name + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + inner + "\n");
                // the parent element's attribute, set to the lifted file
                m.appendReplacement(sb, "");
                String attr = m.group(1);
                String ref = (anim ? "@animator/" : "@drawable/") + name;
                int tagStart = sb.lastIndexOf("<");
                while (tagStart >= 0 && sb.charAt(tagStart + 1) == '/') tagStart = sb.lastIndexOf("<", tagStart - 1);
                int tagEnd = sb.indexOf(">", tagStart);
                sb.insert(tagEnd, " " + attr + "=\"" + ref + "\"");
            }
            m.appendTail(sb);
            t = sb.toString();
        }
        return t;
    }

    static void expandMacros(Path res) throws IOException {
        Map<String, String> macros = new HashMap<>();
        // Group 1 is the macro name and group 2 its body. The leading whitespace is matched too,
        // so removing a definition leaves no blank line.
        Pattern mp = Pattern.compile("(?s)\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
        List<Path> files;
        try (Stream<Path> st = Files.walk(res)) {
            files = st.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // First pass: collect every macro definition across the folder and remove the definitions
        // from their files. A name defined twice keeps the body read last.
        for (Path p : files) {
            String t = Files.readString(p);
            if (!t.contains("<macro")) continue;
            Matcher m = mp.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(p, mp.matcher(t).replaceAll(""));
        }
        if (macros.isEmpty()) return;
        for (Path p : files) {
            String t = Files.readString(p);
            if (!t.contains("@macro/")) continue;
            // Three rounds resolve macros whose bodies refer to other macros, up to three levels
            // deep. A reference is replaced only when a quote or '<' follows the name, so
            // @macro/foo never matches inside @macro/foobar.
            for (int k = 0; k < 3; k++) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                    t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
                }
            }
            Files.writeString(p, t);
        }
    }

    /** Reports each R field that a library's bytecode reads and the R classes lack (target/r-missing.txt). */
    static void checkLibraryFields(List<Path> aars, Path rsrc) throws IOException {
        Set<String> have = new HashSet<>();
        try (Stream<Path> st = Files.walk(rsrc)) {
            for (Path p : (Iterable<Path>) st.filter(f -> f.toString().endsWith("R.java"))::iterator) {
                // The package comes from the R.java directory path under r-src; for example,
                // com/x/R.java gives com.x.
                String pkg = rsrc.relativize(p.getParent()).toString().replace('/', '.');
                String type = null;
                // Reads line by line, tracking the latest nested class, and records each int or
                // int[] field as pkg.R$type.name.
                for (String line : Files.readAllLines(p)) {
                    Matcher c = Pattern.compile("public static final class (\\w+)").matcher(line);
                    if (c.find()) type = c.group(1);
                    Matcher f = Pattern.compile("public static (?:final )?int(?:\\[\\])? (\\w+)").matcher(line);
                    if (f.find() && type != null) have.add(pkg + ".R$" + type + "." + f.group(1));
                }
            }
        }
        TreeSet<String> missing = new TreeSet<>();
        int checked = 0;
        for (Path aar : aars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                // Only classes.jar is scanned; jars under libs/ are not checked.
                ZipEntry ce = z.getEntry("classes.jar");
                if (ce == null) continue;
                ZipInputStream zin = new ZipInputStream(z.getInputStream(ce));
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    if (!e.getName().endsWith(".class")) continue;
                    // readAllBytes reads just the current jar entry, which is one class file.
                    for (String ref : rFieldRefs(zin.readAllBytes())) {
                        checked++;
                        // Each missing reference is tagged with its AAR. The TreeSet sorts the
                        // report and drops repeats of the same field from the same AAR.
                        if (!have.contains(ref)) missing.add(ref + "  (" + aar.getFileName() + ")");
                    }
                }
            }
        }
        // The report is always rewritten, as a single newline when nothing is missing. It is only
        // reported and never fails the build.
        Files.writeString(target.resolve("r-missing.txt"), String.join("\n", missing) + "\n");
        System.out.println("Prep: " + checked + " R field reads in library classes checked");
        if (!missing.isEmpty()) System.out.println("Prep: " + missing.size() + " R fields read by libraries are missing; see target/r-missing.txt");
    }

    /** The R fields (pkg.R$type.name) that one class file's constant pool refers to. */
    static List<String> rFieldRefs(byte[] b) {
        List<String> out = new ArrayList<>();
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b);
        // Input that is too short or lacks the class-file magic number yields an empty list.
        if (b.length < 10 || bb.getInt() != 0xCAFEBABE) return out;
        // Skips the minor and major version numbers.
        bb.getInt();
        // The constant pool count is one more than the number of entries, so valid indices run
        // from 1 to n-1.
        int n = bb.getShort() & 0xffff;
        String[] utf = new String[n];
        // Parallel arrays indexed by constant pool slot record the links needed to resolve
        // Fieldref to Class to name.
        int[] classIdx = new int[n], ntIdx = new int[n], ntName = new int[n], fref = new int[n];
        boolean[] isField = new boolean[n];
        for (int i = 1; i < n; i++) {
            int tag = bb.get() & 0xff;
            switch (tag) {
                // A Utf8 entry is read as a length-prefixed byte string. It is decoded as standard
                // UTF-8, which gives the same text as the class-file encoding for ordinary
                // identifiers.
                case 1: { int len = bb.getShort() & 0xffff; byte[] s = new byte[len]; bb.get(s); utf[i] = new String(s, StandardCharsets.UTF_8); break; }
                case 7: classIdx[i] = bb.getShort() & 0xffff; break;
                // A Fieldref keeps its class index and its NameAndType index.
                case 9: isField[i] = true; fref[i] = bb.getShort() & 0xffff; ntIdx[i] = bb.getShort() & 0xffff; break;
                case 10: case 11: case 12: case 17: case 18:
                    // A NameAndType keeps its name index and skips its descriptor. Method refs,
                    // interface method refs and the dynamic entries skip four bytes each.
                    if (tag == 12) { ntName[i] = bb.getShort() & 0xffff; bb.getShort(); } else bb.getInt();
                    break;
                case 3: case 4: bb.getInt(); break;
                // Long and Double entries take two slots, so the extra increment skips the unused
                // slot.
                case 5: case 6: bb.getLong(); i++; break;
                case 8: case 16: case 19: case 20: bb.getShort(); break;
                // A MethodHandle is a one-byte kind plus a two-byte index.
                case 15: bb.get(); bb.getShort(); break;
                // An unknown tag stops parsing, and the still-empty list is returned.
                default: return out;
            }
        }
        for (int i = 1; i < n; i++) {
            if (!isField[i]) continue;
            // Resolves the field's class name and keeps only internal names ending in /R$type. For
            // example, androidx/core/R$string with field name app_name gives
            // androidx.core.R$string.app_name.
            String cls = utf[classIdx[fref[i]]];
            if (cls == null || !cls.matches(".*/R\\$\\w+")) continue;
            out.add(cls.replace('/', '.') + "." + utf[ntName[ntIdx[i]]]);
        }
        return out;
    }

    static void writeTestConfig() throws IOException {
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Points at the merged manifest, the resource APK and the app package. The same paths are
        // written on the cached and the full run.
        Files.writeString(cfg, "android_merged_manifest=" + target.resolve("merged/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("res/resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // ---------- helpers ----------
    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing directory gives an empty list. Results are sorted so that signatures and
        // extraction order are stable.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> st = Files.list(dir)) {
            return st.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Lists only regular files directly inside the folder, not in subfolders, sorted by name.
     */
    static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> st = Files.list(dir)) {
            return st.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> st = Files.walk(p)) {
            // Reverse order visits children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path x : (Iterable<Path>) st.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }

    static String digest(List<Path> aars, Path... more) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // AARs contribute only their name and length; content changes that keep both are not seen.
        for (Path a : aars) md.update((a.getFileName() + ":" + a.toFile().length() + "\n").getBytes());
        for (Path m : more) {
            // Inputs that do not exist are skipped, so a project without assets or a manifest
            // still gets a stable signature.
            if (!Files.exists(m)) continue;
            try (Stream<Path> st = Files.walk(m)) {
                for (Path p : (Iterable<Path>) st.filter(Files::isRegularFile).sorted()::iterator) {
                    // Each file contributes its absolute path, size and modification time, never
                    // its contents. Moving the project or touching a file changes the signature.
                    md.update((p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis() + "\n").getBytes());
                }
            }
        }
        // Returns the SHA-1 digest as lower-case hex, the string stored in the marker file.
        return HexFormat.of().formatHex(md.digest());
    }
}
