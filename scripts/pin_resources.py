#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ defines to the id that
activity/R.java gives it, so that the ids compiled into the code keep their values under aapt.
Ids that layouts and menus create with @+id are declared there too. Run it after adding resources."""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
rjava = os.path.join(top, 'src/main/java/com/belnonex/pfu/raku2library/rack2s/activity/R.java')

ids, kind = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined, made_ids, declared_ids = set(), set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'style': 'style',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'attr': 'attr',
              'integer': 'integer'}
for folder in sorted(os.listdir(res)):
    base = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        if base == 'values':
            if name == 'public.xml':
                continue
            for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m:
                    continue
                n = m.group(1)
                if tag == 'item' and 'type="id"' in attrs:
                    declared_ids.add(n)
                    defined.add(('id', n))
                elif tag in VALUE_TAGS and not n.startswith('android:'):
                    defined.add((VALUE_TAGS[tag], n))
        else:
            defined.add((base, name.split('.')[0]))
        made_ids.update(re.findall(r'@\+id/(\w+)', text))

out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Made by scripts/pin_resources.py from activity/R.java: do not edit by hand. -->', '<resources>']
for n in sorted(made_ids - declared_ids):
    out.append(f'    <item type="id" name="{n}"/>')
    defined.add(('id', n))
unknown = []
for kind, n in sorted(defined):
    key = (kind, n.replace('.', '_'))
    if key in ids:
        out.append(f'    <public type="{kind}" name="{n}" id="{ids[key]}"/>')
    else:
        unknown.append(f'{kind}/{n}')
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
if unknown:
    print('not in R.java (left unpinned):', ' '.join(unknown), file=sys.stderr)
