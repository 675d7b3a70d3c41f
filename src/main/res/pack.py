"""Packs the readable sources in this folder into res1.bin, the archive MainMIDlet.loadResource reads:
a table of (int size, UTF name) ended by int 0, then each entry's data in table order."""
import os
import struct
import sys
import zlib

MAP_TILES = {'.': 0x00, 'X': 0x61, '-': 0x22, 'F': 0x0d}


def rows(path):
    """The lines of a source file, comments after '#' and blank lines left out."""
    with open(path, encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                yield line


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def text(path):
    lines = [l.rstrip('\n') for l in open(path, encoding='utf-8') if l.strip()]
    strings = []
    for line in lines:
        index, _, value = line.partition(' ')
        assert int(index) == len(strings), 'string %s out of order' % index
        strings.append(value)
    return struct.pack('>i', len(strings)) + b''.join(utf(s) for s in strings)


def tiles(path):
    out = b''
    for n, line in enumerate(rows(path)):
        index, *xywh = [int(v) for v in line.split()]
        assert index == n, '%s: row %d out of order' % (path, index)
        out += bytes(v & 0xff for v in xywh)
    return out


def png(width, height, colour):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + bytes.fromhex(colour) * width
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9))
            + chunk(b'IEND', b''))


def tunes(path):
    out = b''
    for line in rows(path):
        data = bytes(int(v) & 0xff for v in line.split())
        out += bytes([len(data)]) + data
    return out


def levels(path):
    """Each level: its length in two bytes (high * 127 + low), then spawn, actors, decorations and map."""
    out, level = b'', None
    for line in list(rows(path)) + ['level']:
        word, *values = line.split()
        if word == 'level':
            if level is not None:
                body = bytes([level['spawn'][0], level['spawn'][1], len(level['actors'])])
                body += b''.join(bytes(v & 0xff for v in a) for a in level['actors'])
                body += bytes([len(level['decor'])]) + b''.join(bytes(d) for d in level['decor'])
                grid = level['map']
                assert all(len(r) == len(grid[0]) for r in grid), 'ragged map'
                body += bytes([len(grid[0]), len(grid)])
                body += bytes(MAP_TILES[c] for r in grid for c in r)
                assert len(body) < 127 * 127
                out += bytes([len(body) // 127, len(body) % 127]) + body
            level = {'actors': [], 'decor': [], 'map': []}
        elif word == 'spawn':
            level['spawn'] = [int(v) for v in values]
        elif word == 'actor':
            level['actors'].append([int(v) for v in values])
        elif word == 'decor':
            level['decor'].append([int(v) for v in values])
        else:
            level['map'].append(word)
    return out


def main(src, target):
    entries = [('text.bin', text(src + '/text.txt'))]
    for line in rows(src + '/images.txt'):
        name, width, height, colour = line.split()
        entries.append((name, png(int(width), int(height), colour)))
    for name in ('bk', 'co', 'wiz', 'an'):
        entries.append((name + '.bin', tiles(src + '/' + name + '.txt')))
    entries.append(('mu.bin', tunes(src + '/mu.txt')))
    entries.append(('ma.bin', levels(src + '/ma.txt')))
    os.makedirs(os.path.dirname(target), exist_ok=True)
    with open(target, 'wb') as f:
        for name, data in entries:
            assert len(data) <= 10000, name + ' is larger than MainMIDlet.resourceBuffer'
            f.write(struct.pack('>i', len(data)) + utf(name))
        f.write(struct.pack('>i', 0))
        for name, data in entries:
            f.write(data)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
