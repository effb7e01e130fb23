#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res into aapt) and
# generates R.java for the app, com.seltetec.common and each library package.
set -euo pipefail
gen="$1"
cd "$(dirname "$0")/.."
target=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" "$target/aar/x"; mkdir -p "$gen" "$target/classes" "$target/test-classes"
res_args=(-S src/main/res); packages=com.seltetec.common
for kind in main test; do
  dest=$target/classes; [ "$kind" = test ] && dest=$target/test-classes
  for aar in "$target"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    x=$target/aar/x/$(basename "$aar" .aar); mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$dest" || [ $? -eq 11 ]
    done
    if [ "$kind" = main ] && [ -d "$x/res" ]; then
      res_args+=(-S "$x/res")
      if [ -s "$x/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
      fi
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  "${res_args[@]}" -A src/main/assets -J "$gen" --extra-packages "$packages" \
  -F "$target/resources.apk"
# The tree already holds com.seltetec.nfmedia.Manifest.
rm -f "$gen/com/seltetec/nfmedia/Manifest.java"
