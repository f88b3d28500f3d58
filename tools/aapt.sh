#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar-files and
# target/test-aar-files: unpacks them, puts each app AAR's classes beside the app's and packages the
# app's resources with theirs into R.java files and target/resources.ap_, which Robolectric loads
# (src/test/resources/com/android/tools). The test AARs' classes.jar go on the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
for kind in aar test-aar; do
  for file in "$out/$kind"-files/*.aar; do
    name=$(basename "$file" .aar)
    rm -rf "$out/$kind/$name" && mkdir -p "$out/$kind/$name" && unzip -qo "$file" -d "$out/$kind/$name"
  done
done
res=(-S src/main/res)
packages=()
for aar in "$out"/aar/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    # unzip exits 11 for a jar with nothing outside META-INF (support-v4's is one)
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  [ -d "$aar"res ] && res+=(-S "$aar"res)
  packages+=("$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
