/*
 * Build helper, started by exec-maven-plugin in generate-sources (single-file launch: java tools/AndroidResources.java).
 * Does what the Android Gradle plugin would do for this project, with Debian's aapt (v1):
 *  - unzips every AAR that maven-dependency-plugin copied to target/aar/main (app) and target/aar/all (app + tests);
 *    their classes.jar and libs/*.jar go into target/classes (test-only AARs into target/test-classes);
 *  - merges the AARs' manifests into the app's and writes target/AndroidManifest.xml (package = applicationId,
 *    class names made absolute against the namespace);
 *  - copies the app's and the AARs' res/ to target/android/res, rewriting what aapt v1 or the API-29 framework it links
 *    against can't read (see Rewrites below), runs aapt once and writes R.java for the app (package = namespace) and for
 *    each AAR from its own R.txt with the ids aapt gave;
 *  - skips itself when none of its inputs changed.
 * Arguments: app manifest, app res dir, target dir, framework-res.apk, namespace, applicationId.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * All methods share the static fields below; main sets them before any other call, so no other
 * method works until main has run.
 */
public class AndroidResources {
    /**
     * Namespace used with getAttributeNS and setAttributeNS to read and write android:name,
     * android:targetActivity and other framework attributes in manifests and resources.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Attributes in this namespace, and xmlns declarations whose value is this URI, are stripped
     * from the merged manifest; elements marked tools:node="remove" in a library manifest are not
     * merged.
     */
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * A non-values XML file whose text contains this URI is routed through extractInline instead
     * of being copied.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    /**
     * work is target/android; it holds the unzipped AARs, the res copies, aapt's symbols,
     * resources.ap_ and the stamp, and the whole folder is deleted on every rebuild.
     */
    static Path manifest, appRes, target, framework, work;
    /**
     * namespace is the package of the app's R.java and the base for relative class names;
     * applicationId replaces the manifest's package attribute and every ${applicationId}
     * placeholder in library manifests.
     */
    static String namespace, applicationId;

    /**
     * Expects the six arguments in the order the header lists; fewer makes the args lookup throw
     * before anything is written.
     */
    public static void main(String[] args) throws Exception {
        manifest = Paths.get(args[0]);
        appRes = Paths.get(args[1]);
        target = Paths.get(args[2]);
        framework = Paths.get(args[3]);
        namespace = args[4];
        applicationId = args[5];
        work = target.resolve("android");

        List<Path> mainAars = list(target.resolve("aar/main"), ".aar");
        // AARs are matched by file name only, so one present in both folders counts as main and is
        // unpacked once, into target/classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> testAars = new ArrayList<>();
        for (Path p : list(target.resolve("aar/all"), ".aar"))
            if (!mainNames.contains(p.getFileName().toString())) testAars.add(p);

        // The stamp is a SHA-256 hex digest over this tool's source, the arguments, the app
        // manifest, the AAR names and sizes, and the app's res and assets listings.
        String stamp = stamp(args, mainAars, testAars);
        Path stampFile = work.resolve("stamp");
        // Besides an equal stamp, the shortcut also needs classes/androidx and resources.ap_ to
        // exist, so a partly cleaned target still gets rebuilt.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes/androidx")) && Files.exists(work.resolve("resources.ap_"))) {
            System.out.println("[android] resources up to date");
            return;
        }
        long t0 = System.currentTimeMillis();
        // Previous outputs are removed first so resources or R.java files from an AAR that was
        // dropped do not linger; target/classes is not cleared.
        deleteTree(work);
        deleteTree(target.resolve("generated-sources/r"));
        Files.createDirectories(work);

        // 1. AARs: classes into the class folders, res/manifest/R.txt kept for the steps below
        List<Aar> libs = new ArrayList<>();
        // Only main AARs are kept in libs; test-only AARs contribute classes but neither
        // resources, manifests nor R classes.
        for (Path p : mainAars) libs.add(unpack(p, target.resolve("classes")));
        for (Path p : testAars) unpack(p, target.resolve("test-classes"));

        // 2. merged manifest
        Path merged = target.resolve("AndroidManifest.xml");
        // The merged manifest must exist before aapt runs, because aapt reads it through -M.
        mergeManifest(libs, merged);

