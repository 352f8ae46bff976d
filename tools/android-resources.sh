#!/usr/bin/env bash
# Unpacks the support-library aars (classes into target/classes, resources for aapt), and the test-only aars
# (into target/test-classes), and runs aapt,
# which writes R.java for the app and every library package that has resources, and target/resources.ap_.
# Called by pom.xml in generate-sources: android-resources.sh <basedir> <build directory>
set -euo pipefail
base=$1
out=$2
cd "$out/aar"
res=()
packages=()
for aar in *.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$out/aar/$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# aars that only the tests use: their classes go to target/test-classes
mkdir -p "$out/test-classes"
for aar in "$out"/aar-test/*.aar; do
    [ -f "$out/aar/$(basename "$aar")" ] && continue
    unzip -q -o -p "$aar" classes.jar > "$out/aar-test/classes.tmp.jar"
    unzip -q -o "$out/aar-test/classes.tmp.jar" -x 'META-INF/*' -d "$out/test-classes"
done
rm -f "$out/aar-test/classes.tmp.jar"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
