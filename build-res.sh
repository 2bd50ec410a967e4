#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin at generate-sources).
# Debian's aapt compiles AndroidManifest.xml with src/main/res (and the example's) and the support
# library AARs' res against framework-res.apk into the R classes (target/generated-sources/r)
# and the resource package that Robolectric loads (target/resources.ap_, named in
# com/android/tools/test_config.properties). The AARs' classes.jar go into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
out=target
gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$out/classes/com/android/tools" "$out/test-classes" "$out/assets"
res=() pkgs=()
for d in src/main/res example/src/main/res; do
  [ -d "$d" ] && res+=(-S "$d")
done
# the tests' own layouts and values (src/test/res) join the resource package Robolectric loads
[ -d src/test/res ] && res+=(-S src/test/res)
for a in "$out"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  case "$d" in
    */monitor|*/espresso-idling-resource) unzip -qo "$d/classes.jar" -d "$out/test-classes"; continue ;;
  esac
  unzip -qo "$d/classes.jar" -d "$out/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
pkgs+=(cn.com.talletia.android.logmgr)
aapt package -f --auto-add-overlay -M AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$gen" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_merged_assets=$PWD/$out/assets
android_resource_apk=$PWD/$out/resources.ap_
PROPS
