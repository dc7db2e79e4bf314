#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: for every resource that res/ defines and that the first
commit's src/main/java/com/android/cheyooh/beijing/R*.java list, the id written there.
Run from the project's root after adding or removing resources."""
import glob, os, re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
OUT = os.path.join(RES, "values/public.xml")

ids = {}
for path in glob.glob(os.path.join(ROOT, "src/main/java/com/android/cheyooh/beijing/R*.java")):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and kind and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
real_names = {}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "string-array": "array",
              "integer-array": "array", "array": "array", "integer": "integer", "bool": "bool",
              "style": "style", "attr": "attr", "plurals": "plurals", "drawable": "drawable"}
for path in glob.glob(os.path.join(RES, "*/*")):
    folder = os.path.basename(os.path.dirname(path))
    kind = folder.split("-")[0]
    name = os.path.basename(path)
    text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
    if kind == "values":
        if name == "public.xml":
            continue
        for tag, rname in re.findall(r"<(string-array|integer-array|array|string|color|dimen|integer|bool|style|attr|plurals|drawable)\s+name=\"([^\"]+)\"", text):
            defined.add((VALUE_TAGS[tag], rname.replace(".", "_")))
            real_names[(VALUE_TAGS[tag], rname.replace(".", "_"))] = rname
        for rname in re.findall(r"<item\s+[^>]*type=\"id\"[^>]*name=\"([^\"]+)\"|<item\s+name=\"([^\"]+)\"[^>]*type=\"id\"", text):
            defined.add(("id", rname[0] or rname[1]))
    else:
        defined.add((kind, name.split(".")[0]))
    for rid in re.findall(r"@\+id/(\w+)", text):
        defined.add(("id", rid))

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         "<!-- Written by scripts/pin-res-ids.py: ids the first commit's R files give. -->",
         "<resources>"]
for (kind, name) in sorted(defined & set(ids), key=lambda k: ids[k]):
    real = real_names.get((kind, name), name)
    lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, real, ids[(kind, name)]))
# aapt checks public ids before layouts make their @+id ones, so pinned ids are defined here too.
for (kind, name) in sorted(defined & set(ids)):
    if kind == "id":
        lines.append('    <item type="id" name="%s" />' % name)
lines.append("</resources>")
open(OUT, "w", encoding="utf-8").write("\n".join(lines) + "\n")
print("%d ids pinned" % sum(1 for l in lines if "<public " in l))
