#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes and links the one resource set with aapt, once per
# program's manifest (phone: src/main, watch: src/wear); each program gets its own Robolectric
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target; mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res); pkgs=(com.intel.timeiq.sdk.resources sdk.timeiq.android.app.resources com.intel.wearable.cloudsdk.core com.intel.materialShowcaseView)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
for prog in phone:src/main/AndroidManifest.xml wear:src/wear/AndroidManifest.xml; do
  name=${prog%%:*}; manifest=${prog#*:}
  # the watch's own values (src/wear/res) stand over the shared ones, under the same ids
  own=(); [ $name = wear ] && own=(-S src/wear/res)
  mkdir -p $t/robolectric-$name/com/android/tools
  aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M "$manifest" ${own[@]+"${own[@]}"} "${res[@]}" ${assets[@]+"${assets[@]}"} \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/$name.ap_
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.intel.wearable.tlc\n' \
    "$PWD/$t/$name.ap_" "$PWD/$manifest" > $t/robolectric-$name/com/android/tools/test_config.properties
done
