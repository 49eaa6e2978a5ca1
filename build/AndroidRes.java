import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step for a Maven build without Gradle. Run by exec-maven-plugin in
 * generate-sources as a JDK single-file program ({@code java build/AndroidRes.java ...}).
 *
 * <p>Inputs: two class-path-format files written by maven-dependency-plugin:build-classpath
 * (includeTypes=aar): the compile-scope AARs and the test-only AARs, in Maven's resolution order.
 *
 * <ol>
 *   <li>unzips every AAR into target/aars/NAME (test-only ones into target/test-aars/NAME) and
 *       extracts its classes.jar and libs/*.jar into target/aar-classes (target/test-aar-classes),
 *       which the pom puts on kotlinc's and surefire's class paths. (Not into target/classes:
 *       kotlinc 1.7 cannot resolve nested classes, e.g. RecyclerView.ViewHolder, from a class
 *       path entry that is also its -d output directory.)
 *   <li>aapt2 (default; AAPT ends in "aapt2"): "aapt2 compile --dir" of every AAR res/ and of
 *       src/main/res into target/aapt2/*.zip, then "aapt2 link" (all zips as -R overlays, app
 *       last) with --stable-ids from src/main/stable-ids.txt if present (pinned ids, e.g. attrs
 *       at 0x7f04xxxx; checked against R.txt afterwards);
 *       aapt v1 (AAPT = "aapt"): rewrites the AAR values XML that aapt v1 rejects (aapt2-era
 *       syntax), then one "aapt package" with every res dir (app first);
 *   <li>either way against framework-res.apk, producing target/resources.ap_, the app's R.java
 *       and R.txt; then writes an R.java per library package from the AAR's R.txt (values from
 *       the app's R.txt) and compiles all R classes into target/r-classes (skipped while the
 *       inputs are unchanged);
 *   <li>writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 * </ol>
 *
 * Usage: java AndroidRes.java BASEDIR TARGET APP_PACKAGE AAPT(aapt2|aapt) FRAMEWORK_RES_APK
 */
public class AndroidRes {
    static Path base, target;
    static String appPackage;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        appPackage = args[2];
        String aapt = args.length > 3 ? args[3] : "aapt2";
        String frameworkRes = args.length > 4 ? args[4] : "/usr/share/android-framework-res/framework-res.apk";
        List<String> extraPackages = args.length > 5 && !args[5].isBlank() ? List.of(args[5].split(",")) : List.of();
        copySources(base.resolve("src/main/java"), target.resolve("main-sources"), base.resolve("build/left-out.txt"));
        // Debian's "aapt" package ships both tools. aapt2 (2.19-debian): compile + link; any id,
        // attrs included, can be pinned (src/main/stable-ids.txt); AAR res are used unmodified.
        // aapt v1: one "aapt package"; attrs are always type 0x01; AAR values need fixing first.
        boolean useAapt2 = Paths.get(aapt).getFileName().toString().startsWith("aapt2");
        if (!Files.isRegularFile(Paths.get(frameworkRes)))
            fail(frameworkRes + " missing: apt-get install aapt android-framework-res");

        long t0 = System.nanoTime();
        List<Path> mainAars = readClasspathFile(target.resolve("aar-main.txt"));
        List<Path> testAars = new ArrayList<>(readClasspathFile(target.resolve("aar-test.txt")));
        testAars.removeAll(mainAars); // build-classpath's excludeScope does not drop compile scope
        List<Path> mainDirs = explode(mainAars, target.resolve("aars"), target.resolve("aar-classes"), !useAapt2);
        explode(testAars, target.resolve("test-aars"), target.resolve("test-aar-classes"), !useAapt2);
        long t1 = System.nanoTime();

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path stableIds = base.resolve("src/main/stable-ids.txt"); // optional: "[pkg:]type/name = 0x7fTTEEEE" lines
        Path apk = target.resolve("resources.ap_");
        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-txt");
        Path rTxt = symbols.resolve("R.txt");
        Path rClasses = target.resolve("r-classes");

