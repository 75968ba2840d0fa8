"""Links the project's resources with the AARs' into resources.ap_ and writes the R classes.

Run by pom.xml (execution aapt-r) as: link_resources.py AAR_DIR SRC_DIR TARGET_DIR EXTRA_PACKAGES.
Debian's aapt2 compiles each AAR's res/ and src/main/res, then links them (the project's last, so its own
values win) against Debian's framework-res.apk (API 29). R of the manifest's package and of
EXTRA_PACKAGES holds every symbol; R of each AAR's package holds the symbols of its R.txt, with the
linked ids, as Android's own build gives a library.

The AARs' files are read from the .aar and prepared in TARGET_DIR, never edited where they lie:
- <macro> values (aapt2 2.19 predates them) are put in the place of each @macro/ reference;
- folders for API 30 and up, and android: attributes that API 29's framework lacks, are left out.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
aar_dir, src_dir, target, extra_packages = sys.argv[1:5]
work = os.path.join(target, "aar-res")
shutil.rmtree(work, ignore_errors=True)

dump = subprocess.run(["aapt2", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
framework_attrs = set(re.findall(r" attr/(\w+)", dump))


def missing(match):
    return match.group(1) not in framework_attrs


def prepare(res):
    """Takes out of one AAR's res what aapt2 2.19 and API 29 can't link."""
    for folder in os.listdir(res):
        if re.search(r"-v(3\d|[4-9]\d)\b", folder):
            shutil.rmtree(os.path.join(res, folder))
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
    texts = {f: open(f, encoding="utf-8").read() for f in files}
    macros = dict(m for t in texts.values() for m in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
    for f, text in texts.items():
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: "" if missing(m) else m.group(0), new)
        new = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: "" if missing(m) else m.group(0), new)
        new = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if missing(m) else m.group(0), new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


libraries = []  # (package, R.txt lines) of each AAR that has an R.txt
overlays = []
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith(".aar"):
        continue
    lib = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        entries = aar.namelist()
        package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
        if "R.txt" in entries:
            libraries.append((package, aar.read("R.txt").decode().splitlines()))
        res = [e for e in entries if e.startswith("res/") and not e.endswith("/")]
        if not res:
            continue
        aar.extractall(lib, res)
    prepare(os.path.join(lib, "res"))
    subprocess.run(["aapt2", "compile", "--dir", os.path.join(lib, "res"), "-o", lib + ".zip"], check=True)
    overlays += ["-R", lib + ".zip"]

if os.path.isdir("src/main/res"):
    subprocess.run(["aapt2", "compile", "--dir", "src/main/res", "-o", os.path.join(work, "project.zip")], check=True)
    overlays += ["-R", os.path.join(work, "project.zip")]
symbols_file = os.path.join(work, "R.txt")
subprocess.run(["aapt2", "link", "-o", os.path.join(target, "resources.ap_"), "--manifest", "src/main/AndroidManifest.xml",
                "-I", FRAMEWORK, "--auto-add-overlay", "--non-final-ids", "--java", src_dir,
                "--extra-packages", extra_packages, "--output-text-symbols", symbols_file] + overlays, check=True)

# the linked symbols, by type and name: "int attr foo 0x7f010000" -> ("attr", "foo") -> (java type, value)
symbols = {}
for line in open(symbols_file):
    java_type, kind, name, value = line.split(" ", 3)
    symbols[(kind, name)] = (java_type, value.strip())

own = set(extra_packages.split(":")) | {re.search(r'package="([^"]+)"', open("src/main/AndroidManifest.xml").read()).group(1)}
by_package = {}
for package, lines in libraries:
    if package not in own and lines:
        by_package.setdefault(package, set()).update(tuple(l.split(" ")[1:3]) for l in lines if l.strip())
for package, names in by_package.items():
    classes = {}
    for kind, name in sorted(names):
        # a styleable's android: attribute left out above reads the library's own attribute of that name
        symbol = symbols.get((kind, name)) or symbols.get((kind, name.replace("_android_", "_")))
        if symbol:  # else it was an API 30+ value, or a transitive one that the linked versions no longer have
            classes.setdefault(kind, []).append(f"    public static final {symbol[0]} {name} = {symbol[1]};")
    folder = os.path.join(src_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write(f"package {package};\n\npublic final class R {{\n")
        for kind, fields in classes.items():
            out.write(f"  public static final class {kind} {{\n" + "\n".join(fields) + "\n  }\n")
        out.write("}\n")
