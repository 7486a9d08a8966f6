#!/usr/bin/env python3
"""Packages the app's resources with the libraries' ones through Debian's aapt (Android 10's).

Run by the build (generate-sources) as: resources.py PROJECT_DIR FRAMEWORK_RES_APK BUILD_DIR
- copies each unpacked AAR's res/ (target/aar/<artifact>/res) to target/lib-res/<artifact>, leaving out
  translations and the framework attributes that this aapt doesn't know (android:lStar and the like);
- runs aapt package over src/main/res (first, so it wins) and those copies, writing the app's R.java
  (target/generated-sources/r), its symbols (target/R.txt) and the packaged resources target/resources.ap_;
- writes each library package's R.java from the library's own R.txt, with the ids of the app's table;
- writes com/android/tools/test_config.properties, from which Robolectric loads them (binary mode).
"""
import hashlib, os, re, shutil, subprocess, sys

APP_PACKAGE = "com.talvarex.evrorex"
ANY_FORMAT = "reference|string|integer|float|boolean|color|dimension|fraction"
TRANSLATION = re.compile(r"^[a-z]{2}$|^b\+")


def framework_attrs(aapt, framework):
    out = subprocess.run([aapt, "dump", "resources", framework], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def sanitize(text, attrs, macros):
    for _ in range(5):
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)

    def known(name):
        return name in attrs
    text = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', lambda m: m.group(0) if known(m.group(1)) else "", text)
    text = re.sub(r'<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if known(m.group(1)) else "", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
    # a newer framework attribute in a styleable becomes a library attribute of the same R field name
    # (ColorStateListItem_android_lStar), which no resource sets, so the library code reading it still links
    text = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', lambda m: m.group(0) if known(m.group(1))
                  else f'<attr name="android_{m.group(1)}" format="{ANY_FORMAT}"/>', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen\s+name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\s[^>]*>.*?</macro>', "", text, flags=re.S)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', lambda m: m.group(1) + once(m.group(2)) + m.group(3),
                  text, flags=re.S)


def once(block):
    seen = set()

    def keep(match):
        if match.group(1) in seen:
            return ""
        seen.add(match.group(1))
        return match.group(0)
    return re.sub(r'<attr\s+name="([^"]+)"\s*/>', keep, block)


def library_macros(aar_dir):
    macros = {}
    for base, _, files in os.walk(aar_dir):
        for name in files:
            if name.endswith(".xml") and os.path.basename(base) == "values":
                text = open(os.path.join(base, name), encoding="utf-8").read()
                macros.update(re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', text))
    return macros


def copy_library(src, dst, attrs, macros):
    for folder in sorted(os.listdir(src)):
        parts = folder.split("-")
        if len(parts) > 1 and TRANSLATION.match(parts[1]):
            continue
        version = [p for p in parts[1:] if re.fullmatch(r"v\d+", p)]
        if version and int(version[0][1:]) > 29:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            source, target = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if name.endswith(".xml"):
                with open(source, encoding="utf-8") as f:
                    text = f.read()
                with open(target, "w", encoding="utf-8") as f:
                    f.write(sanitize(text, attrs, macros))
            else:
                shutil.copyfile(source, target)


def fingerprint(paths):
    digest = hashlib.sha1()
    for root in paths:
        for base, dirs, files in os.walk(root):
            dirs.sort()
            for name in sorted(files):
                path = os.path.join(base, name)
                digest.update(f"{path}:{os.path.getsize(path)}:{os.path.getmtime(path)}".encode())
    return digest.hexdigest()


def main():
    project, framework = sys.argv[1], sys.argv[2]
    aapt = shutil.which("aapt") or sys.exit("aapt is missing: apt-get install aapt android-framework-res")
    target = sys.argv[3] if len(sys.argv) > 3 else os.path.join(project, "target")
    manifest = os.path.join(project, "src/main/AndroidManifest.xml")
    res, assets = os.path.join(project, "src/main/res"), os.path.join(project, "src/main/assets")
    aar_dir, lib_res = os.path.join(target, "aar"), os.path.join(target, "lib-res")
    r_dir, apk = os.path.join(target, "generated-sources/r"), os.path.join(target, "resources.ap_")
    stamp = os.path.join(target, "resources.stamp")
    inputs = [p for p in (res, assets, aar_dir, os.path.join(project, "tools")) if os.path.isdir(p)] + [manifest]
    key = fingerprint(inputs[:-1]) + str(os.path.getmtime(manifest))
    if os.path.exists(stamp) and os.path.exists(apk) and open(stamp).read() == key:
        write_test_config(project, target, manifest, apk, assets)
        return

    attrs, macros = framework_attrs(aapt, framework), library_macros(aar_dir)
    shutil.rmtree(lib_res, ignore_errors=True)
    packages, libraries = {}, []
    for artifact in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        lib_manifest = os.path.join(aar_dir, artifact, "AndroidManifest.xml")
        if os.path.exists(lib_manifest):
            found = re.search(r'package="([^"]+)"', open(lib_manifest, encoding="utf-8").read())
            own_r = os.path.join(project, "src/main/java", found.group(1).replace(".", "/"), "R.java") if found else ""
            symbols = os.path.join(aar_dir, artifact, "R.txt")
            if found and found.group(1) != APP_PACKAGE and not os.path.exists(own_r) and os.path.exists(symbols):
                packages.setdefault(found.group(1), []).append(symbols)
        src = os.path.join(aar_dir, artifact, "res")
        if os.path.isdir(src) and os.listdir(src):
            copy_library(src, os.path.join(lib_res, artifact), attrs, macros)
            libraries.append(os.path.join(lib_res, artifact))

    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir, exist_ok=True)
    command = [aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "--output-text-symbols",
               target, "-M", manifest, "-I", framework, "-J", r_dir, "-F", apk, "-S", res]
    for library in libraries:
        command += ["-S", library]
    if os.path.isdir(assets):
        command += ["-A", assets]
    result = subprocess.run(command, capture_output=True, text=True)
    sys.stderr.write(result.stderr[-20000:])
    if result.returncode != 0:
        sys.exit("aapt failed")
    values = read_symbols(os.path.join(target, "R.txt"))
    for package, files in packages.items():
        write_library_r(r_dir, package, files, values)
    with open(stamp, "w") as f:
        f.write(key)
    write_test_config(project, target, manifest, apk, assets)


def read_symbols(path):
    """R.txt lines: 'int TYPE NAME VALUE' or 'int[] styleable NAME { V, ... }' -> {(type, name): (java type, value)}"""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(r_dir, package, files, values):
    """A library's R holds the symbols of its own R.txt, with the ids that the app's resource table gives them
    (as the Android build does), so that the library's code finds its resources."""
    by_type = {}
    for path in files:
        for (kind, name), (java_type, own) in read_symbols(path).items():
            java_type, value = values.get((kind, name), (java_type, own))
            by_type.setdefault(kind, {})[name] = (java_type, value)
    folder = os.path.join(r_dir, package.replace(".", "/"))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write(f"/* Written by tools/resources.py from the library's R.txt. */\npackage {package};\n\npublic final class R {{\n")
        for kind in sorted(by_type):
            f.write(f"    public static final class {kind} {{\n")
            for name, (java_type, value) in sorted(by_type[kind].items()):
                f.write(f"        public static final {java_type} {name} = {value.replace('{', '{ ').strip() if java_type == 'int[]' else value};\n")
            f.write("    }\n")
        f.write("}\n")


def write_test_config(project, target, manifest, apk, assets):
    folder = os.path.join(target, "generated-test-resources/com/android/tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={apk}\n"
                f"android_merged_assets={assets}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
