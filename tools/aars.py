#!/usr/bin/env python3
"""Puts the AARs that Maven copied to TARGET/aar-files on the class path: run by the build (initialize).

Maven takes an AAR as a dependency but not its classes: each AAR's classes.jar and libs/*.jar are
unpacked into TARGET/classes, its res/, AndroidManifest.xml and R.txt into TARGET/aar/<artifact> for aapt
(tools/resources.py). An AAR already unpacked at the same size and time is skipped.
"""
import io, os, shutil, sys, zipfile


def unpack_jar(data, classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.endswith("module-info.class") or name.startswith("META-INF/versions/"):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(entry))


def main():
    target = sys.argv[1]
    files, classes, unpacked = (os.path.join(target, d) for d in ("aar-files", "classes", "aar"))
    for name in sorted(os.listdir(files)) if os.path.isdir(files) else []:
        if not name.endswith(".aar"):
            continue
        source = os.path.join(files, name)
        folder = os.path.join(unpacked, name[:-4])
        stamp = os.path.join(folder, ".stamp")
        key = f"{os.path.getsize(source)}:{os.path.getmtime(source)}:R.txt"
        if os.path.exists(stamp) and open(stamp).read() == key and os.path.isdir(classes):
            continue
        shutil.rmtree(folder, ignore_errors=True)
        os.makedirs(folder)
        with zipfile.ZipFile(source) as aar:
            for entry in aar.infolist():
                entry_name = entry.filename
                if entry_name == "classes.jar" or (entry_name.startswith("libs/") and entry_name.endswith(".jar")):
                    unpack_jar(aar.read(entry), classes)
                elif (entry_name.startswith("res/") or entry_name in ("AndroidManifest.xml", "R.txt")) and not entry.is_dir():
                    aar.extract(entry, folder)
        with open(stamp, "w") as f:
            f.write(key)


if __name__ == "__main__":
    main()
