#!/bin/bash
# usage: .ci/javaerrors.sh [PATH_PREFIX...]
# Shows the Java errors against the real Kotlin declarations: compiles everything but the second copies and
# the pieces (in target-diag/), leaving out the Kotlin files that fail until the Kotlin sources compile, then
# prints javac's errors (with their symbols) for the Java files below the prefixes (all when none), and the
# Kotlin files that were left out, with their first error (target-diag/kotlin-out.txt).
cd "$(dirname "$0")/.." || exit 1
T=.ci; tmp=$(mktemp -d); : > $tmp/e1; : > $tmp/e2
cp pom.xml pom-diag.xml
sed -i 's|<build>|<build>\n        <directory>${project.basedir}/target-diag</directory>|' pom-diag.xml
# javac goes on to its flow checks (missing returns, unreported exceptions) despite symbol errors
sed -i 's|<arg>-nowarn</arg><arg>-Xmaxerrs</arg>|<arg>-nowarn</arg><arg>-XDshould-stop.ifError=FLOW</arg><arg>-Xmaxerrs</arg>|' pom-diag.xml
mkdir -p target-diag; : > target-diag/kotlin-out.txt
for i in $(seq 1 15); do
  python3 $T/setex.py pom-diag.xml 001_io - - $tmp/e1; python3 $T/setex.py pom-diag.xml 002_mpos - - $tmp/e2
  rm -rf target-diag/classes
  MAVEN_OPTS="${MAVEN_OPTS:--Xmx4g}" mvn -o -B -f pom-diag.xml compile > target-diag/compile.log 2>&1
  grep -q "BUILD SUCCESS" target-diag/compile.log && { echo "BUILD SUCCESS"; break; }
  n=$(python3 - "$PWD" "$tmp" <<'PY'
import re, sys, os
root, tmp = sys.argv[1], sys.argv[2]
out = {}
for l in open("target-diag/compile.log"):
    m = re.match(r"\[ERROR\] (?:file://)?%s/target-diag/build-src/(\S+?\.kt)\S*\s*(.*)" % re.escape(root), l)
    if m: out.setdefault(m.group(1), m.group(2).strip())
sec0 = set()
for f in out:
    d = "001_io" if os.path.exists("001_io/src/main/java/" + f) else "002_mpos"
    # a class built from 002 although 001 has the file: the 001 file is a second copy
    if d == "001_io":
        import subprocess
        s0 = subprocess.run(["python3", ".ci/getex.py", "pom-diag.xml", "001_io", "all"], capture_output=True, text=True).stdout.split()
        if f in s0: d = "002_mpos"
    open(f"{tmp}/e{1 if d == '001_io' else 2}", "a").write(f + "\n")
with open("target-diag/kotlin-out.txt", "a") as k:
    for f, e in sorted(out.items()): k.write(f"{f}\t{e}\n")
print(len(out))
PY
)
  [ "$n" = 0 ] && break
  echo "Kotlin round $i: $n files left out" >&2
done
rm -f pom-diag.xml; rm -rf $tmp
python3 - "$PWD" "$@" <<'PY'
import re, sys, collections
root, prefixes = sys.argv[1], sys.argv[2:]
lines = open("target-diag/compile.log").read().splitlines()
errs = collections.defaultdict(list)
for i, l in enumerate(lines):
    m = re.match(r"\[ERROR\] %s/target-diag/build-src/(\S+\.java):\[(\d+),\d+\] (.*)" % re.escape(root), l)
    if m and (not prefixes or any(m.group(1).startswith(p) for p in prefixes)):
        msg = m.group(3)
        if i + 1 < len(lines) and "symbol:" in lines[i + 1]: msg += " | " + lines[i + 1].split("symbol:")[-1].strip()
        errs[m.group(1)].append(f"{m.group(2)}: {msg}")
n = 0
for f in sorted(errs):
    seen = []
    for e in errs[f]:
        if e not in seen: seen.append(e)
    print(f"{f} ({len(seen)})"); n += len(seen)
    for e in seen[:8]: print("    " + e[:220])
print(f"{n} Java errors in {len(errs)} files", file=sys.stderr)
PY