        Map<String, List<Path>> libraryRTxt = new LinkedHashMap<>(); // package -> R.txt files
        List<Path> libRes = new ArrayList<>(); // AAR res dirs in Maven's resolution order (pre-order)
        for (Path d : mainDirs) {
            Path res = d.resolve("res");
            if (Files.isDirectory(res) && !isEmptyDir(res)) libRes.add(res);
            String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
            Path libRTxt = d.resolve("R.txt");
            if (pkg != null && !pkg.equals(appPackage) && Files.exists(libRTxt) && Files.size(libRTxt) > 0)
                libraryRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(libRTxt);
        }
        Map<String, String> pins = readStableIds(stableIds);
        if (!pins.isEmpty() && !useAapt2)
            fail(stableIds + " needs aapt2 (-Daapt.executable=aapt2): aapt v1 cannot pin attrs (always 0x7f01....)");
        Path aapt2Dir = target.resolve("aapt2");
        Path pinFile = aapt2Dir.resolve("stable-ids.txt");
        List<List<String>> cmds = useAapt2
                ? aapt2Commands(aapt, manifest, Files.isDirectory(appRes) ? appRes : null, libRes, assets,
                        frameworkRes, pins.isEmpty() ? null : pinFile, apk, gen, rTxt, aapt2Dir)
                : List.of(aapt1Command(aapt, manifest, appRes, libRes, assets, frameworkRes, apk, gen, symbols));

        // skip aapt + R while nothing they read has changed (~2-3 s)
        StringBuilder inputs = new StringBuilder();
        for (List<String> c : cmds) inputs.append(String.join(" ", c)).append('\n');
        for (Path in : List.of(manifest, appRes, assets, stableIds, Paths.get(frameworkRes)))
            if (Files.exists(in))
                try (Stream<Path> s = Files.walk(in)) {
                    for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                        inputs.append(f).append('|').append(Files.size(f)).append('|')
                              .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
                }
        for (Path d : mainDirs) inputs.append(Files.readString(d.resolve(".stamp"))).append('\n');
        inputs.append(extraPackages).append('\n');
        Path aaptStamp = target.resolve("aapt-inputs.txt");
        boolean upToDate = Files.exists(apk) && Files.isDirectory(rClasses) && Files.exists(aaptStamp)
                && Files.readString(aaptStamp).equals(inputs.toString());
        int libraryFields = 0;
        String timing = "up to date";
        if (!upToDate) {
            Files.deleteIfExists(aaptStamp);
            deleteTree(gen);
            deleteTree(symbols);
            deleteTree(rClasses);
            deleteTree(aapt2Dir);
            Files.createDirectories(gen);
            Files.createDirectories(symbols);
            Files.write(target.resolve("aapt-command.txt"),
                    cmds.stream().map(c -> String.join(" ", c)).collect(Collectors.toList()));
            long c0 = System.nanoTime();
            if (useAapt2) {
                Files.createDirectories(aapt2Dir);
                if (!pins.isEmpty()) writeStableIds(pins, pinFile);
                run(cmds.subList(0, cmds.size() - 1)); // aapt2 compile, one per res dir, in parallel
            }
            long c1 = System.nanoTime();
            run(cmds.subList(cmds.size() - 1, cmds.size())); // aapt package / aapt2 link
            long c2 = System.nanoTime();
            if (useAapt2) checkIds(pins, rTxt);
            libraryFields = writeLibraryRs(rTxt, libraryRTxt, gen);
            writeExtraRs(gen, extraPackages);
            compileR(gen, rClasses);
            Files.writeString(aaptStamp, inputs);
            long c3 = System.nanoTime();
            timing = (useAapt2 ? "aapt2 compile " + (c1 - c0) / 1_000_000 + " ms, link " : "aapt ")
                    + (c2 - c1) / 1_000_000 + " ms, R " + (c3 - c2) / 1_000_000 + " ms"
                    + (pins.isEmpty() ? "" : ", " + pins.size() + " pinned ids checked");
        }

