#!/bin/bash
# Unpacks each AAR copied to <target>/aars: its classes.jar into <target>/classes, the rest
# (res/, AndroidManifest.xml) into <target>/aar/<name>/ for aapt.
set -e
target="$1"
mkdir -p "$target/classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar/$name"
    mkdir -p "$target/aar/$name"
    unzip -q -o "$aar" -d "$target/aar/$name"
    if [ -f "$target/aar/$name/classes.jar" ]; then
        unzip -q -o "$target/aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
done
