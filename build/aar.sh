#!/bin/bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt:
# each AAR's classes.jar is unpacked into target/classes (test-scope ones into target/test-classes),
# and aapt links the app's res with every AAR's res into R.java and target/resources.ap_.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aar"
work="$aars/unpacked"
gen="$target/generated-sources/r"
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
res_args=(-S "$base/src/main/res")
for aar in "$aars"/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$target/classes"
  [ "$scope" = test ] && out="$target/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  [ "$scope" != test ] && [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
cp "$base/src/main/AndroidManifest.xml" "$work/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$work/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$work/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calvaren.managerproject
PROPS
