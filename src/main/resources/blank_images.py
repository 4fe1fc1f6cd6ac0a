#!/usr/bin/env python3
"""Writes the blank placeholder images listed in images.txt (lines "path width height [rrggbb]").

The game's art is lost: each image is a plain single-colour PNG of the size the code needs.
Run from this folder: python3 blank_images.py
"""
import os, struct, zlib

def png(path, w, h, pixel):
    """Writes an RGB PNG; pixel is an (r, g, b) colour, or a function of (x, y) giving one."""
    line = lambda y: b"".join(bytes(pixel(x, y)) for x in range(w)) if callable(pixel) else bytes(pixel) * w
    raw = b"".join(b"\0" + line(y) for y in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    os.makedirs(os.path.dirname(path) or ".", exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)

if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    for line in open(os.path.join(here, "images.txt")):
        parts = line.split("#")[0].split()
        if parts:
            colour = bytes.fromhex(parts[3]) if len(parts) > 3 else b"\x40\x40\x40"
            png(os.path.join(here, parts[0].lstrip("/")), int(parts[1]), int(parts[2]), colour)
