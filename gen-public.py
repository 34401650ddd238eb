#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that the given R classes
(eu/eldenia/registration/R.java, eu/eldenia/data/R.java) fix, and that exists in src/main/res or in
an AAR's res (target/aar, made by `mvn generate-sources`), is pinned to that id. Entries already in
public.xml that no given R class names (ids that numeric literals in the code fix) are kept.
Run from the project's root after adding resources: python3 gen-public.py"""
import glob, os, re

GIVEN = ['src/main/java/eu/eldenia/registration/R.java', 'src/main/java/eu/eldenia/data/R.java']
VALUES = 'src/main/res/values'
PUBLIC = re.compile(r'<public type="(\w+)" name="([^"]+)" id="(0x[0-9a-f]+)"/>')


def given_ids():
    ids, kind = {}, None
    for path in GIVEN:
        for line in open(path, encoding='utf-8'):
            m = re.search(r'class (\w+)\s*\{', line)
            if m:
                kind = m.group(1)
                continue
            for m in re.finditer(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line):
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res_dirs):
    found = set()
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, '*', '*')):
            folder = os.path.basename(os.path.dirname(f)).split('-')[0]
            if folder == 'values':
                text = open(f, encoding='utf-8').read()
                for kind, name in re.findall(r'<(string|style|color|dimen|integer|bool|array|string-array|'
                                             r'integer-array|plurals|attr|drawable)\s+name="([^"]+)"', text):
                    kind = {'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals'}.get(kind, kind)
                    found.add((kind, name))
                for kind, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    found.add((kind, name))
                for kind, name in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                    found.add((name, kind))
            else:
                found.add((folder, os.path.basename(f).split('.')[0]))
    return found


def main():
    res_dirs = ['src/main/res'] + glob.glob('target/aar/compile/*/res')
    have = defined(res_dirs)
    styles = {name.replace('.', '_'): name for kind, name in have if kind == 'style'}
    pins, kept = {}, []
    for (kind, name), value in given_ids().items():
        if kind == 'style':
            name = styles.get(name)
            if name is None:
                continue
        elif kind != 'id' and (kind, name) not in have:
            continue
        pins[(kind, name)] = value
    path = os.path.join(VALUES, 'public.xml')
    if os.path.exists(path):
        for kind, name, value in PUBLIC.findall(open(path, encoding='utf-8').read()):
            if int(value, 16) not in pins.values():
                pins[(kind, name)] = int(value, 16)
    lines = [f'    <public type="{k}" name="{n}" id="0x{v:08x}"/>' for (k, n), v in sorted(pins.items(), key=lambda e: e[1])]
    with open(path, 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
    ids = sorted(n for k, n in pins if k == 'id')
    with open(os.path.join(VALUES, 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                  + ''.join(f'    <item type="id" name="{n}"/>\n' for n in ids) + '</resources>\n')


main()
