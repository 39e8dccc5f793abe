#!/usr/bin/env python3
"""Lays the app's sources (src/main/java) into the folder the build compiles, leaving out the files that
build/excluded-sources.txt lists: files that don't compile yet, each with the reason beside it. Room output
committed by hand goes to a folder of its own (<out>-room), which kapt does not read, so that kapt's own copy
of it can be dropped and the committed one compiled."""
import os, shutil, sys

root, out = sys.argv[1], sys.argv[2]
src = os.path.join(root, 'src', 'main', 'java')
excluded = set()
for line in open(os.path.join(root, 'build', 'excluded-sources.txt'), encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        excluded.add(line)
ROOM_OUTPUT = {os.path.join('com', 'valrebex', 'suji', 'data', 'local', 'dao', 'UserDao_Impl.java')}
shutil.rmtree(out, ignore_errors=True)
shutil.rmtree(out + '-room', ignore_errors=True)
missing = set(excluded)
for folder, _, files in os.walk(src):
    for fn in files:
        rel = os.path.relpath(os.path.join(folder, fn), src)
        if rel in excluded:
            missing.discard(rel)
            continue
        dest = os.path.join(out + '-room' if rel in ROOM_OUTPUT else out, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(os.path.join(folder, fn), dest)
if missing:
    sys.exit('excluded-sources.txt names files that do not exist: %s' % sorted(missing))
