#!/bin/bash
# Android resource step of the Maven build: unzips the AARs' classes, runs Debian's aapt on
# src/main/res + the AARs' res (making the R classes and target/resources.ap_), and points Robolectric at the apk.
# Args: BASEDIR TARGETDIR AAPT FRAMEWORK_RES_APK
set -euo pipefail
B=$1; T=$2; AAPT=$3; FW=$4
gen=$T/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen" "$T/classes" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*/*.aar; do [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"; done
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for d in "$T"/aar/$scope/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  done
done
# app res first (wins), then each compile-scope AAR's res as an overlay
res=(-S "$B/src/main/res"); pkgs=(eu.eldenia.app eu.eldenia.app.draw eu.eldenia.app.map)
for d in "$T"/aar/compile/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "${d}res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
rc=0; "$AAPT" package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
   -I "$FW" -J "$gen" --extra-packages "$extra" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || rc=$?
grep -v 'nothing matches overlay file' "$T/aapt.log" || true
[ $rc = 0 ] || { echo "aapt failed ($rc)" >&2; exit $rc; }
pkg=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=$pkg
P
