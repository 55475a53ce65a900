#!/usr/bin/env python3
"""Write the exclude lists of pom.xml, in three sections per folder.
usage: setex.py pom.xml DIR  second.txt pieces.txt notyet.txt   (DIR = 001_io or 002_mpos; paths relative to src/main/java)
A file may be '-' to keep that section as it is."""
import re, sys
pom, d = sys.argv[1:3]
files = sys.argv[3:6]
NAMES = ["second copies: the class is built from the other folder",
         "pieces of a class, to be merged into it",
         "not in the build yet: they do not compile yet"]
t = open(pom).read()
pat = re.compile(r"(<directory>%s/src/main/java</directory>\s*)<excludes>(.*?)</excludes>" % d, re.S)
m = pat.search(t)
cur = {n: [] for n in NAMES}; sec = None
for line in m.group(2).splitlines():
    c = re.search(r"<!-- (.*) -->", line)
    if c: sec = c.group(1); continue
    e = re.search(r"<exclude>(.*?)</exclude>", line)
    if e: cur.setdefault(sec, []).append(e.group(1))
out = "<excludes>\n"
ind = " " * 40
for n, f in zip(NAMES, files):
    items = cur.get(n, []) if f == "-" else [l.strip() for l in open(f) if l.strip()]
    items = sorted(set(items))
    out += f"{ind}<!-- {n} -->\n" + "".join(f"{ind}<exclude>{i}</exclude>\n" for i in items)
out += " " * 36 + "</excludes>"
t = t[:m.start()] + m.group(1) + out + t[m.end():]
open(pom, "w").write(t)
