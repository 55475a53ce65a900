#!/usr/bin/env python3
"""usage: getex.py pom.xml DIR SECTION(0,1,2 or all) -> prints that exclude section"""
import re, sys
pom, d, want = sys.argv[1:4]
t = open(pom).read()
m = re.search(r"<directory>%s/src/main/java</directory>\s*<excludes>(.*?)</excludes>" % d, t, re.S)
sec = -1
for line in m.group(1).splitlines():
    if "<!--" in line: sec += 1; continue
    e = re.search(r"<exclude>(.*?)</exclude>", line)
    if e and (want == "all" or int(want) == sec): print(e.group(1))
