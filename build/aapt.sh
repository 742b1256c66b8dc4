#!/usr/bin/env bash
# Called by pom.xml before compiling: unpacks the aars that it copied, makes R from src/main/res and the unpacked aars' resources
# with aapt, and puts each aar's classes into target/classes, where javac and Robolectric find them.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p "$gen" target/classes
res=(); pkgs=()
for file in target/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
  if [ -d "$aar/res" ]; then
    # aapt 1 knows only the long form of an id item.
    [ -f "$aar/res/values/values.xml" ] &&
      sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$aar/res/values/values.xml"
    res+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F target/resources.ap_ --extra-packages "$extra"
