#!/usr/bin/env bash
# Resources step of the build: unpacks the AAR dependencies, compiles src/main/res with aapt into
# target/resources.ap_ and the R classes, and writes the config Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/aar-res $t/generated-sources/r
mkdir -p $t/aar-x $t/aar-res $t/generated-sources/r $t/classes
pkgs=""; res=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n
  mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" $t/aar-res/$n
    { grep -rl '<id name' $t/aar-res/$n || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S $t/aar-res/$n)
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages "${pkgs#:}:res:com.syrovia.view:com.syrovia.common:com.syrovia.weida_label.main"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_resources=$(pwd)/src/main/res
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$(pwd)/$t/resources.ap_
android_custom_package=com.syrovia.weida_label
P
