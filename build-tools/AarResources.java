/*
 * Build helper run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
 * single-file source launcher:  java build-tools/AarResources.java --key value ...
 * Needs only the JDK and Debian's aapt; no Android SDK, no Gradle.
 *
 * 1. Explodes every AAR listed in --aar-list / --test-aar-list (files written by
 *    maven-dependency-plugin:build-classpath, in Maven's resolution order) into --work/<name>/.
 *    (maven-dependency-plugin's unpack goals can't do it: "No such archiver: 'aar'".)
 * 2. Patches the few AAR resource constructs that Debian's aapt (v1, Android 10) rejects
 *    but aapt2 accepts (see sanitize()).
 * 3. Extracts classes.jar and libs/*.jar of each AAR into --classes (compile/runtime scope)
 *    or --test-classes (AARs that only tests use, e.g. androidx.test:monitor).
 * 4. Runs aapt once: app res first, then every AAR's res as overlay, linked against
 *    --framework (framework-res.apk). Writes R.java of the app package into --r-out, the
 *    binary resource apk (--apk) for Robolectric, and R.txt (--symbols).
 * 5. Writes a small R.java for every AAR package whose R.txt is not empty, holding only the
 *    symbols of that AAR's R.txt with the values of the app's R.txt (what AGP does).
 *    (aapt --extra-packages would copy the full 2 MB R.java into every package.)
 * 6. Writes Robolectric's com/android/tools/test_config.properties (--test-config).
 * Skips all work when the inputs did not change since the last run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarResources {
    /**
     * Part of both the fingerprint and each AAR's explode marker. Changing it forces every AAR to
     * be exploded again and every output to be rebuilt.
     */
    static final String VERSION = "1";
    /**
     * Filled once from the command line; a repeated key keeps its last value. The fingerprint
     * hashes all entries, so changing any option, output paths included, triggers a full run.
     */
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Reads arguments as --key value pairs. A trailing key with no value is dropped because
        // the loop needs i + 1 in range.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad option " + args[i]);
            opt.put(args[i].substring(2), args[i + 1]);
        }
        Path work = path("work");
        Path classes = path("classes"), testClasses = path("test-classes");
        Path manifest = path("manifest"), appRes = path("res"), rOut = path("r-out");
        Path apk = path("apk"), symbols = path("symbols"), testConfig = path("test-config");
        // Assets is the only optional path. Every other path() call exits the build when its
        // option is missing.
        Path assets = opt.containsKey("assets") ? path("assets") : null;
        String aapt = opt.getOrDefault("aapt", "aapt");
        Path framework = path("framework");

        List<Path> mainAars = readList(path("aar-list"));
        List<Path> testAars = new ArrayList<>(readList(path("test-aar-list")));
        // An AAR on both lists counts as main only. Its classes go to --classes and its res is
        // passed to aapt. Test-only AARs never add res to aapt, so their R classes can only get
        // values for symbols the app's R.txt already has.
        testAars.removeAll(mainAars);

        if (!Files.isRegularFile(framework))
            fail(framework + " is missing: apt-get install android-framework-res");

        // ---- up-to-date check ------------------------------------------------------------
        String key = fingerprint(mainAars, testAars, manifest, appRes, assets);
        Path stamp = work.resolve(".stamp");
        // A matching stamp is not enough. All of these files and the r-out directory must still
        // exist, otherwise the run repeats.
        List<Path> outputs = List.of(apk, symbols.resolve("R.txt"), testConfig,
                classes.resolve(".aar-classes"), testClasses.resolve(".aar-classes"));
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)
                && outputs.stream().allMatch(Files::exists) && Files.isDirectory(rOut)) {
            log("AAR classes, R and resource apk up to date (" + (mainAars.size() + testAars.size()) + " AARs)");
            return;
        }
        long t0 = System.currentTimeMillis();
        // The stamp is removed before any work starts, so a run that fails midway leaves no stamp
        // and the next build redoes everything.
        Files.deleteIfExists(stamp);
        Files.createDirectories(work);
        // detail() writes to this file, so it must be set before the first explode or aapt call.
        // It is emptied on each run.
        detailLog = work.resolve("aapt.log");
        Files.writeString(detailLog, "");

        // ---- 1-3: explode, sanitize, extract classes ---------------------------------------
        List<Path> mainDirs = new ArrayList<>(), testDirs = new ArrayList<>();
        for (Path aar : mainAars) mainDirs.add(explode(aar, work));
        for (Path aar : testAars) testDirs.add(explode(aar, work));
        // Every AAR unzips into the same tree with replace-existing. When two AARs hold the same
        // entry, the later one in list order wins. Extraction runs every time, even for AARs whose
        // exploded directories were reused.
        for (Path d : mainDirs) extractClasses(d, classes);
        for (Path d : testDirs) extractClasses(d, testClasses);
        // Records the exploded directory names, one per line. The file is also one of the outputs
        // the up-to-date check requires.
        Files.writeString(mkparent(classes.resolve(".aar-classes")), String.join("\n", names(mainDirs)) + "\n");
        Files.writeString(mkparent(testClasses.resolve(".aar-classes")), String.join("\n", names(testDirs)) + "\n");

        // ---- 4: aapt ------------------------------------------------------------------------
        deleteTree(rOut);
        // r-out was wiped first, so R.java files of packages that are no longer used do not
        // linger.
        Files.createDirectories(rOut);
        Files.createDirectories(symbols);
        mkparent(apk);
        // -m puts R.java under package directories in -J. --auto-add-overlay lets the AAR res
        // directories add resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(),
                "-J", rOut.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        // The order of -S decides priority, with the first match winning. The app's res overrides
        // every AAR, and among AARs the one earlier in Maven's order wins.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path d : mainDirs)
            if (Files.isDirectory(d.resolve("res"))) { cmd.add("-S"); cmd.add(d.resolve("res").toString()); }
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Logged before running, so a failed run leaves the command in aapt.log, as the failure
        // message at exit says.
        detail(String.join(" ", cmd));
        Process p;
        try {
            // Stderr is merged into stdout, so reading one stream to the end drains all output.
            // Reading it before waitFor keeps aapt from blocking on a full pipe.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            fail("cannot run " + aapt + " (" + e.getMessage() + "): apt-get install aapt");
            // fail() exits the JVM, but the compiler cannot know that. This return keeps p
            // definitely assigned below.
            return;
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!out.isBlank()) { System.out.print(out); detail(out); }
        if (rc != 0) fail("aapt failed with exit code " + rc + "; command in " + work.resolve("aapt.log"));

        // ---- 5: R classes of the AAR packages --------------------------------------------------
        String appPackage = manifestPackage(manifest);
        // Keyed by "type name". The line "int id foo 0x7f0a0001" is stored under "id foo" with the
        // whole line as its value. split with limit 4 keeps an int[] value such as "{ 0x1, 0x2 }"
        // intact in field 3.
        Map<String, String> appSymbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length >= 3) appSymbols.put(f[1] + " " + f[2], line);
        }
        int written = 0;
        // Seeded with the app package so no AAR R.java overwrites the app's. Among AARs that share
        // a package, only the first one's R.txt is used.
        Set<String> done = new HashSet<>(Set.of(appPackage));
        for (Path d : concat(mainDirs, testDirs)) {
            Path rtxt = d.resolve("R.txt");
            if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0) continue;
            // Only AARs with a non-empty R.txt need a package. One without a package attribute in
            // its manifest exits the build here.
            String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
            if (!done.add(pkg)) continue;
            writeLibraryR(pkg, rtxt, appSymbols, rOut);
            written++;
        }

        // ---- 6: Robolectric's build-system properties -----------------------------------------
        Properties props = new Properties();
        // Absolute paths let Robolectric find the files whatever the test's working directory is.
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        // --custom-package, when given, replaces the manifest package as the package whose R
        // Robolectric uses.
        props.setProperty("android_custom_package", opt.getOrDefault("custom-package", appPackage));
        try (Writer w = Files.newBufferedWriter(mkparent(testConfig))) {
            props.store(w, "written by build-tools/AarResources.java");
        }

        Files.createDirectories(work);
        // Written last, so the stamp exists only when every step before it has succeeded.
        Files.writeString(stamp, key);
        log(String.format("%d AARs (%d test-only), R for %s + %d AAR packages, %s in %d ms (details: %s)",
                mainDirs.size() + testDirs.size(), testDirs.size(), appPackage, written,
                apk.getFileName(), System.currentTimeMillis() - t0, detailLog));
    }

    // ------------------------------------------------------------------------------------------
    static Path explode(Path aar, Path work) throws IOException {
        // Only a trailing ".aar" is stripped, so core-1.3.2.aar explodes into work/core-1.3.2.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = work.resolve(name);
        Path marker = dir.resolve(".exploded");
        // The identity is the path, size, modification time, VERSION and sanitize setting, for
        // example "/m2/x.aar 2048 123456 v1 sanitize=true". A change in any of them re-explodes
        // the AAR.
        String id = aar + " " + Files.size(aar) + " " + Files.getLastModifiedTime(aar).toMillis() + " v" + VERSION
                + " sanitize=" + opt.getOrDefault("sanitize", "true");
        if (Files.exists(marker) && Files.readString(marker).equals(id)) return dir;
        // The directory is deleted before unzipping, so entries from an older copy cannot survive.
        // sanitize() also always works on fresh files, never on files it has already rewritten.
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        // Sanitizing is skipped only when the option is exactly "false". This matches the "true"
        // default used in the identity.
        if (!"false".equals(opt.get("sanitize"))) sanitize(dir.resolve("res"));
        // Written after unzip and sanitize, so an explode that was interrupted is redone on the
        // next run.
        Files.writeString(marker, id);
        return dir;
    }

    /*
     * Debian's aapt 1 (Android 10) rejects some constructs that aapt2 and AGP accept in AAR res:
     *  - <id name="x"/> in values (androidx.lifecycle 2.3, savedstate 1.1):
     *        "Found tag id where item is expected"      -> <item type="id" name="x"/>
     *  - <attr name="android:foo" format="..."/> inside declare-styleable (constraintlayout 2.0.2+):
     *        "Attribute "android:alpha" has already been defined"   -> format dropped
     *  - layouts that use @id/x before the @+id/x that declares it (material 1.3+, timepicker):
     *        "No resource found that matches the given name"        -> @+id/x
     */
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*/>");
    /**
     * Catches the open/close form <id name="x"></id> with only whitespace between the tags. $1
     * keeps the name attribute and its leading whitespace.
     */
    static final Pattern ID_TAG_OPEN = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*>\\s*</id>");
    /**
     * Matches each <attr opening tag up to its first '>'. A bare <attr> is not matched because at
     * least one whitespace character is required.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern AT_ID = Pattern.compile("\"@id/");

    static void sanitize(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // The walk is collected into a list before any file is rewritten, so writes never
            // happen while the tree is being walked.
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // Only the immediate parent directory counts. values-v21 and layout-land match
                // their prefixes.
                String dirName = f.getParent().getFileName().toString();
                String text = Files.readString(f, StandardCharsets.UTF_8), orig = text;
                if (dirName.startsWith("values")) {
                    text = ID_TAG.matcher(text).replaceAll("<item type=\"id\"$1/>");
                    text = ID_TAG_OPEN.matcher(text).replaceAll("<item type=\"id\"$1/>");
                    Matcher m = ATTR_TAG.matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String tag = m.group();
                        // Affects every <attr in a values file, not only those inside
                        // declare-styleable. <attr name="android:alpha" format="float"/> loses its
                        // format, while attrs of the library's own namespace keep theirs.
                        if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
                        // Tag text may contain $ or backslash, which appendReplacement would
                        // otherwise treat as group references.
                        m.appendReplacement(sb, Matcher.quoteReplacement(tag));
                    }
                    m.appendTail(sb);
                    text = sb.toString();
                } else if (dirName.startsWith("layout")) {
                    text = AT_ID.matcher(text).replaceAll("\"@+id/");
                }
                // Files with no change are not rewritten.
                if (!text.equals(orig)) Files.writeString(f, text, StandardCharsets.UTF_8);
            }
        }
    }

    static void extractClasses(Path dir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        for (Path jar : jars)
            unzip(jar, dest, n -> !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)"));
    }

    /**
     * Takes each symbol of the AAR's R.txt but writes the app's line for it, so the values match
     * the ids in the resource apk. AAR "int string app_name 0x7f0e0001" with app "int string
     * app_name 0x7f120034" becomes app_name = 0x7f120034 in class string.
     */
    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> app, Path rOut) throws IOException {
        // Inner classes come out sorted by type name. Fields within a type keep the AAR R.txt
        // order.
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 3) continue;
            String appLine = app.get(f[1] + " " + f[2]);
            if (appLine == null) { missing++; continue; }
            String[] a = appLine.split(" ", 4);
            // styleable arrays keep their brace list from R.txt, which is valid as a Java array
            // initializer.
            String decl = a[0].equals("int[]")
                    ? "public static final int[] " + a[2] + " = " + a[3] + ";"
                    : "public static final int " + a[2] + " = " + a[3] + ";";
            byType.computeIfAbsent(a[1], k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/* Generated by build-tools/AarResources.java from the AAR's R.txt; values from the app's R.txt. */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n        private ")
              .append(e.getKey()).append("() {}\n");
            for (String d : e.getValue()) sb.append("        ").append(d).append('\n');
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.writeString(mkparent(f), sb.toString());
        // usually resources of the older dependency versions the AAR was built against
        if (missing > 0) detail(pkg + ": " + missing + " symbols of its R.txt are not in the app's R.txt (skipped)");
    }

    // ------------------------------------------------------------------------------------------
    static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) fail("no package attribute in " + manifest);
        return m.group(1);
    }

    /**
     * Hashes a text listing VERSION, the options, each AAR and the manifest as size:mtime, and
     * every path under res and assets. A content change that keeps both size and mtime goes
     * unnoticed. The trailing newline is part of the key as stored in the stamp.
     */
    static String fingerprint(List<Path> main, List<Path> test, Path manifest, Path res, Path assets) throws Exception {
        StringBuilder sb = new StringBuilder("v" + VERSION + "\n");
        // Options are sorted so HashMap iteration order cannot change the hash.
        for (String k : new TreeSet<>(opt.keySet())) sb.append(k).append('=').append(opt.get(k)).append('\n');
        for (Path a : main) sb.append("main ").append(a).append(' ').append(stat(a)).append('\n');
        for (Path a : test) sb.append("test ").append(a).append(' ').append(stat(a)).append('\n');
        sb.append(manifest).append(' ').append(stat(manifest)).append('\n');
        for (Path dir : Arrays.asList(res, assets)) {
            if (dir == null || !Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                // The walk is sorted for a stable order. Directories are written as "d", so adding
                // or removing one changes the key while its mtime is ignored.
                for (Path f : s.sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.isDirectory(f) ? "d" : stat(f)).append('\n');
            }
        }
        byte[] h = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(h) + "\n";
    }

    static String stat(Path f) throws IOException {
        BasicFileAttributes a = Files.readAttributes(f, BasicFileAttributes.class);
        // Example result: "2048:123456", the size in bytes and the mtime in milliseconds.
        return a.size() + ":" + a.lastModifiedTime().toMillis();
    }

    static List<Path> readList(Path f) throws IOException {
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return new ArrayList<>();
        // Splits on the platform path separator and keeps the order. Non-AAR entries are dropped,
        // so "a.jar:b.aar" on Linux yields [b.aar]. An empty file gives an empty list.
        return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> x.endsWith(".aar"))
                .map(Paths::get).collect(Collectors.toList());
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * Entries are resolved against the normalized absolute root. One that would land outside it,
     * such as "../x", throws instead of being written.
     */
    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!filter.accept(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only up to the end of the current entry. Existing files are replaced.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parent directories.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static List<String> names(List<Path> dirs) {
        return dirs.stream().map(d -> d.getFileName().toString()).collect(Collectors.toList());
    }

    static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> r = new ArrayList<>(a); r.addAll(b); return r;
    }

    static Path mkparent(Path f) throws IOException {
        // Uses the absolute path because a bare file name has no parent.
        Files.createDirectories(f.toAbsolutePath().getParent());
        return f;
    }

    static Path path(String k) {
        String v = opt.get(k);
        // fail() exits, so Paths.get never gets null.
        if (v == null) fail("missing option --" + k);
        return Paths.get(v);
    }

    static void log(String s) { System.out.println("[aar-resources] " + s); }

    /**
     * Null until main sets it. A detail() call before that throws.
     */
    static Path detailLog;

    static void detail(String s) {
        try {
            Files.writeString(detailLog, s + "\n", StandardOpenOption.APPEND);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    static void fail(String s) {
        System.err.println("[aar-resources] ERROR: " + s);
        // Exits at once with status 1, which Maven reports as a failed execution. Code after a
        // fail() call never runs.
        System.exit(1);
    }
}
