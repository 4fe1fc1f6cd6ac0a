#!/usr/bin/env python3
"""Writes the silent MIDI placeholders for the music the code names (the game's music is lost).

MusicPlayer loads "/" + fileName: sound1.mid (splash), 1.mid (menu, opening), 5.mid, 6.mid (GameScreen, battle)
and "<musicId>.mid" for the scene music ids 1..9. Each file is one bar of silence.
Run from this folder: python3 silent_music.py
"""
import os, struct

names = ["sound1.mid"] + ["%d.mid" % i for i in range(1, 10)]

# format 0, one track, 96 ticks a beat; tempo 120 bpm, end of track after 4 beats (384 ticks)
track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x83\x00\xff\x2f\x00"
data = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track

here = os.path.dirname(os.path.abspath(__file__))
for name in names:
    with open(os.path.join(here, name), "wb") as f:
        f.write(data)
