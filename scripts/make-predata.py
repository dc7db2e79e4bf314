#!/usr/bin/env python3
"""Writes src/main/assets/predata.db (read by util/PreDataDAO) from scripts/data/predata.txt.
Run from anywhere: python3 scripts/make-predata.py"""
import os, re, sqlite3

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
SRC = os.path.join(ROOT, "scripts/data/predata.txt")
OUT = os.path.join(ROOT, "src/main/assets/predata.db")

brands, filters = [], []
for raw in open(SRC, encoding="utf-8"):
    line = raw.rstrip("\n")
    if not line.strip() or line.lstrip().startswith("#"):
        continue
    words = line.split()
    if words[0] == "brand":
        brands.append((words[1], words[2], " ".join(words[3:]), []))
    elif words[0] == "series":
        brands[-1][3].append((" ".join(words[1:]), []))
    elif words[0] == "filter":
        filters.append((words[1], [w.split("=") for w in words[2:]]))
    else:
        year, models = line.strip().split(":", 1)
        brands[-1][3][-1][1].append((year, [m.strip() for m in models.split(";")]))

if os.path.exists(OUT):
    os.remove(OUT)
os.makedirs(os.path.dirname(OUT), exist_ok=True)
db = sqlite3.connect(OUT)
db.execute("PRAGMA page_size = 4096")
db.execute("CREATE TABLE android_metadata (locale TEXT)")
db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
db.execute("CREATE TABLE brandtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
           " letter TEXT, level TEXT, pid TEXT)")
db.execute("CREATE TABLE filtertable (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
           " value TEXT, type TEXT)")
row = "INSERT INTO brandtable (id, name, letter, level, pid) VALUES (?, ?, ?, ?, ?)"
for bid, letter, name, series in sorted(brands, key=lambda b: (b[1], int(b[0]))):
    db.execute(row, (bid, name, letter, "1", "0"))
    for si, (sname, years) in enumerate(series, 1):
        sid = "%s%02d" % (bid, si)
        db.execute(row, (sid, sname, letter, "2", bid))
        for yi, (year, models) in enumerate(years, 1):
            yid = "%s%02d" % (sid, yi)
            db.execute(row, (yid, year, letter, "3", sid))
            for mi, model in enumerate(models, 1):
                db.execute(row, ("%s%02d" % (yid, mi), "%s %s" % (year, model), letter, "4", yid))
for ftype, options in filters:
    for title, value in options:
        db.execute("INSERT INTO filtertable (title, value, type) VALUES (?, ?, ?)",
                   (title, value, ftype))
db.commit()
db.execute("VACUUM")
# PreDataDAO copies the asset again whenever the copy's size is not its FILE_LEN (962560 bytes,
# 235 pages of 4096): the file is grown to that size with pages that are then freed.
PAGES = 962560 // 4096
db.execute("CREATE TABLE pad (b BLOB)")
while db.execute("PRAGMA page_count").fetchone()[0] < PAGES:
    db.execute("INSERT INTO pad VALUES (zeroblob(3000))")
    db.commit()
db.execute("DROP TABLE pad")
db.commit()
db.close()
print("wrote", OUT, os.path.getsize(OUT), "bytes")
