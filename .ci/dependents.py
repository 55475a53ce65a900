#!/usr/bin/env python3
"""usage: dependents.py SRC_DIR FILE...  (paths relative to SRC_DIR)
Prints the other files below SRC_DIR that use a class or top-level function the given files declare
(by import, or by name in the same package): they can't compile while the given files are out."""
import os, re, sys
src, gone = sys.argv[1], set(sys.argv[2:])
# top-level declarations only (no indentation): nested names such as State or Builder are too common
DECL = re.compile(r"^(?:(?:public|internal|private|protected|abstract|open|final|sealed|data|enum|annotation|inline|value|fun|static)\s+)*(?:class|interface|object|enum|record|@interface)\s+(\w+)", re.M)
FUN = re.compile(r"^(?:(?:public|internal|inline|suspend|operator|infix)\s+)*fun\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?(\w+)\s*\(", re.M)
VAL = re.compile(r"^(?:(?:public|internal|const)\s+)*va[lr]\s+(?:[\w.<>?, ]+\.)?(\w+)", re.M)
def pkg_of(text):
    m = re.search(r"^\s*package\s+([\w.]+)", text, re.M); return m.group(1) if m else ""
names = {}  # pkg -> names that an import may name
types = {}  # pkg -> top-level type names, which the same package uses without import
texts = {}
for d, _, fs in os.walk(src):
    for f in fs:
        if f.endswith((".kt", ".java")):
            p = os.path.relpath(os.path.join(d, f), src)
            texts[p] = open(os.path.join(d, f), errors="replace").read()
for g in gone:
    t = texts.get(g)
    if t is None: continue
    pk = pkg_of(t)
    decl = set(DECL.findall(t))
    if g.endswith(".kt"):
        decl |= set(FUN.findall(t)) | set(VAL.findall(t))
        jv = re.search(r'@file:JvmName\("(\w+)"\)', t)
        decl.add(jv.group(1) if jv else os.path.basename(g)[:-3] + "Kt")
    else:
        decl.add(os.path.basename(g)[:-5])
    for n in decl: names.setdefault(pk, set()).add(n)
    types.setdefault(pk, set()).update(DECL.findall(t))
    if g.endswith(".java"): types[pk].add(os.path.basename(g)[:-5])
out = []
for p, t in texts.items():
    if p in gone: continue
    pk = pkg_of(t)
    hit = False
    for m in re.finditer(r"^\s*import\s+(?:static\s+)?([\w.]+?)(?:\.\*)?\s*;?\s*$", t, re.M):
        full = m.group(1); q, _, n = full.rpartition(".")
        if n in names.get(q, ()) : hit = True; break
        q2, _, _ = q.rpartition(".")  # import of a nested member or a static member
        if _ and q.rpartition(".")[2] in names.get(q2, ()): hit = True; break
    if not hit and types.get(pk):
        body = re.sub(r"//.*|/\*.*?\*/|\"(?:\\.|[^\"\\])*\"", "", t, flags=re.S)
        for n in types[pk]:
            if re.search(r"\b%s\b" % re.escape(n), body): hit = True; break
    if hit: out.append(p)
print("\n".join(sorted(out)))
