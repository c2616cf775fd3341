#!/usr/bin/env python3
"""Links the app's resources with those of its AARs, using Debian's aapt (v1).

Run by Maven in generate-sources (see pom.xml), after the AARs are copied to target/aar/, with
the local Maven repository as its argument.
- Unpacks each AAR's classes (classes.jar, libs/*.jar) into target/classes (test AARs into
  target/test-classes), where javac and surefire find them.
- Copies each AAR's res/ and rewrites the few lines that aapt v1 cannot read (newer resource
  syntax: <id>, <macro>, fraction dimens, forward @id references, format on android: attrs).
- Builds a tiny resource package named "android" that declares the attribute and colours newer
  than framework-res.apk (API 29), at their real ids read from android-all.
- Runs aapt: target/resources.ap_, the libraries' R.java in target/generated-sources/r, and
  Robolectric's test_config.properties. The app keeps its own R.java; the build fails if any
  of its ids differs from the linked package.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "calrerio.HamGPS"


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(T, "jar.tmp")
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if not entry.startswith("META-INF/"):
                            j.extract(entry, dest)
                os.remove(jar)


def rewrite_res(res):
    """Rewrites in place the lines of an AAR's res/ that aapt v1 rejects."""
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text
        if macros:
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


NEWER_ATTRS = {"lStar": "float", "dataExtractionRules": "reference"}


def android_stub(files):
    """A resource package "android" with the newer attributes and colours that files use."""
    names = {"attr": set(), "color": set()}
    for path in files:
        text = open(path, encoding="utf-8").read()
        names["color"].update(re.findall(r'@android:color/(system_\w+)', text))
        names["attr"].update(a for a in NEWER_ATTRS if "android:" + a in text)
    repository = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser("~/.m2/repository")
    jar = glob.glob(os.path.join(repository, "org/robolectric/android-all/15-robolectric-14663667-2/*.jar"))[0]
    ids = {}
    for kind in names:
        out = subprocess.run(["javap", "-constants", "-cp", jar, "android.R$" + kind],
                             check=True, capture_output=True, text=True).stdout
        for name, value in re.findall(r'int (\w+) = (-?\d+);', out):
            ids[(kind, name)] = int(value) & 0xffffffff
    stub = os.path.join(T, "android-stub")
    os.makedirs(os.path.join(stub, "res", "values"))
    with open(os.path.join(stub, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    lines = []
    for kind in sorted(names):
        for name in sorted(names[kind]):
            if kind == "attr":
                lines.append('<attr name="%s" format="%s"/>' % (name, NEWER_ATTRS[name]))
            else:
                lines.append('<color name="%s">#ff808080</color>' % name)
            lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    with open(os.path.join(stub, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n" + "\n".join(lines) + "\n</resources>\n")
    apk = os.path.join(T, "android-stub.apk")
    built = subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(stub, "AndroidManifest.xml"),
                            "-S", os.path.join(stub, "res"), "-I", FRAMEWORK, "-F", apk],
                           capture_output=True, text=True)
    if built.returncode != 0:
        sys.exit(built.stdout + built.stderr + "aapt could not build the android stub")
    return apk


def check_app_ids(generated):
    """Fails when an id of the app's own R.java differs from the linked package."""
    linked = {}
    kind = None
    for line in open(generated, encoding="utf-8"):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
        if m:
            linked[(kind, m.group(1))] = int(m.group(2), 16)
    errors = []
    kind = None
    for line in open(os.path.join(BASE, "src/main/java/calrerio/HamGPS/R.java"), encoding="utf-8"):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static int (\w+) = (0x[0-9a-f]+);', line)
        if m and linked.get((kind, m.group(1))) != int(m.group(2), 16):
            errors.append("R.%s.%s is %s in R.java, %s in the linked resources" % (
                kind, m.group(1), m.group(2), hex(linked.get((kind, m.group(1)), 0))))
    if errors:
        sys.exit("\n".join(errors))


def main():
    for d in ("aar-res", "android-stub", "generated-sources/r"):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    classes = os.path.join(T, "classes")
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aar/main/*.aar"))):
        unpack_classes(aar, classes)
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            entries = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            has_r = "R.txt" in entries and z.read("R.txt").strip()
            res = [e for e in entries if e.startswith("res/") and not e.endswith("/")]
            if res:
                dest = os.path.join(T, "aar-res", name)
                for e in res:
                    z.extract(e, dest)
                rewrite_res(os.path.join(dest, "res"))
                res_dirs.append(os.path.join(dest, "res"))
        if has_r:
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    for aar in sorted(glob.glob(os.path.join(T, "aar/test/*.aar"))):
        unpack_classes(aar, os.path.join(T, "test-classes"))

    manifest = os.path.join(BASE, "src/main/AndroidManifest.xml")
    stub = android_stub([manifest] + [f for res in res_dirs for f in glob.glob(os.path.join(res, "*", "*.xml"))])
    gen = os.path.join(T, "generated-sources", "r")
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", stub, "-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"), "-J", gen,
            "--extra-packages", ":".join(sorted(set(packages)))]
    # aapt warns of every newer framework id it reads from the stub; its output is shown on failure.
    linked = subprocess.run(cmd, capture_output=True, text=True)
    if linked.returncode != 0:
        sys.exit(linked.stdout + linked.stderr + "aapt could not link the resources")

    app_r = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    check_app_ids(app_r)
    os.remove(app_r)  # the app keeps its own R.java

    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, os.path.join(T, "resources.ap_"), APP_PACKAGE))


if __name__ == "__main__":
    main()
