#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpacks the AARs that copy-dependencies put in
# target/aars (their classes onto the class path, their res/ for aapt), runs aapt to make every R
# class and the resource package, and writes Robolectric's test_config.properties.
# Usage: build/android.sh <target folder> [folder for the generated R sources]
set -euo pipefail
target=$(cd "$1" && pwd)
rout=${2:-$target/generated-sources/r}
ap=$target/resources.ap_
[ $# -gt 1 ] && ap=$rout.ap_
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
extra_r="com.login:com.common.utils:com.dravifen:com.albetor.sdk:com.chad.library"

unpack() { # folder of .aar files, folder for their classes
  local from=$1 classes=$2 aar dir jar
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
      done
      touch "$dir/.done"
    fi
  done
  return 0
}
unpack "$target/aars" "$target/aar-classes"
unpack "$target/test-aars" "$target/test-aar-classes"
mkdir -p "$target/classes" "$target/test-classes"
cp -a -u "$target/aar-classes/." "$target/classes/"
cp -a -u "$target/test-aar-classes/." "$target/test-classes/"

packages=$extra_r
sources=(-S "$root/src/main/res")
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && sources+=(-S "$dir/res")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$rout"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${sources[@]}" "${assets[@]}" \
  --extra-packages "$packages" -J "$rout" -F "$ap"

[ $# -gt 1 ] && exit 0
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.synoria.worldlist
PROPS
