// Build step run by exec-maven-plugin (java tools/AndroidPrep.java ...), JDK only, no dependencies.
// Does what the Android Gradle plugin does before compiling, as far as a Robolectric test needs:
//  1. explodes every AAR that maven-dependency-plugin copied, puts classes.jar (+ libs/*.jar) into the
//     class output folder (main or test), so kotlinc, javac and Surefire see them;
//  2. copies each AAR's res/ and rewrites what aapt 1 (Debian, Android 10) does not understand;
//  3. merges the AAR manifests into the app's (providers such as androidx.startup's, permissions, ...);
//  4. runs aapt once over app res + all AAR res -> resources.ap_ (binary, read by Robolectric) + R.txt;
//  5. writes R.java for the app package, the app's extra packages and every AAR package (only the
//     symbols in the AAR's R.txt, with the ids of the one linked table), compiles them into classes/;
//  6. writes com/android/tools/test_config.properties for Robolectric into the test class folder.
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * ANDROID_NS is used for namespaced attribute lookups and writes. TOOLS_NS marks the
     * attributes and the xmlns declaration that the merge removes. AAPT_NS finds inline aapt:attr
     * elements.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    /**
     * opt keeps the last value of each option, while multi keeps every value in order, so options
     * given more than once accumulate. For example "--res a --res b" leaves opt res = b and multi
     * res = [a, b].
     */
    static Map<String, String> opt = new HashMap<>();
    static Map<String, List<String>> multi = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Arguments are taken two at a time, and a leading "--" is removed when present. A key
        // with no value after it makes args[i + 1] throw.
        for (int i = 0; i < args.length; i += 2) {
            opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
            multi.computeIfAbsent(args[i].replaceFirst("^--", ""), k -> new ArrayList<>()).add(args[i + 1]);
        }
        long t0 = System.currentTimeMillis();
        // --out is required: req throws IllegalArgumentException without it. The class folders are
        // optional, and each is filled only when it is given.
        Path out = Paths.get(req("out")).toAbsolutePath();
        Path classes = opt.containsKey("classes") ? Paths.get(opt.get("classes")).toAbsolutePath() : null;
        Path testClasses = opt.containsKey("test-classes") ? Paths.get(opt.get("test-classes")).toAbsolutePath() : null;
        // Resource folders whose qualifier ends in -vN with N above maxApi are skipped by
        // normalizeRes.
        int maxApi = Integer.parseInt(opt.getOrDefault("max-api", "29"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

        // This must come before normalizeRes, because fixValues and stripUnknownAndroidAttrs
        // decide what to drop by this set. It throws when the dump yields no attrs.
        FRAMEWORK_ATTRS = frameworkAttrs(aapt, framework);

        // ---- 1. explode AARs
        List<Aar> mainAars = explode(dirFiles(opt.get("aars")), out.resolve("exploded"));
        // The file names of the main AARs, used to leave the same files out of the test list, so
        // their classes are not copied a second time into test-classes.
        Set<String> mainNames = dirFiles(opt.get("aars")).stream().map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        // maven-dependency-plugin's excludeScope does not leave out the main AARs: do it here
        List<Aar> testAars = explode(dirFiles(opt.get("test-aars")).stream().filter(f -> !mainNames.contains(f.getFileName().toString())).collect(Collectors.toList()), out.resolve("exploded"));
        // copyClasses returns at once for an AAR whose marker in that class folder is at least as
        // new as its .exploded marker.
        if (classes != null) for (Aar a : mainAars) a.copyClasses(classes);
        if (testClasses != null) for (Aar a : testAars) a.copyClasses(testClasses);
        if (!opt.containsKey("manifest")) {   // "libs" mode: only the classes
            System.out.printf("[AndroidPrep] classes of %d AARs (+%d test AARs), %d ms%n", mainAars.size(), testAars.size(), System.currentTimeMillis() - t0);
            return;
        }
        // These two options are required only in full mode, after the classes-only early return.
        Path libRClasses = Paths.get(req("lib-r-classes")).toAbsolutePath();
        Path rSrc = Paths.get(req("r-src")).toAbsolutePath();   // app R (+ extra packages): a source root for kotlinc/javac

        // ---- 2. app manifest + resources
        Path appManifest = Paths.get(req("manifest")).toAbsolutePath();
        Document man = parse(appManifest);
        // appPkg serves three purposes: it is the package of the app R, the value put in for
        // ${applicationId}, and Robolectric's custom package.
        String appPkg = man.getDocumentElement().getAttribute("package");
        // --res may repeat, and each value may list folders separated by commas; folders that do
        // not exist are dropped. For example "--res main/res, gen/res" gives two absolute paths.
        List<Path> appRes = multi.getOrDefault("res", List.of()).stream().flatMap(s -> Arrays.stream(s.split(","))).map(s -> Paths.get(s.trim()).toAbsolutePath()).filter(Files::isDirectory).collect(Collectors.toList());
        Path normRoot = out.resolve("res-normalized");
        deleteTree(normRoot);
        List<Path> resDirs = new ArrayList<>();
        int n = 0;
        // The app folders become app0, app1, ... in argument order and are added to resDirs before
        // any AAR folder.
        for (Path r : appRes) { Path d = normRoot.resolve("app" + (n++)); normalizeRes(r, d, maxApi); resDirs.add(d); }
        List<Aar> withRes = new ArrayList<>();
        // Only main AARs contribute resources; test AARs contribute classes only. withRes is used
        // just for the count in the final summary.
        for (Aar a : mainAars) {
            if (!Files.isDirectory(a.dir.resolve("res"))) continue;
            Path d = normRoot.resolve(a.name);
            normalizeRes(a.dir.resolve("res"), d, maxApi);
            resDirs.add(d);
            withRes.add(a);
        }

        // ---- 3. manifest merge
        mergeManifests(man, appPkg, mainAars);
        // mergeManifests edits man in place. The merged file is both aapt's -M input and the
        // manifest named in Robolectric's config.
        Path mergedManifest = out.resolve("AndroidManifest.xml");
        write(man, mergedManifest);

        // ---- assets (app + AARs)
        Path assets = out.resolve("assets");
        // Assets are rebuilt from scratch. copyTree is called with overwrite false, so the first
        // copy of a path wins: app assets beat AAR assets, and an earlier AAR in sorted order
        // beats a later one.
        deleteTree(assets);
        Files.createDirectories(assets);
        for (String s : multi.getOrDefault("assets", List.of())) copyTree(Paths.get(s), assets, false);
        for (Aar a : mainAars) copyTree(a.dir.resolve("assets"), assets, false);

        // ---- 4. aapt
        deleteTree(rSrc);
        // Both R source roots are recreated empty, so no R.java from a package dropped since the
        // last run is left to compile.
        Files.createDirectories(rSrc);
        Path libRSrc = out.resolve("r-src-libs");
        deleteTree(libRSrc);
        Files.createDirectories(libRSrc);
        Path apk = out.resolve("resources.ap_");
        List<String> extra = new ArrayList<>();
        // Values are split on commas or colons, and blanks are dropped. For example "a.b, c.d:e.f"
        // gives [a.b, c.d, e.f], which is later joined with ":" for aapt.
        for (String s : multi.getOrDefault("extra-packages", List.of())) for (String p : s.split("[,:]")) if (!p.isBlank()) extra.add(p.trim());
        // -m lets aapt create the package folders under -J. --output-text-symbols writes R.txt
        // into out, where readRtxt reads it. The min and target SDK defaults match the ones
        // mergeManifests puts in a missing uses-sdk.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--no-crunch", "--auto-add-overlay",
                "-M", mergedManifest.toString(), "-I", framework, "-F", apk.toString(), "-J", rSrc.toString(),
                "--output-text-symbols", out.toString(),
                "--min-sdk-version", opt.getOrDefault("min-sdk", "21"), "--target-sdk-version", opt.getOrDefault("target-sdk", "35")));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }   // first -S wins: app, then AARs
        // -A is added only when the assets folder holds at least one entry.
        try (Stream<Path> s = Files.list(assets)) { if (s.findAny().isPresent()) { cmd.add("-A"); cmd.add(assets.toString()); } }
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        run(cmd);

        // resources that an AAR's R.txt names but the linked table lacks (only in -v30+ folders, or from an
        // older version of a dependency): give them a neutral stand-in so the library's R field exists
        Map<String, String> table0 = readRtxt(out.resolve("R.txt"));
        Set<String> wanted = new TreeSet<>();
        for (Aar a : mainAars) {
            Path rtxt = a.dir.resolve("R.txt");
            // R.txt lines split into at most four fields. For example "int[] styleable Foo { 0x1,
            // 0x2 }" gives type styleable, name Foo, and the rest as one field.
            if (Files.exists(rtxt)) for (String l : Files.readAllLines(rtxt)) { String[] f = l.split(" ", 4); if (f.length == 4 && !table0.containsKey(f[1] + " " + f[2])) wanted.add(f[1] + " " + f[2]); }
        }
        StringBuilder stubs = new StringBuilder();
        Path stubDir = normRoot.resolve("zz-stubs");
        for (String w : wanted) {
            String t = w.split(" ")[0], nm = w.split(" ")[1];
            switch (t) {
                case "color": stubs.append("<color name=\"" + nm + "\">#00000000</color>\n"); break;
                case "dimen": stubs.append("<dimen name=\"" + nm + "\">0dp</dimen>\n"); break;
                case "bool": stubs.append("<bool name=\"" + nm + "\">false</bool>\n"); break;
                case "integer": stubs.append("<integer name=\"" + nm + "\">0</integer>\n"); break;
                case "string": stubs.append("<string name=\"" + nm + "\"></string>\n"); break;
                case "drawable": stubs.append("<drawable name=\"" + nm + "\">#00000000</drawable>\n"); break;
                case "id": stubs.append("<item type=\"id\" name=\"" + nm + "\"/>\n"); break;
                case "attr": stubs.append("<attr name=\"" + nm + "\" format=\"" + ANY_FORMAT + "\"/>\n"); break;
                case "style": stubs.append("<style name=\"" + nm + "\"/>\n"); break;
                case "layout": Files.createDirectories(stubDir.resolve("layout"));
                    Files.writeString(stubDir.resolve("layout/" + nm + ".xml"), "<View xmlns:android=\"" + ANDROID_NS + "\" android:layout_width=\"0dp\" android:layout_height=\"0dp\"/>\n"); break;
                default:
            }
        }
        if (stubs.length() > 0 || Files.isDirectory(stubDir)) {
            Files.createDirectories(stubDir.resolve("values"));
            Files.writeString(stubDir.resolve("values/stubs.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + stubs + "</resources>\n");
            cmd.add(cmd.indexOf("--min-sdk-version"), stubDir.toString());
            cmd.add(cmd.indexOf(stubDir.toString()), "-S");
            run(cmd);
        }

        // ---- 5. R classes of the AARs, from their R.txt with the ids of the linked table
        Map<String, String> table = readRtxt(out.resolve("R.txt"));
        // aapt already wrote R for the app package and the extra packages, so they start out done.
        // add() returns false for a package that is already done, which gives two AARs with one
        // package a single R class, from the first in sorted order.
        Set<String> done = new HashSet<>(extra);
        done.add(appPkg);
        int libs = 0;
        for (Aar a : mainAars) {
            Path rtxt = a.dir.resolve("R.txt");
            // An AAR with no R.txt, or an empty one, gets no R class.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !done.add(a.pkg)) continue;
            writeLibR(a.pkg, rtxt, table, libRSrc);
            libs++;
        }
        List<String> srcs;
        try (Stream<Path> s = Files.walk(libRSrc)) { srcs = s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()); }
        // The R sources are compiled in-process with --release 8 into lib-r-classes, and
        // -implicit:none keeps javac from writing classes for other sources it reads. The compile
        // is skipped when there are no sources, and a nonzero result aborts the run.
        List<String> jc = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "--release", "8", "-d", libRClasses.toString(), "-implicit:none"));
        jc.addAll(srcs);
        if (!srcs.isEmpty() && ToolProvider.getSystemJavaCompiler().run(null, null, null, jc.toArray(new String[0])) != 0) throw new RuntimeException("javac of R classes failed");

        // ---- 6. Robolectric's config (read by DefaultManifestFactory)
        Path cfg = Paths.get(req("test-config-dir")).toAbsolutePath().resolve("com/android/tools/test_config.properties");
        // --test-config-dir is checked only here, so leaving it out fails after the linking work
        // is done. The paths written below are absolute because they were built from absolute
        // paths.
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + mergedManifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPkg + "\n");
        // missing is filled by writeLibR. The console shows at most five examples, and
        // missing-r-fields.txt is written even when it is empty.
        if (!missing.isEmpty()) System.out.println("[AndroidPrep] " + missing.size() + " library R fields have no resource (not generated), e.g. " + missing.subList(0, Math.min(5, missing.size())));
        Files.write(out.resolve("missing-r-fields.txt"), missing);
        System.out.printf("[AndroidPrep] %d AARs (%d with res, %d test), R for %s + %d extra + %d library packages, %d ms%n",
                mainAars.size(), withRes.size(), testAars.size(), appPkg, extra.size(), libs, System.currentTimeMillis() - t0);
    }

    /**
     * Returns the value of a required option, or throws with its flag name.
     */
    static String req(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("--" + k + " is required"); return v; }

    /**
     * A null or absent folder gives an empty list. Sorting by path gives a stable order, which
     * fixes -S order, asset precedence and which AAR gets R for a shared package.
     */
    static List<Path> dirFiles(String dir) throws IOException {
        if (dir == null || !Files.isDirectory(Paths.get(dir))) return List.of();
        try (Stream<Path> s = Files.list(Paths.get(dir))) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    // ------------------------------------------------------------------ AARs
    static class Aar {
        /**
         * name is the file name without .aar, dir is its folder under exploded, and pkg is the
         * package attribute of its manifest.
         */
        String name, pkg; Path dir;
        void copyClasses(Path dest) throws IOException {
            Path marker = dest.resolve("META-INF/aar-markers/" + name);
            // This needs explode to have run first, since it reads the .exploded marker's time.
            // The copy is skipped when this class folder's marker is at least as new as that
            // marker.
            if (Files.exists(marker) && Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(dir.resolve(".exploded"))) >= 0) return;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path j : jars) {
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(j))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String en = e.getName();
                        // Every jar carries its own META-INF/MANIFEST.MF and may carry signature
                        // files, so these are not copied into the shared folder, where jars would
                        // overwrite one another's copies. module-info classes are left out too.
                        if (e.isDirectory() || en.equals("module-info.class") || en.endsWith("/module-info.class")) continue;
                        if (en.startsWith("META-INF/") && (en.endsWith(".SF") || en.endsWith(".RSA") || en.endsWith(".DSA") || en.equals("META-INF/MANIFEST.MF"))) continue;
                        // several AARs ship the same META-INF/<x>.kotlin_module name: keep them all apart
                        if (en.startsWith("META-INF/") && en.endsWith(".kotlin_module")) en = "META-INF/" + name + "__" + en.substring(9);
                        Path t = dest.resolve(en);
                        Files.createDirectories(t.getParent());
                        // Class files go through jetify. With REPLACE_EXISTING, an entry from a
                        // later jar overwrites an earlier jar's entry of the same name.
                        if (en.endsWith(".class")) Files.write(t, jetify(z.readAllBytes()));
                        else Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // The marker is written only after every jar is copied, so a run that fails partway
            // copies again next time.
            Files.createDirectories(marker.getParent());
            Files.writeString(marker, "");
        }
    }

    // ---- a tiny "Jetifier": old support-library names in AAR bytecode -> androidx (constant pool only)
    static final String[][] JETIFY = {
        {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
        {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/annotation/", "androidx/annotation/"},
        // SmartRefreshLayout 2.0.6
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /**
     * The rewrite touches only CONSTANT_Utf8 entries and keeps every entry at its index. Because
     * of that, fields, methods and attributes, which refer to constants by index, can be copied
     * unchanged after the pool.
     */
    static byte[] jetify(byte[] c) throws IOException {
        // ISO-8859-1 maps each byte to one char, so a plain substring search over the raw bytes
        // finds ASCII names. A class with neither the slash form nor the dot form comes back as
        // the same array.
        if (!new String(c, StandardCharsets.ISO_8859_1).contains("android/support/") && !new String(c, StandardCharsets.ISO_8859_1).contains("android.support.")) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(c.length + 256);
        DataOutputStream o = new DataOutputStream(bo);
        // Copies the magic number, then the minor and major version.
        o.writeInt(in.readInt()); o.writeShort(in.readUnsignedShort()); o.writeShort(in.readUnsignedShort());
        // n is constant_pool_count, and entries are numbered from 1 to n - 1.
        int n = in.readUnsignedShort(); o.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte(); o.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the same two-byte length and modified UTF-8 as a class
                // file Utf8 entry, so a longer name is written with its new length.
                case 1: { String s = in.readUTF();
                    // Pairs are applied in table order, so a specific entry has to come before the
                    // prefix it shares. For example, "android/support/v4/view/ViewPager" maps to
                    // androidx/viewpager/widget/ViewPager only because it runs before
                    // "android/support/v4/view/", which would otherwise give
                    // androidx/core/view/ViewPager.
                    for (String[] m : JETIFY) { s = s.replace(m[0], m[1]); s = s.replace(m[0].replace('/', '.'), m[1].replace('/', '.')); }
                    o.writeUTF(s); break; }
                // Integer and Float take four bytes each.
                case 3: case 4: o.writeInt(in.readInt()); break;
                // Long and Double take eight bytes and use two pool slots, hence the extra i++.
                case 5: case 6: o.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package each hold one two-byte index.
                case 7: case 8: case 16: case 19: case 20: o.writeShort(in.readUnsignedShort()); break;
                // Field, method, interface-method refs, NameAndType, Dynamic and InvokeDynamic
                // hold two two-byte indexes, copied as one int.
                case 9: case 10: case 11: case 12: case 17: case 18: o.writeInt(in.readInt()); break;
                // MethodHandle holds a kind byte and then an index.
                case 15: o.writeByte(in.readUnsignedByte()); o.writeShort(in.readUnsignedShort()); break;
                // With an unknown tag the entry length is not known, so the rest of the pool
                // cannot be walked.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte.
        in.transferTo(o);
        o.flush();
        return bo.toByteArray();
    }

    static List<Aar> explode(List<Path> files, Path root) throws Exception {
        List<Aar> list = new ArrayList<>();
        for (Path f : files) {
            Aar a = new Aar();
            a.name = f.getFileName().toString().replaceFirst("\\.aar$", "");
            a.dir = root.resolve(a.name);
            Path marker = a.dir.resolve(".exploded");
            // Extraction happens when there is no marker or the .aar is newer than it. The old
            // folder is deleted first, so entries removed from the archive do not linger.
            if (!Files.exists(marker) || Files.getLastModifiedTime(marker).compareTo(Files.getLastModifiedTime(f)) < 0) {
                deleteTree(a.dir);
                Files.createDirectories(a.dir);
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(f))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        if (e.isDirectory()) continue;
                        Path t = a.dir.resolve(e.getName()).normalize();
                        // Entries that normalize to a path outside the AAR's folder, such as ones
                        // using "..", are not written.
                        if (!t.startsWith(a.dir)) continue;
                        Files.createDirectories(t.getParent());
                        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // The marker is written after a complete extraction, so an interrupted one is
                // redone on the next run.
                Files.writeString(marker, "");
            }
            // pkg is read on every run, including runs where extraction was skipped. An AAR
            // without AndroidManifest.xml makes parse throw.
            a.pkg = parse(a.dir.resolve("AndroidManifest.xml")).getDocumentElement().getAttribute("package");
            list.add(a);
        }
        return list;
    }

    // ------------------------------------------------------------------ resources for aapt 1
    static final Pattern VERSIONED = Pattern.compile("-v(\\d+)$");

    /** Copies a res/ folder, rewriting what aapt 1 rejects (aapt 2 features used by current AARs). */
    static void normalizeRes(Path src, Path dst, int maxApi) throws Exception {
        // The first pass collects macros and value-declared ids from all values* folders. The
        // second pass copies each folder, skipping those with a -vN above maxApi, rewrites the
        // XML, and gathers "@id/" references.
        Files.createDirectories(dst);
        Map<String, String> macros = new HashMap<>();
        Set<String> declaredIds = new HashSet<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(src)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        // pass 1: macros (values only)
        for (Path d : dirs) {
            // A macro defined in any values qualifier applies to the whole folder tree, and a
            // later folder in sorted order overrides a same-named one.
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path f : xmlFiles(d)) {
                Document doc = parse(f);
                for (Element m : children(doc.getDocumentElement(), "macro")) macros.put(m.getAttribute("name"), m.getTextContent().trim());
                for (Element m : children(doc.getDocumentElement(), null))
                    if (m.getTagName().equals("id") || (m.getTagName().equals("item") && m.getAttribute("type").equals("id"))) declaredIds.add(m.getAttribute("name"));
            }
        }
        Set<String> idRefs = new TreeSet<>();
        for (Path d : dirs) {
            String q = d.getFileName().toString();
            Matcher vm = VERSIONED.matcher(q);
            // For example values-v31 is skipped when maxApi is 29, while values-night-v28 and
            // layout are kept.
            if (vm.find() && Integer.parseInt(vm.group(1)) > maxApi) continue;   // framework-res.apk is API 29: newer attrs unknown
            Path od = dst.resolve(q);
            Files.createDirectories(od);
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : s.sorted().collect(Collectors.toList())) {
                    String fn = f.getFileName().toString();
                    // Non-XML files, such as images, are copied as they are.
                    if (!fn.endsWith(".xml")) { Files.copy(f, od.resolve(fn), StandardCopyOption.REPLACE_EXISTING); continue; }
                    Document doc = parse(f);
                    if (q.startsWith("values")) fixValues(doc); else {
                        extractInlineAapt(doc, dst, q, fn.replaceFirst("\\.xml$", ""));
                        stripUnknownAndroidAttrs(doc.getDocumentElement());
                        // The scan runs over the original file text. ID_REF only matches a quoted
                        // whole value like "@id/foo", never "@+id/foo" or "@android:id/foo".
                        Matcher im = ID_REF.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                        while (im.find()) idRefs.add(im.group(1));
                    }
                    // Macros are put in after the other rewrites, in both values and non-values
                    // files.
                    replaceMacros(doc.getDocumentElement(), macros);
                    write(doc, od.resolve(fn));
                }
            }
        }
        // aapt 1 rejects a forward reference "@id/x" to an id that the same layout declares later with "@+id/x"
        idRefs.removeAll(declaredIds);
        // Each referenced id not declared in values is declared once in that res folder's
        // values/aapt1_referenced_ids.xml.
        if (!idRefs.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : idRefs) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.createDirectories(dst.resolve("values"));
            Files.writeString(dst.resolve("values/aapt1_referenced_ids.xml"), sb.append("</resources>\n").toString());
        }
    }

    /**
     * FRAMEWORK_ATTRS holds the attr names, without the android: prefix, that the framework apk
     * defines. It is set once in main.
     */
    static Set<String> FRAMEWORK_ATTRS = new HashSet<>();
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
        // Only lines matching "spec resource 0x0101... android:attr/<name>" count, and the name is
        // kept. The whole output is read before waitFor. The exit code is not checked; an empty
        // set is what fails the run.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> s = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x0101\\w+ android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) s.add(m.group(1));
        p.waitFor();
        if (s.isEmpty()) throw new IllegalStateException("no attrs in " + framework);
        return s;
    }

    static boolean unknownAndroidAttr(String name) {
        // For example "android:lStar" is unknown when "lStar", after the eight-character prefix,
        // is not in FRAMEWORK_ATTRS. A name without the android: prefix is never unknown.
        return name.startsWith("android:") && !FRAMEWORK_ATTRS.contains(name.substring(8));
    }

    static final Pattern ID_REF = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");

    static Set<String> standIns = new HashSet<>();

    static void fixValues(Document doc) {
        Element root = doc.getDocumentElement();
        // children() returns a copied list, so elements can be removed or replaced while this loop
        // runs.
        for (Element e : children(root, null)) {
            switch (e.getTagName()) {
                case "macro": case "overlayable": case "public": case "staging-public-group": case "staging-public-group-final": case "java-symbol":
                    root.removeChild(e); break;
                case "id": {   // <id name="x"/> (aapt2 shorthand) -> <item type="id" name="x"/>
                    Element it = doc.createElement("item");
                    it.setAttribute("type", "id");
                    it.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(it, e); break;
                }
                case "dimen":   // aapt 2 takes "30%" as a dimen; aapt 1 wants it typed as a fraction
                    // For example <dimen name="w">30%</dimen> becomes <item type="dimen"
                    // format="fraction" name="w">30%</item>.
                    if (e.getTextContent().trim().endsWith("%")) {
                        Element it = doc.createElement("item");
                        it.setAttribute("type", "dimen");
                        it.setAttribute("format", "fraction");
                        it.setAttribute("name", e.getAttribute("name"));
                        it.setTextContent(e.getTextContent().trim());
                        root.replaceChild(it, e);
                    }
                    break;
                case "declare-styleable":
                    for (Element a : children(e, "attr")) {
                        String an = a.getAttribute("name");
                        if (unknownAndroidAttr(an)) {
                            // a framework attr newer than framework-res.apk (API 29), e.g. android:lStar: keep the
                            // styleable's shape with a stand-in attr, so X_android_lStar still gets a valid index
                            String stand = "aapt1_android_" + an.substring(8);
                            // For example android:lStar becomes aapt1_android_lStar. writeLibR
                            // looks that name up when X_android_lStar is not in the table.
                            a.setAttribute("name", stand);
                            a.removeAttribute("format");
                            // The declaration is placed just before the styleable in the same
                            // values file.
                            if (!standIns.contains(stand)) {
                                standIns.add(stand);
                                Element d = doc.createElement("attr");
                                d.setAttribute("name", stand);
                                d.setAttribute("format", ANY_FORMAT);
                                root.insertBefore(d, e);
                            }
                        } else if (an.startsWith("android:")) a.removeAttribute("format");  // aapt 1: no format again
                    }
                    break;
                case "style":
                    // Style items that set a framework attr missing from FRAMEWORK_ATTRS are
                    // removed.
                    for (Element it : children(e, "item"))
                        if (unknownAndroidAttr(it.getAttribute("name"))) e.removeChild(it);
                    break;
                default:
            }
        }
    }

    /** aapt2's inline <aapt:attr name="android:drawable"><vector/></aapt:attr>: move to its own file. */
    static void extractInlineAapt(Document doc, Path resRoot, String qualifierDir, String base) throws Exception {
        // The NodeList is live and shrinks as each aapt:attr is removed, so the loop always takes
        // item 0 until none are left. An aapt:attr without an element child makes get(0) throw.
        NodeList nl = doc.getElementsByTagNameNS(AAPT_NS, "attr");
        int i = 0;
        while (nl.getLength() > 0) {
            Element a = (Element) nl.item(0);
            Element parent = (Element) a.getParentNode();
            Element content = children(a, null).get(0);
            // Names are numbered per call. For example in ic_foo the attrs become aapt_ic_foo__0
            // and aapt_ic_foo__1, and one nested in the first becomes aapt_ic_foo__0__0.
            String name = "aapt_" + base + "__" + (i++);
            // Only the leading type word of the folder name is replaced, so qualifiers are kept.
            // For example layout-land becomes drawable-land and drawable-v24 stays drawable-v24.
            String dir = qualifierDir.replaceFirst("^[a-z]+", "drawable");
            Document nd = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
            nd.appendChild(nd.importNode(content, true));
            Element r = nd.getDocumentElement();
            // The moved element loses the xmlns:android declaration it had in its parent file, so
            // it is added when missing.
            if (!r.hasAttribute("xmlns:android")) r.setAttribute("xmlns:android", ANDROID_NS);
            Files.createDirectories(resRoot.resolve(dir));
            // Nested inline attrs are pulled out of the new document before it is written.
            extractInlineAapt(nd, resRoot, qualifierDir, name);
            write(nd, resRoot.resolve(dir).resolve(name + ".xml"));
            String attr = a.getAttribute("name");
            if (attr.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, attr, "@drawable/" + name);
            else parent.setAttribute(attr, "@drawable/" + name);
            parent.removeChild(a);
        }
    }

    /**
     * The loop runs backwards because removing a node shrinks the live NamedNodeMap. It removes
     * android-namespaced attributes that the framework does not define, then repeats this on every
     * child element.
     */
    static void stripUnknownAndroidAttrs(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) at.item(i);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !FRAMEWORK_ATTRS.contains(a.getLocalName())) e.removeAttributeNode(a);
        }
        for (Element c : children(e, null)) stripUnknownAndroidAttrs(c);
    }

    static void replaceMacros(Element e, Map<String, String> macros) {
        if (macros.isEmpty()) return;
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) {
            Attr a = (Attr) at.item(i);
            if (a.getValue().startsWith("@macro/")) a.setValue(macros.getOrDefault(a.getValue().substring(7), a.getValue()));
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) replaceMacros((Element) c, macros);
            else if (c instanceof Text && c.getNodeValue().trim().startsWith("@macro/")) {
                String k = c.getNodeValue().trim().substring(7);
                if (macros.containsKey(k)) c.setNodeValue(macros.get(k));
            }
        }
    }

    // ------------------------------------------------------------------ manifest merge (the parts tests need)
    static void mergeManifests(Document man, String appPkg, List<Aar> aars) throws Exception {
        // The app manifest is edited in place: library permissions and features go before
        // <application>, and library components go inside it. An <application> is created when the
        // app manifest has none.
        Element root = man.getDocumentElement();
        Element app = children(root, "application").stream().findFirst().orElseGet(() -> (Element) root.appendChild(man.createElement("application")));
        // The added uses-sdk uses the same defaults as the aapt command and goes first in the
        // manifest.
        if (children(root, "uses-sdk").isEmpty()) {
            Element us = man.createElement("uses-sdk");
            us.setAttributeNS(ANDROID_NS, "android:minSdkVersion", opt.getOrDefault("min-sdk", "21"));
            us.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", opt.getOrDefault("target-sdk", "35"));
            root.insertBefore(us, root.getFirstChild());
        }
        for (Aar a : aars) {
            Document lib = parse(a.dir.resolve("AndroidManifest.xml"));
            Element lroot = lib.getDocumentElement();
            for (Element e : children(lroot, null)) {
                String tag = e.getTagName();
                if (tag.equals("uses-permission") || tag.equals("permission") || tag.equals("uses-feature")) {
                    // An entry is copied only when the app manifest has no element with the same
                    // tag and the same resolved android:name.
                    if (find(root, tag, resolve(e, a.pkg, appPkg)) == null) root.insertBefore(man.importNode(clean(e, a.pkg, appPkg), true), app);
                } else if (tag.equals("application")) {
                    for (Element c : children(e, null)) {
                        // For an existing component, the library entry's child elements are
                        // appended into it, except a meta-data already present by name. For
                        // example a second library's startup initializer meta-data joins the app's
                        // one InitializationProvider.
                        Element have = find(app, c.getTagName(), resolve(c, a.pkg, appPkg));
                        if (have == null) app.appendChild(man.importNode(clean(c, a.pkg, appPkg), true));
                        else for (Element cc : children(c, null))     // e.g. the <meta-data> of androidx.startup's provider
                            if (!cc.getTagName().equals("meta-data") || find(have, "meta-data", resolve(cc, a.pkg, appPkg)) == null)
                                have.appendChild(man.importNode(clean(cc, a.pkg, appPkg), true));
                    }
                }
            }
        }
        // Replaces ${applicationId} everywhere in the merged manifest, for example
        // "${applicationId}.provider" becomes "com.x.provider" when appPkg is com.x.
        replacePlaceholders(root, appPkg);
    }

    static String resolve(Element e, String libPkg, String appPkg) {
        // A name starting with "." is made full with the library package. For example ".Init" in
        // package a.b becomes a.b.Init.
        String n = e.getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", appPkg);
        return n.startsWith(".") ? libPkg + n : n;
    }

    static Element clean(Element e, String libPkg, String appPkg) {
        // A deep clone, so the library document itself is not changed. Its name is rewritten to
        // the full form, and tools attributes are stripped.
        Element c = (Element) e.cloneNode(true);
        if (c.hasAttributeNS(ANDROID_NS, "name")) c.setAttributeNS(ANDROID_NS, "android:name", resolve(c, libPkg, appPkg));
        stripTools(c);
        return c;
    }

    static void stripTools(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) at.item(i);
            // Also removes the xmlns:tools declaration, whose value is the tools namespace. The
            // loop runs backwards because removals shrink the live map.
            if (TOOLS_NS.equals(a.getNamespaceURI()) || TOOLS_NS.equals(a.getValue())) e.removeAttributeNode(a);
        }
        for (Element c : children(e, null)) stripTools(c);
    }

    static void replacePlaceholders(Element e, String appPkg) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) { Attr a = (Attr) at.item(i); if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", appPkg)); }
        for (Element c : children(e, null)) replacePlaceholders(c, appPkg);
    }

    static Element find(Element parent, String tag, String name) {
        // Compares each existing element's android:name exactly as it is written.
        for (Element c : children(parent, tag)) if (name.equals(c.getAttributeNS(ANDROID_NS, "name"))) return c;
        return null;
    }

    // ------------------------------------------------------------------ R classes
    static Map<String, String> readRtxt(Path p) throws IOException {
        // Maps "type name" to "javaType value". For example "int id title 0x7f010000" gives key
        // "id title" and value "int 0x7f010000".
        Map<String, String> m = new HashMap<>();
        for (String l : Files.readAllLines(p)) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) m.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        return m;
    }

    static List<String> missing = new ArrayList<>();

    /**
     * Each field named in the library's own R.txt gets its value from the linked table, so every
     * library R agrees with resources.ap_. Inner classes are sorted by type name, and fields keep
     * the order of R.txt.
     */
    static void writeLibR(String pkg, Path rtxt, Map<String, String> table, Path rSrc) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            String[] f = l.split(" ", 4);
            if (f.length < 4) continue;
            String v = table.get(f[1] + " " + f[2]);
            if (v == null && f[2].contains("_android_")) v = table.get(f[1] + " " + f[2].replace("_android_", "_aapt1_android_"));
            if (v == null) { missing.add(pkg + ".R." + f[1] + "." + f[2]); continue; }   // e.g. only in a -v30+ folder that aapt 1 did not get
            String[] tv = v.split(" ", 2);
            // The field type, int or int[], comes from the table. An array's braces are stripped
            // and added again, so "{ 0x1, 0x2 }" gives "{ 0x1, 0x2 }".
            String val = tv[0].equals("int[]") ? "{ " + tv[1].replaceAll("[{}]", "").trim() + " }" : tv[1];
            byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add("    public static final " + tv[0] + " " + f[2] + " = " + val + ";");
        }
        StringBuilder sb = new StringBuilder("/* generated by AndroidPrep from R.txt */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String s : t.getValue()) sb.append(s).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = rSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // ------------------------------------------------------------------ small helpers
    static Document parse(Path f) throws Exception {
        // Namespace awareness is needed for the getAttributeNS, setAttributeNS and
        // getElementsByTagNameNS calls used elsewhere.
        DocumentBuilderFactory f1 = DocumentBuilderFactory.newDefaultInstance();
        f1.setNamespaceAware(true);
        return f1.newDocumentBuilder().parse(f.toFile());
    }

    static void write(Document d, Path f) throws Exception {
        Files.createDirectories(f.getParent());
        // The default transformer writes the document as UTF-8, without added indentation.
        var t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        try (OutputStream o = Files.newOutputStream(f)) { t.transform(new DOMSource(d), new StreamResult(o)); }
    }

    /**
     * Returns only direct element children, matching any tag when tag is null, as a copied list
     * that callers may change while looping.
     */
    static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (tag == null || tag.equals(((Element) c).getTagName()))) l.add((Element) c);
        return l;
    }

    static List<Path> xmlFiles(Path d) throws IOException {
        // The list is not sorted, so the order in which macros are read follows the file system.
        try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor. On failure the message lists
        // the command with each -S on its own line, followed by the output.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String o = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new RuntimeException("failed: " + String.join(" ", cmd).replaceAll(" -S ", "\n  -S ") + "\n" + o);
        if (!o.isBlank()) System.out.println(o.trim());
    }

    static void copyTree(Path src, Path dst, boolean overwrite) throws IOException {
        // A missing source does nothing, as for an AAR without assets. When overwrite is false, a
        // file already at the target is kept.
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else if (overwrite || !Files.exists(t)) Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Paths are deleted in reverse sorted order, so files go before the folders that hold
        // them.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }
}