        // 3. res copies aapt v1 can read
        List<Path> resDirs = new ArrayList<>();
        // The app's res is added to resDirs first; aapt v1 gives precedence to the earliest -S
        // folder, so app resources override library ones.
        if (Files.isDirectory(appRes)) {
            Path out = work.resolve("res/app");
            copyRes(appRes, out);
            resDirs.add(out);
        }
        // Every library is scanned before any copyRes call, because frameworkGaps inside copyRes
        // reads PALETTE and STATIC_COLORS filled here; only res/values/values.xml is scanned.
        for (Aar a : libs) scanPalette(a.dir.resolve("res/values/values.xml"));
        // material first among the libraries: it overlays appcompat's resources as in a Gradle build
        libs.sort(Comparator.comparing((Aar a) -> !a.name.startsWith("material-")).thenComparing(a -> a.name));
        for (Aar a : libs) {
            // A library without resources gets no -S folder, since an empty or missing folder
            // contributes nothing.
            if (!Files.isDirectory(a.dir.resolve("res")) || isEmptyDir(a.dir.resolve("res"))) continue;
            Path out = work.resolve("res/" + a.name);
            copyRes(a.dir.resolve("res"), out);
            resDirs.add(out);
        }

        // 4. aapt
        Path rDir = target.resolve("generated-sources/r");
        Path symDir = work.resolve("symbols");
        Files.createDirectories(rDir);
        Files.createDirectories(symDir);
        // -m creates package subfolders under the -J folder; --auto-add-overlay accepts resources
        // that exist only in a later -S folder; --no-crunch leaves PNGs unprocessed.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--no-crunch", "-M", merged.toString(), "-I", framework.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        // Assets are looked up as the sibling folder of the app res directory, e.g. src/main/res
        // gives src/main/assets.
        Path appAssets = appRes.resolveSibling("assets");
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        // --custom-package puts the app R.java in namespace although the manifest package is
        // applicationId; --output-text-symbols writes the R.txt that writeLibraryR reads.
        cmd.addAll(List.of("-J", rDir.toString(), "--custom-package", namespace,
                "--output-text-symbols", symDir.toString(), "-F", work.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages straight to the build log.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        // On failure the process exits without writing the stamp, so the next run starts over.
        if (pr.waitFor() != 0) {
            System.err.println("[android] aapt failed");
            System.exit(1);
        }

        // 5. R.java of each library, from its R.txt with aapt's ids
        writeLibraryR(libs, symDir.resolve("R.txt"), rDir);

        // The stamp is written last, only after every step has succeeded, so an interrupted run is
        // never taken as up to date.
        Files.writeString(stampFile, stamp);
        System.out.println("[android] " + libs.size() + " AARs (+" + testAars.size() + " test), "
                + resDirs.size() + " res folders, aapt done in " + (System.currentTimeMillis() - t0) + " ms");
    }

    // ---------------------------------------------------------------- AARs

    static class Aar {
        /**
         * pkg is empty when the AAR has no manifest; writeLibraryR then writes no R class for it.
         */
        String name, pkg;
        Path dir;
    }

    static Aar unpack(Path aarFile, Path classesOut) throws Exception {
        Aar a = new Aar();
        a.name = aarFile.getFileName().toString().replaceFirst("\\.aar$", "");
        a.dir = work.resolve("aar/" + a.name);
        unzip(aarFile, a.dir, n -> true);
        Files.createDirectories(classesOut);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
        jars.addAll(list(a.dir.resolve("libs"), ".jar"));
        for (Path j : jars)
            unzip(j, classesOut, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class"));
        Path m = a.dir.resolve("AndroidManifest.xml");
        a.pkg = Files.exists(m) ? parse(m).getDocumentElement().getAttribute("package") : "";
        return a;
    }

    /**
     * Entries rejected by want are skipped, along with any name containing "..". A file entry's
     * parent folder is created first because zips need not list directory entries. Files.copy
     * reads only the current entry's bytes from the stream.
     */
    static void unzip(Path zip, Path out, java.util.function.Predicate<String> want) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (!want.test(n) || n.contains("..")) continue;
                Path p = out.resolve(n);
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- manifest

    static void mergeManifest(List<Aar> libs, Path out) throws Exception {
        // The app manifest is the base: its package becomes applicationId, and its application's
        // class names are made absolute against namespace before library entries are added.
        Document doc = parse(manifest);
        Element root = doc.getDocumentElement();
        root.setAttribute("package", applicationId);
        Element app = child(root, "application");
        absolutize(app, namespace);
        // Seeded with the app's permissions, so a permission declared by the app or by an earlier
        // library is not added again.
        Set<String> perms = new HashSet<>();
        for (Element e : children(root, "uses-permission")) perms.add(e.getAttributeNS(ANDROID_NS, "name"));

        for (Aar lib : libs) {
            Path m = lib.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // The placeholder is replaced in the raw text before parsing, so it is replaced in
            // every attribute and text node alike.
            String text = Files.readString(m).replace("${applicationId}", applicationId);
            Element lroot = parseString(text).getDocumentElement();
            for (Element e : children(lroot, "uses-permission")) {
                String n = e.getAttributeNS(ANDROID_NS, "name");
                // Inserting before the application element keeps uses-permission ahead of it; if
                // the app has no application, insertBefore with a null reference appends at the
                // end.
                if (perms.add(n)) root.insertBefore(importClean(doc, e), app);
            }
            Element lapp = child(lroot, "application");
            if (lapp == null) continue;
            // A library's relative names resolve against that library's package, not the app's.
            absolutize(lapp, lib.pkg);
            // A component is identified by tag and android:name; when several match, the last one
            // found is used, and a new component is appended as a clean copy.
            for (Element e : children(lapp, null)) {
                if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) continue;
                String n = e.getAttributeNS(ANDROID_NS, "name");
                Element same = null;
                for (Element have : children(app, e.getTagName()))
                    if (have.getAttributeNS(ANDROID_NS, "name").equals(n)) same = have;
                if (same == null) { app.appendChild(importClean(doc, e)); continue; }
                // same component from several libraries (e.g. androidx.startup's provider): merge its meta-data
                for (Element md : children(e, "meta-data")) {
                    String mn = md.getAttributeNS(ANDROID_NS, "name");
                    boolean dup = children(same, "meta-data").stream().anyMatch(x -> x.getAttributeNS(ANDROID_NS, "name").equals(mn));
                    if (!dup && !"remove".equals(md.getAttributeNS(TOOLS_NS, "node"))) same.appendChild(importClean(doc, md));
                }
            }
        }
        // Runs over the whole tree, so tools attributes and the xmlns:tools declaration also go
        // from the app's own elements.
        dropTools(root);
        write(doc, out);
    }

    /**
     * Covers the application element and its direct children only; deeper elements such as
     * intent-filter or meta-data nested in an activity are left unchanged.
     */
    static void absolutize(Element app, String pkg) {
        if (app == null) return;
        fix(app, "name", pkg);
        for (Element e : children(app, null)) {
            fix(e, "name", pkg);
            fix(e, "targetActivity", pkg);
        }
    }

    /**
     * Meta-data and uses-library names are not class names, so they are never rewritten. With pkg
     * "com.x", ".Main" and "Main" both become "com.x.Main", while "a.b.Main" stays as it is.
     */
    static void fix(Element e, String attr, String pkg) {
        String v = e.getAttributeNS(ANDROID_NS, attr);
        if (v.isEmpty() || e.getTagName().equals("meta-data") || e.getTagName().equals("uses-library")) return;
        // Setting a qualified name with the same namespace and local name replaces the existing
        // attribute instead of adding a second one.
        if (v.startsWith(".")) e.setAttributeNS(ANDROID_NS, "android:" + attr, pkg + v);
        else if (!v.contains(".")) e.setAttributeNS(ANDROID_NS, "android:" + attr, pkg + "." + v);
    }

    /**
     * The deep copy belongs to doc and is stripped there, so the library's own document is not
     * modified.
     */
    static Node importClean(Document doc, Element e) {
        Element c = (Element) doc.importNode(e, true);
        dropTools(c);
        return c;
    }

    /**
     * Walks the attribute map backwards because removing an attribute shifts the indices after it.
     * The value check catches the xmlns:tools declaration itself, whose value is the tools URI.
     */
    static void dropTools(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Node a = at.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI()) || TOOLS_NS.equals(a.getNodeValue())) e.removeAttributeNode((Attr) a);
        }
        for (Element c : children(e, null)) dropTools(c);
    }

    // ---------------------------------------------------------------- res rewrites

    /*
     * Rewrites (on the copies; meaning unchanged where aapt v1 only lacks the syntax):
     *  values:  <id name=x/> -> <item type="id" name=x/>;  no format= on android: attrs;  <macro> inlined where used;
     *           <dimen>30%</dimen> -> <item type="dimen" format="fraction">;
     *  other XML: forward "@id/x" -> "@+id/x";  inline <aapt:attr> moved into files of their own;
     *  API 30+ framework names that Debian's API-29 framework-res.apk lacks (see FRAMEWORK_GAPS).
     */
    static void copyRes(Path src, Path out) throws Exception {
        // Macros from every values* folder are collected before any file is written, so a macro
        // can be used in a file sorted before its definition; a repeated name keeps the last
        // definition found.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
        List<Path> files;
        // Sorting makes the walk order, and with it macro overrides and extraction names, the same
        // on every run.
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            if (!f.toString().endsWith(".xml") || !src.relativize(f).toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            Path rel = src.relativize(f);
            Path dst = out.resolve(rel.toString());
            Files.createDirectories(dst.getParent());
            String folder = rel.getName(0).toString();
            // Non-XML files and XML files not exactly one folder deep are copied byte for byte,
            // without any rewrite.
            if (!f.toString().endsWith(".xml") || rel.getNameCount() != 2) {
                Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String t = Files.readString(f);
            String orig = t;
            if (folder.startsWith("values")) {
                t = macro.matcher(t).replaceAll("");
                // Rewrites the opening and closing tags separately, so both <id name="x"/> and <id
                // name="x"></id> become item elements of type id.
                t = t.replaceAll("<id(\\s+name=)", "<item type=\"id\"$1").replace("</id>", "</item>");
                // Two patterns cover format written after or before the name, e.g. <attr
                // name="android:lStar" format="float"/> becomes <attr name="android:lStar"/>.
                t = t.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // Only a plain number with % or %p matches, e.g. <dimen name="w">30%</dimen>
                // becomes <item type="dimen" format="fraction" name="w">30%</item>; "16dp" is
                // untouched.
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            } else {
                // Only references starting right after a quote are rewritten, so an id used before
                // the element that declares it is still created.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Runs after the folder rewrites and in values files too, so macro references are
            // inlined wherever they occur.
            if (!macros.isEmpty() && t.contains("@macro/")) t = inlineMacros(t, macros);
            t = frameworkGaps(t);
            // extractInline writes dst and its extra files itself, which is why the copy below is
            // skipped.
            if (t.contains(AAPT_NS) && !folder.startsWith("values")) {
                extractInline(t, dst, folder);
                continue;
            }
            // An unchanged file is copied as bytes, keeping its exact encoding and layout; a
            // changed one is written as UTF-8 text.
            if (t.equals(orig)) Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING);
            else Files.writeString(dst, t);
        }
    }

    /**
     * Repeats whole-text substitution so a macro whose body names another macro resolves too. An
     * unknown name is left as it is, and the cap of 10 rounds ends the loop in that case and for
     * cyclic macros.
     */
    static String inlineMacros(String t, Map<String, String> macros) {
        Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (int round = 0; round < 10 && t.contains("@macro/"); round++) {
            Matcher m = ref.matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            t = sb.toString();
        }
        return t;
    }

    /*
     * FRAMEWORK_GAPS: Debian's framework-res.apk is API 29. Material's color-v31/values-v31 dynamic colours name the
     * API-31 system palette (@android:color/system_accent1_600 ...) and android:lStar (a tone of that colour).
     * Each becomes the same role and tone of Material's own baseline palette (m3_ref_palette_*; nearest tone it has):
     * accent1/2/3 -> primary/secondary/tertiary, neutral1/2 -> neutral/neutral_variant, error -> error,
     * system_X_N is tone 100 - N/10, and lStar="T" is tone T. The API-34 role colours (values-v34:
     * @android:color/system_background_dark, system_on_primary_light, system_primary_fixed ...) become Material's
     * baseline colour of the same role (m3_sys_color_dark_background, m3_sys_color_light_on_primary,
     * m3_sys_color_primary_fixed ...); one without such a colour would be dropped, so its values-v31 value applies.
     * A bare android:lStar left anywhere else is dropped, also from core's ColorStateListItem styleable, whose
     * R.styleable.ColorStateListItem_android_lStar then reads the styleable's own app lStar (see fallback()).
     */
    static final Map<String, TreeSet<Integer>> PALETTE = new HashMap<>();
    /**
     * Group 1 is the system colour, e.g. accent1; group 2 is its number; group 3 is the whitespace
     * between the attributes; group 4 is the lStar tone.
     */
    static final Pattern SYS_LSTAR = Pattern.compile(
            "android:color=\"@android:color/system_([a-z]+[0-9]?)_([0-9]+)\"(\\s+)android:lStar=\"([0-9.]+)\"");
    /**
     * Names of m3_sys_color_* colours defined by the scanned libraries, checked before a role
     * colour is replaced.
     */
    static final Set<String> STATIC_COLORS = new HashSet<>();
    static final Pattern SYS_ROLE = Pattern.compile("@android:color/system_([a-z_]+?)(_light|_dark)?(?=[\"<])");
    static final Pattern SYS_COLOR = Pattern.compile("@android:color/system_([a-z]+[0-9]?)_([0-9]+)");

    /**
     * Fills both shared tables from every scanned file, adding to them.
     * "m3_ref_palette_neutral_variant40" gives role neutral_variant and tone 40, because the lazy
     * name stops where the digits begin.
     */
    static void scanPalette(Path values) throws IOException {
        if (!Files.exists(values)) return;
        Matcher m = Pattern.compile("<color name=\"m3_ref_palette_([a-z_]+?)([0-9]+)\"").matcher(Files.readString(values));
        while (m.find()) PALETTE.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(Integer.parseInt(m.group(2)));
        m = Pattern.compile("<color name=\"(m3_sys_color_[a-z_]+)\"").matcher(Files.readString(values));
        while (m.find()) STATIC_COLORS.add(m.group(1));
    }

    /**
     * Returns null when the system colour has no role here or no palette was found for the role;
     * the caller then keeps the reference. The scan keeps the first of equally close tones, so
     * with tones 30 and 40, tone 35 gives 30.
     */
    static String paletteColor(String system, double tone) {
        String role = Map.of("accent1", "primary", "accent2", "secondary", "accent3", "tertiary",
                "neutral1", "neutral", "neutral2", "neutral_variant", "error", "error").get(system);
        TreeSet<Integer> tones = role == null ? null : PALETTE.get(role);
        if (tones == null) return null;
        int best = tones.first();
        for (int x : tones) if (Math.abs(x - tone) < Math.abs(best - tone)) best = x;
        return "@color/m3_ref_palette_" + role + best;
    }

    static String frameworkGaps(String t) {
        // Text with neither marker is returned as it is, which skips all the regex passes for most
        // files.
        if (!t.contains("system_") && !t.contains("lStar")) return t;
        // The paired form runs first, so lStar sets the tone: color system_accent1_600 with
        // lStar="90" gives android:color="@color/m3_ref_palette_primary90", and the lStar
        // attribute and the whitespace before it go.
        Matcher m = SYS_LSTAR.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String c = paletteColor(m.group(1), Double.parseDouble(m.group(4)));
            m.appendReplacement(sb, Matcher.quoteReplacement(c == null ? m.group() : "android:color=\"" + c + "\""));
        }
        t = m.appendTail(sb).toString();
        m = SYS_COLOR.matcher(t);
        sb = new StringBuilder();
        while (m.find()) {
            // Tone is 100 - N/10, e.g. system_accent1_600 gives 40.0 and system_neutral1_50 gives
            // 95.0.
            String c = paletteColor(m.group(1), 100 - Integer.parseInt(m.group(2)) / 10.0);
            m.appendReplacement(sb, Matcher.quoteReplacement(c == null ? m.group() : c));
        }
        t = m.appendTail(sb).toString();
        // API-34 role colours (system_background_dark ...): Material's baseline colour of that role
        m = SYS_ROLE.matcher(t);
        sb = new StringBuilder();
        while (m.find()) {
            // "_dark" becomes "dark_", so system_background_dark maps to
            // m3_sys_color_dark_background; without a suffix mode is empty.
            String mode = m.group(2) == null ? "" : m.group(2).substring(1) + "_";
            String c = "m3_sys_color_" + mode + m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement(STATIC_COLORS.contains(c) ? "@color/" + c : m.group()));
        }
        t = m.appendTail(sb).toString();
        // any left: the item goes, so its values-v31 value applies (and the colours of that file defined through it)
        Pattern role = Pattern.compile("\\s*<color name=\"([^\"]+)\">@android:color/system_[a-z_]+</color>");
        // Repeats until a round removes nothing. With a = system ref, b = @color/a and c =
        // @color/b, rounds remove a, then b, then c, and the fourth round changes nothing and ends
        // the loop.
        for (Set<String> gone = new HashSet<>(); ; ) {
            Matcher r = role.matcher(t);
            while (r.find()) gone.add(r.group(1));
            String before = t;
            t = r.replaceAll("");
            // From the second round on, the pattern matches colours that refer to any colour
            // removed so far, instead of system references.
            if (!gone.isEmpty())
                role = Pattern.compile("\\s*<color name=\"([^\"]+)\">@color/(?:" + String.join("|", gone) + ")</color>");
            if (t.equals(before)) break;
        }
        // Drops the styleable's declaration of android:lStar; the line after drops every remaining
        // lStar attribute.
        t = t.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
        return t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    /** Moves each inline <aapt:attr name="android:x"> child into its own file (same folder) and points x at it. */
    static void extractInline(String text, Path dst, String folder) throws Exception {
        // base strips .xml, e.g. ic_x.xml gives ic_x; type is the folder up to the first dash,
        // e.g. drawable-v24 gives drawable. The counter is shared across the recursion, so the new
        // files are ic_x__0, ic_x__1 and so on.
        Document doc = parseString(text);
        String base = dst.getFileName().toString().replaceFirst("\\.xml$", "");
        String type = folder.replaceFirst("-.*", "");
        int[] n = {0};
        extract(doc.getDocumentElement(), dst.getParent(), base, type, n);
        write(doc, dst);
    }

    static void extract(Element e, Path dir, String base, String type, int[] n) throws Exception {
        // Children are handled first, so a nested aapt:attr is moved into its own file before the
        // content that held it is copied.
        for (Element c : children(e, null)) extract(c, dir, base, type, n);
        for (Element c : children(e, null)) {
            if (!AAPT_NS.equals(c.getNamespaceURI()) || !"attr".equals(c.getLocalName())) continue;
            // The first element child is the extracted content; an aapt:attr without one makes
            // get(0) throw and stops the build.
            Element content = children(c, null).get(0);
            String name = base + "__" + n[0]++;
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element r = (Element) d.importNode(content, true);
            d.appendChild(r);
            // The android prefix was declared on the original root, so the new file's root needs
            // its own declaration.
            r.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
            write(d, dir.resolve(name + ".xml"));
            // The reference goes on the parent element, e.g. name="android:drawable" gives
            // android:drawable="@drawable/ic_x__0"; the list iterated was taken before removal, so
            // removeChild does not disturb it.
            String attr = c.getAttribute("name");
            if (attr.startsWith("android:")) e.setAttributeNS(ANDROID_NS, attr, "@" + type + "/" + name);
            else e.setAttribute(attr, "@" + type + "/" + name);
            e.removeChild(c);
        }
    }

    // ---------------------------------------------------------------- R.java for the libraries

    static void writeLibraryR(List<Aar> libs, Path symbols, Path rDir) throws IOException {
        // R.txt lines read "int drawable foo 0x7f08..."; a split limit of 4 keeps an int[] value
        // such as "{ 0x1, 0x2 }" whole in p[3].
        Map<String, String> ids = new HashMap<>();      // "type name" -> value
        for (String line : Files.readAllLines(symbols)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        Set<String> done = new HashSet<>();
        // Reserving namespace stops a library whose package equals it from overwriting the app's
        // R.java; done.add also lets only the first library of each package, in sorted order,
        // write it.
        done.add(namespace);
        int missing = 0;
        for (Aar a : libs) {
            Path rtxt = a.dir.resolve("R.txt");
            if (a.pkg.isEmpty() || !Files.exists(rtxt) || Files.size(rtxt) == 0 || !done.add(a.pkg)) continue;
            // TreeMap makes the nested type classes come out in alphabetical order.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String v = ids.get(p[1] + " " + p[2]);
                // An entry still without an id is counted and left out of the library's R class.
                if (v == null) v = fallback(p, ids);
                if (v == null) { missing++; continue; }
                String jt = p[0].equals("int[]") ? "int[]" : "int";
                // R.txt holds an int[] value as "{ ... }", so prefixing "new int[] " makes it a
                // valid Java initializer.
                if (jt.equals("int[]")) v = "new int[] " + v;
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(jt).append(' ').append(p[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder sb = new StringBuilder("/* Written by tools/AndroidResources.java from " + a.name + "'s R.txt with aapt's ids. */\n");
            sb.append("package ").append(a.pkg).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            sb.append("}\n");
            Path f = rDir.resolve(a.pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        if (missing > 0) System.out.println("[android] " + missing + " library R entries without an id (left out)");
    }

    /** X_android_foo of a styleable whose android:foo the API-29 framework lacks: the index of X's own foo. */
    static String fallback(String[] p, Map<String, String> ids) {
        // Only styleable entries qualify, e.g. ColorStateListItem_android_lStar reads the id of
        // ColorStateListItem_lStar.
        if (p[1].equals("styleable") && p[2].contains("_android_"))
            return ids.get("styleable " + p[2].replace("_android_", "_"));
        return null;
    }

    // ---------------------------------------------------------------- small things

    static String stamp(String[] args, List<Path> mainAars, List<Path> testAars) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The path is relative, so the tool must be started from the project root, or reading it
        // throws.
        md.update(Files.readAllBytes(Paths.get("tools/AndroidResources.java")));
        md.update(String.join("\n", args).getBytes(StandardCharsets.UTF_8));
        md.update(Files.readAllBytes(manifest));
        // AARs count by name and size only; the M and T prefixes make moving an AAR between main
        // and test change the digest.
        for (Path p : mainAars) md.update(("M" + p.getFileName() + Files.size(p)).getBytes(StandardCharsets.UTF_8));
        for (Path p : testAars) md.update(("T" + p.getFileName() + Files.size(p)).getBytes(StandardCharsets.UTF_8));
        // Res and assets count by relative path, size and modification time, without reading their
        // contents.
        for (Path dir : List.of(appRes, appRes.resolveSibling("assets")))
            if (Files.isDirectory(dir)) try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    md.update((dir.relativize(p) + " " + Files.size(p) + " " + Files.getLastModifiedTime(p).toMillis() + "\n")
                            .getBytes(StandardCharsets.UTF_8));
            }
        return HexFormat.of().formatHex(md.digest());
    }

    /**
     * Returns an empty, mutable list for a missing folder; matches only direct entries, sorted by
     * path.
     */
    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static boolean isEmptyDir(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); }
    }

    /**
     * Deletes in reverse path order, so every file and subfolder goes before the folder that holds
     * it.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static Document parse(Path p) throws Exception {
        return parseString(Files.readString(p));
    }

    static Document parseString(String s) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required; without it getAttributeNS and getNamespaceURI would not
        // match the android, tools and aapt namespaces.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(s)));
    }

    static void write(Document doc, Path out) throws Exception {
        // The identity transformer writes the DOM unchanged, as UTF-8 with an XML declaration.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        Files.createDirectories(out.getParent());
        try (OutputStream o = Files.newOutputStream(out)) { t.transform(new DOMSource(doc), new StreamResult(o)); }
    }

    /**
     * First direct child with the tag, or null if there is none.
     */
    static Element child(Element e, String tag) {
        List<Element> l = children(e, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Direct element children only; a null tag takes all of them, and the tag is compared as
     * written, prefix included.
     */
    static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
        return l;
    }
}
