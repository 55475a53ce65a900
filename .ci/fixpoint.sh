#!/bin/bash
# usage: fixpoint.sh [REPO_DIR] [--scratch]
# Compile; move every file with errors into the pom's "not in the build yet" section; repeat until it compiles.
# --scratch: start with that section empty (everything in but second copies and pieces).
T=$(cd "$(dirname "$0")" && pwd); tmp=$(mktemp -d)
repo=${1:-.}; cd "$repo" || exit 1
if [ "$2" = "--scratch" ]; then : > $tmp/e; for d in 001_io 002_mpos; do python3 $T/setex.py pom.xml $d - - $tmp/e; done; fi
mkdir -p target; : > target/fixpoint-reasons.txt; rm -rf target/fixpoint-logs
for i in $(seq 1 60); do
  rm -rf target/classes
  MAVEN_OPTS="-Xmx4g" mvn -o -B compile > $tmp/log 2>&1
  mkdir -p target/fixpoint-logs; cp $tmp/log target/fixpoint-logs/iteration-$i.log
  if grep -q "BUILD SUCCESS" $tmp/log; then echo "iteration $i: SUCCESS"; cp $tmp/log /tmp/fixpoint-last.log; break; fi
  python3 - "$tmp/log" "$PWD" "$i" > $tmp/err <<'PY'
import re,sys
s={}
for l in open(sys.argv[1]):
    m=re.match(r"\[ERROR\] (?:file://)?%s/target/build-src/(\S+?\.(kt|java))\S*\s*(.*)" % re.escape(sys.argv[2]), l)
    if m: s.setdefault(m.group(1), m.group(3).strip())
with open("target/fixpoint-reasons.txt", "a") as r:
    for f in sorted(s): r.write(f"{sys.argv[3]}\t{f}\t{s[f]}\n")
for f in sorted(s): print(f)
PY
  n=$(wc -l < $tmp/err); echo "iteration $i: $n files with errors"
  if [ "$n" = 0 ]; then grep ERROR $tmp/log | head -20; break; fi
  for d in 001_io 002_mpos; do python3 $T/getex.py pom.xml $d all > $tmp/all.$d; python3 $T/getex.py pom.xml $d 2 > $tmp/ny.$d; done
  while read f; do
    if [ -f 001_io/src/main/java/$f ] && ! grep -qxF "$f" $tmp/all.001_io; then echo "$f" >> $tmp/ny.001_io; else echo "$f" >> $tmp/ny.002_mpos; fi
  done < $tmp/err
  for d in 001_io 002_mpos; do python3 $T/setex.py pom.xml $d - - $tmp/ny.$d; done
done
rm -rf $tmp