        // Robolectric finds the app's resources through this file on the test class path.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, List.of(
                "android_merged_manifest=" + manifest,
                "android_merged_resources=" + appRes,
                "android_merged_assets=" + assets,
                "android_resource_apk=" + apk,
                "android_custom_package=" + appPackage));
        System.out.printf("AndroidRes: %d AARs (+%d test-only), %d library R classes (%s fields); unzip %d ms; %s%n",
                mainAars.size(), testAars.size(), libraryRTxt.size(), upToDate ? "-" : String.valueOf(libraryFields),
                (t1 - t0) / 1_000_000, timing);
    }

    /**
     * aapt v1: the app's res first (first -S wins), then the AARs in Maven's resolution order
     * (pre-order: a library before its own dependencies).
     */
    static List<String> aapt1Command(String aapt, Path manifest, Path appRes, List<Path> libRes, Path assets,
            String frameworkRes, Path apk, Path gen, Path symbols) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        if (Files.isDirectory(appRes)) {
            cmd.add("-S"); cmd.add(appRes.toString());
            Path appIds = target.resolve("generated-res/app-ids");
            declareIds(appRes, appIds.resolve("values/ids.xml"));
            if (Files.isDirectory(appIds)) { cmd.add("-S"); cmd.add(appIds.toString()); }
        }
        for (Path res : libRes) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-I", frameworkRes, "-F", apk.toString(), "-J", gen.toString(),
                "--output-text-symbols", symbols.toString()));
        return cmd;
    }

    /**
     * aapt2: one "aapt2 compile --dir RES -o ZIP" per res dir (each AAR, then the app), and last
     * one "aapt2 link". Every res zip is an overlay (-R, with --auto-add-overlay): of conflicting
     * values the LAST -R wins, so the AARs go in reverse resolution order (dependencies first) and
     * the app's res last. Not positional: positional inputs are merged before all -R overlays, so
     * the libraries would override the app. --stable-ids pins the listed names (not public.xml:
     * a public attr makes aapt2 move all other attrs into a separate "^attr-private" type).
     */
    static List<List<String>> aapt2Commands(String aapt2, Path manifest, Path appRes, List<Path> libRes,
            Path assets, String frameworkRes, Path pinFile, Path apk, Path gen, Path rTxt, Path dir) {
        List<List<String>> cmds = new ArrayList<>();
        List<String> link = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(),
                "--manifest", manifest.toString(), "-I", frameworkRes, "--auto-add-overlay"));
        List<Path> all = new ArrayList<>(libRes);
        Collections.reverse(all);
        if (appRes != null) all.add(appRes);
        for (Path res : all) {
            String name = res.equals(appRes) ? "app" : res.getParent().getFileName().toString();
            Path zip = dir.resolve(name + ".zip");
            cmds.add(List.of(aapt2, "compile", "--dir", res.toString(), "-o", zip.toString()));
            link.add("-R"); link.add(zip.toString());
        }
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        link.addAll(List.of("--java", gen.toString(), "--output-text-symbols", rTxt.toString(),
                "--emit-ids", dir.resolve("emitted-ids.txt").toString()));
        if (pinFile != null) { link.add("--stable-ids"); link.add(pinFile.toString()); }
        cmds.add(link);
        return cmds;
    }

    /** Starts all commands at once, waits for all; fails the build if any fails. */
    static void run(List<List<String>> cmds) throws Exception {
        List<Process> ps = new ArrayList<>();
        for (List<String> c : cmds) {
            try {
                ps.add(new ProcessBuilder(c).inheritIO().start());
            } catch (IOException e) {
                fail("cannot run '" + c.get(0) + "' (" + e.getMessage() + "): apt-get install aapt android-framework-res");
            }
        }
        for (int i = 0; i < ps.size(); i++) {
            int rc = ps.get(i).waitFor();
            if (rc != 0) fail("exit code " + rc + ": " + String.join(" ", cmds.get(i)));
        }
    }

    /**
     * src/main/stable-ids.txt: "[package:]type/name = 0x7fTTEEEE" per line ('#' comments), aapt2's
     * --stable-ids format with the package optional. Only what must keep a fixed value needs to be
     * listed (aapt2 assigns all others around them; type ids too, e.g. attr pinned to 0x04 moves the
     * type that would have had 0x04). Checks: one type id per type, not shared by two types.
     */
    static Map<String, String> readStableIds(Path f) throws IOException {
        Map<String, String> pins = new LinkedHashMap<>(); // "type/name" -> "0x7ftteeee"
        if (!Files.exists(f)) return pins;
        java.util.regex.Pattern line = java.util.regex.Pattern.compile(
                "(?:([\\w.]+):)?([a-z]+)/([\\w.$]+)\\s*=\\s*0x([0-9a-fA-F]{8})");
        Map<String, String> typeIds = new HashMap<>(), typeOfId = new HashMap<>();
        Map<String, String> byValue = new HashMap<>();
        int n = 0;
        for (String l : Files.readAllLines(f)) {
            n++;
            String s = l.replaceFirst("#.*", "").trim();
            if (s.isEmpty()) continue;
            java.util.regex.Matcher m = line.matcher(s);
            if (!m.matches()) fail(f + ":" + n + ": expected [package:]type/name = 0x7fTTEEEE, got: " + l);
            if (m.group(1) != null && !m.group(1).equals(appPackage))
                fail(f + ":" + n + ": package " + m.group(1) + " is not the app's (" + appPackage + ")");
            // target/aapt2/emitted-ids.txt (--emit-ids) can be used as is to freeze every id: its
            // styleable lines (no real ids) are dropped; its $names (inline <aapt:attr> drawables)
            // are passed on but not checked (R.txt lacks them)
            if (m.group(2).equals("styleable")) continue;
            String type = m.group(2), key = type + "/" + m.group(3), id = "0x" + m.group(4).toLowerCase();
            String tt = id.substring(0, 6);
            if (!tt.startsWith("0x7f")) fail(f + ":" + n + ": not an app id (0x7f......): " + l);
            String prevTt = typeIds.putIfAbsent(type, tt), prevType = typeOfId.putIfAbsent(tt, type);
            if (prevTt != null && !prevTt.equals(tt)) fail(f + ":" + n + ": " + type + " already pinned to type " + prevTt);
            if (prevType != null && !prevType.equals(type)) fail(f + ":" + n + ": type id " + tt + " already used by " + prevType);
            String other = byValue.putIfAbsent(id, key);
            if (other != null && !other.equals(key)) fail(f + ":" + n + ": " + id + " already pinned for " + other);
            pins.put(key, id);
        }
        return pins;
    }

    static void writeStableIds(Map<String, String> pins, Path out) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : pins.entrySet()) lines.add(appPackage + ":" + e.getKey() + " = " + e.getValue());
        Files.write(out, lines);
    }

    /**
     * After aapt2 link: (1) every pin has its value in R.txt (aapt2 silently reserves the id of a
     * pinned name that no resource has, and silently ignores a name without the "package:" prefix);
     * (2) no type id is shared by two types (aapt2 2.19 does not check: an attr pinned to 0x0a while
     * public.xml puts id at 0x0a gives a corrupt resources.ap_ without any error).
     */
    static void checkIds(Map<String, String> pins, Path rTxt) throws IOException {
        Map<String, String> got = new HashMap<>(), typeOf = new TreeMap<>();
        List<String> bad = new ArrayList<>();
        for (String l : Files.readAllLines(rTxt)) {
            String[] f = l.split(" ", 4);
            if (f.length != 4 || !f[0].equals("int") || f[1].equals("styleable")) continue;
            got.put(f[1] + "/" + f[2], f[3].toLowerCase());
            String tt = f[3].toLowerCase().substring(0, 6), prev = typeOf.putIfAbsent(tt, f[1]);
            if (prev != null && !prev.equals(f[1])) bad.add("type id " + tt + " used by both " + prev + " and " + f[1]);
        }
        for (Map.Entry<String, String> e : pins.entrySet()) {
            if (e.getKey().contains("/$")) continue; // not in R.txt
            String v = got.get(e.getKey().replace('.', '_'));
            if (!e.getValue().equals(v))
                bad.add(e.getKey() + " = " + e.getValue() + (v == null ? ": no such resource" : ": got " + v));
        }
        if (!bad.isEmpty()) fail("resource ids wrong (see src/main/stable-ids.txt):\n  " + String.join("\n  ", new LinkedHashSet<>(bad)));
    }

    /**
     * Library R classes, as AGP makes them for non-namespaced AARs: each library package gets the
     * symbols listed in its AAR's R.txt, with the final values aapt gave them in the app (R.txt
     * written by aapt --output-text-symbols). Much smaller than aapt's --extra-packages, which
     * copies the app's whole R (~5000 fields, ~36k lines) into every library package.
     */
    static int writeLibraryRs(Path appRTxt, Map<String, List<Path>> libraryRTxt, Path gen) throws IOException {
        Map<String, String[]> app = new HashMap<>(); // "type name" -> {javaType, value}
        for (String line : Files.readAllLines(appRTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) app.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        int fields = 0, missing = 0;
        for (Map.Entry<String, List<Path>> e : libraryRTxt.entrySet()) {
            TreeMap<String, TreeMap<String, String[]>> byType = new TreeMap<>();
            for (Path rTxt : e.getValue())
                for (String line : Files.readAllLines(rTxt)) {
                    String[] f = line.split(" ", 4);
                    if (f.length < 3) continue;
                    String[] v = app.get(f[1] + " " + f[2]);
                    if (v == null) { missing++; continue; }
                    byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], v);
                }
            StringBuilder sb = new StringBuilder("/* generated by build/AndroidRes.java from R.txt */\npackage ")
                    .append(e.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, TreeMap<String, String[]>> t : byType.entrySet()) {
                sb.append("    public static final class ").append(t.getKey()).append(" {\n        private ")
                  .append(t.getKey()).append("() {}\n");
                for (Map.Entry<String, String[]> f : t.getValue().entrySet()) {
                    String[] v = f.getValue();
                    String value = v[0].equals("int[]") ? v[1].replace("{", "{ ").replace("}", " }") : v[1];
                    sb.append("        public static final ").append(v[0]).append(' ').append(f.getKey())
                      .append(" = ").append(value).append(";\n");
                    fields++;
                }
                sb.append("    }\n");
            }
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
        if (missing > 0) System.out.println("AndroidRes: " + missing + " library R.txt symbols not in the app's R.txt (skipped)");
        return fields;
    }

    /**
     * The code names the app's resources through several R packages (aapt's --extra-packages). Each
     * gets an R whose type classes extend the app's, so the fields (constants included) are the
     * app's own, without a copy per package.
     */
    static void writeExtraRs(Path gen, List<String> extraPackages) throws IOException {
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("public static class (\\w+) ").matcher(r);
        List<String> types = new ArrayList<>();
        while (m.find()) types.add(m.group(1));
        for (String pkg : extraPackages) {
            StringBuilder sb = new StringBuilder("/* generated by build/AndroidRes.java */\npackage ").append(pkg)
                    .append(";\n\npublic final class R {\n");
            for (String t : types)
                sb.append("    public static final class ").append(t).append(" extends ").append(appPackage)
                  .append(".R.").append(t).append(" {}\n");
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
    }

    /**
     * The first commit's sources (src/main/java) go to the compilers through a copy that leaves out
     * what build/left-out.txt lists: one glob a line (relative to src/main/java), "#" and what
     * follows it being the reason. Unchanged files keep their time stamps.
     */
    static void copySources(Path src, Path out, Path leftOutFile) throws IOException {
        List<PathMatcher> leftOut = new ArrayList<>();
        if (Files.exists(leftOutFile))
            for (String l : Files.readAllLines(leftOutFile)) {
                String g = l.replaceAll("#.*", "").trim();
                if (!g.isEmpty()) leftOut.add(FileSystems.getDefault().getPathMatcher("glob:" + g));
            }
        Set<Path> wanted = new HashSet<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                if (leftOut.stream().anyMatch(m -> m.matches(rel))) continue;
                Path to = out.resolve(rel.toString());
                wanted.add(to);
                if (Files.exists(to) && Files.size(to) == Files.size(f)
                        && Files.getLastModifiedTime(to).equals(Files.getLastModifiedTime(f))) continue;
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        if (Files.isDirectory(out))
            try (Stream<Path> s = Files.walk(out)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    if (!wanted.contains(f)) Files.delete(f);
            }
    }

    /** javac (in-process) of every R.java under gen into classes. */
    static void compileR(Path gen, Path classes) throws IOException {
        javax.tools.JavaCompiler javac = javax.tools.ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "--release", "8", "-nowarn",
                "-g:none", "-encoding", "UTF-8", "-Xlint:-options"));
        try (Stream<Path> s = Files.walk(gen)) {
            s.filter(f -> f.getFileName().toString().equals("R.java")).forEach(f -> args.add(f.toString()));
        }
        Files.createDirectories(classes);
        int rc = javac.run(null, null, null, args.toArray(new String[0]));
        if (rc != 0) fail("javac of the R classes failed");
    }

    static void fail(String msg) {
        System.err.println("AndroidRes: " + msg);
        System.exit(1);
    }

    static List<Path> readClasspathFile(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * Unzips each AAR into outDir/NAME (skipped while its stamp is current) and extracts all their
     * classes.jar / libs/*.jar into classesDir (rebuilt whenever the set of AARs changes).
     */
    static List<Path> explode(List<Path> aars, Path outDir, Path classesDir, boolean aapt1Fixes) throws Exception {
        Files.createDirectories(outDir);
        List<Path> dirs = new ArrayList<>();
        Set<String> names = new HashSet<>();
        StringBuilder allStamps = new StringBuilder();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            // in a Maven repository the group's last segment is the directory above artifactId/version
            Path groupDir = aar.getParent() != null && aar.getParent().getParent() != null
                    ? aar.getParent().getParent().getParent() : null;
            if (!names.add(name) && groupDir != null) { name = groupDir.getFileName() + "." + name; names.add(name); }
            Path dir = outDir.resolve(name);
            dirs.add(dir);
            String raw = aar + "|" + Files.size(aar) + "|" + Files.getLastModifiedTime(aar).toMillis();
            String stamp = raw + (aapt1Fixes ? "|aapt1-fixes" : "");
            allStamps.append(raw).append('\n');
            Path stampFile = dir.resolve(".stamp");
            if (!(Files.exists(stampFile) && Files.readString(stampFile).equals(stamp))) {
                deleteTree(dir);
                unzip(aar, dir);
                if (!aapt1Fixes) { Files.writeString(stampFile, stamp); continue; }
                String fixes = fixValues(dir.resolve("res"));
                int ids = declareIds(dir.resolve("res"), dir.resolve("res/values/aapt1-ids.xml"));
                if (!fixes.isEmpty() || ids > 0)
                    System.out.println("AndroidRes: aapt1 fixes in " + name + ":" + fixes + (ids > 0 ? " ids-declared:" + ids : ""));
                Files.writeString(stampFile, stamp);
            }
        }
        Path classesStamp = outDir.resolve(".classes-stamp");
        if (!(Files.isDirectory(classesDir) && Files.exists(classesStamp)
                && Files.readString(classesStamp).equals(allStamps.toString()))) {
            deleteTree(classesDir);
            Files.createDirectories(classesDir);
            for (Path dir : dirs) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs))
                    try (Stream<Path> s = Files.list(libs)) {
                        s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
                    }
                for (Path jar : jars) unzipClasses(jar, classesDir);
            }
            Files.writeString(classesStamp, allStamps.toString());
        }
        return dirs;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Class files and Java resources of a jar; no MANIFEST.MF, signatures or module-info. */
    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + n + " in " + jar);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * AARs built by AGP 3.x+ carry values written for aapt2. aapt v1 rejects:
     * (a) {@code <id name="x"/>} (aapt1 wants {@code <item type="id" name="x"/>});
     * (b) {@code <attr name="android:foo" format="..."/>} inside declare-styleable (aapt1 then
     *     "defines" android:foo again: 'Attribute "android:alpha" has already been defined');
     * (c) tags aapt1 does not know (macro, overlayable, staging-public-group).
     */
    static String fixValues(Path res) throws Exception {
        if (!Files.isDirectory(res)) return "";
        int ids = 0, formats = 0, tags = 0;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        for (Path f : files) {
            Document doc = dbf.newDocumentBuilder().parse(f.toFile());
            Element root = doc.getDocumentElement();
            boolean changed = false;
            for (Node n = root.getFirstChild(); n != null; ) {
                Node next = n.getNextSibling();
                if (n instanceof Element) {
                    Element e = (Element) n;
                    switch (e.getTagName()) {
                        case "id": {
                            Element item = doc.createElement("item");
                            item.setAttribute("type", "id");
                            item.setAttribute("name", e.getAttribute("name"));
                            root.replaceChild(item, e);
                            changed = true;
                            ids++;
                            break;
                        }
                        case "declare-styleable": {
                            NodeList attrs = e.getElementsByTagName("attr");
                            for (int i = 0; i < attrs.getLength(); i++) {
                                Element a = (Element) attrs.item(i);
                                if (a.getAttribute("name").startsWith("android:")
                                        && (a.hasAttribute("format") || a.hasChildNodes())) {
                                    a.removeAttribute("format");
                                    while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                                    changed = true;
                                    formats++;
                                }
                            }
                            break;
                        }
                        case "macro": case "overlayable": case "staging-public-group": case "staging-public-group-final":
                            root.removeChild(e);
                            changed = true;
                            tags++;
                            break;
                        default:
                    }
                }
                n = next;
            }
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
            }
        }
        return (ids > 0 ? " <id>->item:" + ids : "") + (formats > 0 ? " android:attr-format:" + formats : "")
                + (tags > 0 ? " unknown-tags:" + tags : "");
    }

    /**
     * aapt v1 resolves "@id/x" only if x was already created, so a forward reference (a layout
     * attribute naming a view whose "@+id/x" comes later, as in material's layouts) fails with
     * "No resource found that matches the given name". aapt2 does not care. Declaring every id
     * the res dir mentions as an {@code <item type="id">} in a values file fixes it.
     */
    static int declareIds(Path res, Path out) throws IOException {
        if (!Files.isDirectory(res)) return 0;
        java.util.regex.Pattern idRef = java.util.regex.Pattern.compile("\"@\\+?id/([A-Za-z0-9_.]+)\"");
        TreeSet<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")
                    && !f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList());
        }
        for (Path f : files) {
            java.util.regex.Matcher m = idRef.matcher(Files.readString(f));
            while (m.find()) ids.add(m.group(1));
        }
        if (ids.isEmpty()) { Files.deleteIfExists(out); return 0; }
        Files.createDirectories(out.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id.replace('.', '_')).append("\"/>\n");
        String xml = sb.append("</resources>\n").toString();
        if (!(Files.exists(out) && Files.readString(out).equals(xml))) Files.writeString(out, xml);
        return ids.size();
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile());
        String pkg = doc.getDocumentElement().getAttribute("package");
        return pkg.isEmpty() ? null : pkg;
    }

    static boolean isEmptyDir(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
