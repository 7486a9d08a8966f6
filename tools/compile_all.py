#!/usr/bin/env python3
"""The compile-all command: compiles every source file under src/main/java, left out or not, and prints
each file's error count and the total.

  python3 tools/compile_all.py                 every file's count, then the total
  python3 tools/compile_all.py PREFIX...       the errors of the files whose path starts with a PREFIX
                                               (relative to src/main/java), then the counts
Kotlin goes first over all .kt files (reading the Java sources); then javac over all .java files, with the
Kotlin classes of the last normal build on its class path. The full logs stay in <build dir>/compile-all/.
Set BUILD_DIR to use a build folder of your own (several runs at once); at most SLOTS runs compile at a time.
"""
import collections, fcntl, os, re, subprocess, sys, time

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = os.path.join(ROOT, "src/main/java")
ERROR = re.compile(r"(?:^e: |\[ERROR\] |\[WARNING\] )(?:file://)?(/\S+?\.(?:kt|java))(?::\[?(\d+)[,:](\d+)\]?)?:? (.*)")


def run_maven(build_dir, goals, log):
    command = ["mvn", "-B", "-Pall", f"-Dbuild.dir={build_dir}"] + goals
    with open(log, "w") as out:
        subprocess.run(command, cwd=ROOT, stdout=out, stderr=subprocess.STDOUT)
    return open(log, encoding="utf-8", errors="replace").read().splitlines()


def source_path(path):
    for base in (os.path.join("build-src", ""), os.path.join("src/main/java", "")):
        if base in path:
            return path.split(base, 1)[1]
    return os.path.relpath(path, ROOT)


def kotlin_failures(lines):
    """The .kt files with errors; for a class declared twice, the Java copy beside the Kotlin file instead."""
    for line in lines:
        found = ERROR.search(line)
        if found and "[ERROR]" in line and found.group(1).endswith(".kt"):
            path = source_path(found.group(1))
            if found.group(4).startswith("Redeclaration"):
                folder, name = os.path.split(path)
                twins = [os.path.join(folder, other) for other in os.listdir(os.path.join(SOURCES, folder))
                         if other.lower() == name[:-3].lower() + ".java"]
                if twins:
                    yield from twins
                    continue
            yield path


def take_slot(slots=3):
    while True:
        for slot in range(slots):
            handle = open(f"/tmp/evrorex-compile-slot-{slot}", "w")
            try:
                fcntl.flock(handle, fcntl.LOCK_EX | fcntl.LOCK_NB)
                return handle
            except OSError:
                handle.close()
        time.sleep(5)


def main():
    slot = take_slot()
    build_dir = os.environ.get("BUILD_DIR", os.path.join(ROOT, "target"))
    logs = os.path.join(build_dir, "compile-all")
    os.makedirs(logs, exist_ok=True)
    errors = collections.defaultdict(list)
    kotlin = run_maven(build_dir, ["generate-sources", "kotlin:compile@compile"], os.path.join(logs, "kotlin.log"))
    if any("BUILD FAILURE" in line for line in kotlin):
        # javac reads the Kotlin classes: compile every .kt file that compiles, leaving out those with errors
        # (and those that fail with them), so that javac sees all the Kotlin classes there can be
        failing = set(kotlin_failures(kotlin))
        for attempt in range(6):
            listing = os.path.join(logs, "kotlin-left-out.txt")
            with open(listing, "w") as out:
                out.writelines(path + "\n" for path in sorted(failing))
            lines = run_maven(build_dir, [f"-Dleft.out={listing}", "generate-sources", "kotlin:compile@compile"],
                              os.path.join(logs, "kotlin-pass.log"))
            more = set(kotlin_failures(lines)) - failing
            if not any("BUILD FAILURE" in line for line in lines) or not more:
                break
            failing |= more
    java = run_maven(build_dir, ["generate-sources", "compiler:compile@java-compile", "-Dmaven.compiler.failOnError=false",
                                 "-Dmaven.compiler.showWarnings=false"], os.path.join(logs, "java.log"))
    for line in kotlin + java:
        found = ERROR.search(line)
        if found and ("[ERROR]" in line or line.startswith("e: ") or ".java:[" in line) and "warning:" not in line:
            path = source_path(found.group(1))
            if path.endswith(".kt") and line in java:
                continue
            entry = f"{path}:{found.group(2)}: {found.group(4)}"
            if entry not in errors[path]:
                errors[path].append(entry)
    files = sorted(os.path.relpath(os.path.join(base, name), SOURCES)
                   for base, _, names in os.walk(SOURCES) for name in names if name.endswith((".kt", ".java")))
    prefixes = sys.argv[1:]
    if prefixes:
        for path in files:
            if path.startswith(tuple(prefixes)):
                for entry in errors.get(path, []):
                    print(entry)
        files = [f for f in files if f.startswith(tuple(prefixes))]
    other = sorted(p for p in errors if p not in files and not prefixes)
    for path in files + other:
        print(f"{len(errors.get(path, [])):5d} {path}")
    print(f"total: {sum(len(errors.get(p, [])) for p in files + other)} errors in {sum(1 for p in files + other if errors.get(p))} of {len(files)} files")


if __name__ == "__main__":
    main()
