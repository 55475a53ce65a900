#!/bin/bash
# usage: .ci/javacheck.sh PATH_PREFIX...   (after .ci/allin.sh, which fills target-allin/build-src)
# Runs javac over the Java files below the prefixes, with every Java source of the tree on the source path,
# and prints its errors, minus those about classes or packages that Kotlin sources declare (javac can't see
# them until the Kotlin sources compile).
cd "$(dirname "$0")/.." || exit 1
src=target-allin/build-src
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
files=$(for p in "$@"; do find $src/$p -name '*.java' 2>/dev/null; [ -f $src/$p ] && echo $src/$p; done | sort -u)
[ -n "$files" ] || { echo "no Java files"; exit 0; }
rm -rf target-allin/javacheck; mkdir -p target-allin/javacheck
javac -proc:none -nowarn -implicit:none -Xmaxerrs 100000 -encoding UTF-8 -d target-allin/javacheck \
  -cp "$(cat target/classpath.txt):target/classes" -sourcepath $src $files > target-allin/javacheck.log 2>&1
python3 - "$src" "$@" <<'PY'
import re, sys, os
src, prefixes = sys.argv[1], sys.argv[2:]
kt_names, kt_pkgs = set(), set()
for d, _, fs in os.walk(src):
    for f in fs:
        if f.endswith(".kt"):
            kt_pkgs.add(os.path.relpath(d, src).replace("/", "."))
            kt_names.add(f[:-3]); kt_names.add(f[:-3] + "Kt")
            for m in re.finditer(r"(?:class|interface|object)\s+(\w+)", open(os.path.join(d, f), errors="replace").read()):
                kt_names.add(m.group(1))
text = open("target-allin/javacheck.log").read()
blocks = re.split(r"\n(?=\S+\.java:\d+: )", text)
n = 0
for b in blocks:
    m = re.match(r"(\S+\.java):\d+: (?:error|warning): (.*)", b)
    if not m: continue
    rel = os.path.relpath(m.group(1), src)
    if not any(rel.startswith(p) for p in prefixes): continue
    s = re.search(r"symbol:\s+(?:class|variable|method)\s+(\w+)", b)
    if s and s.group(1) in kt_names: continue
    p = re.search(r"package ([\w.]+) does not exist", b)
    if p and (p.group(1) in kt_pkgs or p.group(1).rsplit(".", 1)[0] in kt_pkgs): continue
    s2 = re.search(r"location: (?:class|interface|variable \w+ of type) ([\w.]+)", b)
    if s2 and s2.group(1).split(".")[-1] in kt_names and "symbol:" in b: continue
    sym = re.search(r"symbol:\s+(.*)", b)
    print(b.strip().splitlines()[0].replace(src + "/", "") + ("  [" + sym.group(1).strip() + "]" if sym else "")); n += 1
print(f"{n} Java errors (Kotlin-declared names filtered out)", file=sys.stderr)
PY
