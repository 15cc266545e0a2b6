#!/usr/bin/env bash
# Build step run by Maven at initialize: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, and runs Debian's aapt over src/main/res and
# the AARs' res folders to make R (target/gen) and the resource package Robolectric loads
# (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/gen
res=()
packages=()
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  if [ -f "$dir/classes.jar" ]; then
    (cd target/classes && jar xf "../../$dir/classes.jar" && rm -rf META-INF)
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen \
  --extra-packages "$extra" -F target/resources.ap_
