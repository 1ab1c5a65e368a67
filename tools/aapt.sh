#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs Debian's aapt to make R classes and the resource package.
# Usage: tools/aapt.sh <basedir> <build dir> <extra R package>...
set -euo pipefail
base=$1; build=$2; shift 2
extra=("$@")
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/aar" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

res_dirs=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res_dirs+=(-S "$base/stubs/res")
packages=("${extra[@]}")
for aar in "$build"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && (unzip -qo "$aar" || jar xf "$aar"))
    dest="$build/classes"
    case "$name" in androidx.test.*) dest="$build/test-classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$dest" && unzip -qqo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
  case "$name" in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # a package whose R class the sources already hold keeps that one copy
  if [ -n "$pkg" ] && [ ! -f "$base/src/main/java/${pkg//.//}/R.java" ]; then packages+=("$pkg"); fi
done
# The app's assets and the libraries' go into one folder, the app's first.
rm -rf "$build/assets"; mkdir -p "$build/assets"
for dir in "$build"/aar/*/assets; do [ -d "$dir" ] && cp -r "$dir"/. "$build/assets"/; done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets"/. "$build/assets"/
assets=(-A "$build/assets")
joined=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_dirs[@]}" "${assets[@]}" -J "$build/generated-sources/r" --extra-packages "$joined" \
  -F "$build/resources.ap_"
