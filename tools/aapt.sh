#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and makes R and the resources apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
res=(-S src/main/res -S stubs/res)
pkgs=com.fastlib
for aar in "$t"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    d="$t/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-aar-classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]   # 11: an empty jar
    done
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
