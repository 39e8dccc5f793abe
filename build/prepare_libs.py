#!/usr/bin/env python3
"""Unpacks the libraries that libs/ copied to target/libs: every class of each AAR (classes.jar, libs/*.jar)
and jar into target/classes, and each AAR's res/ into target/aar-res/<name>/ (with its package name), made
readable by aapt v1: <id> tags become items, android: attrs in styleables lose format=, android:lStar
becomes a local attr, forward @id/ references are declared, and folders for APIs above 29 are dropped."""
import os, re, shutil, sys, zipfile

target = sys.argv[1]
libs, classes, res_out = (os.path.join(target, d) for d in ('libs', 'classes', 'aar-res'))
shutil.rmtree(res_out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unpack_jar(data_or_path, stem):
    with zipfile.ZipFile(data_or_path) as jar:
        for info in jar.infolist():
            name = info.filename
            if info.is_dir() or name.endswith('module-info.class') or name.startswith('META-INF/versions/'):
                continue
            if name.startswith('META-INF/') and not name.endswith('.kotlin_module') and not name.startswith('META-INF/services/'):
                continue
            if name.endswith('.kotlin_module'):
                name = 'META-INF/%s_%s' % (stem, os.path.basename(name))
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(info))


ID_REF = re.compile(r'@\+?id/([A-Za-z0-9_.]+)')
VERSION_DIR = re.compile(r'-v(\d+)(-|$)')


def fix_res(res):
    ids = set()
    for folder in list(os.listdir(res)):
        m = VERSION_DIR.search(folder)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, folder))
    for folder, _, files in os.walk(res):
        for fn in files:
            path = os.path.join(folder, fn)
            if not fn.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            ids.update(ID_REF.findall(text))
            new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            if os.path.basename(folder).startswith('values'):
                new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', fix_styleable, new, flags=re.S)
            else:
                new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)
    with open(os.path.join(res, 'values', 'aapt_ids.xml') if os.path.isdir(os.path.join(res, 'values'))
              else _mk(os.path.join(res, 'values', 'aapt_ids.xml')), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            f.write('  <item type="id" name="%s"/>\n' % i)
        f.write('</resources>\n')


def _mk(path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    return path


def fix_styleable(m):
    block, seen, out = m.group(0), set(), []
    for part in re.split(r'(<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>)', block, flags=re.S):
        am = re.match(r'<attr\b[^>]*\bname="([^"]+)"', part)
        if am:
            name = am.group(1)
            if name in seen:
                continue
            seen.add(name)
            if name == 'android:lStar':
                part = '<attr name="android_lStar" format="float"/>'
            elif name.startswith('android:'):
                part = re.sub(r'\s+format="[^"]*"', '', part)
        out.append(part)
    return ''.join(out)


for fn in sorted(os.listdir(libs)):
    path = os.path.join(libs, fn)
    stem = fn.rsplit('.', 1)[0]
    if fn.endswith('.jar'):
        unpack_jar(path, stem)
    elif fn.endswith('.aar'):
        with zipfile.ZipFile(path) as aar:
            names = aar.namelist()
            import io
            for n in names:
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    unpack_jar(io.BytesIO(aar.read(n)), stem + '_' + os.path.basename(n)[:-4])
            res_files = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res_files:
                dest = os.path.join(res_out, stem)
                for n in res_files:
                    out = os.path.join(dest, n)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'wb') as f:
                        f.write(aar.read(n))
                manifest = aar.read('AndroidManifest.xml').decode('utf-8')
                package = re.search(r'package="([^"]+)"', manifest).group(1)
                open(os.path.join(dest, 'package'), 'w').write(package)
                fix_res(os.path.join(dest, 'res'))
