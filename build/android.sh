#!/usr/bin/env bash
# Makes the Android parts that Maven can't: puts each AAR's classes.jar into target/classes,
# links src/main/res with the AARs' res through aapt into R classes and a .ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for f in $t/aar/*.aar; do
  a=${f%.aar}
  [ -d "$a" ] || unzip -qo "$f" -d "$a"
  [ -f "$a/classes.jar" ] && { unzip -qo "$a/classes.jar" -x 'META-INF/*' -d $t/classes || [ $? = 11 ]; }
  [ -d "$a/res" ] && res+=(-S "$a/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/app.ap_
echo "android_resource_apk=$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
