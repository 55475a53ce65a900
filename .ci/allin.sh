#!/bin/bash
# usage: .ci/allin.sh [PATH_PREFIX...]
# Compiles (Kotlin first) every file but the second copies and the pieces, in target-allin/, and prints the
# errors of the files whose path (below src/main/java) starts with one of the prefixes (all when none).
# Java errors show only once the Kotlin sources compile: use .ci/javaerrors.sh for them.
cd "$(dirname "$0")/.." || exit 1
T=.ci; : > /tmp/allin-empty.$$
cp pom.xml pom-allin.xml
for d in 001_io 002_mpos; do python3 $T/setex.py pom-allin.xml $d - - /tmp/allin-empty.$$; done
rm -f /tmp/allin-empty.$$
sed -i 's|<build>|<build>\n        <directory>${project.basedir}/target-allin</directory>|' pom-allin.xml
rm -rf target-allin/classes
MAVEN_OPTS="${MAVEN_OPTS:--Xmx4g}" mvn -o -B -f pom-allin.xml compile > target-allin.log 2>&1
rm -f pom-allin.xml
grep -q "BUILD SUCCESS" target-allin.log && echo "BUILD SUCCESS"
python3 - "$PWD" "$@" <<'PY'
import re, sys
root, prefixes = sys.argv[1], sys.argv[2:]
n = 0; files = set()
for l in open("target-allin.log"):
    m = re.match(r"\[ERROR\] (?:file://)?%s/target-allin/build-src/(\S+?\.(?:kt|java))\S*\s*(.*)" % re.escape(root), l)
    if m and (not prefixes or any(m.group(1).startswith(p) for p in prefixes)):
        print(m.group(1) + " " + m.group(2).rstrip()); n += 1; files.add(m.group(1))
print(f"{n} errors in {len(files)} files", file=sys.stderr)
PY
