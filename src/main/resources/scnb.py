#!/usr/bin/env python3
"""Writes /scnb.png, the small data file GameConfig's static block reads (it is not a picture).

Layout: 20 bytes it skips (a PNG signature and zeros), then a UTF string "240x320" (2-byte length + text).
The screen size is fixed in the code; with GameConfig.ready = true nothing more is read.
Run from this folder: python3 scnb.py
"""
import os, struct

size = b"240x320"
data = b"\x89PNG\r\n\x1a\n" + b"\0" * 12 + struct.pack(">H", len(size)) + size
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "scnb.png"), "wb") as f:
    f.write(data)
