#!/bin/bash
# Build step (called by pom.xml): puts the AARs' classes on the class path, makes R with aapt and
# writes Robolectric's test_config.properties.
set -e
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/res"
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -p "$a" classes.jar > "$T/$n.jar"
  unzip -qo "$T/$n.jar" -x 'META-INF/*' -d "$T/classes"
  rm "$T/$n.jar"
done
RES=""
for n in recyclerview core glide; do
  rm -rf "$T/res/$n"; mkdir -p "$T/res/$n"
  unzip -qo "$T/aars/$n.aar" 'res/*' -d "$T/res/$n" || true
  [ -d "$T/res/$n/res" ] && RES="$RES -S $T/res/$n/res"
done
aapt package -f -m -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package concessionaria --extra-packages componentes:androidx.recyclerview:androidx.core:com.bumptech.glide \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=concessionaria
P
