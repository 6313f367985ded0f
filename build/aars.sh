#!/bin/bash
# Unzips the AARs that Maven listed in target/aars.txt: their classes go into target/classes
# (androidx test AARs into target/test-classes), their res/ into the one aapt run, which writes
# the R classes of the app, of com.selbeno.loopinkit / com.selbeno.zgbyth and of each AAR package,
# and the resource apk that Robolectric reads.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/aars" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"
RES_ARGS=()
PACKAGES="com.selbeno.loopinkit:com.selbeno.zgbyth"
for AAR in $(tr ':' ' ' < "$TARGET/aars.txt"); do
    NAME="$(basename "$AAR" .aar)"
    DIR="$TARGET/aars/$NAME"
    if [ ! -d "$DIR" ]; then
        mkdir -p "$DIR"
        unzip -q -o "$AAR" -d "$DIR"
    fi
    case "$AAR" in
        */androidx/*) OUT="$TARGET/test-classes" ;;
        *) OUT="$TARGET/classes" ;;
    esac
    if [ -f "$DIR/classes.jar" ]; then
        unzip -q -o "$DIR/classes.jar" -d "$OUT"
    fi
    if [ "$OUT" = "$TARGET/classes" ] && [ -d "$DIR/res" ]; then
        RES_ARGS+=(-S "$DIR/res")
        PKG="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$DIR/AndroidManifest.xml" | head -1)"
        PACKAGES="$PACKAGES:$PKG"
    fi
done
ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then
    ASSETS=(-A "$BASE/src/main/assets")
fi
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" \
    -J "$TARGET/generated-sources/r" \
    -F "$TARGET/resources.ap_" \
    --custom-package com.nornelin.icokit \
    --extra-packages "$PACKAGES"
